/*
 * Shows a dimmed popup with a title, a body and one OK button. The OK button and a tap on the
 * dimmed area share one listener that calls finish. finish then records the flag.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;

/**
 * One-time notice ZaldaliaHome shows once the keyboard is enabled and selected. Closing it in any
 * way sets pref "appExit", so the home screen does not show it again.
 */
public class SettingPopupNormalNotice extends Activity {

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.setting_normal_popup);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.popup_notice_title);
		((TextView) findViewById(R.id.tvContent)).setText(R.string.popup_notice_content);
		Button btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setText(android.R.string.ok);
		btnGo.setOnClickListener(mCloseListener);
		// A clickable popup body takes taps that land on it itself, so those taps do not fall
		// through to the dimmed area's close listener.
		findViewById(R.id.popupLayout).setClickable(true);
		findViewById(R.id.dimmedArea).setOnClickListener(mCloseListener);
	}

	@Override
	public void finish() {
		super.finish();
		// The flag is written after super.finish, and commit stores it synchronously before
		// returning. Any close that reaches finish sets it, including the default back press.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("appExit", true).commit();
	}
}
