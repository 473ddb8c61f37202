/*
 * Row with a name and a list icon that always shows the selected list image. initSetting clears
 * the shared popup flag and puts the same touch listener on both the row and the icon. A touch on
 * a language row sets the flag and opens the Korean keyboard type selection screen.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.settings.SettingPopupKoreanKeyboardTypeSelection;

public class ListItemListOnly extends AbstractListItemView{
	public TextView mName;
	public ImageView mListIcon;
	//unlist와 list의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable unlist;
	private static Drawable list;

	
	public ListItemListOnly(Context context) {
		super(context);
	}
	
	public ListItemListOnly(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItemListOnly(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}	

	@Override
	protected void initView(Context context) {
		super.initView(context);
		
		if(list == null)
		{
			list = mContext.getResources().getDrawable(R.drawable.btn_list_sel);
		}
		if(unlist == null)
		{
			unlist = mContext.getResources().getDrawable(R.drawable.btn_list_nor);
		}
	}
	
	@Override
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
	}
	
	@Override
	public void initSetting() {
		setPreference("prefKey_setting_popupMenu_opened", false);
		setButtonIcon();
		setOnTouchListener(onListTouch); 
		mListIcon.setOnTouchListener(onListTouch);
	}
	
	private OnTouchListener onListTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// onTouch runs for every motion event of a gesture. Setting the flag before the launch
			// keeps the later events of the same touch from opening the screen again, until
			// something clears the flag as initSetting does.
			if(getPreference("prefKey_setting_popupMenu_opened",false) == false){
				if(mSettingItem.category != null && mSettingItem.category.equals("language_enabled")) {
					for(SettingManager.Language lang:SettingManager.Language.values()) {
						if(mSettingItem.key.equals(lang.getEnabledKey())) {
							 setPreference("prefKey_setting_popupMenu_opened", true);
							 
							 Intent i = new Intent(mContext, SettingPopupKoreanKeyboardTypeSelection.class);
				        	 mContext.startActivity(i);
						}
					}				
				}
			}
			// Returning false leaves the event unconsumed, so the views' normal touch handling
			// continues.
			return false;
		}
	};

	private void setButtonIcon() {
		mListIcon.setImageDrawable(list);
	}
	
	public void doClick() {
		super.doClick();
	}	
	
	public void recycle() {
		list = null;
		unlist = null;
	}
}
