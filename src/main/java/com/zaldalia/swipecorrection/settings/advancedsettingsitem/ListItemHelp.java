/*
 * Checkbox row with a help icon and hint text. initSetting shows the item's hint, loads the
 * boolean setting and wires the help icon's touch listener. Touching the icon opens a help screen
 * and sets hasHelpTouch, so the next doClick clears that marker instead of toggling the setting.
 * Otherwise doClick flips the value, updates the checkbox image and stores the value under the
 * item's key.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.settings.TwitterHelp;
import com.zaldalia.tutorial.TutorialsActivity;

public class ListItemHelp extends AbstractListItemView{
	public ImageView mQuestion;
	public ImageView mCheck;
	public TextView mName;
	public TextView mHint;
	//uncheck와 check의 drawable 객체는 여러 객체에서 함께 사용하도록 static으로 선언합니다
	private static Drawable checked;
	private static Drawable unChecked;
	
	private boolean isChecked;
	private boolean isDimmed = false;
	private Paint mPaint = new Paint();

	public ListItemHelp(Context context) {
		super(context);
	}
	
	public ListItemHelp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItemHelp(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
		setZaldaliaFont(mHint);
	}
	
	protected void initView(Context context) {
		super.initView(context);
		
		mPaint = new Paint();
		mPaint.setColor(0xBFBFBF);
		
		if(checked == null)
		{
			checked = mContext.getResources().getDrawable(R.drawable.btn_checkbox_sel);
		}
		if(unChecked == null)
		{
			unChecked = mContext.getResources().getDrawable(R.drawable.btn_checkbox_nor);
		}
	}
	
	@Override
	public void initSetting() {
		mQuestion.setOnTouchListener(mOnHelpListener);
		// A null hint leaves whatever text the hint view already holds.
		if(mSettingItem.hint != null) {
			mHint.setText(mSettingItem.hint);
		}
		
		isChecked = (Boolean) SettingManager.getPrefValue(mSettingItem.key, mSettingItem.defValue);
		setChecked();
	}
	
	private void setChecked() {
		Drawable drawable = isChecked ? checked : unChecked;
		mCheck.setImageDrawable(drawable);
	}
	
	/**
	 * Hides both icons without changing the stored setting or the listeners, so a later doClick
	 * still toggles the preference.
	 */
	public void disableAll() {
		mQuestion.setVisibility(View.INVISIBLE);
		mCheck.setVisibility(View.INVISIBLE);
		setBackgroundColor(0xBFBFBF);
		invalidate();
	}
	
	public void doClick() {
		// Consumes one help touch, so the click that follows a touch on the help icon does not
		// also flip the checkbox.
		if(hasHelpTouch) {
			hasHelpTouch = false;
		} else {
			isChecked = isChecked ? false : true;
			setChecked();
			setPreference(mSettingItem.key, isChecked);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	   	super.onDraw(canvas);
	   	if(isDimmed) {
	   		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPaint);
	   	}
	}
	
	private boolean hasHelpTouch = false;
	
	private OnTouchListener mOnHelpListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			hasHelpTouch = true;
			// The twitter item has its own help activity. Every other key opens the tutorials
			// screen with the key passed as the ListItemHelp extra.
			if(mSettingItem.key.equals("twitter")) {
				Intent intent = new Intent(mContext, TwitterHelp.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, TutorialsActivity.class);
				intent.putExtra("ListItemHelp", mSettingItem.key);
				mContext.startActivity(intent);
			}
			// Returning false leaves the event unconsumed, so the icon's normal touch handling
			// still runs.
			return false;
		}
	};
	
	public void recycle() {
		checked = null;
		unChecked = null;
	}
}
