// Plain stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics mInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (mInstance == null) mInstance = new GoogleAnalytics();
		return mInstance;
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
