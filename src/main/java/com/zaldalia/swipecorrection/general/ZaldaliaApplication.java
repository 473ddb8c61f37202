package com.zaldalia.swipecorrection.general;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ZaldaliaApplication extends Application {

	/**
	 * "host[:port]" that replaces the servers the code names; unset keeps their own addresses.
	 */
	public static final String PREFKEY_SERVER_HOST = "prefKey_server_host";
	/**
	 * Hosts whose URLs serverUrl rewrites. They are compared exactly with Uri.getHost(), which
	 * carries no port.
	 */
	private static final List<String> SERVER_HOSTS = Arrays.asList("203.0.113.10", "app-server.example", "rate-exchange.appspot.com");

	private static ZaldaliaApplication mInstance;
	public static String userID;

	private Tracker mTracker;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before SettingManager runs, so getInstance and getAppContext already work for
		// anything called from it.
		mInstance = this;
		// Opens the database (with the en table) and fills SettingManager's maps before any screen.
		SettingManager.getManager(this);
	}

	public static ZaldaliaApplication getInstance() {
		return mInstance;
	}

	public static Context getAppContext() {
		return mInstance;
	}

	/**
	 * Points a URL of one of the code's servers at the host of PREFKEY_SERVER_HOST, keeping path
	 * and query; any other URL, or every URL while the preference is unset, is returned as is.
	 */
	public static String serverUrl(String url) {
		// Before onCreate there is no context to read preferences from, so the URL is returned
		// unchanged.
		if (mInstance == null || url == null) return url;
		String host = PreferenceManager.getDefaultSharedPreferences(mInstance).getString(PREFKEY_SERVER_HOST, "");
		Uri uri = Uri.parse(url);
		if (host.length() == 0 || !SERVER_HOSTS.contains(uri.getHost())) return url;
		// encodedAuthority replaces host and port together, so the URL's own port is dropped
		// unless the preference gives one.
		return uri.buildUpon().encodedAuthority(host).build().toString();
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) mTracker = new Tracker();
		return mTracker;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
		return mRequestQueue;
	}

	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// sizeOf is not overridden, so the limit counts entries: at most 32 bitmaps,
				// whatever their size.
				private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(32);

				@Override
				public Bitmap getBitmap(String url) {
					return mCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					mCache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	/**
	 * Same rule as ZaldaliaShop.getPriceText: free for 0, won while the rate is unknown (negative),
	 * otherwise the local currency rounded to two decimals.
	 */
	public String getPriceText(int won, double rate) {
		if (won == 0) {
			return getString(R.string.free);
		} else if (rate < 0) {
			// Won are formatted with the Korean currency, whatever the device locale.
			return NumberFormat.getCurrencyInstance(Locale.KOREA).format(won);
		} else {
			// For example, 1234 won at rate 0.0008 gives 98.72 cents, rounded to 99, so the price
			// is 0.99.
			double price = (double) Math.round(won * 100.0 * rate) / 100;
			return NumberFormat.getCurrencyInstance().format(price);
		}
	}

	// the input method id, as InputMethodInfo.getId() and Settings.Secure.DEFAULT_INPUT_METHOD give it
	public String getKeyboardClassID() {
		// The short form drops the package prefix from the class name when it starts with the
		// app's package.
		return new ComponentName(this, "com.zaldalia.swipecorrection.SoftKeyboard").flattenToShortString();
	}
}
