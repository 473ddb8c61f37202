/*
 * Shows a settings row that steps through the items of a ToggleCycle on each click, displaying the
 * current item's icon and name and storing the queue cursor under the setting key. setToggle must
 * run before initSetting, which does nothing without a cycle, and before doClick, which reads the
 * cycle's cursor.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.settings.EasySettings;

public class ListItemToggle extends AbstractListItemView {

	public TextView mName;
	public ImageView mIcon;
	public ImageView mArrow;
	public TextView mSettingName;

	private ToggleCycle mToggleCycle;
	private int mToggleCursor;

	public int mValue;

	public ListItemToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListItemToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemToggle(Context context) {
		super(context);
	}

	@Override
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
		setZaldaliaFont(mSettingName);
	}

	public void setToggle(ToggleCycle tc) {
		if (tc != null) {
			mToggleCycle = tc;
			setToggleItem((ToggleItem) tc.mQueue.getCurrentItem());
		}
	}

	public void setToggle(int resId) {
		if (resId != 0)
			setToggle(ToggleCycle.getToggleCycle(mContext, resId));
	}

	private void nextToggle() {
		if (mToggleCycle != null) {
			ToggleItem ti = (ToggleItem) mToggleCycle.mQueue.getNextItem();

			// An item named Cogul is skipped while EasySettings.cogulLength is 0: the nested
			// doClick advances again and saves that cursor, then the outer doClick saves the same
			// cursor once more.
			if(ti.mName.equals("Cogul") && EasySettings.cogulLength==0){
				doClick();
			}else {

				setToggleItem(ti);
			}
		}
	}

	@Override
	public void doClick() {
		nextToggle();

		setPreference(mSettingItem.key, mToggleCycle.mQueue.getCursor());
	}

	@Override
	public void initSetting() {
		if (mToggleCycle != null) {
			mToggleCursor = getPreference(mSettingItem.key, (Integer)mSettingItem.defValue);
			setToggleItem((ToggleItem) mToggleCycle.mQueue.getNextItem(mToggleCursor));
		}
	}

	private void setToggleItem(ToggleItem ti) {
		mIcon.setImageDrawable(ti.mIcon);
		mSettingName.setText(ti.mName);
		// mValue follows the shown item, so it changes on every step of the cycle.
		mValue = ti.mValue;
	}

	public int getToggleValue() {
		return mToggleCycle.getCycleCursor();
	}

	public ToggleItem getCurrentToggleItem() {
		return (ToggleItem) mToggleCycle.mQueue.getCurrentItem();
	}
}
