/*
 * Shows a yes/no dialog over a dimmed window, with its title and body taken from the "text" string
 * array in the launching intent. Both buttons return RESULT_OK with the launching intent itself,
 * adding the "theme" value read at start and a boolean "result" that is true for Go and false for
 * Cancel. Back only finishes, so the caller then gets the default RESULT_CANCELED with no data.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.tutorial.TutorialUtils;

public class YorNPopup extends Activity {

	public final static int EVENT_POPUP_VALID_END = 610;

	int theme;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// The dim flag with amount 0.75 darkens the content behind the popup by 75%.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.zaldalia_event_dlg);

		TextView title = (TextView) findViewById(R.id.tvTitle);
		TextView content = (TextView) findViewById(R.id.tvContent);

		Button btnGo = (Button) findViewById(R.id.btnGo);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		LinearLayout popupLayout = (LinearLayout) findViewById(R.id.popupLayout);

		// 텍스트 콘텐츠 받아오기
		String[] text = getIntent().getExtras().getStringArray("text");
		// text needs at least two entries, [0] for the title and [1] for the body; a missing
		// "theme" reads as 0.
		theme = getIntent().getExtras().getInt("theme");

		title.setText(text[0]);
		content.setText(text[1]);
		content.setGravity(android.view.Gravity.CENTER);
		content.setTextColor(0xff696767);
		popupLayout.setClickable(true);

		content.setTypeface(TutorialUtils.getTypeface(true));
		btnGo.setTypeface(TutorialUtils.getTypeface(true));
		btnCancel.setTypeface(TutorialUtils.getTypeface(true));
		title.setTypeface(TutorialUtils.getTypeface(true));

		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reusing the launching intent also sends its original extras, including text,
				// back with the result.
				Intent intent = getIntent();
				intent.putExtra("theme", theme);
				intent.putExtra("result", true);
				setResult(RESULT_OK, intent);
				YorNPopup.this.finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("theme", theme);
				intent.putExtra("result", false);
				setResult(RESULT_OK, intent);
				YorNPopup.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
