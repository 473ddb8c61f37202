/*
 * Runs a simplified settings screen: a list of theme, color, sound, key-size and number-row
 * settings sits above a preview keyboard that reflects the choices. Before those rows, the list
 * has one keyboard-type row for each enabled language with several layouts. onCreate builds the
 * enabled-language queue and the rows in a fixed order, so later code finds the theme and color
 * rows at indexes offset by numEnabledMultiTypeLanguages. A row click advances the row, then
 * onTogglePressed or onCheckboxPressed applies the change, often through adjustView, which reloads
 * the preview for the current language. A language-change broadcast and the preview's language key
 * also go through adjustView, and onDestroy reports the chosen settings through servercall and
 * releases rows, views and the receiver.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.SettingManager.SettingItem;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.dodoltheme.SearchExternalTheme;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.keyboard.KeyboardView;
import com.zaldalia.swipecorrection.keyboard.LatinKeyboard;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.AbstractListItemView;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemCheck;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListOnly;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemToggle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.zaldalia.swipecorrection.utils.CircularQueue;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;

/**
 * Activity whose list holds the keyboard-type rows first and then the SETTING_LIST rows; menuList
 * is the one list that backs both the adapter and every index lookup in this class.
 */
public class EasySettings extends Activity {
	// setting list
	private static final String[] SETTING_LIST = {
			SettingManager.Feature.THEME.getKey(),
			SettingManager.Feature.COLOR.getKey(),
			SettingManager.Feature.SOUND.getKey(),
			SettingManager.Feature.KEY_SIZE.getKey(),
			SettingManager.Feature.NUMBER_KEY_LAYOUT.getKey() };
	/**
	 * Static, so the preview view is reachable as EasySettings.mDummyInputView; onCreate assigns
	 * it before adjustView or putItemView first use it.
	 */
	public static DummyKeyboardView mDummyInputView;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEdit;
	private SettingManager mSettingManager;
	private ArrayList<AbstractListItemView> menuList;
	private ListView mScrollLinearView;
	/**
	 * Number of external theme names, set in onCreate from getExternalLength; color presses wrap
	 * the external theme index with it.
	 */
	public static int cogulLength = 0;
	/**
	 * Screen width in pixels, set in onCreate; 1080 is the width the row layouts are sized for,
	 * and any other width scales text, padding and icon sizes by mWidth / 1080.
	 */
	int mWidth = 1080;
	/**
	 * Count of keyboard-type rows at the head of menuList; adding it to a SETTING_LIST position
	 * gives that setting's row index.
	 */
	int numEnabledMultiTypeLanguages = 0; // ex. korean, french(multi type)
	/**
	 * Returns the menuList rows themselves as list views and ignores contentView, so each row
	 * stays the object built by putItemView or putKeyboardTypeSelectionView.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return menuList.size();
		}

	};

	/**
	 * Adds a row for choosing among a language's keyboard layouts, bound to the setting item under
	 * the language's enabled key. The label is Korean text when the device language code equals
	 * Korean's code and English otherwise; languages other than KOREAN and FRENCH keep the
	 * layout's own text.
	 */
	void putKeyboardTypeSelectionView(Language language) {
		SettingItem si = mSettingManager.getSettingItem(language
				.getEnabledKey());
		ListItemListOnly iv = (ListItemListOnly) inflateView(R.layout.list_item_list_only);
		iv.mName = (TextView) iv.findViewById(R.id.list_only);
		iv.mListIcon = (ImageView) iv.findViewById(R.id.list_only_btnList);
		iv.setSettingItem(si);
		if (TutorialUtils.getDeviceLanguage().equals(
				SettingManager.Language.KOREAN.code)) {
			switch (language) {
			case KOREAN:
				iv.mName.setText("한글 키보드 타입");
				break;
			case FRENCH:
				iv.mName.setText("프랑스어 키보드 타입");
				break;
			}

		} else {
			switch (language) {
			case KOREAN:
				iv.mName.setText("Korean Keyboard Type");
				break;
			case FRENCH:
				iv.mName.setText("French Keyboard Type");
				break;
			}
		}
		// initSetting runs after setSettingItem and the label, so the row starts from the bound
		// setting item.
		iv.initSetting();

		iv.setAllTextViewFont();

		// Example: on a 720-pixel screen a 48 px label becomes 48 * 720 / 1080 = 32 px, a 30 px
		// left padding becomes 20 px, and the list icon is 720 / 15 = 48 px tall and 48 + 20 = 68
		// px wide.
		if (mWidth != 1080) {
			iv.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, iv.mName
					.getTextSize() * mWidth / 1080);
			iv.mName.setPadding(iv.mName.getPaddingLeft() * mWidth / 1080,
					iv.mName.getPaddingTop() * mWidth / 1080,
					iv.mName.getPaddingRight() * mWidth / 1080,
					iv.mName.getPaddingBottom() * mWidth / 1080);
			iv.mListIcon.setPadding(0, 0, iv.mName.getPaddingLeft(), 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(mWidth / 15 + iv.mListIcon.getPaddingRight()),
					mWidth / 15, 0);
			iv.mListIcon.setLayoutParams(params);
		}

		menuList.add(iv);
	}

	/**
	 * Builds one row for a setting key, chosen by the setting item's type: CHECK gives a check
	 * row, TOGGLE a cycling row with value name, icon and arrow; any other type adds no row, which
	 * shifts the indexes of later rows.
	 */
	void putItemView(String key) {
		SettingItem si = mSettingManager.getSettingItem(key);
		switch (si.type) {
		case CHECK: {
			ListItemCheck iv = (ListItemCheck) inflateView(R.layout.list_item_check);
			iv.mName = (TextView) iv.findViewById(R.id.check);
			iv.mIcon = (ImageView) iv.findViewById(R.id.check_button);
			iv.setSettingItem(si);
			iv.mName.setText(si.name);
			iv.initSetting();

			iv.setAllTextViewFont();

			if (mWidth != 1080) {
				iv.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, iv.mName
						.getTextSize() * mWidth / 1080);
				iv.mName.setPadding(iv.mName.getPaddingLeft() * mWidth / 1080,
						iv.mName.getPaddingTop() * mWidth / 1080,
						iv.mName.getPaddingRight() * mWidth / 1080,
						iv.mName.getPaddingBottom() * mWidth / 1080);
				iv.mIcon.setPadding(0, 0, iv.mName.getPaddingLeft(), 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(mWidth / 15 + iv.mIcon.getPaddingRight()),
						mWidth / 15, 0);
				iv.mIcon.setLayoutParams(params);

			}

			menuList.add(iv);

		}

			break;
		case TOGGLE: {
			ListItemToggle iv = (ListItemToggle) inflateView(R.layout.list_item_toggle);
			iv.mName = (TextView) iv.findViewById(R.id.tvName);
			iv.mSettingName = (TextView) iv.findViewById(R.id.tvSettingName);
			iv.mIcon = (ImageView) iv.findViewById(R.id.ivIcon);
			iv.mArrow = (ImageView) iv.findViewById(R.id.ivArrow);
			iv.mArrow.setImageResource(R.drawable.arrow_orange);
			iv.mArrow.requestLayout();
			iv.setSettingItem(si);
			iv.mName.setText(si.name);
			// The color row takes its cycle from the theme row, read at index
			// numEnabledMultiTypeLanguages because THEME is the first SETTING_LIST entry; this
			// needs THEME to be built as a toggle before COLOR.
			if (key.equals(SettingManager.Feature.COLOR.getKey())) {
				ListItemToggle lit = (ListItemToggle) menuList
						.get(numEnabledMultiTypeLanguages);
				ToggleItem ti = lit.getCurrentToggleItem();
				// With the "Cogul" theme the color row shows the external theme saved under
				// "CogulName", or index 0 when none is saved, instead of an XML color cycle.
				if (ti.mName.equals("Cogul")) {
					String CogulName = mPref.getString("CogulName", null);
					int themeIndex = 0;
					if (CogulName != null)
						themeIndex = mDummyInputView.ThemeSelect(CogulName);
					isExternalTheme = true;
					mDummyInputView.setcogultoggleNext(iv.mSettingName, iv.mIcon, themeIndex);
				} else {
					iv.setToggle(ti.mRef);
					iv.initSetting();
				}

			} else {
				// Other toggles load their cycle from an xml resource named "toggle_" plus the
				// key; getIdentifier returns 0 when no such resource exists.
				iv.setToggle(getResources()
						.getIdentifier("toggle_" + key, "xml", this.getPackageName()));
				iv.initSetting();
			}

			iv.setAllTextViewFont();

			if (mWidth != 1080) {
				iv.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, iv.mName
						.getTextSize() * mWidth / 1080);
				iv.mName.setPadding(iv.mName.getPaddingLeft() * mWidth / 1080,
						iv.mName.getPaddingTop() * mWidth / 1080,
						iv.mName.getPaddingRight() * mWidth / 1080,
						iv.mName.getPaddingBottom() * mWidth / 1080);
				// Toggle rows use larger icons (mWidth / 10) than check and keyboard-type rows
				// (mWidth / 15), and the value name is given a third of the screen width.
				iv.mIcon.setPadding(0, 0, iv.mName.getPaddingLeft() / 2, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(mWidth / 10 + iv.mArrow.getPaddingRight() / 2),
						mWidth / 10, 0);
				iv.mIcon.setLayoutParams(params);

				iv.mSettingName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						iv.mSettingName.getTextSize() * mWidth / 1080);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						(mWidth / 3), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
				iv.mSettingName.setLayoutParams(params1);

				iv.mArrow.setPadding(0, 0, iv.mName.getPaddingLeft(), 0);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						(mWidth / 15 + iv.mArrow.getPaddingRight()),
						mWidth / 15, 0);
				iv.mArrow.setLayoutParams(params2);
			}

			menuList.add(iv);
		}

			break;
		}
	}

	public void onExternalPressed(ListItemToggle av) {

	}

	/**
	 * Returns how many external theme names SearchExternalTheme lists, or 0 when it finds no theme
	 * directory.
	 */
	public int getExternalLength() {
		SearchExternalTheme set = new SearchExternalTheme();
		if (set.getThemeDir() != null)
			return set.getThemeNames().size();
		return 0;
	}

	/**
	 * True while the theme row is on "Cogul"; color presses then step through external themes and
	 * adjustView reapplies the saved one.
	 */
	private boolean isExternalTheme = false;
	/**
	 * Runs after a row has been clicked: key size reloads the preview, theme rebinds the color row
	 * and preview colors, color applies the new color or the next external theme, and sound
	 * reinitialises the shared sound pool.
	 */
	public void onTogglePressed(ListItemToggle av) {
		if (av.getSettingItem().key.equals(SettingManager.Feature.KEY_SIZE
				.getKey())) {
			adjustView();
		} else if (av.getSettingItem().key.equals(SettingManager.Feature.THEME
				.getKey())) {
			ToggleItem curTheme = av.getCurrentToggleItem();
			int xmlColorResId = curTheme.mRef;
			// A theme's mRef is the resource of its color cycle; 0 means it has none and the color
			// row is left as it is.
			if (xmlColorResId != 0) {
				ListItemToggle colorToggle = (ListItemToggle) menuList
						.get(1 + numEnabledMultiTypeLanguages);
				ToggleCycle colorCycle = ToggleCycle.getToggleCycle(this,
						xmlColorResId);
				// Each theme change starts its colors at the first entry, and the stored COLOR
				// value is reset to 0 to match.
				colorCycle.mQueue.setCursor(0);
				ToggleItem curColor = (ToggleItem) colorCycle.mQueue
						.getCurrentItem();

				SettingManager.setPrefValue(
						SettingManager.Feature.COLOR.getKey(), 0);
				// The "Cogul" theme takes its colors from the external theme saved under
				// "CogulName" instead of the XML color cycle; isExternalTheme records that mode for
				// later color presses and for adjustView.
				if (curTheme.mName.equals("Cogul")) {

					String CogulName = mPref.getString("CogulName", null);

					int themeIndex = 0;
					if (CogulName != null)
						themeIndex = mDummyInputView.ThemeSelect(CogulName);

					isExternalTheme = true;
					mDummyInputView.setcogultoggleNext(
							colorToggle.mSettingName, colorToggle.mIcon, themeIndex);

				} else {
					colorToggle.setToggle(colorCycle);
					isExternalTheme = false;
					mDummyInputView.setThemeId(curColor.mRef);
				}
			}
		} else if (av.getSettingItem().key.equals(SettingManager.Feature.COLOR
				.getKey())) {
			// While an external theme is active the click listener skips doClick on the color row,
			// so the next index is computed here instead.
			if (isExternalTheme == true) {
				ListItemToggle it = (ListItemToggle) menuList
						.get(1 + numEnabledMultiTypeLanguages);

				String CogulName = mPref.getString("CogulName", null);
				int themeIndex = 0;
				if (CogulName != null)
					themeIndex = mDummyInputView.ThemeSelect(CogulName);
				// The next external-theme index wraps at cogulLength, which onCreate sets to the
				// number of external theme names (none: index 0, which applies nothing).
				themeIndex = (themeIndex + 1) % Math.max(cogulLength, 1);
				isExternalTheme = true;
				// Example: with cogulLength 3 and the saved name at index 2, (2 + 1) % 3 = 0 goes
				// back to the first external theme.
				mDummyInputView.setcogultoggleNext(it.mSettingName, it.mIcon,
						themeIndex);
			} else {
				// For XML colors doClick has already advanced the row, so its current item's mRef
				// is the new color resource; 0 applies nothing.
				int id = av.getCurrentToggleItem().mRef;
				if (id != 0)
					mDummyInputView.setThemeId(id);
			}

		} else if (av.getSettingItem().key.equals(SettingManager.Feature.SOUND
				.getKey())) {
			ZaldaliaSound.getInstance().initSoundPool(true);
		}

	}

	/**
	 * Saves the check state under the row's key with a synchronous commit, then rebuilds the
	 * preview keyboard.
	 */
	public void onCheckboxPressed(ListItemCheck av) {
		mEdit.putBoolean(av.getKey(), av.getChecked());
		mEdit.commit();
		adjustView();
	}

	/**
	 * Inflates a row layout without a parent; the layout's root must be an AbstractListItemView
	 * subclass or the cast throws.
	 */
	AbstractListItemView inflateView(int id) {
		return (AbstractListItemView) (this.getLayoutInflater().inflate(id,
				null));
	}

	/**
	 * Wires the title bar: the title text, icon and arrow all close the screen, and the archive
	 * label opens ItemArchive.
	 */
	public void setTitleBar() {
		TextView hometext = (TextView) this.findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_home_easysetting));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		ImageView homename = (ImageView) this.findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(
				R.drawable.title_easy));
		homename.setOnClickListener(mOnBackIconClickListener);

		ImageView homeback = (ImageView) this.findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);

		TextView itemArchive = (TextView) this.findViewById(R.id.item_archive);
		itemArchive.setText(R.string.shopping_item_archive);
		itemArchive.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		itemArchive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		itemArchive.setOnClickListener(mItemArchiveClickListener);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.zaldalia_activity_end_enter,
				R.anim.zaldalia_activity_end_exit);
	}

	@Override
	protected void onDestroy() {
		// Reports the chosen settings first, then releases the rows, cached toggle cycles, preview
		// listener, view drawables and the receiver registered in onCreate.
		super.onDestroy();
		
		ZaldaliaAuth.init(EasySettings.this);
		
		String param = "auth=YOUR_AUTH_KEY";
		
		param += "&googleID=" + mPref.getString("googleID", "0");
		// A stored theme of 0 is reported as the external theme name saved under "CogulName", any
		// other value as its number; a missing theme preference counts as 1.
		if (mPref.getInt(SettingManager.Feature.THEME.getKey(), 1) == 0)
			param += "&theme=" + mPref.getString("CogulName", null);
		else
			param += "&theme=" + mPref.getInt(SettingManager.Feature.THEME.getKey(), 1);
		param += "&sound=" + mPref.getInt("SoundDef", 1);  
		param += "&size=" + mPref.getInt(SettingManager.Feature.KEY_SIZE.getKey(), 1);
		if (mPref.getBoolean(SettingManager.Feature.NUMBER_KEY_LAYOUT.getKey(), false))
			param += "&numberkey=1";
		else
			param += "&numberkey=0";
		ZaldaliaAuth.getInstance().servercall(null, param,ZaldaliaAuth.EASYSETTING);
		
		for (AbstractListItemView e : menuList) {
			e.recycle();
		}
		ToggleCycle.clearToggleMap();
		mDummyInputView.closing();
		mDummyInputView.removeCallbacks(null);
		mDummyInputView.setOnKeyboardActionListener(null);
		unbindDrawables(findViewById(R.id.backLayout));
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		System.gc();
	}

	/**
	 * Walks the view tree depth-first, detaching background drawables from their views and
	 * emptying each group; AdapterView is not emptied because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				if (!(view instanceof AdapterView<?>)) {
					((ViewGroup) view).removeAllViews();
				}
			}

		}
	}

	/**
	 * Circular queue of enabled languages; its cursor marks the language shown on the preview
	 * keyboard.
	 */
	private CircularQueue LANGS;
	private KeyboardType curKeyboardType;
	/**
	 * One preview keyboard instance, created on first use and then reloaded with new layouts by
	 * setLatinKeyboard.
	 */
	private LatinKeyboard curLanguageKeyboard;
	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences and the editor come first because the language loop, adjustView and the row
		// builders all read them.
		mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mEdit = mPref.edit();
		mSettingManager = SettingManager.getManager(getBaseContext());

		mWidth = this.getResources().getDisplayMetrics().widthPixels;

		this.overridePendingTransition(R.anim.zaldalia_activity_start_enter,
				R.anim.zaldalia_activity_start_exit);

		setContentView(R.layout.easy_setting);
		cogulLength = getExternalLength();
		menuList = new ArrayList<AbstractListItemView>();
		LANGS = new CircularQueue();
		IntentFilter filter = new IntentFilter(
				"broadcastKey_changedType_language");
		registerReceiver(mReceiver, filter);

		setTitleBar();

		mScrollLinearView = (ListView) findViewById(R.id.easySettingList);

		// Languages are queued in enum order, and their keyboard-type rows are made here, before
		// any SETTING_LIST row, so they take the first numEnabledMultiTypeLanguages indexes.
		for (SettingManager.Language lang : SettingManager.Language.values()) {
			if (mPref.getBoolean(lang.getEnabledKey(), lang.enabled)) {
				LANGS.addItem(lang);
				if (lang.keyboardTypes.length > 1) {
					putKeyboardTypeSelectionView(lang);
					++numEnabledMultiTypeLanguages;
				}
			}
		}

		// The queue cursor starts at the language of the stored current keyboard type, defaulting
		// to the English QWERTY type.
		String curKeyboardTypeName = mPref.getString(
				"prefKey_curLanguageKeyboardType",
				SettingManager.KeyboardType.EN_QWERTY.name());
		KeyboardType curKeyboardType = SettingManager.mKeyboardTypeMap
				.get(curKeyboardTypeName);
		LANGS.setCursor(curKeyboardType.language);

		mScrollLinearView.setAdapter(mAdapter);
		mScrollLinearView.setSoundEffectsEnabled(false);
		mScrollLinearView.setOnItemClickListener(mOnItemClickListener);

		// The preview must be found before adjustView and putItemView, which both call into it.
		mDummyInputView = (DummyKeyboardView) findViewById(R.id.keyboard);

		if (ZaldaliaSound.getInstance() == null)
			new ZaldaliaSound(this);

		// adjustView runs before the setting rows exist, so isExternalTheme is still false here
		// and no external theme is reapplied yet.
		adjustView();

		// Rows are appended in SETTING_LIST order after the keyboard-type rows, so THEME lands at
		// index numEnabledMultiTypeLanguages and COLOR right after it, which putItemView and
		// onTogglePressed index by.
		for (int i = 0; i < SETTING_LIST.length; i++) {
			putItemView(SETTING_LIST[i]);
		}
		
		
		
		// Sets the user id on the analytics tracker when one is known.
		mTracker = ZaldaliaApplication.getInstance().getDefaultTracker();
		if (ZaldaliaApplication.userID != null)
			mTracker.set("&uid", ZaldaliaApplication.userID);
	}

	/**
	 * Handles broadcasts that a language's keyboard type changed: the "languageCode" extra selects
	 * the Language whose current type the preview then shows.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"broadcastKey_changedType_language")) {
				String languageCode = intent.getStringExtra("languageCode");
				adjustView(SettingManager.mLanguageMap.get(languageCode));
			}
		}
	};

	private void adjustView() {
		adjustView(null);
	}

	/**
	 * Rebuilds the preview keyboard. With no argument the layout is the type stored under the
	 * current language's key, English QWERTY if unset; with a language, its curType is used and
	 * the cursor moves to it.
	 */
	private void adjustView(Language langWhoseKeyboardTypeChanged) {
		if (langWhoseKeyboardTypeChanged == null) {
			String curKeyboardTypeName = mPref.getString(((Language) LANGS
					.getCurrentItem()).getCurKeyboardTypeKey(),
					SettingManager.KeyboardType.EN_QWERTY.name());
			curKeyboardType = SettingManager.mKeyboardTypeMap
					.get(curKeyboardTypeName);
		} else {
			curKeyboardType = langWhoseKeyboardTypeChanged.curType;
			LANGS.setCursor(langWhoseKeyboardTypeChanged);
		}
		setLatinKeyboard(this, curKeyboardType.xmlLayoutResID);
		// Language key label: with one language it shows this keyboard's own title, with two the
		// other language's current type title, with three or more the language drawable; with an
		// empty queue it is left unchanged.
		if (LANGS.getSize() == 1) {
			curLanguageKeyboard.setLangKeyLabel(curLanguageKeyboard.type.title);
		} else if (LANGS.getSize() == 2) {
			curLanguageKeyboard
					.setLangKeyLabel(((Language) LANGS.peekNextItem()).curType.title);
		} else if (LANGS.getSize() > 2) {
			curLanguageKeyboard.setLangKeyLabel(getResources().getDrawable(
					R.drawable.language));
		}
		// The preview is told whether exactly one language is enabled.
		mDummyInputView.isNamed = (LANGS.getSize() == 1) ? true : false;

		mDummyInputView.setKeyboard(curLanguageKeyboard);
		mDummyInputView.initThemesWithManyKeyboard(curLanguageKeyboard);
		
		// After the themes are set up for the new keyboard, an active external theme is applied
		// again from the saved name, or index 0 when none is saved.
		if (isExternalTheme) {
			String CogulName = mPref.getString("CogulName", null);
			int themeIndex = 0;
			if (CogulName != null)
				themeIndex = mDummyInputView.ThemeSelect(CogulName);
			mDummyInputView.setExternalTheme(themeIndex);
		}

		// The preview's listener only plays sounds on swipes and reacts to the language key; text,
		// press and release events do nothing.
		mDummyInputView
				.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
					@Override
					public void onText(CharSequence text) {
					}

					@Override
					public int swipeRight() {
						ZaldaliaSound.getInstance().playSound(
								ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
						return 0;
					}

					@Override
					public int swipeLeft() {
						ZaldaliaSound.getInstance().playSound(
								ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
						return 0;
					}

					@Override
					public void swipeDown() {
						ZaldaliaSound.getInstance().playSound(
								ZaldaliaSound.ZaldaliaSoundEvent.CORRECT);
					}

					@Override
					public void swipeUp() {
						ZaldaliaSound.getInstance().playSound(
								ZaldaliaSound.ZaldaliaSoundEvent.CANCEL);
					}

					@Override
					public void onRelease(int primaryCode) {
					}

					@Override
					public void onPress(int primaryCode) {
					}

					@Override
					public void onKeyLongPress(int keyCode) {
					}

					@Override
					public void onKey(int primaryCode, int[] keyCodes) {
						// -2 is the language switch key
						if (primaryCode == -2) {
							onLanguageKeyPressed(); // change LatinKeyboard
						}
					}

					@Override
					public void endComposing() {
					}

					@Override
					public boolean isLongPressNum() {
						return false;
					}

					@Override
					public void setLongPressNum(boolean b) {
					}
				});

		TutorialUtils.showMemoryInfo();
	}

	/**
	 * Creates the keyboard on first call and reloads the same instance with the new layout after
	 * that.
	 */
	private void setLatinKeyboard(Context context, int xmlLayoutResID) {
		if (curLanguageKeyboard == null) {
			curLanguageKeyboard = new LatinKeyboard(context, xmlLayoutResID);
		} else {
			curLanguageKeyboard.reloadKeyboard(context, xmlLayoutResID);
		}
	}

	/**
	 * Colors the row grey while the click is handled, then white again. The color row is not
	 * advanced with doClick while an external theme is active, since onTogglePressed picks the
	 * next external theme itself.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listview, View v, int position,
				long id) {

			AbstractListItemView av = menuList.get(position);
			av.setBackgroundColor(0xFFBFBFBF);
			if (!isExternalTheme || !av.getSettingItem().key.equals(SettingManager.Feature.COLOR
					.getKey()))
				av.doClick();
			if (av.getSettingItem().type == SettingItem.SettingType.TOGGLE)
				onTogglePressed((ListItemToggle) av);
			else if (av.getSettingItem().type == SettingItem.SettingType.CHECK)
				onCheckboxPressed((ListItemCheck) av);

			av.setBackgroundColor(0xFFFFFFFF);
		}
	};

	/**
	 * Resyncs the cursor to the shown keyboard type's language, advances one language around the
	 * circular queue, and rebuilds the preview with that language's stored type.
	 */
	public void onLanguageKeyPressed() {
		LANGS.setCursor(curKeyboardType.language);
		LANGS.next();
		adjustView();
	}

	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.gc();
			finish();
		}
	};

	private View.OnClickListener mItemArchiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens ItemArchive and closes this screen.
			Intent intent = new Intent(EasySettings.this, ItemArchive.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}
}
