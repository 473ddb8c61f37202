package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;

/**
 * Base of the list popups a settings row opens: dims the screen behind, shows a title over a list
 * and closes on a tap outside. The row marks a popup as open before starting one; closing clears
 * that mark so the rows can open a popup again.
 */
public class SettingPopup extends Activity {
	protected SettingManager mSettingManager;
	protected TextView mTitle;
	protected ListView mScrollLinearView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// A fresh LayoutParams replaces every window attribute, so dim-behind is the only flag. A
		// dimAmount of 0.75 darkens the screen behind most of the way.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);

		mSettingManager = SettingManager.getManager(this);
		setContentView(R.layout.setting_popup);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mScrollLinearView = (ListView) findViewById(R.id.popupList);
		// A tap on the dimmed area outside the list closes the popup through finish, so the open
		// mark is cleared.
		findViewById(R.id.dimmedArea).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The back key also ends in finish, so every way of closing clears the mark.
		SettingManager.setPrefValue(SettingManager.PREFKEY_SETTING_POPUP_MENU_OPENED, false);
	}
}
