package com.zaldalia.swipecorrection.keyboard;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.Start;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.settings.SettingPopupKoreanKeyboardTypeSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.zaldalia.swipecorrection.keyboard.SoftKeyboardTest.at;
import static org.junit.Assert.*;

/** Korean typing, correction and suggestions through the keyboard service, then the engine's Korean rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KoreanInputTest extends TestSupport {

	/** A text field with the Korean pack installed and Korean of that type on screen. */
	static ImeHost korean(KeyboardType type) throws Exception {
		// The pack is installed before the preferences name Korean, and both Korean's current type
		// and the current type overall are set, so either lookup finds the same layout.
		Start.installPack("ko");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(Language.KOREAN.getEnabledKey(), true)
				.putString(Language.KOREAN.getCurKeyboardTypeKey(), type.name()).putString(SettingManager.PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE, type.name()).commit();
		// commit() has written the preferences by now, so the host built here already starts in
		// Korean of that type.
		return new ImeHost("text");
	}

	/** Taps the key whose code is each character (the first letter of its label; '<' backspace, '^' shift). */
	static String keys(ImeHost host, String keys) {
		for (char c : keys.toCharArray())
			host.press(c == ' ' ? 32 : c == '<' ? -5 : c == '^' ? -1 : c);
		return host.text();
	}

	@Test
	public void qwertyComposesSyllablesAndShiftGivesOneDoubleConsonant() throws Exception {
		ImeHost host = korean(KeyboardType.KO_QWERTY);
		// compound vowel ㅙ and final ㄶ; ㄱ of 닭 goes with backspace, then ㄹ moves on to 리
		assertEquals("괜찮아요 다리 ", keys(host, "ㄱㅗㅐㄴㅊㅏㄴㅎㅇㅏㅇㅛ ㄷㅏㄹㄱ<ㅣ "));
		keys(host, "^");
		assertEquals(KeyboardType.KO_SHIFTED, host.keyboard().type);
		assertEquals("괜찮아요 다리 꼭", keys(host, "ㄲㅗㄱ"));
		// Shift lasts for one letter: after ㄲ the plain layout is back.
		assertEquals(KeyboardType.KO_QWERTY, host.keyboard().type);
	}

	@Test
	public void eachTypeChosenInTheTypePopupTypesTheSameSentence() throws Exception {
		ImeHost host = korean(KeyboardType.KO_QWERTY);
		// in the popup's order; Chonjiin strokes ㅣ ㆍ ㅡ, a key pressed again steps (ㅈㅈ is ㅊ, ㆍㆍ is ：);
		// Naratgul ㆍ adds a stroke (ㅇㆍ is ㅎ); on Vega a space after a key that could step only ends the step
		KeyboardType[] types = { KeyboardType.KO_QWERTY, KeyboardType.KO_DANMOUM, KeyboardType.KO_CHONJIIN, KeyboardType.KO_NARATGUL, KeyboardType.KO_VEGA };
		String[] keys = { "ㄱㅗㅐㄴㅊㅏㄴㅎㅇㅏㅇㅛ ㅅㅏㄹㅏㅇㅎㅐ", "ㄱㅗㅐㄴㅊㅏㄴㅎㅇㅏㅇㅗㅗ ㅅㅏㄹㅏㅇㅎㅐ",
				"ㄱㆍㅡㅣㆍㅣㄴㅈㅈㅣㆍㄴㅅㅅㅇㅣㆍㅇㆍㆍㅡ ㅅㅣㆍㄴㄴㅣㆍㅇㅅㅅㅣㆍㅣ", "ㄱㅗㅏㅣㄴㅅㆍㆍㅏㄴㅇㆍㅇㅏㅇㅗㆍ ㅅㅏㄹㅏㅇㅇㆍㅏㅣ",
				"ㄱㅗㅏㅣㄴㅈㅈㅏㄴㅅㅅㅇㅏㅇㅛ  ㅅㅏㄴㄴㅏㅇㅅㅅㅏㅣ" };
		for (int i = 0; i < types.length; i++) {
			// A new popup is built on each pass and item i is clicked, so types[i] must be the
			// popup's i-th entry.
			ListView list = Robolectric.buildActivity(SettingPopupKoreanKeyboardTypeSelection.class).setup().get().findViewById(R.id.popupList);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
			// Restarting on an empty field makes the host pick up the type just chosen and clears
			// the sentence typed before.
			at(host, "", 0);
			assertEquals(types[i], host.keyboard().type);
			// The message is the type's name, so a failure shows which layout typed it wrong.
			assertEquals(types[i].name(), "괜찮아요 사랑해", keys(host, keys[i]));
		}
	}

	@Test
	public void aKoreanTypoIsCorrectedBySwipeDownAndUndone() throws Exception {
		ImeHost host = korean(KeyboardType.KO_CHONJIIN);
		keys(host, "ㅅㅣㆍㄴㄴㅣㆍㅇㅅㅅㆍㅣㅣ ㅈㅈㅣㄴㄱㅡㆍ  ㅅㅣㆍㄴㄴㅣㆍㅇㅅㅅㅣㆍㅣ");
		// The last word, 사랑해, replaces the near typo 사랑헤 and is itself taken away.
		assertEquals("사랑해 친구 ", host.run("down"));
		// Undo puts the typo back and retypes the word that corrected it.
		assertEquals("사랑헤 친구 사랑해", host.run("up"));
		// the word the undo put back is composed on
		assertEquals("사랑헤 친구 사랑ㅎ", keys(host, "<"));
	}

	@Test
	public void correctionFixesAMissedSpaceAndABrokenSyllableAndMovesKoreanWords() throws Exception {
		ImeHost host = korean(KeyboardType.KO_QWERTY);
		// ㅜ, beside the space bar, hit for the space: 사랑+ㅜ+친구 composes as 사라우친구
		assertEquals("사랑 친구 ", host.run("ㅅㅏㄹㅏㅇㅜㅊㅣㄴㄱㅜ ㅅㅏㄹㅏㅇ|down"));
		// 사랑ㅎ is a broken syllable; the 사랑해 typed after it replaces it.
		assertEquals("사랑해 친구 ", at(host, "", 0).run("ㅅㅏㄹㅏㅇㅎ ㅊㅣㄴㄱㅜ ㅅㅏㄹㅏㅇㅎㅐ|down"));
		// As in English, left moves the last word, 너를, in front of the word before it.
		assertEquals("나는 너를 사랑해 ", at(host, "", 0).run("ㄴㅏㄴㅡㄴ ㅅㅏㄹㅏㅇㅎㅐ ㄴㅓㄹㅡㄹ|left"));
	}

	@Test
	public void suggestionsByJamoUnitsByInitialsAndOfLearnedWords() throws Exception {
		ImeHost host = korean(KeyboardType.KO_QWERTY);
		// 살 is a prefix of 사랑 in jamo units
		assertEquals("[살, 사람, 사랑, 살다, 사랑해, 사랑하다]", host.type("ㅅㅏㄹ").suggestions().toString());
		// The typed initials stay first, then words whose syllables start with ㅅ and ㄹ.
		assertEquals("[ㅅㄹ, 사람, 사랑, 사랑해, 사랑하다]", at(host, "", 0).type("ㅅㄹ").suggestions().toString());
		// Typed three times, 고양이 is learned, so the initials ㄱㅇ now suggest it.
		at(host, "", 0).type("ㄱㅗㅇㅑㅇㅇㅣ ㄱㅗㅇㅑㅇㅇㅣ ㄱㅗㅇㅑㅇㅇㅣ ㄱㅇ");
		assertEquals("고양이 고양이 고양이 고양이", host.run("pick" + host.suggestions().indexOf("고양이")));
	}
}
