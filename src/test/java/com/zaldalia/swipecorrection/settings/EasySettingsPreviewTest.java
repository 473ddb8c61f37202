/*
 * Checks that the sample keyboard on EasySettings redraws after each settings row is clicked:
 * theme, colour, key sound, key size and number row. It also taps the preview's language key to
 * switch between the two enabled languages. A second test opens the screen after the layout last
 * used belongs to a language that is not enabled, and steps a CircularQueue backwards from its
 * first item. Rows are clicked through the list adapter, then the main looper is idled so posted
 * redraws reach the preview.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.keyboard.Keyboard;
import com.zaldalia.swipecorrection.utils.CircularQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** EasySettings' preview keyboard follows every change made on that screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EasySettingsPreviewTest extends TestSupport {
	/**
	 * Set by the test before click() is used.
	 */
	ListView list;

	void click(int row) {
		// Builds a fresh view for the row and clicks it at the same position. The idle lets posted
		// updates reach the preview before anything is asserted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previewFollowsEachSetting() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SettingManager.getManager(RuntimeEnvironment.getApplication());
		// Enabling Korean beside English gives the language key a second layout to switch to;
		// commit() writes at once, before the screen reads it.
		pref.edit().putBoolean(SettingManager.Language.KOREAN.getEnabledKey(), true).commit();
		EasySettings a = Robolectric.buildActivity(EasySettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) a.findViewById(R.id.easySettingList);
		// The preview view is a static field of EasySettings, so it is read once and checked after
		// each click.
		DummyKeyboardView v = EasySettings.mDummyInputView;
		// row 0: Korean keyboard type, then theme, colour, key sound, key size, number row
		assertEquals(KeyboardType.EN_QWERTY, v.getKeyboard().type);
		assertSame(KeyboardTheme.getCurrentTheme(a, R.xml.theme_basic_white), v.getTheme());
		click(1);
		assertSame(KeyboardTheme.getCurrentTheme(a, R.xml.theme_pastel_mint), v.getTheme());
		click(2);
		assertSame(KeyboardTheme.getCurrentTheme(a, R.xml.theme_pastel_pink), v.getTheme());
		click(3);
		assertEquals(2, pref.getInt("SoundDef", 0));
		int height = v.getHeight(), keys = v.getKeyboard().getKeys().size();
		click(4);
		assertTrue(v.getHeight() > height);
		click(5);
		// The number-row click leaves 11 fewer keys, and the first key is no longer an upper-row
		// key.
		assertEquals(keys - 11, v.getKeyboard().getKeys().size());
		assertFalse(v.getKeyboard().getKeys().get(0).isUpperKey);
		// the language key switches to the other enabled language's layout and names the next one
		Keyboard.Key lang = null;
		// The key with code -2 is the language key; the last match is kept, and if none exists the
		// next line throws a NullPointerException.
		for (Keyboard.Key key : v.getKeyboard().getKeys())
			if (key.codes[0] == -2) lang = key;
		assertEquals("Kor", lang.label.toString());
		// x is used as it is, but y is scaled from keyboard units to view pixels by view height /
		// total keyboard height, since the key-size change made the view taller.
		float x = lang.x + lang.width / 2f, y = (lang.y + lang.height / 2f) * v.getHeight() / v.getKeyboard().getTotalHeight();
		long t = SystemClock.uptimeMillis();
		// Down and up at the same spot and time make a tap on the language key.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(KeyboardType.KO_QWERTY, v.getKeyboard().type);
		for (Keyboard.Key key : v.getKeyboard().getKeys())
			if (key.codes[0] == -2) assertEquals("Eng", key.label.toString());
		assertSame(KeyboardTheme.getCurrentTheme(a, R.xml.theme_pastel_pink), v.getTheme());
	}

	/** The layout last used belongs to a language since switched off: the screen opens on the first enabled one. */
	@Test
	public void aLayoutOfALanguageSwitchedOffOpensTheFirstLanguage() {
		SettingManager.getManager(RuntimeEnvironment.getApplication());
		// German is enabled, but the last layout saved is Korean, which is not enabled here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(SettingManager.Language.GERMAN.getEnabledKey(), true)
				.putString("prefKey_curLanguageKeyboardType", KeyboardType.KO_QWERTY.name()).commit();
		Robolectric.buildActivity(EasySettings.class).setup();
		assertEquals(KeyboardType.EN_QWERTY, EasySettings.mDummyInputView.getKeyboard().type);
		// the queue of languages steps back from its first item to its last
		CircularQueue q = new CircularQueue();
		q.addItem("en");
		q.addItem("de");
		// Stepping -1 from the first item, "en", wraps round to the last, "de", and that item
		// becomes current.
		assertEquals("de", q.getNextItem(-1));
		assertEquals("de", q.getCurrentItem());
	}
}
