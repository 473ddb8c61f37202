package com.zaldalia.tutorial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.zaldalia.stubserver.StubServer;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SoftKeyboard;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.LabsActivity;
import com.zaldalia.swipecorrection.settings.ZaldaliaHome;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemHelp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TutorialsFlowTest extends TestSupport {
	static ActivityController<?> last;

	@After
	public void signOut() {
		GoogleApiClient.signedInPerson = null;
	}

	/** The system's keyboard state: Zaldalia enabled in the list, and selected as the input method. */
	public static void keyboard(boolean enabled, boolean selected) {
		Context app = RuntimeEnvironment.getApplication();
		String id = ZaldaliaApplication.getInstance().getKeyboardClassID();
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(enabled
				? Arrays.asList(new InputMethodInfo(app.getPackageName(), SoftKeyboard.class.getName(), "Zaldalia", null))
				: new ArrayList<InputMethodInfo>());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, selected ? id : null);
	}

	/** A signed-in person, with the permissions the home asks for before it reads the account. */
	public static void signIn(String id) {
		GoogleApiClient.signedInPerson = new Person(id, id + "@example.com");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Builds the activity from started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		last = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		return (T) last.get();
	}

	/** Runs the main looper, with background work, until the condition holds (at most 10 s). */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return done.call();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void picture(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name);
		com.zaldalia.swipecorrection.Start.printTexts(a.getWindow().getDecorView());
		savePicture(a, name);
	}

	static String field(Activity t) {
		return text(t, R.id.typingText_et);
	}

	/**
	 * The keyboard on the practice field as the system starts it, cursor at cursor (-1: where it is), then
	 * the keys: a character or \u2193, a swipe down.
	 */
	static SoftKeyboard practice(Activity t, int cursor, String keys) {
		EditText field = (EditText) t.findViewById(R.id.typingText_et);
		if (cursor >= 0) field.setSelection(cursor);
		SoftKeyboard ime = Robolectric.buildService(SoftKeyboard.class).create().get();
		ime.onCreateInputView();
		EditorInfo info = new EditorInfo();
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
		ime.onStartInputView(info, false);
		return type(ime, keys);
	}

	static SoftKeyboard type(SoftKeyboard ime, String keys) {
		for (char c : keys.toCharArray()) {
			if (c == '\u2193') ime.swipeDown();
			else ime.onKey(c, new int[] { c });
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ime;
	}

	@Test
	@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
	public void firstStartWalksEveryStepAndPaysTheReward() throws Exception {
		signIn("walker");
		keyboard(false, false);
		final ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class).setup().get();
		final TutorialsActivity t = next(home);
		assertEquals("InitialState", t.getIntent().getStringExtra("calledBy"));
		assertTrue(waitFor(() -> PreferenceManager.getDefaultSharedPreferences(home).contains("recom_id")));

		assertEquals("1", text(t, R.id.number_tv));
		assertEquals(t.getString(R.string.tutorial_title_enable_zaldalia), text(t, R.id.title_tv));
		picture(t, "tutorial-1-enable");
		t.findViewById(R.id.go_btn).performClick();
		Intent settings = shadowOf(t).getNextStartedActivity();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
		keyboard(true, false);
		shadowOf(t).receiveResult(settings, Activity.RESULT_OK, null);

		assertEquals("2", text(t, R.id.number_tv));
		assertEquals(t.getString(R.string.tutorial_title_select_zaldalia), text(t, R.id.title_tv));
		picture(t, "tutorial-2-select");
		t.findViewById(R.id.go_btn).performClick();	// the picker opens; the user picks Zaldalia
		keyboard(true, true);
		t.onWindowFocusChanged(true);

		// Korean has no words yet: its pack is downloaded from the server
		assertTrue(waitFor(() -> t.getString(R.string.tutorial_title_download_native_language).equals(text(t, R.id.title_tv))));
		assertEquals("3", text(t, R.id.number_tv));
		assertTrue(waitFor(() -> t.findViewById(R.id.go_btn).getVisibility() == View.VISIBLE));
		assertTrue(SettingManager.Language.KOREAN.isAvailable(t));
		picture(t, "tutorial-3-download");
		t.findViewById(R.id.go_btn).performClick();

		assertEquals("4", text(t, R.id.number_tv));
		shadowOf(Looper.getMainLooper()).idle();
		t.findViewById(R.id.keyboard3_ib).performClick();
		picture(t, "tutorial-4-keyboard-type");
		t.findViewById(R.id.go_btn).performClick();
		assertEquals("KO_NARATGUL", PreferenceManager.getDefaultSharedPreferences(t).getString("ko_currentType", ""));

		assertEquals(t.getString(R.string.tutorial_title_welcome), text(t, R.id.title_tv));
		assertEquals(t.getString(R.string.tutorial_event2), next(t).getIntent().getStringArrayExtra("text")[1]);
		picture(t, "tutorial-5-welcome");
		t.findViewById(R.id.go_btn).performClick();

		assertEquals(t.getString(R.string.tutorial_typoSample_swipe_correction), field(t));
		picture(t, "tutorial-6-practice");
		// Korean is installed, not switched on: the keyboard stays English. The typed word is not yet right;
		// the swipe down corrects the typo with it
		SoftKeyboard ime = practice(t, -1, " meet");
		assertEquals("Nice to meat you meet", field(t));
		assertEquals(t.getString(R.string.tutorial_description_swipe_correction), text(t, R.id.guidetext_tv));
		type(ime, "\u2193");
		assertEquals(t.getString(R.string.tutorial_typoSample_swipe_correction2), field(t));
		picture(t, "tutorial-7-practice2");
		practice(t, -1, " want\u2193");

		assertEquals(View.VISIBLE, t.findViewById(R.id.goLab_rl).getVisibility());
		assertEquals(t.getString(R.string.tutorial_goZaldaliaLab), text(t, R.id.goZaldaliaLab_tv));
		assertTrue(waitFor(() -> PreferenceManager.getDefaultSharedPreferences(t).getInt("tutorial", 0) == 1));
		assertEquals(500, PreferenceManager.getDefaultSharedPreferences(t).getInt("coin", 0));
		assertEquals(t.getString(R.string.tutorial_coins1), next(t).getIntent().getStringArrayExtra("text")[1]);
		picture(t, "tutorial-8-done");
		List<Map<String, String>> reports = StubServer.start(0).reports("tutorial.php");
		assertEquals("walker", reports.get(reports.size() - 1).get("googleID"));
		t.findViewById(R.id.done_btn).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void labsHelpRunsTheFunctionTutorialAndAsksToTurnItOn() throws Exception {
		keyboard(true, true);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("zaldalia_first_start", false).putBoolean("appExit", true).commit();
		ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class).setup().get();
		home.findViewById(R.id.titleicon4).performClick();
		LabsActivity labs = next(home);
		android.widget.ListView list = (android.widget.ListView) labs.findViewById(R.id.advancedSetting);

		// target correction is on: its practice, the typo corrected by the word typed after it
		ListItemHelp target = row(list, "target_correction");
		help(list, target);
		TutorialsActivity t = next(labs);
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals(t.getString(R.string.tutorial_typoSample_target_correction), field(t));
		practice(t, 3, "The\u2193");
		assertEquals(t.getString(R.string.tutorial_corrected_target_correction), field(t));
		picture(t, "tutorial-help-target");
		t.findViewById(R.id.done_btn).performClick();
		assertTrue(t.isFinishing());

		// target correction switched off: the popup asks to turn it on, and its OK closes the tutorial too
		list.performItemClick(target, list.indexOfChild(target), 0);
		help(list, target);
		t = next(labs);
		ActivityController<?> tutorial = last;
		assertEquals(t.getString(R.string.tutorial_typoSample_target_correction), field(t));
		NewSettingPopupNormal popup = next(t);
		assertEquals(t.getString(R.string.tutorial_please_check), text(popup, R.id.tvTitle));
		picture(popup, "tutorial-help-turn-on");
		popup.findViewById(R.id.btnGo).performClick();
		assertTrue(popup.isFinishing());
		tutorial.pause().resume();
		assertTrue(t.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
	public void aFailedPackDownloadSaysSoAndGoesOnToWelcome() throws Exception {
		keyboard(true, true);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(ZaldaliaApplication.PREFKEY_SERVER_HOST, "127.0.0.1:1").commit();	// nothing answers there
		final TutorialsActivity t = next(Robolectric.buildActivity(ZaldaliaHome.class).setup().get());
		assertEquals(t.getString(R.string.tutorial_title_download_native_language), text(t, R.id.title_tv));
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
		android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(t.getString(R.string.tutorial_downloadFailDialog_title), ((TextView) failed.findViewById(R.id.tvTitle)).getText().toString());
		assertFalse(SettingManager.Language.KOREAN.isAvailable(t));
		failed.findViewById(R.id.btnGo).performClick();
		assertEquals(t.getString(R.string.tutorial_title_welcome), text(t, R.id.title_tv));
	}

	@Test
	@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
	public void aPackSentWithoutContentLengthInstalls() throws Exception {
		keyboard(true, true);
		StubServer.start(0).chunkedPacks = true;
		try {
			final TutorialsActivity t = next(Robolectric.buildActivity(ZaldaliaHome.class).setup().get());
			assertTrue(waitFor(() -> t.findViewById(R.id.go_btn).getVisibility() == View.VISIBLE));
			assertTrue(SettingManager.Language.KOREAN.isAvailable(t));
		} finally {
			StubServer.start(0).chunkedPacks = false;
		}
	}

	@Test
	public void plainToastStaysNotificationHasItsTextsKeyboardFollowsRotation() {
		TutorialUtils.makeYellowToast("hi");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(org.robolectric.shadows.ShadowToast.getLatestToast()).isCancelled());

		Context app = RuntimeEnvironment.getApplication();
		TutorialUtils.makeNotification("ticker", "text", "title");
		android.os.Bundle extras = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1234).extras;
		assertEquals("title", String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
		assertEquals("text", String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));

		TutorialUtils.getKeyboardHeight(true);
		RuntimeEnvironment.setQualifiers("+land");
		TutorialUtils.getKeyboardHeight(true);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, TutorialUtils.getKeyboardWidth());
		RuntimeEnvironment.setQualifiers("+port");
		TutorialUtils.getKeyboardHeight(true);
	}

	static ListItemHelp row(android.widget.ListView list, String key) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (key.equals(((ListItemHelp) list.getChildAt(i)).getKey())) return (ListItemHelp) list.getChildAt(i);
		throw new AssertionError(key);
	}

	/** A touch on the row's help mark, which ends in a click on the row. */
	static void help(android.widget.ListView list, ListItemHelp row) {
		row.mQuestion.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.performItemClick(row, list.indexOfChild(row), 0);
	}
}
