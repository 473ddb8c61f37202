// Plain stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends nothing.
 */
public class Tracker {
	public void set(String key, String value) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
