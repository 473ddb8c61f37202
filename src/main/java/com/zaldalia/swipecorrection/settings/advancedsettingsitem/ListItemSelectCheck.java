/*
 * Shows a settings row with three choice buttons and, for SELECTCHECK items, a check icon that
 * turns the whole setting off. The stored integer is 0 for off, or else the chosen button number
 * from 1 to 3. initSetting reads it to set isChecked and highlight a button. The touch listeners
 * change mValue and route through setOneButtonPress, which repaints the buttons and saves the
 * value while the row is checked. onDraw shades the row whenever it is unchecked.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.settings.AdvancedSettings;
import com.zaldalia.tutorial.TutorialUtils;

public class ListItemSelectCheck extends AbstractListItemView {

	public LinearLayout mselect;
	public TextView mName;
	public TextView mButton1;
	public TextView mButton2;
	public TextView mButton3;

	public ImageView mCheckIcon;
	/**
	 * True only for SELECTCHECK items; other items hide the check icon and are treated as always
	 * checked.
	 */
	private boolean isCheckable;
	protected boolean isChecked;
	protected int mValue;

	/**
	 * Static, so one set of drawables is shared by every row of this class; initView loads each
	 * one only if it is null.
	 */
	private static Drawable mPressed;
	private static Drawable mUnPressed;

	private static Drawable checked;
	private static Drawable unChecked;

	private SelectSet mSelectSet;

	public ListItemSelectCheck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListItemSelectCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemSelectCheck(Context context) {
		super(context);
	}

	@Override
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
		setZaldaliaFont(mButton1);
		setZaldaliaFont(mButton2);
		setZaldaliaFont(mButton3);
	}

	@Override
	protected void initView(Context context) {
		super.initView(context);
		if (mPressed == null)
			mPressed = mContext.getResources().getDrawable(
					R.drawable.longbar_sel);
		if (mUnPressed == null)
			mUnPressed = mContext.getResources().getDrawable(
					R.drawable.longbar_nor);
		if (checked == null)
			checked = mContext.getResources().getDrawable(
					R.drawable.btn_checkbox_sel);
		if (unChecked == null)
			unChecked = mContext.getResources().getDrawable(
					R.drawable.btn_checkbox_nor);
	}

    private void setBackgroundVersionCertified(TextView textView,Drawable drawable){

        if(Build.VERSION.SDK_INT >= 16) {
            textView.setBackgroundDrawable(drawable);
        }else{
            textView.setBackgroundDrawable(drawable);
        }
    }

	/**
	 * Resets all three buttons to the unpressed look. It highlights btn and saves mValue only when
	 * btn is non-null and the row is checked, so passing null leaves every button unpressed and
	 * writes nothing.
	 */
	protected void setOneButtonPress(TextView btn) {

        setBackgroundVersionCertified(mButton1,mUnPressed);
        setBackgroundVersionCertified(mButton2,mUnPressed);
        setBackgroundVersionCertified(mButton3, mUnPressed);

		if(btn!=null && isChecked) {
            setBackgroundVersionCertified(btn,mPressed);

            if(Build.VERSION.SDK_INT>16){
                btn.setBackgroundDrawable(mPressed);
            }else{
                btn.setBackgroundDrawable(mPressed);
            }

            setPreference(mSettingItem.key, mValue);
        }
	}

	/**
	 * Maps 1, 2 or 3 to its button; any other number, including the 0 that means off, returns
	 * without clearing or saving anything.
	 */
	protected void setOneButtonPress(int v) {
		TextView btn;

		switch (v) {
		case 1:
			btn = mButton1;
			break;
		case 2:
			btn = mButton2;
			break;
		case 3:
			btn = mButton3;
			break;
		default:
			return;
		}
		setOneButtonPress(btn);
	}

	public void setSelectSet(int id) {
		if (id != 0)
			setSelectSet(new SelectSet(mContext, id));
	}

	/**
	 * Labels the buttons from the first three items; a set with fewer than three items makes
	 * getSelectItem throw IndexOutOfBoundsException.
	 */
	public void setSelectSet(SelectSet ss) {
		if (ss != null) {
			mSelectSet = ss;
			mButton1.setText(ss.getSelectItem(0).name);
			mButton2.setText(ss.getSelectItem(1).name);
			mButton3.setText(ss.getSelectItem(2).name);
		}
	}

	/**
	 * Toggles like onCheckTouch, but when turning off it neither saves the 0 nor calls invalidate.
	 */
	private View.OnClickListener mOnCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isChecked = !isChecked;

			if (!isChecked) {
				mValue = 0;
				setOneButtonPress((TextView) null);
			} else {
				mValue = (Integer) mSettingItem.defValue;
				setOneButtonPress(mValue);
			}

			mCheckIcon.setImageDrawable(isChecked ? checked : unChecked);
		}
	};

	/**
	 * Picks the first choice, saves it if the row is checked, then asks the settings list to
	 * refresh; returning false leaves the touch unconsumed.
	 */
	private View.OnTouchListener ontouch1 = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mValue = 1;
			setOneButtonPress(mValue);
            AdvancedSettings.refreshList();
			return false;
		}
	};

	private View.OnTouchListener ontouch2 = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mValue = 2;
			setOneButtonPress(mValue);
            AdvancedSettings.refreshList();
			return false;
		}
	};

	/**
	 * Same as ontouch1 and ontouch2, but for the third choice.
	 */
	private View.OnTouchListener ontouch3 = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mValue = 3;
			setOneButtonPress(mValue);
            AdvancedSettings.refreshList();
			return false;
		}
	};

	/**
	 * The off path saves 0 itself because setOneButtonPress writes nothing when given null. The on
	 * path restores the item's default choice, which setOneButtonPress then saves.
	 */
	private View.OnTouchListener onCheckTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			isChecked = !isChecked;

			if (!isChecked) {
				mValue = 0;

				setOneButtonPress((TextView)null);
				setPreference(mSettingItem.key, mValue);

				mCheckIcon.setImageDrawable(isChecked ? checked : unChecked);

				// Repaints so that onDraw adds the overlay for the unchecked state.
				invalidate();

				// Only the number key layout setting shows a toast when turned off, for 3000 ms.
				if (mSettingItem.key.equals(SettingManager.Feature.NUMBER_KEY_LAYOUT.getKey()))
					TutorialUtils.makeYellowToast(mContext.getResources().getString(R.string.zaldalia_button_off_toast), 3000);

			} else {
				mValue = (Integer) mSettingItem.defValue;
				setOneButtonPress(mValue);

				mCheckIcon.setImageDrawable(isChecked ? checked : unChecked);
				invalidate();
			}
			return false;
		}
	};

	private Paint mPaint = new Paint();

	@Override
	public void doClick() {
		super.doClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The overlay is drawn after super, so it covers the row's normal content.
		if (!isChecked) {
			mPaint.setColor(0x30000000); // translucent dark overlay
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
	}

	@Override
	public void initSetting() {
		mButton1.setOnTouchListener(ontouch1);
		mButton2.setOnTouchListener(ontouch2);
		mButton3.setOnTouchListener(ontouch3);

		isCheckable = mSettingItem.type == SettingManager.SettingItem.SettingType.SELECTCHECK;
		mValue = getPreference(mSettingItem.key, (Integer) mSettingItem.defValue);
		// Non-checkable items count as checked even when their stored value is 0. For example, 0
		// on a SELECTCHECK item means unchecked, while 0 on another type still counts as checked.
		isChecked = mValue != 0 || !isCheckable;

		// When checked, a stored value outside 1 to 3 highlights no button.
		if (isChecked)
			setOneButtonPress(mValue);
		else
			setOneButtonPress((TextView)null);

		mCheckIcon.setImageDrawable(isChecked ? checked : unChecked);
		if (isCheckable) {
			mCheckIcon.setOnTouchListener(onCheckTouch);
		} else {
			// INVISIBLE rather than GONE, so the icon keeps its space in the layout.
			mCheckIcon.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	public void recycle() {
		mPressed = null;
		mUnPressed = null;
		checked = null;
		unChecked = null;
	}
}
