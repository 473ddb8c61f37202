/*
 * Robolectric tests of what ZaldaliaHome does on a later start: the popup it opens for each
 * keyboard state, signing in and restoring themes the stub server has recorded, reading a reward
 * reply handed to its mHandler, and following a theme link. Screens.next builds whatever screen
 * was started last, and the keyboard, signIn and waitFor helpers come from TutorialsFlowTest.
 * StubServer reports list the requests each script got, so tests take a count before an action and
 * compare after it. The signed-in account is a static field, cleared after every test so one
 * test's account does not carry into the next.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zaldalia.stubserver.StubServer;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.zaldalia.swipecorrection.settings.Screens.*;
import static com.zaldalia.tutorial.TutorialsFlowTest.keyboard;
import static com.zaldalia.tutorial.TutorialsFlowTest.signIn;
import static com.zaldalia.tutorial.TutorialsFlowTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ZaldaliaHomeFlowTest extends TestSupport {
	/**
	 * The application's default preferences, the same store the screens read and write.
	 */
	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Kept so a test can pause and resume the last home it built.
	 */
	ActivityController<ZaldaliaHome> controller;

	@After
	public void signOut() {
		GoogleApiClient.signedInPerson = null;
	}

	ZaldaliaHome laterStart() {
		// Writing false here makes home take the later-start path rather than the first-start one.
		pref.edit().putBoolean("zaldalia_first_start", false).commit();
		return (controller = Robolectric.buildActivity(ZaldaliaHome.class).setup()).get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void laterStartsCheckTheKeyboardUntilTheNoticeWasSeen() {
		// Each keyboard state below leads home to a different popup: the enable notice, the select
		// notice, then the general notice.
		keyboard(false, false);
		SettingPopupNormal enable = next(laterStart());
		assertEquals(enable.getString(R.string.enable_zaldalia), text(enable, R.id.tvTitle));
		enable.findViewById(R.id.btnGo).performClick();
		// The enable popup's OK opens the system input method settings.
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(enable).getNextStartedActivity().getAction());

		keyboard(true, false);
		SettingPopupNormal select = next(laterStart());
		assertEquals(select.getString(R.string.select_zaldalia), text(select, R.id.tvTitle));

		keyboard(true, true);
		SettingPopupNormalNotice notice = next(laterStart());
		assertEquals(notice.getString(R.string.popup_notice_title), text(notice, R.id.tvTitle));
		notice.findViewById(R.id.btnGo).performClick();
		// Pressing OK on the notice sets appExit, and from then on a later start opens nothing.
		assertTrue(pref.getBoolean("appExit", false));
		assertNull(shadowOf(laterStart()).getNextStartedActivity());
	}

	@Test
	public void signInReadsTheAccountAndRestoresOwnedThemes() throws Exception {
		keyboard(true, true);
		// appExit is set up front so home opens no notice and the sign-in views can be checked.
		pref.edit().putBoolean("appExit", true).commit();
		ZaldaliaHome home = laterStart();
		assertEquals(View.VISIBLE, home.findViewById(R.id.GoogleLogin).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.homeicon).getVisibility());
		// Before any sign-in the stored account id reads "0".
		assertEquals("0", pref.getString("googleID", ""));

		// "ann" bought theme 7 on an earlier install; this install signs her in for the first time
		ZaldaliaAuth.getInstance().servercall(null, "googleID=ann", ZaldaliaAuth.GET_USER);
		// An account and a purchase of theme 7 are made on the stub server directly, so the server
		// knows the theme while this device does not.
		ZaldaliaAuth.getInstance().servercall(null, "googleID=ann&themeID=7", ZaldaliaAuth.SHOPING2);
		// Waiting for the purchase report makes sure it reached the server before signing in.
		waitFor(() -> !StubServer.start(0).reports("shoping2.php").isEmpty());
		signIn("ann");
		home = laterStart();
		assertEquals("ann", pref.getString("googleID", ""));
		// Restored themes arrive from background work, so the check waits rather than reading
		// once.
		assertTrue(waitFor(() -> pref.getStringSet("prefKey_purchased_item_id_list", new HashSet<String>()).contains("7")));
		List<Map<String, String>> first = StubServer.start(0).reports("get_user_first.php");
		assertEquals("ann@example.com", first.get(first.size() - 1).get("userEmail"));
		assertEquals(0, pref.getInt("coin", -1));
		assertEquals(0, pref.getInt("tutorial", -1));
		// A new account gets an eight-digit recom_id starting with 1.
		assertTrue(pref.getString("recom_id", "0").matches("1\\d{7}"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeicon).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.GoogleLogin).getVisibility());

		// the profile icon opens the sign-in popup; back home, the account is read again, now as a known one
		int known = StubServer.start(0).reports("get_user.php").size();
		home.findViewById(R.id.homeicon).performClick();
		FreePopup login = next(home);
		assertTrue(login.isFinishing());	// already signed in: it reports the account and closes
		// Pause and resume of home trigger the account read counted below.
		controller.pause().resume();
		assertTrue(waitFor(() -> StubServer.start(0).reports("get_user.php").size() == known + 1));
	}

	@Test
	public void rewardKindsOfTheReply() {
		ZaldaliaHome home = laterStart();
		while (shadowOf(home).getNextStartedActivity() != null);
		// a recommendation reward, the pro package, a coin package, a theme, another charge; then an item
		// without ':' stops the rest
		home.mHandler.handleMessage(Message.obtain(null, 1, "42,1500,3,1,1000:1,4000:0,4500:0,9:-1,300:5,77,8:-1"));
		assertEquals(1500, pref.getInt("coin", 0));
		assertEquals(3, pref.getInt("recommend", 0));
		assertEquals("42", pref.getString("recom_id", ""));
		assertEquals(1, pref.getInt("tutorial", 0));
		assertEquals(new HashSet<String>(Arrays.asList("9")), pref.getStringSet("prefKey_purchased_item_id_list", null));
		List<String> shown = new ArrayList<String>();
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null;) {
			assertEquals(OnlyOkBtnPopup.class.getName(), i.getComponent().getClassName());
			// Putting each text at index 0 leaves the list in the order the popups were started.
			shown.add(0, i.getStringArrayExtra("text")[1]);	// the last started first
		}
		assertEquals(Arrays.asList(home.getString(R.string.received_coin_popup) + 3 + home.getString(R.string.received_coin_popup2) + 1000
				+ home.getString(R.string.received_coin_popup3), home.getString(R.string.received_coins_pro),
				home.getString(R.string.received_coins1) + 4 + home.getString(R.string.received_coins2) + 4500 + home.getString(R.string.received_coins3),
				"300가 충전되었습니다."), shown);

		// a reply that is not a number where the coins go changes nothing; nor does a failed call
		home.mHandler.handleMessage(Message.obtain(null, 1, "43,many,1,0"));
		home.mHandler.handleMessage(Message.obtain(null, -1));
		assertEquals(1500, pref.getInt("coin", 0));
		assertEquals("42", pref.getString("recom_id", ""));
	}

	@Test
	public void aThemeLinkStoresTheThemeAndRestartsIntoEasySettings() throws Exception {
		keyboard(true, true);
		pref.edit().putBoolean("zaldalia_first_start", false).putBoolean("appExit", true).commit();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zaldalia://theme?id=Sky"));
		ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class, link).setup().get();
		assertEquals("Sky", pref.getString("CogulName", ""));
		ZaldaliaHome restarted = next(home);
		assertTrue(restarted.getIntent().getBooleanExtra("restart", false));
		// next is unchecked inside, so this cast is where a wrong screen type fails.
		assertNotNull((EasySettings) next(restarted));
		// The download report is sent by background work, so the test waits for it.
		assertTrue(waitFor(() -> !StubServer.start(0).reports("coguldown.php").isEmpty()));
		List<Map<String, String>> down = StubServer.start(0).reports("coguldown.php");
		assertEquals("Sky", down.get(down.size() - 1).get("themeID"));
	}

}
