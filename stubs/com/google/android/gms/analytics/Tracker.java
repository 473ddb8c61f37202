// Plain stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends nothing: keeps the values set and the last hit (with those values) for tests to read.
 */
public class Tracker {
	private final Map<String, String> mParams = new HashMap<String, String>();
	public Map<String, String> lastHit;

	public void set(String key, String value) {
		mParams.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(mParams);
		sent.putAll(hit);
		lastHit = sent;
	}
}
