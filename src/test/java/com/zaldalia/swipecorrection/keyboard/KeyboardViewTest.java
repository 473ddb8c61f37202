/*
 * Drives KeyboardView and CandidateView directly. show builds a keyboard view 1080 px wide with
 * the recording listener, and tests compare the events list after synthetic touches. Themes come
 * from the "theme" and "color" preferences, which initThemesWithManyKeyboard reads again on each
 * call. Pixel positions are converted from keyboard units using the view size divided by the
 * keyboard's total width and height. The main looper is advanced with idleFor so that long presses
 * and key repeat fire.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard view draws with the chosen theme and reports keys and swipes; candidates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KeyboardViewTest extends TestSupport {
	Application app = RuntimeEnvironment.getApplication();
	List<String> events = new ArrayList<String>();
	/**
	 * Set by onKeyLongPress; the view reads and resets it through isLongPressNum and
	 * setLongPressNum, and the test checks its final value.
	 */
	boolean longPressNum;
	/**
	 * Returned from both horizontal swipe calls: 1 lets further swipe steps follow, and -1 stops
	 * them after the first.
	 */
	int swipeAnswer = 1;
	/**
	 * Taken at ACTION_DOWN, so every later event of the same gesture carries the same down time.
	 */
	long downTime;

	KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		public void onPress(int c) { events.add("press " + name(c)); }
		public void onRelease(int c) { events.add("release " + name(c)); }
		public void onKey(int c, int[] codes) { events.add("key " + name(c)); }
		public void onText(CharSequence t) { events.add("text " + t); }
		public void swipeDown() { events.add("down"); }
		public void swipeUp() { events.add("up"); }
		public int swipeLeft() { events.add("left"); return swipeAnswer; }
		public int swipeRight() { events.add("right"); return swipeAnswer; }
		public void onKeyLongPress(int c) { events.add("long " + (char) c); longPressNum = true; }
		public void endComposing() { events.add("end"); }
		public boolean isLongPressNum() { return longPressNum; }
		public void setLongPressNum(boolean b) { longPressNum = b; }
	};

	/**
	 * Codes above 32 print as characters and the rest as numbers: 113 gives "q", 10 gives "10" and
	 * -100 gives "-100".
	 */
	static String name(int code) {
		return code > 32 ? String.valueOf((char) code) : String.valueOf(code);
	}

	@Before
	public void settings() {
		SettingManager.getManager(app);
		prefs(1, 0);
	}

	void prefs(int theme, int color) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme", theme).putInt("color", color)
				.putBoolean("number_key_layout", false).commit();
	}

	KeyboardView show(LatinKeyboard k) {
		KeyboardView v = new KeyboardView(app, null);
		v.setKeyboard(k);
		v.initThemesWithManyKeyboard(k);
		v.setOnKeyboardActionListener(listener);
		// The width is exactly 1080 and the height is left to the view; layout then gives getWidth
		// and getHeight real values for the pixel arithmetic.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Colour of the key's background near its top-left corner, away from its label. */
	static int background(KeyboardView v, Keyboard.Key key) {
		float s = v.getWidth() / (float) v.getKeyboard().mTotalWidth;
		// Samples 15 % in from the key's top-left corner on each axis, after scaling keyboard
		// units to pixels.
		return draw(v).getPixel(Math.round((key.x + key.width * 0.15f) * s), Math.round((key.y + key.height * 0.15f) * v.getHeight() / (float) v.getKeyboard().getTotalHeight()));
	}

	float[] centre(KeyboardView v, Keyboard.Key key) {
		float s = v.getWidth() / (float) v.getKeyboard().mTotalWidth, t = v.getHeight() / (float) v.getKeyboard().getTotalHeight();
		return new float[] { (key.x + key.width / 2f) * s, (key.y + key.height / 2f) * t };
	}

	void touch(View v, int action, float[] p, float dx, float dy) {
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly, so the view's own touch handling sees the event without
		// dispatch.
		v.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0] + dx, p[1] + dy, 0));
	}

	void tap(KeyboardView v, Keyboard.Key key, long holdMs) {
		float[] p = centre(v, key);
		touch(v, MotionEvent.ACTION_DOWN, p, 0, 0);
		// Runs the timed callbacks that fall within the hold, such as long press and repeat,
		// before the finger lifts; 0 is a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		touch(v, MotionEvent.ACTION_UP, p, 0, 0);
	}

	@Test
	public void drawsWithTheThemeAndColourOfTheSettings() {
		LatinKeyboard k = new LatinKeyboard(app, R.xml.zaldalia_english_qwerty);
		KeyboardView v = show(k);
		Keyboard.Key q = k.getKeys().get(0);
		assertEquals(0xFFFFFFFF, background(v, q));
		assertEquals(0xFFBDBDBD, background(v, k.mShiftKey));
		prefs(1, 1);
		// Changing the preferences only shows after the theme is applied again.
		v.initThemesWithManyKeyboard(k);
		assertEquals(0xFF3C4043, background(v, q));
		// the label in the theme's text colour
		Bitmap b = Bitmap.createBitmap(draw(v), q.x, q.y, q.width, q.height);
		// Over 50 pixels of label colour and over 50 of key background must both appear in q's
		// rectangle.
		assertTrue(countPixels(b, v.getTheme().keyTextColor) > 50 && countPixels(b, 0xFF3C4043) > 50);
		assertSame(v.getTheme().shiftkey, k.mShiftKey.icon);
		prefs(2, 1);
		v.initThemesWithManyKeyboard(k);
		assertEquals(0xFFFFFFFF, background(v, q));
		assertEquals(0xFFF8BBD0, background(v, k.mShiftKey));
		// shift and caps lock looks
		KeyboardTheme theme = v.getTheme();
		// Shifted swaps in the theme's full-shift icon, caps lock changes the background, and not
		// shifted restores the plain icon.
		k.setShifted(app.getResources(), CustomKeyboard.SHIFTED);
		assertSame(theme.shiftfullkey, k.mShiftKey.icon);
		assertEquals(0xFFF8BBD0, background(v, k.mShiftKey));
		k.setShifted(app.getResources(), CustomKeyboard.CAPSLOCKED);
		assertEquals(0xFFF06292, background(v, k.mShiftKey));
		k.setShifted(app.getResources(), CustomKeyboard.NOT_SHIFTED);
		assertSame(theme.shiftkey, k.mShiftKey.icon);
		// the enter key's action label and the language key's label replace their icons
		k.setImeOptions(app.getResources(), EditorInfo.IME_ACTION_GO);
		assertEquals("Go", k.mEnterKey.label.toString());
		assertNull(k.mEnterKey.icon);
		k.setLangKeyLabel("Kor");
		Keyboard.Key lang = KeyboardLayoutTest.key(k, -2);
		assertEquals("Kor", lang.label.toString());
		assertNull(lang.icon);
	}

	@Test
	public void reportsTapsLongPressesAndSwipes() {
		LatinKeyboard k = new LatinKeyboard(app, R.xml.zaldalia_english_qwerty);
		KeyboardView v = show(k);
		Keyboard.Key q = k.getKeys().get(0), a = k.getKeys().get(10);
		tap(v, q, 0);
		tap(v, KeyboardLayoutTest.key(k, -100), 0);
		// The -100 key reports through onText, not onKey, between its press and release.
		assertEquals("[press q, key q, release q, press -100, text ., release -100]", events.toString());
		events.clear();
		// one popup character is sent at once; a key without popup asks the listener, whose answer ends it
		tap(v, q, 900);
		tap(v, a, 900);
		// q's single popup character '1' is sent as a key when held; a has no popup, so the
		// listener gets onKeyLongPress instead.
		assertEquals("[press q, key 1, release q, press a, long a, release a]", events.toString());
		assertFalse(longPressNum);
		events.clear();
		// a held backspace repeats
		tap(v, k.mBackspaceKey, 650);
		// Holding for 650 ms gives at least two "key -5" events in a row after the press.
		assertTrue(events.toString(), events.size() > 4 && events.get(1).equals("key -5") && events.get(2).equals(events.get(1)));
		events.clear();
		// horizontal swipes: one call per key width, back again; a negative answer stops them
		float[] p = centre(v, a);
		touch(v, MotionEvent.ACTION_DOWN, p, 0, 0);
		touch(v, MotionEvent.ACTION_MOVE, p, 270, 0);
		touch(v, MotionEvent.ACTION_MOVE, p, 50, 0);
		touch(v, MotionEvent.ACTION_UP, p, 50, 0);
		// Moving to +270 gives two rights, and coming back to +50 undoes them with two lefts.
		assertEquals("[press a, right, right, left, left, release a]", events.toString());
		events.clear();
		swipeAnswer = -1;
		touch(v, MotionEvent.ACTION_DOWN, p, 0, 0);
		touch(v, MotionEvent.ACTION_MOVE, p, -300, 0);
		// With the answer -1, a 300-px drag gives only one left.
		touch(v, MotionEvent.ACTION_UP, p, -300, 0);
		touch(v, MotionEvent.ACTION_DOWN, p, 0, 0);
		// A 200-px vertical move with a 10-px drift counts as down (and below, -200 as up), not as
		// a horizontal swipe.
		touch(v, MotionEvent.ACTION_MOVE, p, 10, 200);
		touch(v, MotionEvent.ACTION_UP, p, 10, 200);
		touch(v, MotionEvent.ACTION_DOWN, p, 0, 0);
		touch(v, MotionEvent.ACTION_MOVE, p, -10, -200);
		touch(v, MotionEvent.ACTION_UP, p, -10, -200);
		assertEquals("[press a, left, release a, press a, down, release a, press a, up, release a]", events.toString());
		events.clear();
		// a popup layout opens above the key, inside the view: its bottom-right key is ')'
		float[] dot = centre(v, KeyboardLayoutTest.key(k, -100));
		touch(v, MotionEvent.ACTION_DOWN, dot, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// The finger moves to the right edge, a quarter of the view's height up, onto the popup's
		// bottom-right key; the events show this as "key )".
		touch(v, MotionEvent.ACTION_MOVE, new float[] { v.getWidth() - 1, dot[1] }, 0, -v.getHeight() / 4f);
		touch(v, MotionEvent.ACTION_UP, new float[] { v.getWidth() - 1, dot[1] }, 0, -v.getHeight() / 4f);
		// several popup characters open a popup: here over the top row, first character on the held key
		k.reloadKeyboard(app, R.xml.zaldalia_korean_qwerty);
		v.setKeyboard(k);
		Keyboard.Key b = k.getKeys().get(0);
		float[] next = centre(v, k.getKeys().get(1));
		touch(v, MotionEvent.ACTION_DOWN, centre(v, b), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// After the hold, moving onto the next key's centre picks that popup character, ㅃ, for the
		// held ㅂ key.
		touch(v, MotionEvent.ACTION_MOVE, next, 0, 0);
		touch(v, MotionEvent.ACTION_UP, next, 0, 0);
		assertEquals("[press -100, key ), release -100, press ㅂ, key ㅃ, release ㅂ]", events.toString());
	}

	@Test
	public void candidatesShowInTheThemeColoursAndReportThePick() {
		CandidateView c = new CandidateView(app);
		final List<String> picks = new ArrayList<String>();
		c.setOnCandidatePickListener(new CandidateView.OnCandidatePickListener() {
			public void onCandidatePicked(int index, String word) { picks.add(index + word); }
		});
		c.setSuggestions(Arrays.asList("hello", "help", "hell"));
		c.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		c.layout(0, 0, 1080, c.getMeasuredHeight());
		// The candidate colour comes from the theme XML passed in; the basic_dark theme replaces
		// it, so the old colour disappears.
		KeyboardTheme.getCurrentTheme(app, R.xml.theme_space_night).setCandidateTheme(c);
		assertEquals(0xFF141A4D, c.mColorRecommended);
		assertTrue(countPixels(draw(c), 0xFF141A4D) > 0);
		KeyboardTheme.getCurrentTheme(app, R.xml.theme_basic_dark).setCandidateTheme(c);
		assertEquals(0, countPixels(draw(c), 0xFF141A4D));
		assertTrue(countPixels(draw(c), c.mColorRecommended) > 0);
		// a touch picks the word under it; a touch that ends on another word picks none
		float second = c.getWidth() / 2f;
		touch(c, MotionEvent.ACTION_DOWN, new float[] { 5, 5 }, 0, 0);
		// This touch ends half the width away, on another word, so it picks nothing.
		touch(c, MotionEvent.ACTION_UP, new float[] { 5, 5 }, second, 0);
		c.setCandidateSelectionColor(0xFF00FF00);
		touch(c, MotionEvent.ACTION_DOWN, new float[] { 5, 5 }, 0, 0);
		// While a word is pressed, it is drawn in the selection colour.
		assertTrue(countPixels(draw(c), 0xFF00FF00) > 0);
		touch(c, MotionEvent.ACTION_UP, new float[] { 5, 5 }, 0, 0);
		// Only the second touch, which goes down and up on the first word, reports a pick: index
		// 0, "hello".
		assertEquals("[0hello]", picks.toString());
	}

	static int countPixels(Bitmap b, int color) {
		// Matches exact ARGB values, so blended edge pixels of a label are not counted.
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == color) n++;
		return n;
	}
}
