/*
 * Row with a list icon and a checkbox, used either for a language (category language_enabled) or
 * for a feature setting. initSetting clears the popup flag, loads the checked state and draws both
 * icons. A click on the list icon opens a follow-up screen for a checked item. doClick toggles and
 * saves the setting, or for an unavailable language starts the language pack download popup.
 * Language rows take their state from the language's enabled key in preferences, while feature
 * rows use the cached isCheckboxChecked.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.settings.SettingPopupAutoCompletionOnOff;
import com.zaldalia.swipecorrection.settings.SettingPopupKoreanKeyboardTypeSelection;
import com.zaldalia.swipecorrection.settings.SettingPopupLanguagePackDownload;
import com.zaldalia.swipecorrection.settings.ShortcutSetting;

public class ListItemListCheckbox extends AbstractListItemView{
	public ImageView mListIcon;
	public ImageView mCheckIcon;
	public TextView mName;
	private TextView mDesc;
	private boolean isCheckboxChecked;
	//list, check, download의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable unlist;
	private static Drawable list;
	private static Drawable uncheck;
	private static Drawable check;
	private static Drawable download;

	
	public ListItemListCheckbox(Context context) {
		super(context);
	}
	
	public ListItemListCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItemListCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}	

	@Override
	protected void initView(Context context) {
		super.initView(context);
		
		if(check == null)
		{
			check = mContext.getResources().getDrawable(R.drawable.btn_checkbox_sel);
		}
		if(uncheck == null)
		{
			uncheck = mContext.getResources().getDrawable(R.drawable.btn_checkbox_nor);
		}
		if(list == null)
		{
			list = mContext.getResources().getDrawable(R.drawable.btn_list_sel);
		}
		if(unlist == null)
		{
			unlist = mContext.getResources().getDrawable(R.drawable.btn_list_nor);
		}
		if(download == null)
		{
			download = mContext.getResources().getDrawable(R.drawable.btn_download);
		}
	}
	
	@Override
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
	}
	
	@Override
	public void initSetting() {
		setPreference("prefKey_setting_popupMenu_opened", false);
		// The stored value for this key must be a Boolean. For language rows, setButtonIcons may
		// replace it with the value read straight from preferences.
		isCheckboxChecked = (Boolean) SettingManager.getPrefValue(mSettingItem.key, mSettingItem.defValue);
		Log.d("swipedev","mSettingItem.key : "+SettingManager.getPrefValue(mSettingItem.key, mSettingItem.defValue));
		setButtonIcons();
		mListIcon.setOnClickListener(onListClick);
	}
	
	private View.OnClickListener onListClick = new View.OnClickListener() {
		public void onClick(View v) {
			// prefKey_setting_popupMenu_opened is shared by all rows, so while it is true no row's
			// list icon launches anything.
			if(getPreference("prefKey_setting_popupMenu_opened", false) == false)
			{
				if(mSettingItem.category.equals("language_enabled"))
				{
					for(SettingManager.Language lang:SettingManager.Language.values()) {
						// Only a checked language with more than one keyboard type reacts. The
						// flag is set before the switch, and only KOREAN has an activity to start.
						if(lang.keyboardTypes.length > 1 && mSettingItem.key.equals(lang.getEnabledKey()) && isCheckboxChecked == true)
						{
							setPreference("prefKey_setting_popupMenu_opened", true);
							switch(lang) {
								case KOREAN:
									Intent i = new Intent(mContext, SettingPopupKoreanKeyboardTypeSelection.class);
						        	mContext.startActivity(i);
									break;
							}
							break;
						}
					}
				}
				else if(mSettingItem.key.equals(SettingManager.Feature.USE_AUTO_COMPLETION.getKey()) && isCheckboxChecked)
				{
					setPreference("prefKey_setting_popupMenu_opened", true);
					Intent i = new Intent(mContext, SettingPopupAutoCompletionOnOff.class);
		        	mContext.startActivity(i);
				}
				else if(mSettingItem.key.equals(SettingManager.Feature.USE_SHORTCUT.getKey()) && isCheckboxChecked)
				{
					Intent i = new Intent(mContext, ShortcutSetting.class);
		        	mContext.startActivity(i);
				}
			}
		}
	};

	public void setButtonIcons() {
		// Example: a checked, available language with two keyboard types shows the selected list
		// image and the checked box. With one keyboard type, the list icon stays unselected
		// whatever the state.
		if(mSettingItem.category.equals("language_enabled")) {
			for(SettingManager.Language lang:SettingManager.Language.values()){
				if(mSettingItem.key.equals(lang.getEnabledKey())) {
					if(lang.isAvailable(mContext)){
						isCheckboxChecked = getPreference(lang.getEnabledKey(), lang.enabled);
						mListIcon.setVisibility(View.VISIBLE);
						if(lang.keyboardTypes.length > 1){
							mListIcon.setImageDrawable(isCheckboxChecked ? list : unlist);
						} else{
							mListIcon.setImageDrawable(unlist);
						}
						mCheckIcon.setVisibility(View.VISIBLE);
						// The ENGLISH row's checkbox image is left as it is here.
						if(lang != SettingManager.Language.ENGLISH){
							mCheckIcon.setImageDrawable(isCheckboxChecked ? check : uncheck);							
						}
					} else {
						// An unavailable language shows the download image and leaves the list
						// icon's visibility unchanged.
						mCheckIcon.setImageDrawable(download);
					}
					// Stops at the first language whose enabled key matches. If no language
					// matches, the icons are left untouched.
					break;
				}
			}
		} else {
			mListIcon.setImageDrawable(isCheckboxChecked ? list : unlist);
			mCheckIcon.setImageDrawable(isCheckboxChecked ? check : uncheck);
		}
	}
	
	/**
	 * Loads these images by resource ID instead of using the shared static drawables.
	 */
	public void disableListButton(){
		mListIcon.setImageResource(R.drawable.btn_list_nor);
		mCheckIcon.setImageResource(R.drawable.btn_checkbox_sel);
	}
	
	public void readyToDownload() {
		mListIcon.setVisibility(View.INVISIBLE);
		mCheckIcon.setImageResource(R.drawable.btn_download);
	}
	
	public void doClick() {
		super.doClick();
		if(mSettingItem.category.equals("language_enabled")) {
			for(SettingManager.Language lang:SettingManager.Language.values()){
				// ENGLISH is skipped, so it is never toggled or sent to download from this row.
				if(lang == SettingManager.Language.ENGLISH) {
					continue;
				}
				if(mSettingItem.key.equals(lang.getEnabledKey())) {
					if(lang.isAvailable(mContext)){
						// The state is re-read from preferences before flipping, so the toggle
						// starts from the stored value rather than the cached one. For example, a
						// stored true becomes false, is saved, and then the icons are redrawn.
						isCheckboxChecked = getPreference(lang.getEnabledKey(), lang.enabled);
						isCheckboxChecked = isCheckboxChecked ? false : true;
						setPreference(mSettingItem.key, isCheckboxChecked);
						setButtonIcons();
					} else{
						Intent mIntent = new Intent(mContext, SettingPopupLanguagePackDownload.class);
						// The download popup receives the language's code under the
						// LanguagePackCode extra.
						mIntent.putExtra("LanguagePackCode", lang.code);
						mContext.startActivity(mIntent);
					}
					break;
				}
			}			
		} else {
			isCheckboxChecked = isCheckboxChecked ? false : true;
			setPreference(mSettingItem.key, isCheckboxChecked);
			setButtonIcons();
		}
	}
	
	public void recycle() {
		check = null;
		uncheck = null;
		list = null;
		unlist = null;
		download = null;
	}
}
