package com.zaldalia.swipecorrection.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldalia.swipecorrection.R;

/**
 * YorNPopup with the confirm button only: shows the title and body of extra "text" and closes on
 * OK, answering RESULT_OK to a caller that waits for a result.
 */
public class OnlyOkBtnPopup extends YorNPopup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, because the buttons are looked up in the layout it
		// loads. GONE also frees the cancel button's room.
		findViewById(R.id.btnCancel).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnGo)).setText(android.R.string.ok);
	}
}
