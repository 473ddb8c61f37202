/*
 * Sends form-encoded POST requests to a remote server, reports outcomes to an Android Handler, and
 * keeps authorization state in default shared preferences. A single instance is created by init
 * and fetched with getInstance. The Context-taking constructor stores the application context in a
 * static field that getErrorMessage and servercall rely on. servercall picks a PHP script with
 * urlcheck from one of the integer type constants, checks connectivity with isNetworkStat, and
 * runs the request on an AsyncTask. Static helpers read and set an authorization flag and read a
 * stored user ID without needing the instance.
 */
package com.zaldalia.swipecorrection.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public class ZaldaliaAuth {

	/**
	 * Request types passed to servercall; urlcheck maps each of them to a script name.
	 */
	public final static int RECOM = 1;
	public final static int GET_USER = 2;
	public final static int ADD_THEME_ID = 3;
	public final static int GET_BEST_COUPON = 4;
	public final static int SET_COUPON_USED = 5;
	public final static int BILLING_TYPE = 6;
	public final static int COUPON = 7;
	public final static int SHOPING = 8;
	public final static int LANGUAGE = 9;
	public final static int COIN = 10;
	public final static int GET_USER_FIRST = 11;
	public final static int TUTORIAL = 12;
	public final static int DOWNLOADCLICK = 13;
	public final static int COGULDOWN = 14;
	public final static int SHOPING2 = 15;
	public final static int EASYSETTING = 16;
	public final static int KEUKEYLAB = 17;
	public final static int LANGUAGESETTING = 18;
	public final static int USAGETIP = 19;
	public final static int MENUCLICK = 20;
	public final static int SETTING = 22;
	
	public static final String AuthKey = "Zaldalia_Auth_Key_1.0.3.4";
	
	private static final String DOMAIN = "app-server.example";
	private static final String URL = "http://" + DOMAIN + "/";
	private static final String PATH = "NEW/";
	private static final String BASEURL = URL + PATH;

	
	private static ZaldaliaAuth mInstance = null;
	
	public static boolean ISNAVER = false;
	private static boolean isInit = false;
	/**
	 * Shared by every instance and set only by the Context constructor, so init() without a
	 * Context leaves it null.
	 */
	private static Context mContext = null;

	private final String ZaldaliaValidTermKey = "zaldalia_vaild_therm_key";
	private boolean isAuthed = false;
	private SharedPreferences mPrefs;

	public enum DiscountType {
		DC00, DC25, DC50, DC75, DC100;

		/**
		 * Maps a percentage to its constant, so 50 gives DC50; any other value, such as 30, yields
		 * null.
		 */
		public static DiscountType getDiscountType(int val) {
			switch (val) {
			case 0:
				return DC00;
			case 25:
				return DC25;
			case 50:
				return DC50;
			case 75:
				return DC75;
			case 100:
				return DC100;
			default:
				return null;
			}
		}

		/**
		 * DC00 has no case of its own and reaches the default branch, which gives 0.
		 */
		public static int getDiscountValue(DiscountType type) {
			switch (type) {
			case DC100:
				return 100;
			case DC25:
				return 25;
			case DC50:
				return 50;
			case DC75:
				return 75;
			default:
				return 0;
			}
		}
	}

	public enum CouponType {
		DC, TERM
	}

	public boolean isAuthed() {
		return isAuthed;
	}
	
	/**
	 * Treats the device as online when the mobile, Wi-Fi or WiMAX network reports connected.
	 * Mobile and WiMAX info may be null on devices lacking them, and those are then skipped.
	 */
	public static boolean isNetworkStat(Context mContext) {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo lte_4g = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		boolean blte_4g = false;
		if (lte_4g != null) {
			blte_4g = lte_4g.isConnected();
		} 
		
		boolean isConnect;
		if (mobile != null) {
			isConnect = mobile.isConnected() || wifi.isConnected() || blte_4g;
		} else {
			isConnect = wifi.isConnected() || blte_4g;
		}

		return isConnect;
	}
	
	public ZaldaliaAuth() {
		isAuthed = false;
	}

	public ZaldaliaAuth(Context context) {
		mContext = context.getApplicationContext();
		isAuthed = false;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// True when the flag under AuthKey is set, or when the time stored under
		// ZaldaliaValidTermKey is not later than now. With no time stored the read gives 0, which
		// counts as not later.
		isAuthed = mPrefs.getBoolean(AuthKey, false)
				|| mPrefs.getLong(ZaldaliaValidTermKey, 0L) - System.currentTimeMillis() <= 0L;
	}

	/**
	 * Turns a server error code into a localized message: codes 0 to 17 have their own strings,
	 * and any other code gets the fallback. Needs mContext, so an instance must have been built
	 * with a Context first.
	 */
	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case 0:
			return mContext.getString(R.string.error_server_connect_fail);
		case 1:
			return mContext.getString(R.string.error_auth_not_pass);
		case 2:
			return mContext.getString(R.string.error_invalid_coupon_id);
		case 3:
			return mContext.getString(R.string.error_coupon_already_used);
		case 4:
			return mContext.getString(R.string.error_invalid_imei);
		case 5:
			return mContext.getString(R.string.error_expired_coupon);
		case 6:
			return mContext.getString(R.string.error_server_update_fail);
		case 7:
			return mContext.getString(R.string.error_user_not_have_coupon);
		case 8:
			return mContext.getString(R.string.error_invalid_ID);
		case 9:
			return mContext.getString(R.string.error_imei_already_registered);
		case 10:
			return mContext.getString(R.string.error_server_updated_select_fail);
		case 11:
			return mContext.getString(R.string.error_make_id_table_full);
		case 12:
			return mContext.getString(R.string.error_recommend_exceed);
		case 13:
			return mContext.getString(R.string.error_coupon_not_initialize);
		case 14:
			return mContext.getString(R.string.error_imei_null);
		case 15:
			return mContext.getString(R.string.error_id_same_user_id);
		case 16:
			return mContext.getString(R.string.error_need_update);
		case 17:
			return mContext.getString(R.string.error_server_update);
		default:
			return mContext.getString(R.string.error_inquire_develpoer);
		}
	}

	/**
	 * Only the first init call, with or without a Context, creates the instance; later calls of
	 * either overload are ignored.
	 */
	public static void init() {
		if (isInit == false) {
			isInit = true;
			mInstance = new ZaldaliaAuth();
		}
	}
	
	public static void init(Context context) {
		if (isInit == false) {
			isInit = true;
			
			mInstance = new ZaldaliaAuth(context);
		}
	}
		
	/**
	 * Returns null until init has been called.
	 */
	public static ZaldaliaAuth getInstance() {
		if (isInit == false) {
			return null;
		}
		return mInstance;
	}

	public static boolean isStaticAuthed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AuthKey, false);
	}

	public static void setStaticAuthed(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(AuthKey, true);
		ed.commit();
	}
	
	/**
	 * Returns "0" when no ID is stored.
	 */
	public static String getUserID(Context mContext) {
		String result = null;
		try {
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
			result = mPref.getString("recom_id", "0");
		} catch (Exception e) {
		}
		
		return result;
	}

	public int isThisThemeAuthed(int xmlId) {
		return xmlId;
	}

	/**
	 * Types without a case, such as BILLING_TYPE or ADD_THEME_ID, return "error", which servercall
	 * still appends to the base URL.
	 */
	public String urlcheck(int type) {
		switch (type) {
		case RECOM:
			return "recom.php";
		case GET_USER:
			return "get_user.php";
		case COUPON:
			return "coupon.php";
		case SHOPING:
			return "shoping.php";
		case LANGUAGE:
			return "language.php";
		case COIN:
			return "coin.php";
		case GET_USER_FIRST:
			return "get_user_first.php";
		case TUTORIAL:
			return "tutorial.php";
		case DOWNLOADCLICK:
			return "downloadclick.php";
		case COGULDOWN:
			return "coguldown.php";
		case SHOPING2:
			return "shoping2.php";
		case EASYSETTING:
			return "easysetting.php";
		case KEUKEYLAB:
			return "keukeylab.php";
		case LANGUAGESETTING:
			return "languagesetting.php";
		case USAGETIP:
			return "usagetip.php";
		case MENUCLICK:
			return "menu_click.php";
		case SETTING:
			return "setting.php";
		default:
			return "error";
		}
	}

	/**
	 * The handler gets what 1 with the response body as obj on success, and -1 for no network or
	 * no result. When the request throws, -2 is sent from the background thread; the result then
	 * stays null, so onPostExecute also sends -1, and a failure delivers -2 followed by -1. parm
	 * is written unchanged as the body, so it must already be form-encoded.
	 */
	public void servercall(final Handler target, final String parm, final int type) {
		AsyncTask<String, Void, String> recomTask;
		
		recomTask = new AsyncTask<String, Void, String>() {

			String url = urlcheck(type);
			String FULL_URL = BASEURL + url;
			DefaultHttpClient http = new DefaultHttpClient();

			@Override
			protected String doInBackground(String... params) {
				InputStream inputStream = null;
				String result = null;
				
				try {
					// The address passes through serverUrl in the application class before the
					// connection opens.
					URL url = new URL(com.zaldalia.swipecorrection.general.ZaldaliaApplication.serverUrl(FULL_URL));
					HttpURLConnection http = (HttpURLConnection) url.openConnection();
					http.setDefaultUseCaches(false);
					// Connecting and reading each give up after 5000 ms, and the exception path
					// below then reports failure.
					http.setConnectTimeout(5000);
					http.setReadTimeout(5000);
					http.setDoInput(true);
					http.setDoOutput(true);
					http.setRequestMethod("POST");
					http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					StringBuffer buffer = new StringBuffer();
					buffer.append(parm);

					OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream(), "utf-8");
					PrintWriter writer = new PrintWriter(outStream);
					writer.write(buffer.toString());
					writer.flush();
					writer.close();

					InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "utf-8");
					BufferedReader reader = new BufferedReader(tmp);
					StringBuilder builder = new StringBuilder();
					String str;
					// readLine drops line breaks, so a multi-line reply is joined into one string.
					while ((str = reader.readLine()) != null) {
						builder.append(str);
					}
					reader.close();
					tmp.close();
					
					result = builder.toString();
				} catch (Exception e) {
					e.printStackTrace();

					// Here http is the DefaultHttpClient field, since the HttpURLConnection
					// variable is scoped to the try block.
					http.getConnectionManager().shutdown();

					try {
						// A null target throws here and the exception is swallowed, so the
						// background thread still returns normally.
						Message msg = target.obtainMessage(-2);
						target.sendMessage(msg);
					} catch (Exception e1) {
						
					}
				}finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {}
				}
		        
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(target != null) {
					Message msg;
					if (result != null) {
						msg = target.obtainMessage(1, result);
						target.sendMessage(msg);
					} else {
						msg = target.obtainMessage(-1);
						target.sendMessage(msg);
					}
				}
			}
		};
	
		// With no connection the task never runs, and only -1 is sent.
		if (isNetworkStat(mContext)) {
			recomTask.execute();
		} else {
			if(target != null) {
				Message msg = target.obtainMessage(-1);
				target.sendMessage(msg);
			}
		}
	}

	/**
	 * Writes a time only when none is stored yet, returning true in that case; if a time already
	 * exists, it returns false and changes nothing.
	 */
	public boolean startTrialZaldaliaAuth() {
		long storedData = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(ZaldaliaValidTermKey, 0L);
		if (storedData != 0L) {
			return false;
		}

		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		ed.putLong(ZaldaliaValidTermKey, System.currentTimeMillis() + -1702967296L);
		ed.commit();
		return true;
	}
	
}
