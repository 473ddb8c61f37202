/*
 * Feeds the settings list. Each item is a setting key, and getView looks up its
 * SettingManager.SettingItem, inflates the row layout that matches item.type, stores the child
 * views in the row object's public fields and lets the row load its state through initSetting.
 * Layout sizes are treated as drawn for a 1080-pixel-wide screen and are scaled by width/1080 to
 * the real width. Each row that getView builds handles its own clicks: the row's doClick runs
 * first, then setItemClickEvent gives feedback for the sound volume and vibration power settings.
 * For every known type a new row is inflated on each call rather than reusing convertView.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemCheck;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemDescription;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListCheckbox;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListOnly;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemSeekbar;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemSelectCheck;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.SelectSet;

import java.util.List;

/**
 * This is adapter for item in Settings Activity.
 */
public class SettingsItemAdapter extends ArrayAdapter<String> {

	Context context;
	SettingManager settingManager;
	/**
	 * Screen width in pixels, read once in the constructor. Every scale factor below divides it by
	 * 1080, and icons are sized from width/15 (72 px at 1080, 48 px at 720).
	 */
	int width;
	ZaldaliaSound sound = null;
	public SettingsItemAdapter(Context context, List<String> data) {
		// Resource 0 is passed because getView inflates its own layout for each row type and never
		// uses ArrayAdapter's default view.
		super(context, 0, data);
		this.context = context;
		settingManager = SettingManager.getManager(this.context);

		width = this.context.getResources().getDisplayMetrics().widthPixels;

		// Reuses ZaldaliaSound.getInstance() when it returns an instance; otherwise the adapter
		// creates its own.
		sound = ZaldaliaSound.getInstance();
		if (sound == null) sound = new ZaldaliaSound(context);
		sound.initSoundPool(false);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String key = getItem(position);
		final SettingManager.SettingItem item = settingManager.getSettingItem(key);
		
		// Only the default case returns convertView. For a type with no case, the result is
		// whatever was passed in, which may be null or a recycled row.
		View view = convertView;

		switch (item.type) {
		case CHECK: 
		{
			final ListItemCheck listItem;
			listItem = (ListItemCheck) LayoutInflater.from(getContext()).inflate(R.layout.list_item_check, parent, false);
			view = listItem;

			listItem.mName = (TextView) listItem.findViewById(R.id.check);
			listItem.mIcon = (ImageView) listItem.findViewById(R.id.check_button);
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.initSetting();
			listItem.setAllTextViewFont();
			// At exactly 1080 nothing is scaled. Example at width 720: a 45 px name becomes 30 px,
			// and a left padding of 30 becomes 30*720/1080 = 20, because multiplying before the
			// integer division keeps small paddings from dropping to 0. The icon then gets right
			// padding 20 and a layout of 48+20 = 68 by 48 px.
			if (width != 1080) {
				float currentSize = listItem.mName.getTextSize();
				listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
				listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, listItem.mName.getPaddingTop()*width/1080, listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom()*width/1080);
				// Reads the name's left padding after it was scaled on the line above, so this
				// call must stay after that setPadding.
				listItem.mIcon.setPadding(0,0, listItem.mName.getPaddingLeft(), 0);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 15 + listItem.mIcon.getPaddingRight(), width / 15, 0);
				listItem.mIcon.setLayoutParams(layoutParams);
			}

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		case SELECT:
		{
			final ListItemSelectCheck listItem;
			listItem = (ListItemSelectCheck) LayoutInflater.from(getContext()).inflate(R.layout.list_item_select, parent, false);
			view = listItem;

			listItem.mName = (TextView) listItem.findViewById(R.id.tvName);
			listItem.mselect = (LinearLayout) listItem.findViewById(R.id.linearlayout_select);
			listItem.mButton1 = (TextView) listItem.findViewById(R.id.labGo_btn);
			listItem.mButton2 = (TextView) listItem.findViewById(R.id.button2);
			listItem.mButton3 = (TextView) listItem.findViewById(R.id.button3);
			listItem.mCheckIcon = (ImageView) listItem.findViewById(R.id.check);
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.initSetting();		
			// The select set is the XML resource named "select_" plus the key; getIdentifier
			// returns 0 when no such resource exists.
			listItem.setSelectSet(context.getResources().getIdentifier("select_" + key, "xml", context.getPackageName()));
			listItem.setAllTextViewFont();
			// Sizes the three option buttons from the screen width whether or not width is 1080.
			setButtonLayout(listItem);
			listItem.mButton1.setTextColor(Color.WHITE);
			listItem.mButton2.setTextColor(Color.WHITE);
			listItem.mButton3.setTextColor(Color.WHITE);
			if (width != 1080) {
				float currentSize = listItem.mName.getTextSize();
				listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
				listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, listItem.mName.getPaddingTop()*width/1080, listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom()*width/1080);
				// Only the bottom padding of the option strip is kept and scaled; its other three
				// sides are set to 0.
				listItem.mselect.setPadding(0,0, 0, listItem.mselect.getPaddingBottom()*width/1080);
			}

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		// Uses the same layout and row class as SELECT, with one extra step: the check icon is
		// sized as well.
		case SELECTCHECK: 
		{
			final ListItemSelectCheck listItem;
			listItem = (ListItemSelectCheck) LayoutInflater.from(getContext()).inflate(R.layout.list_item_select, parent, false);
			view = listItem;

			listItem.mselect = (LinearLayout) listItem.findViewById(R.id.linearlayout_select);
			listItem.mName = (TextView) listItem.findViewById(R.id.tvName);
			listItem.mButton1 = (TextView) listItem.findViewById(R.id.labGo_btn);
			listItem.mButton2 = (TextView) listItem.findViewById(R.id.button2);
			listItem.mButton3 = (TextView) listItem.findViewById(R.id.button3);
			listItem.mCheckIcon = (ImageView) listItem.findViewById(R.id.check);
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.initSetting();
			listItem.setSelectSet(context.getResources().getIdentifier("select_" + key, "xml", context.getPackageName()));
			listItem.setAllTextViewFont();
			setButtonLayout(listItem);
			listItem.mButton1.setTextColor(Color.WHITE);
			listItem.mButton2.setTextColor(Color.WHITE);
			listItem.mButton3.setTextColor(Color.WHITE);
			if (width != 1080) {
				float currentSize = listItem.mName.getTextSize();
				listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
				listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, listItem.mName.getPaddingTop()*width/1080, listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom()*width/1080);
				listItem.mselect.setPadding(0,0, 0, listItem.mselect.getPaddingBottom()*width/1080);
				listItem.mCheckIcon.setPadding(0,0,listItem.mName.getPaddingLeft(), listItem.mCheckIcon.getPaddingBottom()*width/1080);
				// The height also adds the icon's scaled bottom padding. For example, at 720 a
				// bottom padding of 15 becomes 10, so with a name padding of 20 the icon is 48+20
				// = 68 by 48+10 = 58 px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 15 + listItem.mCheckIcon.getPaddingRight(), width / 15 + listItem.mCheckIcon.getPaddingBottom(), 0);
				listItem.mCheckIcon.setLayoutParams(layoutParams);
			}

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});

		} break;

		case LISTCHECK:
		{
			final ListItemListCheckbox listItem;
			listItem = (ListItemListCheckbox) LayoutInflater.from(getContext()).inflate(R.layout.list_item_check_list, parent, false);
			view = listItem;

			listItem.mName = (TextView) listItem.findViewById(R.id.check_list);
			listItem.mListIcon = (ImageView) listItem.findViewById(R.id.list_button1);
			listItem.mCheckIcon = (ImageView) listItem.findViewById(R.id.list_button2);
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.initSetting();
			listItem.setAllTextViewFont();
			if (width != 1080) {
				float currentSize = listItem.mName.getTextSize();
				listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
				listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, listItem.mName.getPaddingTop()*width/1080, listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom()*width/1080);
				// The list icon keeps three quarters of the name's scaled left padding as its gap,
				// and the check icon keeps the full amount. With 20 px at width 720 they are 48+15
				// = 63 by 48 and 68 by 48.
				listItem.mListIcon.setPadding(0, 0, listItem.mName.getPaddingLeft() * 3 / 4, 0);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 15 + listItem.mName.getPaddingLeft() * 3 / 4, width / 15, 0);
				listItem.mListIcon.setLayoutParams(layoutParams);
				listItem.mCheckIcon.setPadding(0, 0, listItem.mName.getPaddingLeft(), 0);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width / 15 + listItem.mName.getPaddingLeft(), width / 15, 0);
				listItem.mCheckIcon.setLayoutParams(layoutParams2);
			}

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		case LIST:
		{
			// LIST rows get no width scaling at all.
			final ListItemListOnly listItem;
			listItem = (ListItemListOnly) LayoutInflater.from(getContext()).inflate(R.layout.list_item_list_only, parent, false);
			view = listItem;
			
			listItem.mName = (TextView) listItem.findViewById(R.id.list_only);
			listItem.mListIcon = (ImageView) listItem.findViewById(R.id.list_only_btnList);
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.initSetting();
			listItem.setAllTextViewFont();

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		case DESCRIPTION:
		{
			final ListItemDescription listItem;
			listItem = (ListItemDescription) LayoutInflater.from(getContext()).inflate(R.layout.list_item_description, parent, false);
			view = listItem;
			
			listItem.mName = (TextView) listItem.findViewById(R.id.list_only);
			listItem.mDesc = (TextView) listItem.findViewById(R.id.list_description);
			// Unlike the other cases, this scaling also runs at width 1080, because it shifts the
			// spacing too: the name gets 1.5 times its top padding and half its bottom padding,
			// and the description gets the reverse. At 1080, a name padding of 20 top and 20
			// bottom becomes 30 and 10.
			float currentSize = listItem.mName.getTextSize();
			listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
			float currentSize2 = listItem.mDesc.getTextSize();
			listItem.mDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize2 * width / 1080.0f);
			// The top value is scaled in int arithmetic first, then multiplied by 1.5 as a double
			// and truncated by the cast. For example, 21 at width 720 gives 14, then 21.
			listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, (int) (listItem.mName.getPaddingTop()*width/1080*1.5), listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom() * width / 1080 / 2);
			listItem.mDesc.setPadding(listItem.mDesc.getPaddingLeft()*width/1080, listItem.mDesc.getPaddingTop() * width / 1080 / 2, listItem.mDesc.getPaddingRight()*width/1080, (int) (listItem.mDesc.getPaddingBottom()*width/1080*1.5));
			listItem.setSettingItem(item);
			listItem.mName.setText(item.name);
			listItem.mDesc.setText(item.description);
			listItem.initSetting();
			listItem.setAllTextViewFont();
			
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		case SEEKBAR:
		{
			final ListItemSeekbar listItem;
			listItem = (ListItemSeekbar) LayoutInflater.from(getContext()).inflate(R.layout.list_item_seekbar, parent, false);
			view = listItem;
		
			listItem.setSettingItem(item);
			
			listItem.mName = (TextView) listItem.findViewById(R.id.name_seekbar);
			listItem.mseekBar = (SeekBar) listItem.findViewById(R.id.seekbar);
			listItem.mName.setText(item.name);
			listItem.mCheckIcon = (ImageView) listItem.findViewById(R.id.seekbar_check);
			listItem.setAllTextViewFont();
			listItem.initSetting();
			if (width != 1080) {
				float currentSize = listItem.mName.getTextSize();
				listItem.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * width / 1080.0f);
				listItem.mName.setPadding(listItem.mName.getPaddingLeft()*width/1080, listItem.mName.getPaddingTop()*width/1080, listItem.mName.getPaddingRight()*width/1080, listItem.mName.getPaddingBottom()*width/1080);
				listItem.mCheckIcon.setPadding(0, 0, listItem.mName.getPaddingLeft(), 0);
				// The setPadding above sets the icon's bottom padding to 0, so the height is just
				// width/15 while the width adds the name's scaled left padding.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 15 + listItem.mCheckIcon.getPaddingRight(), width / 15 + listItem.mCheckIcon.getPaddingBottom(), 0);
				listItem.mCheckIcon.setLayoutParams(layoutParams);
			}

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItem.doClick();
					setItemClickEvent(key);
				}
			});
		} break;

		default: 
		{
		} break;
		}

		return view;
	}

	public void setButtonLayout(ListItemSelectCheck listItem) {
		// Each option button is three tenths of the screen wide and two fifths of that high: at
		// 720 px that is 216 by 86 (432/5 truncated). One LayoutParams instance is shared by all
		// three buttons.
		int buttonWidth = (width*3/10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth*2/5);
		listItem.mButton1.setLayoutParams(layoutParams);
		listItem.mButton2.setLayoutParams(layoutParams);
		listItem.mButton3.setLayoutParams(layoutParams);
	}

	/**
	 * Called by each row's click listener after doClick. Only the sound volume and vibration power
	 * keys give feedback; any other key does nothing here.
	 */
	public void setItemClickEvent(String key) {
		settingManager.getSettingItem(key);
		if (key.equals(SettingManager.Feature.SOUND_VOLUME.getKey())) {
			if (sound == null) {
				sound = new ZaldaliaSound(context);
			}
			// Creates the sound object here if it is missing, then calls initSoundPool(true) on
			// every click of the volume row, where the constructor passed false.
			sound.initSoundPool(true);
		} else if (key.equals(SettingManager.Feature.VIBRATION_POWER.getKey())) {
			int value = (Integer) SettingManager.getPrefValue(SettingManager.Feature.VIBRATION_POWER.getKey(), SettingManager.Feature.VIBRATION_POWER.value);
			// over 100 is a switched-off bar (ListItemSeekbar): no test vibration
			if (value > 100) return;
			// The stored value is 1-based, so value-1 indexes the entries of
			// select_vibration_power. The number read there becomes the vibration length passed to
			// vibrate below.
			float vibePower = SelectSet.getSelectValue(context, R.xml.select_vibration_power, value-1);
			// For three listed manufacturers, matched by a case-sensitive substring of
			// Build.MANUFACTURER, the base lengths 5, 15 and 25 are raised: 5 to 15, 15 to 30, and
			// 25 to 60 for the first two or 50 for the third. Any other length or manufacturer is
			// used unchanged.
			if (vibePower == 5) {
				if (Build.MANUFACTURER.contains("Sony")) {
					vibePower += 10;
				}
				else if (Build.MANUFACTURER.contains("LGE")) {
					vibePower += 10;
				}
				else if (Build.MANUFACTURER.contains("PANTECH")) {
					vibePower += 10;
				}
			} else if (vibePower == 15) {
				if (Build.MANUFACTURER.contains("Sony")) {
					vibePower += 15;
				}
				else if (Build.MANUFACTURER.contains("LGE")) {
					vibePower += 15;
				}
				else if (Build.MANUFACTURER.contains("PANTECH")) {
					vibePower += 15;
				}
			} else if (vibePower == 25) {
				if (Build.MANUFACTURER.contains("Sony")) {
					vibePower += 35;
				}
				else if (Build.MANUFACTURER.contains("LGE")) {
					vibePower += 35;
				}
				else if (Build.MANUFACTURER.contains("PANTECH")) {
					vibePower += 25;
				}
			}
			Vibrator vib = (Vibrator) ZaldaliaApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
			// vibrate(long) takes milliseconds, and the cast truncates the float. For example, a
			// base of 25 on an unlisted manufacturer gives a 25 ms pulse.
			vib.vibrate((long) vibePower);
		}
	}
}
