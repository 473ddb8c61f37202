/*
 * Checkbox row that mirrors one boolean setting. initSetting loads the stored value through
 * SettingManager and shows the matching icon. Each doClick flips the value, redraws the icon and
 * saves it under the item's key.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;

public class ListItemCheck extends AbstractListItemView {
	public ImageView mIcon;
	public TextView mName;
	private boolean isChecked;
	//uncheck와 check의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable unchecked;
	private static Drawable checked;
	
	public ListItemCheck(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ListItemCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItemCheck(Context context) {
		super(context);
	}
	
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
	}
	
	protected void initView(Context context) {
		super.initView(context);
		
		if(checked == null)
		{
			checked = mContext.getResources().getDrawable(R.drawable.btn_checkbox_sel);
		}
		if(unchecked == null)
		{
			unchecked = mContext.getResources().getDrawable(R.drawable.btn_checkbox_nor);
		}
	}
	public void initSetting() {
		// The cast requires the stored value and default for this key to be a Boolean. Any other
		// type throws ClassCastException, and a null throws on unboxing.
		isChecked = (Boolean) SettingManager.getPrefValue(mSettingItem.key, mSettingItem.defValue);
		setButtonIcon();
	}
	
	private void setButtonIcon() {
		Drawable drawable = isChecked ? checked : unchecked;
		mIcon.setImageDrawable(drawable);
	}
	
	public boolean getChecked() {
		return isChecked;
	}
	
	public void doClick() {
		super.doClick();
		
		isChecked = !isChecked;
		setButtonIcon();
		setPreference(mSettingItem.key, isChecked);
	}
	
	public void recycle() {
		// These drawables are static, so clearing them affects every instance. The next row
		// constructed reloads them in initView.
		checked = null;
		unchecked = null;
	}
}
