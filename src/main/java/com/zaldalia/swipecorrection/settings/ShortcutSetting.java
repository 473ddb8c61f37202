/*
 * Shows the saved shortcuts as a tappable list that ends with a description row, plus two checkbox
 * preferences stored through SettingManager. Tapping the header opens SettingPopupShortcutRegister
 * empty to add a phrase. Tapping a row opens it with that row's full key and phrase, and the edit
 * label opens ShortcutEditor for reordering and deletion. onResume rebuilds every row and
 * reattaches the adapter, so changes made in those screens show on return. Two views are bound by
 * ButterKnife in onCreate before use; the rest are looked up by id.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.ShortcutManager;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;
import java.util.Map;

public class ShortcutSetting extends Activity {
	@Override
	public void finish() {
		super.finish();
		// Pairs with the start transition set in onCreate, so leaving the screen animates too.
		overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}

	private ZaldaliaSound mSound;

	/**
	 * Holds the shortcut rows in store order followed by exactly one description TextView, so its
	 * size is one more than the number of shortcuts.
	 */
	ArrayList<View> itemList = new ArrayList<View>();
	private ListView mScrollLinearView;

	/**
	 * Returns the prebuilt views by position without recycling; ids and items are placeholders.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemList.get(position);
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
			return itemList.size();
		}
	};

	void initShortcutList() {
		itemList.clear();
		LayoutInflater inflater = getLayoutInflater();
		ArrayList<Map.Entry<String, String>> shortcutList = mUserPhrasesManager.getList();

		for(int i=0; i<shortcutList.size(); i++) {
			Map.Entry<String, String> shortcut = shortcutList.get(i);
			RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.shortcut_layout, null);
			TextView tv1, tv2;
			tv1 = (TextView) v.findViewById(R.id.tvShortcutName);
			tv2 = (TextView) v.findViewById(R.id.tvShortcutFull);
			// The key is trimmed at 12 width units and the full phrase at 24; the phrase is then
			// pinned to the row's right edge.
			tv1.setText(setTextOmit(shortcut.getKey(), 12));
			tv2.setText(setTextOmit(shortcut.getValue(), 24));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			tv2.setLayoutParams(params);
			itemList.add(v);
		}

		// The description row is added last, and the click listener relies on it being the final
		// item. It takes AbsListView.LayoutParams because it sits directly in the ListView, and
		// its padding is in pixels.
		TextView lastView = new TextView(this);
		lastView.setText(getString(R.string.phrase_description));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		lastView.setLayoutParams(params);
		lastView.setPadding(35, 30, 35, 30);
		lastView.setTextSize(20);
		itemList.add(lastView);
	}

	// Wide characters (e.g. Hangul) count double toward the limit
	private String setTextOmit(String originalText, int limit) {
		String result = originalText;
		char c;
		int size = 0, i;
		for (i = 0; i < originalText.length(); i++) {
			c = originalText.charAt(i);
			if (Character.getType(c) == Character.OTHER_LETTER) {
				size += 2;
			} else {
				size += 1;
			}
			// With > rather than >=, text that fills the limit exactly stays whole: limit 12 keeps
			// a 12-letter ASCII key, while a 13th letter brings size to 13 and yields the first 12
			// plus "..". Seven Hangul syllables reach 14 at i=6 and keep six.
			if (size > limit) {
				result = originalText.substring(0, i) + "..";
				break;
			}

		}

		return result;
	}

	void setSettingList() {
		mScrollLinearView.setSoundEffectsEnabled(false);
		// The listener and adapter are set again on each onResume.
		mScrollLinearView.setOnItemClickListener(mOnItemClickListener);
		mScrollLinearView.setAdapter(mAdapter);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the last item is the description text, not a shortcut
			if (position != (itemList.size() - 1)) {
				TextView tvName = (TextView) view.findViewById(R.id.tvShortcutName);
				TextView tvFull = (TextView) view.findViewById(R.id.tvShortcutFull);
				Intent i = new Intent(ShortcutSetting.this, SettingPopupShortcutRegister.class);
				// The rows show shortened text, so the full key and phrase come from the list.
				i.putExtra("shortcutname", mUserPhrasesManager.getList().get(position).getKey());
				i.putExtra("shortcutfull", mUserPhrasesManager.getList().get(position).getValue());
				// Request code 0 is shared with the add and edit launches; the list is refreshed
				// in onResume when this screen returns.
				ShortcutSetting.this.startActivityForResult(i, 0);
			}
		}
	};
	private ShortcutManager mUserPhrasesManager;
	private RelativeLayout firstView;
	private TextView tvIntro;

	LinearLayout.LayoutParams params;
	int vertical;

	public void setParameters(Display display) {
		// Same sizing as the editor: 30% of the display width, by two fifths of that.
		vertical = display.getWidth() * 3 / 10;
		params = new LinearLayout.LayoutParams(vertical, vertical * 2 / 5);
	}

	public void setTitleBar() {
		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(R.string.zaldalia_fast_input);
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);
		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(R.drawable.title_advanced));
		homename.setOnClickListener(mOnBackIconClickListener);
		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);

		TextView editText = (TextView) findViewById(R.id.tvEdit);
		editText.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		// Unlike the back controls, this label opens the editor instead of finishing.
		editText.setOnClickListener(mEditButtonListener);
		editText.setTextSize(20);
	}

	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mEditButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(ShortcutSetting.this, ShortcutEditor.class);
			// Opens with no animation, matching the editor's unanimated finish.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ShortcutSetting.this.startActivityForResult(i, 0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.backLayout));
		System.gc();
	}

	/**
	 * Clears background callbacks through the whole tree and empties every container except
	 * AdapterViews, whose removeAllViews throws.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView))
					((ViewGroup) view).removeAllViews();
			}
		}
	}

	ImageView daycheck;
	boolean daycheckYN = false;

	@BindView(R.id.cancelButtonCheck)       ImageView cancelButtonCheck;
	@BindView(R.id.cancelButtonlayout)      LinearLayout cancelButtonlayout;
	boolean cancelEnabled;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the entry transition, mirrored by the exit transition in finish.
		overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
		setContentView(R.layout.shortcut_setting);
		// Fills cancelButtonCheck and cancelButtonlayout from the inflated layout, so it must come
		// after setContentView and before those fields are used below.
		ButterKnife.bind(this);

		if (mSound != null)
			mSound.initSoundPool(false);
		else {
			mSound = new ZaldaliaSound(this);
			mSound.initSoundPool(false);
		}

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		setParameters(display);

		setTitleBar();

		// onResume runs after onCreate and builds its rows from this manager.
		mUserPhrasesManager = ShortcutManager.getManager(this);

		firstView = (RelativeLayout) findViewById(R.id.firstView);
		// The header and both checkbox rows share one listener, which switches on the clicked
		// view's id.
		firstView.setOnClickListener(mFirstViewClickListener);
		tvIntro = (TextView) firstView.findViewById(R.id.tvIntro);
		tvIntro.setText(getString(R.string.please_insert_new_shortcut));
		tvIntro.setTextSize(20);
		mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);

		daycheck = (ImageView) findViewById(R.id.day_check);
		// The preference defaults to true when unset; only the checked image is set here, and
		// otherwise the image is left as inflated.
		daycheckYN = (Boolean)SettingManager.getPrefValue("daycheckYN", true);

		if(daycheckYN){
			daycheck.setImageResource(R.drawable.btn_checkbox_sel);
		}

		LinearLayout daylayout = (LinearLayout) findViewById(R.id.daylayout);
		daylayout.setOnClickListener(mFirstViewClickListener);

		cancelEnabled = (Boolean)SettingManager.getPrefValue("shortcutCancelButtonEnabled", true);
		if(cancelEnabled) cancelButtonCheck.setImageResource(R.drawable.btn_checkbox_sel);
		cancelButtonlayout.setOnClickListener(mFirstViewClickListener);
	}

	private View.OnClickListener mFirstViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.firstView: // add Shortcut

					Intent i = new Intent(ShortcutSetting.this, SettingPopupShortcutRegister.class);

					ShortcutSetting.this.startActivityForResult(i, 0);
					break;


				case R.id.daylayout: // 하루단위체크

					// The field, the stored preference and the image are flipped together, so they
					// stay in step.
					if (daycheckYN) {
						daycheckYN = false;
						SettingManager.setPrefValue("daycheckYN", false);
						daycheck.setImageResource(R.drawable.btn_checkbox_nor);
					} else {
						daycheckYN = true;
						SettingManager.setPrefValue("daycheckYN", true);
						daycheck.setImageResource(R.drawable.btn_checkbox_sel);
					}
					break;

				case R.id.cancelButtonlayout:
				// Same toggle pattern: the field is negated, then stored, then shown.
				cancelEnabled = !cancelEnabled;
				SettingManager.setPrefValue("shortcutCancelButtonEnabled", cancelEnabled);
				if (cancelEnabled)
					cancelButtonCheck.setImageResource(R.drawable.btn_checkbox_sel);
				else
					cancelButtonCheck.setImageResource(R.drawable.btn_checkbox_nor);

					break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate picks up changes made in the register popup or
		// the editor when this screen comes back to the front.
		initShortcutList();
		setSettingList();
		TutorialUtils.showMemoryInfo();
	}
}
