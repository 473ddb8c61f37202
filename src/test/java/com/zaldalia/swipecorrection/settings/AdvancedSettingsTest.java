/*
 * Drives the advanced settings screen in Robolectric and checks that each kind of row writes its
 * preference: plain rows, three-button selects, and a vibration seek bar that previews strength
 * from a timer while it is dragged. The auto-completion popup, the dictionary-reset confirmation
 * and rows switched off by their check icon are exercised as well. On leaving the screen, the
 * stored values are sent as a setting.php report to the stub server, which the test reads back.
 * Preferences are read through SettingManager, and the vibration strength through Robolectric's
 * shadow of the system vibrator.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.AutoCompletion;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListCheckbox;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemSeekbar;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemSelectCheck;

import com.zaldalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.zaldalia.swipecorrection.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdvancedSettingsTest extends TestSupport {

	/**
	 * Reads a preference, returning def when it is unset; callers pass a default unlike the
	 * expected value, so a passing assertion shows the value was really stored.
	 */
	static Object pref(String key, Object def) {
		return SettingManager.getPrefValue(key, def);
	}

	static ShadowVibrator vibrator() {
		// The shadow records the length of the last vibration, which stands for the strength the
		// bar tried out.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void eachRowChangesItsPreference() throws Exception {
		AdvancedSettings a = open(R.id.titleicon2);
		ListView list = (ListView) a.findViewById(R.id.advancedSetting);

		row(list, "use_auto_capitalization").performClick();
		assertEquals(false, pref("use_auto_capitalization", true));

		ListItemSelectCheck select = (ListItemSelectCheck) row(list, "long_press_duration");
		assertEquals("Short Normal Long", select.mButton1.getText() + " " + select.mButton2.getText() + " " + select.mButton3.getText());
		touch(select.mButton1);
		assertEquals(1, pref("long_press_duration", 0));
		idle();
		// Changing a select makes the list rebuild, so the row must be fetched again after idling
		// rather than reused.
		assertNotSame("the list refreshed its rows", select, row(list, "long_press_duration"));

		// dragging the bar previews its strength every 200 ms; the value is stored when let go
		ListItemSeekbar bar = (ListItemSeekbar) row(list, "vibration_power");
		// The listener is taken from the shadow so a drag can be played by hand: start, move, then
		// stop.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar.mseekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar.mseekBar);
		bar.mseekBar.setProgress(40);
		// Polls up to 20 × 50 ms = 1 s for the preview timer; progress 40 is stored as 49, and 49
		// * 49 / 100 = 2401 / 100 = 24 ms with integer division.
		for (int i = 0; i < 20 && vibrator().getMilliseconds() != 49 * 49 / 100; i++) Thread.sleep(50);
		assertEquals(49 * 49 / 100, vibrator().getMilliseconds());
		drag.onStopTrackingTouch(bar.mseekBar);
		assertEquals(49, pref("vibration_power", 0));
		// Leaves time for any pending preview tick to pass before the click's own vibration is
		// read.
		Thread.sleep(500);
		bar.performClick();
		assertEquals("a click tests it", 48, vibrator().getMilliseconds());
		savePicture(a, "AdvancedSettings-rows");

		// Counts the reports already received, so that report() waits for the one that leaving
		// this screen sends next.
		int sent = StubServer.start(0).reports("setting.php").size();
		leave(a);
		Map<String, String> report = report("setting.php", sent);
		assertEquals("false 1 49", report.get("use_auto_capitalization") + " " + report.get("long_press_duration") + " " + report.get("vibration_power"));
	}

	/** The request number n the server got to script, waiting for it at most 5 s. */
	static Map<String, String> report(String script, int n) throws InterruptedException {
		// Polls 100 times at 50 ms, idling the main looper between tries so posted work can send
		// the request. If request n never arrives, r.get(n) throws IndexOutOfBoundsException and
		// the test fails.
		List<Map<String, String>> r = StubServer.start(0).reports(script);
		for (int i = 0; i < 100 && r.size() <= n; i++) {
			Thread.sleep(50);
			idle();
			r = StubServer.start(0).reports(script);
		}
		return r.get(n);
	}

	@Test
	public void autoCompletionSwitchesAndDictionaryReset() throws Exception {
		AdvancedSettings a = open(R.id.titleicon2);
		ListView list = (ListView) a.findViewById(R.id.advancedSetting);

		ListItemListCheckbox ac = (ListItemListCheckbox) row(list, "use_auto_completion");
		// The list icon, not the row itself, opens the per-language popup.
		ac.mListIcon.performClick();
		SettingPopupAutoCompletionOnOff popup = next(a);
		ListView langs = (ListView) popup.findViewById(R.id.popupList);
		assertEquals("English only is enabled", 1, langs.getCount());
		langs.performItemClick(langs.getChildAt(0), 0, 0);
		assertEquals(false, pref("en_autoCompletion", true));
		savePicture(popup, "SettingPopupAutoCompletionOnOff-en-off");
		// Tapping the dimmed area around the popup closes it; the next two lines check that this
		// leaves the row able to open it again.
		popup.findViewById(R.id.dimmedArea).performClick();
		ac.mListIcon.performClick();
		popup = next(a);
		assertNotNull("closing let the row open it again", popup);
		popup.finish();

		// typing teaches words: a known one gains frequency, a new one is kept hidden
		AutoCompletion learn = AutoCompletion.getAutoCompletion(a, KeyboardType.EN_QWERTY);
		// Learning is switched on both in the object and in the preference before words are added.
		learn.setEnabled(true);
		SettingManager.setPrefValue("en_autoCompletion", true);
		for (String w : new String[] { "hello", "hello", "zaldalia", "zaldalia", "zaldalia" }) learn.addInputWord(w);
		assertEquals("21,1", words());

		row(list, "reset_auto_completion_dictionary").performClick();
		SettingPopup2Btn reset = next(a);
		// Cancel must finish the popup and leave both frequencies unchanged.
		reset.findViewById(R.id.btnCancel).performClick();
		assertTrue(reset.isFinishing());
		assertEquals("21,1", words());
		row(list, "reset_auto_completion_dictionary").performClick();
		reset = next(a);
		savePicture(reset, "SettingPopup2Btn");
		reset.findViewById(R.id.btnGo).performClick();
		assertEquals("19,-2", words());
		assertEquals(0, DBAdapter.getInstance(a).execSelection("SELECT * FROM en_user_input").getCount());
	}

	/** hello's frequency, zaldalia's frequency */
	static String words() {
		// ORDER BY keyword puts hello before zaldalia, so the first number is always hello's. A
		// word missing from the table is skipped, and the string is empty when neither is present.
		android.database.Cursor c = DBAdapter.getInstance(RuntimeEnvironment.getApplication())
				.execSelection("SELECT frequency FROM en WHERE keyword IN (?, ?) ORDER BY keyword", new String[] { "hello", "zaldalia" });
		String s = "";
		while (c.moveToNext()) s += (s.isEmpty() ? "" : ",") + c.getInt(0);
		c.close();
		return s;
	}

	@Test
	public void switchedOffRowsKeepTheirValue() throws Exception {
		AdvancedSettings a = open(R.id.titleicon2);
		ListView list = (ListView) a.findViewById(R.id.advancedSetting);

		// a select switched off by its check icon stores 0 and ignores its buttons until on again
		ListItemSelectCheck select = (ListItemSelectCheck) row(list, "correction_button_position");
		touch(select.mCheckIcon);
		// Default 2 here and 0 below, so an unset key cannot pass either assertion.
		assertEquals(0, pref("correction_button_position", 2));
		touch(select.mButton3);
		assertEquals(0, pref("correction_button_position", 2));
		touch(select.mCheckIcon);
		assertEquals("back on at its default", 2, pref("correction_button_position", 0));

		// a bar switched off keeps its value plus 100: drags do not move it, clicks do not test it
		ListItemSeekbar bar = (ListItemSeekbar) row(list, "vibration_power");
		touch(bar.mCheckIcon);
		assertEquals(134, pref("vibration_power", 0));
		bar.mseekBar.setProgress(80);
		// While off, the bar snaps back to the progress of its kept value (stored 34 shows 25),
		// whatever progress is set.
		assertEquals(25, bar.mseekBar.getProgress());
		bar.performClick();
		// Zero means the click made no vibration at all while the row was off.
		assertEquals(0, vibrator().getMilliseconds());
		row(list, "correction_button_position");
		savePicture(a, "AdvancedSettings-off");
		touch(bar.mCheckIcon);
		assertEquals(34, pref("vibration_power", 0));
	}

	@Test
	public void barAtItsTopKeepsItAndItsPreviewEndsWithTheScreen() throws Exception {
		// Gets the manager for the application before the value is written, so the screen opens
		// with vibration_power at 100, shown as progress 90.
		SettingManager.getManager(RuntimeEnvironment.getApplication());
		SettingManager.setPrefValue("vibration_power", 100);
		// Snapshot of the java.util.Timer threads that exist before the screen opens; any preview
		// timer started later is a new one.
		Set<Thread> timers = timers();
		AdvancedSettings a = open(R.id.titleicon2);
		ListItemSeekbar bar = (ListItemSeekbar) row((ListView) a.findViewById(R.id.advancedSetting), "vibration_power");
		assertEquals(90, bar.mseekBar.getProgress());
		touch(bar.mCheckIcon);
		// Off at the top still adds 100, giving 200, and the bar stays at 90.
		assertEquals(200, pref("vibration_power", 0));
		assertEquals(90, bar.mseekBar.getProgress());
		touch(bar.mCheckIcon);
		assertEquals(100, pref("vibration_power", 0));
		leave(a);
		// Waits up to 1 s for every Timer- thread started since the snapshot to end.
		for (int i = 0; i < 20 && !timers.containsAll(timers()); i++) Thread.sleep(50);
		assertTrue("no bar keeps previewing", timers.containsAll(timers()));
	}

	static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-" followed by a number, which this filter
		// matches.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}
}
