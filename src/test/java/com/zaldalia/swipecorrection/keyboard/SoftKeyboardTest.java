/*
 * Drives the keyboard service under Robolectric on a 360dp xxhdpi screen through ImeHost, pressing
 * key codes (32 space, -1 shift, -2 next language, -3 symbols, -5 backspace, 10 enter) and running
 * '|'-separated scripts of typing and swipes. Each test checks the field's text, the layout type
 * shown, the suggestion list or side effects such as a popup, a played sound, a vibration or a
 * shake. Settings are written through SettingManager, and at() or start() then reopens the field
 * before the next check. The last tests call the engine's similarity costs and swipe handler
 * directly.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaldalia.UI.FeedBack;
import com.zaldalia.swipecorrection.AutoCompletion;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.Function;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.ShortcutManager;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.ZaldaliaSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard service on a text field, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SoftKeyboardTest extends TestSupport {

	/**
	 * The key must be a Function or a Feature; any other object fails the cast with a
	 * ClassCastException.
	 */
	static void set(Object key, Object value) {
		SettingManager.setPrefValue(key instanceof Function ? ((Function) key).getKey() : ((Feature) key).getKey(), value);
	}

	/** On a fresh field with this text and the cursor at pos. */
	static ImeHost at(ImeHost host, String text, int pos) {
		// Text and selection are set before start(), so the reopened service sees this text with
		// the cursor at pos; for example, at(host, "Hi () ", 6) puts the cursor at the end of "Hi
		// () ".
		host.field.setText(text);
		host.field.setSelection(pos);
		return host.start();
	}

	@Test
	public void languageKeyCyclesTheEnabledLatinLayoutsForTyping() {
		// The language key is expected to visit these nine layouts in this order, once each is
		// enabled.
		KeyboardType[] latin = { KeyboardType.EN_QWERTY, KeyboardType.CA_QWERTY, KeyboardType.DE_QWERTY, KeyboardType.ES_QWERTY,
				KeyboardType.FI_QWERTY, KeyboardType.FR_AZERTY, KeyboardType.IT_QWERTY, KeyboardType.PL_QWERTY, KeyboardType.PT_QWERTY };
		for (KeyboardType t : latin)
			SettingManager.setPrefValue(t.language.getEnabledKey(), true);
		ImeHost host = new ImeHost("text");
		StringBuilder expected = new StringBuilder();
		// Each round types "Zy " on the layout shown and then presses -2, so after the ninth press
		// the cycle has wrapped back to EN_QWERTY.
		for (KeyboardType t : latin) {
			assertEquals(t, host.keyboard().type);
			host.type("Zy ").press(-2);
			expected.append("Zy ");
		}
		assertEquals(expected.toString(), host.text());
		assertEquals(KeyboardType.EN_QWERTY, host.keyboard().type);
		// the layout last shown is where the next field starts
		host.press(-2).start();
		assertEquals(KeyboardType.CA_QWERTY, host.keyboard().type);
	}

	@Test
	public void shiftCapsLockAutoCapitalisationBackspaceAndEnter() {
		ImeHost host = new ImeHost("text");
		// a sentence starts shifted; shift again is caps lock, then off
		host.press('i').press(32).press('a').press(-1).press(-1).press('b').press('c').press(-1).press('d').press(-5).press(10);
		assertEquals("I aBC\n", host.text());
		set(Feature.USE_AUTO_CAPITALIZATION, false);
		at(host, "", 0).press('i');
		assertEquals("i", host.text());

		// On a search field, enter reports IME_ACTION_SEARCH to the listener instead of adding a
		// newline, so the text stays "go".
		ImeHost search = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
		final int[] action = { 0 };
		search.field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				action[0] = actionId;
				return true;
			}
		});
		search.type("go").press(10);
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
		assertEquals("go", search.text());
	}

	@Test
	public void fieldTypeAndSwitchKeysPickTheLayouts() {
		KeyboardType[] types = { KeyboardType.URI, KeyboardType.EMAIL, KeyboardType.PASSWORD, KeyboardType.NUMBER, KeyboardType.NUMBER };
		// KINDS[0] is skipped, so types[i - 1] pairs KINDS[1] to KINDS[5] with these five layouts.
		for (int i = 1; i < ImeHost.KINDS.length; i++)
			assertEquals(ImeHost.KINDS[i], types[i - 1], new ImeHost(ImeHost.KINDS[i]).keyboard().type);
		ImeHost phone = new ImeHost("phone");
		phone.type("1").press(-3).type("+").press(-3).type("2");
		assertEquals("1+2", phone.text());
		ImeHost text = new ImeHost("text");
		KeyboardType[] pages = { KeyboardType.SYMBOL, KeyboardType.SYMBOL2, KeyboardType.SYMBOL3, KeyboardType.SYMBOL };
		text.press(-3);
		// On the symbol pages, shift steps SYMBOL to SYMBOL2 to SYMBOL3 and then back to SYMBOL.
		for (KeyboardType page : pages) {
			assertEquals(page, text.keyboard().type);
			text.press(-1);
		}
		text.press(-3);
		assertEquals(KeyboardType.EN_QWERTY, text.keyboard().type);
	}

	@Test
	public void suggestionsArePickedUndoneLearnedAndSwitchedOff() {
		ImeHost host = new ImeHost("text");
		host.type("stor");
		int store = host.suggestions().indexOf("store");
		// The typed text itself is always suggestion 0, so the dictionary word "store" must come
		// later in the list.
		assertEquals("stor", host.suggestions().get(0));
		assertTrue(store > 0);
		assertEquals("store", host.run("pick" + store));
		assertEquals("stor", host.run("up"));
		// a new word is suggested once it has been typed three times
		at(host, "", 0).type("zorp zorp zorp zo");
		assertTrue(host.suggestions().contains("zorp"));
		// Completion needs both the English language switch and the global feature: turning either
		// one off gives an empty list.
		SettingManager.setPrefValue(SettingManager.Language.ENGLISH.getAutoCompletionKey(), false);
		assertEquals("[]", at(host, "", 0).type("sto").suggestions().toString());
		SettingManager.setPrefValue(SettingManager.Language.ENGLISH.getAutoCompletionKey(), true);
		set(Feature.USE_AUTO_COMPLETION, false);
		assertEquals("[]", at(host, "", 0).type("sto").suggestions().toString());
	}

	@Test
	public void fieldsOpenedWithCompletionOffKeepTheSavedSymbolCounts() {
		set(Feature.USE_AUTO_COMPLETION, false);
		// The field is opened once with completion off, then reopened with it on; the saved symbol
		// counts must still lead with ".,?!'".
		ImeHost host = new ImeHost("text").start();
		set(Feature.USE_AUTO_COMPLETION, true);
		host.start();
		assertTrue(AutoCompletion.getAutoCompletion(host.activity, null).getCurSpecialLetters().startsWith(".,?!'"));
	}

	@Test
	public void swipeDownCorrectsAtTheEndInPlaceAndByCoordinateTerms() {
		ImeHost host = new ImeHost("text");
		// The typo nearest the end is corrected first, and the popup shows the word put in.
		assertEquals("the stor went to a store ", host.run("the stor went to a stoe store|down"));
		assertEquals("store", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString());
		// the next candidate: the nearer word back as it was, the earlier one corrected
		assertEquals("the store went to a stoe ", host.run("down"));
		// TARGET_CORRECTION: the word typed right after a typo replaces it
		assertEquals("I went to the store and", at(host, "", 0).run("I went to the stor and|at18|store|down"));
		// Coordinate-term replacement is off here, so "dog" does not replace "cat" until it is
		// switched on.
		assertEquals("my cat dog", at(host, "", 0).run("my cat dog|down"));
		set(Function.COORDINATE_TERMS_REPLACEMENT, true);
		assertEquals("my dog ", at(host, "", 0).run("my cat dog|down"));
		set(Function.SWIPE_CORRECTION, false);
		assertEquals("the stoe store", at(host, "", 0).run("the stoe store|down"));
	}

	@Test
	public void swipeUpUndoesOrDeletesAndSwipeDownPastes() {
		set(Function.CUT_PASTE, true);
		set(Feature.SPACE_TWICE_TO_PERIOD, true);
		ImeHost host = new ImeHost("text");
		assertEquals("I went to the stor store", host.run("I went to the stor store|down|up"));
		assertEquals("Hi  ", at(host, "", 0).run("Hi  |up"));
		host.field.setText("one two three");
		// Offsets 4 to 7 select "two"; swiping up deletes only the selection and leaves both
		// spaces.
		host.field.setSelection(4, 7);
		assertEquals("one  three", host.start().run("up"));
		// WORD_DELETION: the word at the cursor goes, and a swipe down with nothing typed pastes it
		assertEquals("hello", at(host, "", 0).run("hello world|up"));
		host.moveCursor(0);
		assertEquals("world hello", host.run("down"));
		set(Function.CUT_PASTE, false);
		set(Function.WORD_DELETION, false);
		assertEquals("hello world", at(host, "", 0).run("hello world|up"));
	}

	@Test
	public void sidewaysSwipesMoveTheWordOrRepeatTheLetter() {
		ImeHost host = new ImeHost("text");
		// A left swipe moves the last word, "love", back before "you".
		assertEquals("I love you ", host.run("I you love|left"));
		assertEquals("Hi (Tom) ", at(host, "Hi () ", 6).run("Tom|left"));
		// Each right swipe repeats the last letter ("so" to "soo" to "sooo"); a left swipe takes
		// one repeat back.
		assertEquals("sooo", at(host, "", 0).run("so|right|right"));
		assertEquals("soo", host.run("left"));
		// a repeat followed by typing: the swipe back takes nothing that was typed
		assertEquals("soohi ", at(host, "", 0).run("so|right|hi |left"));
		set(Function.TEXT_REPETITION, false);
		set(Function.WORD_INSERTION, false);
		assertEquals("so", at(host, "", 0).run("so|right"));
		assertEquals("I you love", at(host, "", 0).run("I you love|left"));
	}

	@Test
	public void feedbackFlashLeavesTheCursorAfterTheFlashedWord() {
		ImeHost host = at(new ImeHost("text"), "one two three", 13);
		// The flash marks "two" starting at offset 4, so the cursor ends at 4 + 3 = 7.
		new FeedBack(host.ime, host.activity).selectionFeedBack(4, host.text(), "two");
		assertEquals("one two three", host.text());
		assertEquals(7, host.field.getSelectionStart());
	}

	@Test
	public void twoSpacesEndTheSentence() {
		ImeHost host = new ImeHost("text");
		assertEquals("Hi  ", host.run("Hi  "));
		set(Feature.SPACE_TWICE_TO_PERIOD, true);
		// With the setting on, the two spaces after "Hi" become ". ".
		assertEquals("Hi. Yo", at(host, "", 0).run("Hi  Yo"));
	}

	@Test
	public void shortcutExpandsWhenSwitchedOn() {
		ShortcutManager.getManager(RuntimeEnvironment.getApplication()).addShortcut("omw", "on my way");
		ImeHost host = new ImeHost("text");
		assertEquals("omw ", host.run("omw "));
		set(Feature.USE_SHORTCUT, true);
		assertEquals("on my way ", at(host, "", 0).run("omw "));
	}

	@Test
	public void keySoundAndVibrationFollowTheirSettings() throws Exception {
		ImeHost host = new ImeHost("text");
		Field pool = ZaldaliaSound.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		host.press('a');
		assertTrue(shadowOf((SoundPool) pool.get(ZaldaliaSound.getInstance())).wasResourcePlayed(R.raw.type5_1));
		Thread.sleep(200);
		// The expected vibration, 34 * 34 / 100, is 11 ms under integer division.
		assertEquals(34 * 34 / 100, shadowOf(vibrator).getMilliseconds());
		set(Feature.SOUND_VOLUME, 0);
		set(Feature.VIBRATION_POWER, 0);
		host.start();
		// The shadow's record is cleared so that the check below sees only this press.
		org.robolectric.shadows.ShadowVibrator.reset();
		host.press('a');
		assertFalse(shadowOf((SoundPool) pool.get(ZaldaliaSound.getInstance())).wasResourcePlayed(R.raw.type5_1));
		Thread.sleep(200);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void similarityCostsFollowKeyDistanceAndWordDistance() {
		new ImeHost("text");
		ZaldaliaEngine.engineType = KeyboardType.EN_QWERTY;
		String[] typos = { "store", "stire", "stzre", "sotre", "atore", "ptore" };
		float[] costs = { 0, 0.7f, 1.3f, 0.8f, 0.7f, 1.8f };
		for (int i = 0; i < typos.length; i++)
			assertEquals(typos[i], costs[i], ZaldaliaEngine.getFinalSimilarityArray(typos[i], "store", true, null)[4], 0.01f);
		// ptore is still taken for store right before it, no longer five words back
		ImeHost host = new ImeHost("text");
		assertEquals("the store ", host.run("the ptore store|down"));
		// With six words between the typo and "store", ptore is no longer taken as its typo and
		// the text stays unchanged.
		assertEquals("the ptore was so big and old store", at(host, "", 0).run("the ptore was so big and old store|down"));
	}

	@Test
	public void undoOnlyRightAfterTheCorrection() {
		ImeHost host = new ImeHost("text");
		// typing and deleting a letter in between: the swipe up deletes the last word instead
		assertEquals("I went to the", host.run("I went to the stor store|down|x|back|up"));
	}

	@Test
	public void aFieldThatCannotBeEditedIsLeftAlone() {
		ImeHost host = new ImeHost(InputType.TYPE_NULL, 0);
		// A TYPE_NULL field takes no typed letters, so the text stays empty.
		host.run("ab|down|up|left|right");
		assertEquals("", host.text());
		// each swipe is refused with a shake
		assertEquals(4, shadowOf(host.keyboardView).getAnimations().size());
		// so is a swipe down with no layout
		assertFalse(new ZaldaliaEngine(null).onSwipeDown(null, new StringBuilder(), new StringBuilder(), null, null, null, null, host.ime, false));
	}
}
