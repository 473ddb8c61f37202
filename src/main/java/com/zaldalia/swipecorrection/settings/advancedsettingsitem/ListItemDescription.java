/*
 * Row with a name and a description that opens the SettingPopup2Btn activity on click, gated by
 * the shared preference flag prefKey_setting_popupMenu_opened. initSetting clears that flag and
 * installs the click listener. doClick performs the same gated launch as the listener.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.settings.SettingPopup2Btn;

public class ListItemDescription extends AbstractListItemView{
	public TextView mName;
	public TextView mDesc;
	//unlist와 list의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable unlist;
	private static Drawable list;

	
	public ListItemDescription(Context context) {
		super(context);
	}
	
	public ListItemDescription(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItemDescription(Context context, AttributeSet attrs, int defStyleAttr) {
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
		setZaldaliaFont(mDesc);
		// The colour is set after setZaldaliaFont, which applies the standard grey, so the
		// description ends up lighter than the name.
		mDesc.setTextColor(0xFFA0A0A0);
	}
	
	@Override
	public void initSetting() {
		// Resetting the flag to false here is what lets the first click after binding open the
		// popup.
		setPreference("prefKey_setting_popupMenu_opened", false);
		setOnClickListener(onListClick);
	}
	
	private View.OnClickListener onListClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup opens only while the flag is false, and this class never sets the flag to
			// true.
			if(getPreference("prefKey_setting_popupMenu_opened", false) == false)
			{				
				Intent intent = new Intent(mContext, SettingPopup2Btn.class);
        		mContext.startActivity(intent);
			}
		}
	};	
	
	public void doClick() {
		super.doClick();
		
		if(getPreference("prefKey_setting_popupMenu_opened", false) == false)
		{				
			Intent intent = new Intent(mContext, SettingPopup2Btn.class);
    		mContext.startActivity(intent);
		}
	}	
	
	public void recycle() {
		list = null;
		unlist = null;
	}
}
