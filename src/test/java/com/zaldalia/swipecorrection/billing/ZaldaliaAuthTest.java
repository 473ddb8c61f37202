/*
 * Sends requests through ZaldaliaAuth.servercall to the stub account server and checks both the
 * raw replies and what the app's handlers write to preferences. call wraps each request in a
 * main-looper handler, passes the reply on to an optional app handler, and pumps the looper until
 * one message arrives. signIn registers a googleID with GET_USER_FIRST and stores the returned
 * recom_id, so later requests and popups act for that account. Server state carries over between
 * calls within a test, and several assertions rely on it: a coupon redeemed twice, a
 * recommendation past its limit, a theme bought twice.
 */
package com.zaldalia.swipecorrection.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zaldalia.stubserver.StubServer;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.settings.ZaldaliaCoupon;
import com.zaldalia.swipecorrection.settings.ZaldaliaHome;
import com.zaldalia.swipecorrection.settings.ZaldaliaRecommendation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account server's requests as ZaldaliaAuth.servercall sends them and the app's handlers read the replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ZaldaliaAuthTest extends TestSupport {
	private SharedPreferences mPref;

	@Before
	public void setUp() {
		mPref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		mPref.edit().putBoolean("zaldalia_first_start", false).commit();
	}

	@Test
	public void signInFillsTheAccountRestoresThemesAndMenuTapsAreReported() throws Exception {
		ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class).setup().get();
		String param = "auth=A&userEmail=a@example.com&googleID=sign-in&userID=";
		// The reply is passed through home.mHandler, so the app's own handler stores the account;
		// recom_id is then read back from preferences.
		String reply = call(home.mHandler, ZaldaliaAuth.GET_USER_FIRST, param + "0");
		String recomId = mPref.getString("recom_id", "0");
		assertEquals(recomId + ",0,0,0", reply);
		// a theme paid for (shoping2.php) comes back on a new device's first sign-in, and only then
		assertEquals("{\"valid\":true,\"price\":0,\"theme\":7}", call(null, ZaldaliaAuth.SHOPING2, param + recomId + "&themeID=7"));
		// A plain GET_USER leaves the purchased themes alone; only the GET_USER_FIRST on the next
		// line restores theme 7 into the preference set.
		assertEquals(recomId + ",0,0,0", call(null, ZaldaliaAuth.GET_USER, param + recomId));
		call(home.mHandler, ZaldaliaAuth.GET_USER_FIRST, param + recomId);
		assertEquals(Collections.singleton("7"), mPref.getStringSet("prefKey_purchased_item_id_list", null));

		int before = StubServer.start(0).reports("menu_click.php").size();
		home.findViewById(R.id.titleicon1).performClick();
		// The menu tap is reported asynchronously, so this waits up to about five seconds for a
		// new menu_click.php report.
		for (int i = 0; i < 500 && StubServer.start(0).reports("menu_click.php").size() == before; i++) Thread.sleep(10);
		assertEquals("easysetting", StubServer.start(0).reports("menu_click.php").get(before).get("menu"));
	}

	@Test
	public void couponAddsItsCoinsOnceAndTheServerRechecksItsDigits() throws Exception {
		signIn("coupon");
		ZaldaliaCoupon popup = Robolectric.buildActivity(ZaldaliaCoupon.class).setup().get();
		((EditText) popup.findViewById(R.id.tvContent)).setText("3000100020006000");
		popup.findViewById(R.id.btnGo).performClick();
		// The popup opens its result screen only after the server replies, so the coins can be
		// checked once it has started.
		assertNotNull(nextStarted(popup));
		assertEquals(1000, mPref.getInt("coin", 0));
		String param = "auth=A&userID=0&googleID=coupon&coupon_id=";
		// A code already redeemed gets a different cause from a changed last digit or a 15-digit
		// code, both refused with the same cause.
		assertEquals("{\"valid\":false,\"cause\":3}", call(null, ZaldaliaAuth.COUPON, param + "3000100020006000"));
		assertEquals("{\"valid\":false,\"cause\":2}", call(null, ZaldaliaAuth.COUPON, param + "3000100020006001"));
		assertEquals("{\"valid\":false,\"cause\":2}", call(null, ZaldaliaAuth.COUPON, param + "300010002000600"));
		// a first digit up to 2 needs no checksum
		assertEquals("{\"valid\":true,\"coin\":1000}", call(null, ZaldaliaAuth.COUPON, param + "2999999999999999"));
		// Without auth or userID, and for an unknown googleID, the server refuses even a code that
		// passed above.
		assertEquals("{\"valid\":false,\"cause\":8}", call(null, ZaldaliaAuth.COUPON, "googleID=nobody&coupon_id=2999999999999998"));
	}

	@Test
	public void recommendationPaysBothOnceThenRefusesPastItsLimit() throws Exception {
		String friend = signIn("recom-friend");
		String user = signIn("recom-user");
		// recommend returns the second entry of the text array that the result popup is started
		// with.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recommend_coin_popup), recommend(friend));
		assertEquals(friend + ",500,1,0,500:1", call(null, ZaldaliaAuth.GET_USER, "googleID=recom-friend"));
		assertEquals(user + ",500,0,0", call(null, ZaldaliaAuth.GET_USER, "googleID=recom-user"));
		// A second recommendation from the same account gets the exceeded message, and the app
		// sets recom_btn_flag.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_recommend_exceed), recommend(friend));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("recom_btn", 0).getBoolean("recom_btn_flag", false));
		// friend is recom-friend's own recom_id, so this is a self-recommendation: valid, but
		// result false.
		assertEquals("{\"valid\":true,\"result\":false,\"cause\":15}", call(null, ZaldaliaAuth.RECOM, "googleID=recom-friend&toID=" + friend));
		assertEquals("{\"valid\":false,\"cause\":8}", call(null, ZaldaliaAuth.RECOM, "googleID=recom-friend&toID=99999999"));
	}

	@Test
	public void purchaseSpendsCoinsOnceAndTheTutorialRewardIsPaidOnce() throws Exception {
		signIn("buyer");
		assertEquals("{\"valid\":true,\"return\":true,\"coin\":0}", call(null, ZaldaliaAuth.TUTORIAL, "googleID=buyer"));
		// A second TUTORIAL call returns false and shows the coin total: 500 after the reward.
		assertEquals("{\"valid\":true,\"return\":false,\"coin\":500}", call(null, ZaldaliaAuth.TUTORIAL, "googleID=buyer"));
		String buy = "auth=A&googleID=buyer&userID=0&themeID=";
		assertEquals("{\"valid\":false,\"cause\":1}", call(null, ZaldaliaAuth.SHOPING, buy + "7"));
		// Gives the buyer enough coins for theme 7, which costs 1000, on top of the 500 tutorial
		// coins.
		call(null, ZaldaliaAuth.COUPON, "googleID=buyer&coupon_id=4000200030009000");
		assertEquals("{\"valid\":true,\"price\":1000,\"theme\":7}", call(null, ZaldaliaAuth.SHOPING, buy + "7"));
		// Buying a theme already owned is refused, and no coins are spent.
		assertEquals("{\"valid\":false,\"cause\":4}", call(null, ZaldaliaAuth.SHOPING, buy + "7"));
		assertEquals("{\"valid\":true,\"price\":0,\"theme\":1}", call(null, ZaldaliaAuth.SHOPING, buy + "1"));
		assertEquals("{\"valid\":false,\"cause\":8}", call(null, ZaldaliaAuth.SHOPING, buy + "101"));
		// The coins left: 500 from the tutorial plus 1000 from the coupon minus 1000 for theme 7
		// equals 500.
		assertTrue(call(null, ZaldaliaAuth.GET_USER, "googleID=buyer").endsWith(",500,0,1"));
	}

	// signs googleID in (get_user_first as the first sign-in sends it) and returns its recom_id
	private String signIn(String googleID) throws Exception {
		// The first comma-separated field of a GET_USER_FIRST reply is the recom_id.
		String recomId = call(null, ZaldaliaAuth.GET_USER_FIRST, "auth=A&googleID=" + googleID + "&userID=0").split(",")[0];
		mPref.edit().putString("googleID", googleID).putString("recom_id", recomId).commit();
		return recomId;
	}

	// recommends toID in the recommendation popup and returns the text of the popup it opens
	private String recommend(String toID) throws Exception {
		ZaldaliaRecommendation popup = Robolectric.buildActivity(ZaldaliaRecommendation.class).setup().get();
		((EditText) popup.findViewById(R.id.tvContent)).setText(toID);
		popup.findViewById(R.id.btnGo).performClick();
		return nextStarted(popup).getStringArrayExtra("text")[1];
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent next = null;
		// Polls for up to about five seconds, idling the main looper between checks; returns null
		// if nothing started.
		for (int i = 0; i < 500 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return next;
	}

	/** Sends param through ZaldaliaAuth.servercall; the reply goes on to target (when given) and is returned. */
	static String call(final Handler target, int type, String param) throws InterruptedException {
		// Stores copies made with Message.obtain, because the looper recycles msg once
		// handleMessage returns.
		final List<Message> replies = new ArrayList<Message>();
		ZaldaliaAuth.init(RuntimeEnvironment.getApplication());
		ZaldaliaAuth.getInstance().servercall(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The app handler sees the reply first, so its preference writes are done before
				// call returns.
				if (target != null) target.handleMessage(msg);
				replies.add(Message.obtain(msg));
			}
		}, param, type);
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// replies.get(0) throws if no reply came within about five seconds; each reply must have
		// what equal to 1.
		assertEquals(1, replies.get(0).what);
		return (String) replies.get(0).obj;
	}
}
