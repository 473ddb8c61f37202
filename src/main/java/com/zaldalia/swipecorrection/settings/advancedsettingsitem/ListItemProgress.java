/*
 * Check-style row holding a seek bar, whose checked state comes from the item's type rather than
 * from preferences. initSetting marks the row checked only when the type is SELECTCHECK. doClick
 * flips the state and its icon in memory only and saves nothing, so callers read the result with
 * getChecked.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;

public class ListItemProgress extends AbstractListItemView {
	public ImageView mIcon;
	public TextView mName;
	public SeekBar seekbar;
	private boolean isChecked;
	//uncheck와 check의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable unchecked;
	private static Drawable checked;

	public ListItemProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ListItemProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemProgress(Context context) {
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
		// Example: an item of type SELECTCHECK starts checked, and any other type starts
		// unchecked.
		isChecked = mSettingItem.type == SettingManager.SettingItem.SettingType.SELECTCHECK;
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
		mIcon.setImageDrawable(isChecked ? checked : unchecked);
		invalidate();
	}

	public void recycle() {
		// These drawables are static, so clearing them affects every instance. New rows reload
		// them in initView.
		checked = null;
		unchecked = null;
	}
}
