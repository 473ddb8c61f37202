/*
 * Robolectric tests for the shortcut screens: the list in ShortcutSetting, the add/edit popup
 * SettingPopupShortcutRegister and the reorder editor ShortcutEditor. Each test seeds
 * ShortcutManager through store, drives a screen, then checks both the rows shown and the order
 * and phrases that keys and getShortcut read back. The popup is driven by filling its two fields
 * and pressing OK, and the toast it shows (or its finishing) tells refusal from acceptance. Drags
 * and flings are built from raw MotionEvents whose times share one down time held in t0, so the
 * gesture's speed is set by the ms arguments.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.ShortcutManager;
import com.zaldalia.swipecorrection.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShortcutTest extends TestSupport {

	/**
	 * Arguments alternate shortcut, phrase; each addShortcut must return 0, so a refused pair
	 * fails the test during setup, and an odd count throws on pairs[i + 1].
	 */
	ShortcutManager store(String... pairs) {
		ShortcutManager m = ShortcutManager.getManager(RuntimeEnvironment.getApplication());
		for (int i = 0; i < pairs.length; i += 2)
			assertEquals(0, m.addShortcut(pairs[i], pairs[i + 1]));
		return m;
	}

	/** Keys in stored order, as read back from the preferences. */
	static String keys(ShortcutManager m) {
		m.initList();
		// Every key gets a trailing comma, so an empty shortcut still shows: the keys "" then "aa"
		// give ",aa,".
		String s = "";
		for (Map.Entry<String, String> e : m.getList())
			s += e.getKey() + ",";
		return s;
	}

	/**
	 * pos is a child index of the list, not an adapter position, so it matches the row only while
	 * the list is scrolled to the top.
	 */
	static String rowText(ListView list, int pos) {
		return ((TextView) list.getChildAt(pos).findViewById(R.id.tvShortcutName)).getText().toString();
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call takes the next screen
		// started, and a null here fails with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		// Idling the main looper runs work the new screen posted during setup, such as filling its
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Fills the popup, presses OK; returns the toast shown or "" when it closed without one. */
	static String save(SettingPopupShortcutRegister popup, String shortcut, String phrase) {
		// Cleared first so a toast from an earlier save is not mistaken for this one.
		ShadowToast.reset();
		((EditText) popup.findViewById(R.id.tvShortcuts)).setText(shortcut);
		((EditText) popup.findViewById(R.id.tvPhrase)).setText(phrase);
		popup.findViewById(R.id.btnGo).performClick();
		// No toast means the input was accepted, and the popup must then have finished; a refusal
		// must keep it open.
		if (ShadowToast.getLatestToast() == null) {
			assertTrue(popup.isFinishing());
			return "";
		}
		assertFalse(popup.isFinishing());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static SettingPopupShortcutRegister popup() {
		return Robolectric.buildActivity(SettingPopupShortcutRegister.class).setup().get();
	}

	@Test
	public void settingListsShortcutsAddsAndSwitchesChecks() {
		store("btw", "by the way", "omg", "oh my god");
		ShortcutSetting s = Robolectric.buildActivity(ShortcutSetting.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) s.findViewById(R.id.advancedSetting);
		// The adapter counts one row more than the two stored shortcuts.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("omg", rowText(list, 1));
		// firstView starts the register popup; an accepted save returns "" and stores the pair.
		s.findViewById(R.id.firstView).performClick();
		assertEquals("", save(open(s, SettingPopupShortcutRegister.class), "ty", "thank you"));
		assertEquals("thank you", ShortcutManager.getManager(s).getShortcut("ty"));
		s.findViewById(R.id.daylayout).performClick();
		s.findViewById(R.id.cancelButtonlayout).performClick();
		// Each default is the opposite of the expected value, so a preference that was never
		// written cannot pass.
		assertEquals(false, SettingManager.getPrefValue("daycheckYN", true));
		assertEquals(false, SettingManager.getPrefValue("shortcutCancelButtonEnabled", true));
		// A second click on the same layout switches its preference back.
		s.findViewById(R.id.daylayout).performClick();
		assertEquals(true, SettingManager.getPrefValue("daycheckYN", false));
	}

	@Test
	public void registerPopupRefusesBadOrTakenInput() {
		ShortcutManager m = store("btw", "by the way", "omg", "oh my god");
		// Each row is shortcut, phrase, expected toast; the shortcut is used as the assertion
		// message so a failure names its case. "BTW" shows that the existing-shortcut check
		// ignores case, while the exact pair gets a different message.
		String[][] cases = { { "x", "", "Please enter a phrase." },
				{ "b t", "bee tee", "A shortcut cannot contain spaces." },
				{ "x", "two\nlines", "A phrase cannot contain line breaks or tabs." },
				{ "x2", "ex two", "A shortcut must be one word in one language." },
				{ "BTW", "bye then", "This shortcut already exists." },
				{ "btw", "by the way", "This word is already in use." } };
		for (String[] c : cases)
			assertEquals(c[0], c[2], save(popup(), c[0], c[1]));
		// editing one shortcut into another's name is refused too
		Intent edit = new Intent().putExtra("shortcutname", "btw").putExtra("shortcutfull", "by the way");
		// The two extras open the popup in edit mode for the "btw" entry.
		SettingPopupShortcutRegister p = Robolectric.buildActivity(SettingPopupShortcutRegister.class, edit).setup().get();
		assertEquals("This shortcut already exists.", save(p, "omg", "bye the way"));
		// After the refusal both entries are still there in their first order.
		assertEquals("btw,omg,", keys(m));
		// an edit that addShortcut refuses keeps the entry being edited
		p = Robolectric.buildActivity(SettingPopupShortcutRegister.class, edit).setup().get();
		assertEquals("A shortcut must be one word in one language.", save(p, "b2w", "by the way"));
		assertEquals("btw,omg,", keys(m));
		assertEquals("by the way", m.getShortcut("btw"));
		assertEquals("oh my god", m.getShortcut("omg"));
	}

	@Test
	public void tappedRowOpensFullShortcutAndSavesEdit() {
		// An empty shortcut is stored too, since addShortcut returns 0 for it.
		ShortcutManager m = store("wonderfulness", "a phrase much longer than the row shows", "", "a phrase without any shortcut");
		ActivityController<ShortcutSetting> sc = Robolectric.buildActivity(ShortcutSetting.class).setup();
		String[] edits = { "wonderfulness", "a phrase edited", "", "another phrase edited" };
		// Rows are edited from the last to the first; pause and resume reload the list so each
		// round sees the previous save.
		for (int pos = 1; pos >= 0; pos--) {
			sc.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) sc.get().findViewById(R.id.advancedSetting);
			// The 13-letter "wonderfulness" is cut to 12 letters plus "..", and the empty shortcut
			// shows as an empty row.
			assertEquals(pos == 0 ? "wonderfulnes.." : "", rowText(list, pos));
			Map.Entry<String, String> entry = m.getList().get(pos);
			list.performItemClick(list.getChildAt(pos), pos, 0);
			SettingPopupShortcutRegister p = open(sc.get(), SettingPopupShortcutRegister.class);
			assertEquals(entry.getKey(), ((EditText) p.findViewById(R.id.tvShortcuts)).getText().toString());
			assertEquals(entry.getValue(), ((EditText) p.findViewById(R.id.tvPhrase)).getText().toString());
			// pos 1 saves "" with "another phrase edited", then pos 0 saves "wonderfulness" with
			// "a phrase edited".
			assertEquals("", save(p, edits[2 * pos], edits[2 * pos + 1]));
		}
		// The row saved last ends up last: stored as "wonderfulness", "" and read back as "",
		// "wonderfulness".
		assertEquals(",wonderfulness,", keys(m));
		assertEquals("a phrase edited", m.getShortcut("wonderfulness"));
		assertEquals("another phrase edited", m.getShortcut(""));
	}

	/**
	 * Down time of the gesture in progress, set on ACTION_DOWN and reused by its later events.
	 */
	static long t0;

	static void touch(ListView list, int action, float x, float y, long ms) {
		if (action == MotionEvent.ACTION_DOWN) t0 = SystemClock.uptimeMillis();
		// The event time is t0 + ms, so ms is the time since the press and sets the gesture's
		// speed.
		MotionEvent ev = MotionEvent.obtain(t0, t0 + ms, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
		// Idling after every event lets callbacks the list posts run before the next event
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static float rowY(ListView list, int pos) {
		View row = list.getChildAt(pos);
		// Vertical midpoint of the row in list coordinates.
		return (row.getTop() + row.getBottom()) / 2f;
	}

	/** Presses row from's drag handle, moves and lets go at y. */
	static void drag(ListView list, int from, float y) {
		View h = list.getChildAt(from).findViewById(R.id.ivDrag);
		Rect r = new Rect();
		h.getDrawingRect(r);
		// The handle's own rectangle is moved into list coordinates so the press lands on the
		// handle's centre.
		list.offsetDescendantRectToMyCoords(h, r);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
		// The move keeps the handle's x and reaches y 100 ms after the press; the release comes at
		// 200 ms.
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), y, 100);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), y, 200);
	}

	static void swipe(ListView list, int pos, float dx, float dy, long ms) {
		// For swipe(list, 1, 600, 0, 100) the events go: down at (100, y), move to (400, y) at 50
		// ms, up at (700, y) at 100 ms.
		float y = rowY(list, pos);
		touch(list, MotionEvent.ACTION_DOWN, 100, y, 0);
		touch(list, MotionEvent.ACTION_MOVE, 100 + dx / 2, y + dy / 2, ms / 2);
		touch(list, MotionEvent.ACTION_UP, 100 + dx, y + dy, ms);
	}

	@Test
	public void editorDragReordersAndFlingRemovesThatRow() {
		// Starting rows: "aa" with "1", "" with "2", "" with "3".
		ShortcutManager m = store("aa", "1", "", "2", "", "3"); // two phrases without a shortcut
		ActivityController<ShortcutSetting> sc = Robolectric.buildActivity(ShortcutSetting.class).setup();
		sc.get().findViewById(R.id.tvEdit).performClick();
		ShortcutEditor e = open(sc.get(), ShortcutEditor.class);
		ListView list = (ListView) e.findViewById(R.id.advancedSetting);
		// Dropping row 0 on row 2 gives "", "", "aa", so the phrase "2" sits at row 0 and "3" at
		// row 1.
		drag(list, 0, rowY(list, 2));
		assertEquals("aa", rowText(list, 2));
		// The quick sideways fling on row 1 removes the entry with phrase "3", leaving "2" at the
		// top.
		swipe(list, 1, 600, 0, 100);
		assertEquals(2, list.getCount());
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tvShortcutFull)).getText().toString());
		// tvEdit in the editor closes it.
		e.findViewById(R.id.tvEdit).performClick();
		assertTrue(e.isFinishing());
		// Pause and resume make the list screen reload, showing the editor's result.
		sc.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shown = (ListView) sc.get().findViewById(R.id.advancedSetting);
		assertEquals("", rowText(shown, 0));
		assertEquals("aa", rowText(shown, 1));
		assertEquals(",aa,", keys(m));
		assertEquals("2", m.getShortcut(""));
	}

	@Test
	public void onlyHandleDragsAndOnlyQuickSidewaysFlingRemoves() {
		ShortcutManager m = store("aa", "1", "bb", "2", "cc", "3");
		ShortcutEditor e = Robolectric.buildActivity(ShortcutEditor.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) e.findViewById(R.id.advancedSetting);
		// The press lands on the row body at x 100, not on the handle, so moving it to row 2 must
		// not reorder.
		swipe(list, 0, 0, rowY(list, 2) - rowY(list, 0), 100); // row body moved down: no drag
		swipe(list, 0, 600, 0, 20000); // slow swipe
		swipe(list, 0, 100, 0, 50); // short swipe
		swipe(list, 0, 400, 400, 50); // slanted swipe
		drag(list, 1, rowY(list, 1)); // dropped in place
		assertEquals("aa,bb,cc,", keys(m));
		// getHeight() - 1 is the list's bottom pixel, below the last row, so "aa" moves to the
		// end.
		drag(list, 0, list.getHeight() - 1); // below the last row: becomes last
		assertEquals("bb,cc,aa,", keys(m));
		assertEquals("aa", rowText(list, 2));
	}
}
