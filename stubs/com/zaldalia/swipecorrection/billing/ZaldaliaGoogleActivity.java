// Plain billing stand-in: no store is reached and nothing is charged.
package com.zaldalia.swipecorrection.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for a result with the extras price and ThemeNumber; answers at once with "result" (paid)
 * and "theme". It answers unpaid unless a test called payNext().
 */
public class ZaldaliaGoogleActivity extends Activity {
	private static boolean sPayNext;

	/** The next purchase (of either stand-in) answers paid. */
	public static void payNext() {
		sPayNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("result", sPayNext);
		result.putExtra("theme", getIntent().getIntExtra("ThemeNumber", 0));
		sPayNext = false;
		setResult(RESULT_OK, result);
		finish();
	}
}
