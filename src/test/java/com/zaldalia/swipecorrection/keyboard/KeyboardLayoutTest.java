/*
 * Checks that every KeyboardType's XML loads into LatinKeyboard with usable keys, that key fields
 * and the per-character KeyPosition table are set as the engine reads them, and that the
 * number-row preferences change the QWERTY layout. Preferences are committed through the default
 * SharedPreferences before a keyboard is built or reloaded. @Before turns the number row off at
 * position 2, so each test starts from that state.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.KeyboardTheme.KeyboardThemeType;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The layouts load as LatinKeyboard with the keys and positions the engine reads. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest extends TestSupport {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void numberRowOff() {
		SettingManager.getManager(app);
		setNumberRow(false, 2);
	}

	/**
	 * commit() writes synchronously, so a keyboard built or reloaded on the next line already sees
	 * both values.
	 */
	void setNumberRow(boolean on, int position) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Feature.NUMBER_KEY_LAYOUT.getKey(), on)
				.putInt(Feature.CORRECTION_BUTTON_POSITION.getKey(), position).commit();
	}

	/**
	 * Returns the first key whose primary code matches, or null when there is none; tests use null
	 * for keys a layout may lack.
	 */
	static Keyboard.Key key(Keyboard k, int code) {
		for (Keyboard.Key key : k.getKeys())
			if (key.codes[0] == code) return key;
		return null;
	}

	/** ZaldaliaEngine's neighbour test (getFinalSimilarityArray): dx halved on QWERTY and KO_DAN rows. */
	static boolean near(Keyboard k, char a, char b) {
		Keyboard.KeyPosition p = k.getKeyPosition(a), q = k.getKeyPosition(b);
		// f is 2 on QWERTY and KO_DAN layouts and 1 on every other layout.
		float f = k.type.themeType == KeyboardThemeType.QWERTY || k.type.themeType == KeyboardThemeType.KO_DAN ? 2 : 1;
		float dx = Math.abs(p.getX() - q.getX()) / f, dy = Math.abs(p.getY() - q.getY());
		// Near means a scaled squared distance below 2. For example, dx 2 and dy 1 give 1 + 1 = 2
		// on QWERTY, which is not near, and 4 + 1 = 5 elsewhere.
		return dx * dx + dy * dy < 2;
	}

	@Test
	public void everyLayoutLoadsWithKeysAndType() {
		LatinKeyboard k = null;
		for (KeyboardType t : KeyboardType.values()) {
			if (t == KeyboardType.DEFAULT) continue;
			// A single keyboard is reused through reloadKeyboard, so every type after the first
			// also tests the reload path.
			if (k == null) k = new LatinKeyboard(app, t.xmlLayoutResID);
			else k.reloadKeyboard(app, t.xmlLayoutResID);
			assertEquals(t, k.type);
			assertTrue(t.name(), k.getKeys().size() >= 10 && k.getTotalHeight() > 0);
			for (Keyboard.Key key : k.getKeys())
				assertTrue(t.name() + " key at " + key.x, key.codes[0] != 0 && key.width > 0
						&& (key.label != null || key.icon != null || key.codes[0] == 32 || key.codes[0] == 10 || key.codes[0] == -1 || key.codes[0] == -5));
			assertNotNull(t.name(), k.mEnterKey);
			assertNotNull(t.name(), k.mBackspaceKey);
			// A key with code -2 is optional, but if one exists it must have an icon.
			assertTrue(t.name(), key(k, -2) == null || key(k, -2).icon != null);
			// Any layout that has a language must fill keyPositions.
			assertTrue(t.name(), t.language == null || !k.keyPositions.isEmpty());
			if (t.xmlPopLayoutResID > 0)
				assertEquals(3, new LatinKeyboard(app, t.xmlPopLayoutResID, "abc", -1, 0).getKeys().size());
		}
		Keyboard popup = new Keyboard(app, R.xml.zaldalia_english_qwerty_longpress);
		assertEquals(",", popup.getKeys().get(0).label.toString());
		assertEquals(10, popup.getKeys().size());
	}

	@Test
	public void qwertyKeysCarryCodesPopupsAndEngineNeighbours() {
		LatinKeyboard k = new LatinKeyboard(app, R.xml.zaldalia_english_qwerty);
		Keyboard.Key q = k.getKeys().get(0);
		assertEquals('q', q.codes[0]);
		assertEquals("1", q.popupCharacters.toString());
		assertTrue(q.isLongPressable);
		// Backspace is repeatable and shift is drawn on a dark background.
		assertTrue(k.mBackspaceKey.repeatable && k.mShiftKey.isDarkBackground);
		Keyboard.Key dot = key(k, -100);
		assertEquals(".", dot.text.toString());
		// The -100 key sends "." as text and opens the long-press layout.
		assertEquals(R.xml.zaldalia_english_qwerty_longpress, dot.popupResId);
		// neighbours and non-neighbours as the engine's distance costs see them
		assertTrue(near(k, 'q', 'w') && near(k, 'q', 'a') && near(k, 'w', 's') && near(k, 's', 'z') && near(k, 'm', 'k'));
		assertFalse(near(k, 'q', 's') || near(k, 'q', 'e') || near(k, 'a', 'z'));
		assertTrue(near(k, 'p', 'l'));
		// Upper and lower case share the same position, and the space character has none.
		assertEquals(k.getKeyPosition('q').getX(), k.getKeyPosition('Q').getX());
		assertNull(k.getKeyPosition(' '));
		// a popup character takes its key's place
		assertEquals(k.getKeyPosition('q').getX(), k.getKeyPosition('1').getX());

		// near reads k.type again after each reload, so f follows the Korean layouts.
		k.reloadKeyboard(app, R.xml.zaldalia_korean_danmoum);
		assertTrue(near(k, 'ㅂ', 'ㅈ') && near(k, 'ㅂ', 'ㅁ') && near(k, 'ㅂ', 'ㅃ'));
		assertFalse(near(k, 'ㅂ', 'ㄴ') || near(k, 'ㅂ', 'ㄷ'));
		k.reloadKeyboard(app, R.xml.zaldalia_korean_chonjiin);
		assertTrue(near(k, 'ㅣ', 'ㆍ') && near(k, 'ㅣ', 'ㄱ') && near(k, 'ㅣ', 'ㅋ'));
		assertFalse(near(k, 'ㅣ', 'ㅡ') || near(k, 'ㅣ', 'ㄴ') || near(k, 'ㅣ', 'ㅂ'));
	}

	@Test
	public void numberRowFollowsItsSettings() {
		// The first key's code for each correction-button position 0–3; only position 1 puts -206
		// first.
		int[] firstCodes = { '1', -206, '1', '1' };
		for (int position = 0; position < 4; position++) {
			setNumberRow(true, position);
			LatinKeyboard k = new LatinKeyboard(app, R.xml.zaldalia_english_qwerty);
			Keyboard.Key first = k.getKeys().get(0);
			// The added top row is marked isUpperKey, and the last key never is.
			assertTrue(first.isUpperKey);
			assertEquals(firstCodes[position], first.codes[0]);
			assertFalse(k.getKeys().get(k.getKeys().size() - 1).isUpperKey);
			// the rows move down together: the engine's neighbours stay the same
			assertTrue(near(k, 'q', 'a') && !near(k, 'q', 's'));
		}
		// The 10-key number layout gets no upper row even while the setting is on.
		LatinKeyboard k = new LatinKeyboard(app, R.xml.zaldalia_number_10key);
		assertFalse(k.getKeys().get(0).isUpperKey);
		setNumberRow(false, 2);
		// A reload reads the preference again, so turning the row off takes effect on the same
		// object.
		k.reloadKeyboard(app, R.xml.zaldalia_english_qwerty);
		assertFalse(k.getKeys().get(0).isUpperKey);
	}
}
