/*
 * Feeds key sequences to a HangulComposer one key at a time and records the composing text after
 * each step. type joins these texts with spaces, so each expected string lists every intermediate
 * state. Each test covers one Korean layout, and setText("") clears the composer between sequences
 * while keeping the listener.
 */
package com.zaldalia.swipecorrection;

import com.zaldalia.swipecorrection.SettingManager.KeyboardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Key presses of each Korean layout, one by one; '|' ends a cycle, '<' is backspace. */
@RunWith(RobolectricTestRunner.class)
public class HangulComposerTest extends TestSupport {
	/**
	 * Set by the listener; because type appends it after every key, a key that changes nothing
	 * repeats the previous text, as with 학 학 in the Chonjiin test.
	 */
	private CharSequence shown = "";
	private final HangulComposer composer = new HangulComposer(new Composer.OnComposingListener() {
		public void setComposingText(CharSequence text, int newCursorPosition) {
			shown = text;
		}
	});

	private String type(KeyboardType type, String keys) {
		composer.setKeyboardType(type);
		StringBuilder seen = new StringBuilder();
		for (char c : keys.toCharArray()) {
			if (c == '|') composer.breakCycle();
			else if (c == '<') composer.backspace();
			else composer.handleKeycode(c, null);
			seen.append(shown).append(' ');
		}
		return seen.toString().trim();
	}

	@Test
	public void qwertyAndShifted() {
		assertEquals("ㄷ 다 달 닭 닭ㅇ 닭이", type(KeyboardType.KO_QWERTY, "ㄷㅏㄹㄱㅇㅣ"));
		composer.setText("");
		// Backspace takes back one key at a time: 곽 goes to 과, then the ㅏ of ㅘ is removed before
		// ㄱ.
		assertEquals("ㄱ 고 과 곽 과 고 ㄱ", type(KeyboardType.KO_QWERTY, "ㄱㅗㅏㄱ<<<<"));
		assertEquals("ㄲ", type(KeyboardType.KO_SHIFTED, "ㄲ"));
		// No setText came before this, so ㅏ joins the ㄲ left by the shifted sequence; the
		// composer's text survives a change of keyboard type.
		assertEquals("까 깝 깞 깝 까", type(KeyboardType.KO_QWERTY, "ㅏㅂㅅ<<"));
		composer.setText("");
		// On an empty composer backspace has nothing to remove and reports false.
		assertFalse(composer.backspace());
	}

	@Test
	public void chonjiin() {
		assertEquals("ㄱ ㄱㆍ ㄱ： 겨 경 겨으 겨우 겨운 겨울", type(KeyboardType.KO_CHONJIIN, "ㄱㆍㆍㅣㅇㅡㆍㄴㄴ"));
		// a space after a key that could step ends its cycle and is used up; a second one is not
		assertTrue(composer.breakCycle() && !composer.breakCycle());
		composer.setText("");
		// The '|' ends the ㄱ cycle, so the next ㄱ starts a new letter instead of stepping the
		// final one.
		assertEquals("ㅅ ㅎ 히 하 학 학 학ㄱ 학ㄱㆍ 학ㄱ： 학교 학ㄱ", type(KeyboardType.KO_CHONJIIN, "ㅅㅅㅣㆍㄱ|ㄱㆍㆍㅡ<"));
	}

	@Test
	public void naratgul() {
		assertEquals("ㄴ ㄷ ㄸ 따 딸 딹 딸기", type(KeyboardType.KO_NARATGUL, "ㄴㆍ：ㅏㄹㄱㅣ"));
		composer.setText("");
		assertEquals("ㅇ 아 어 어 에 ㅇ", type(KeyboardType.KO_NARATGUL, "ㅇㅏㅏ：ㅣ<"));
		composer.setText("");
		assertEquals("ㅇ 오 요 욕 욬", type(KeyboardType.KO_NARATGUL, "ㅇㅗㆍㄱㆍ"));
	}

	@Test
	public void vega() {
		assertEquals("ㅇ ㅁ ㅇ 이 으 의 읮 의자 의잡 의잪 의자", type(KeyboardType.KO_VEGA, "ㅇㅇㅇㅣㅣㅣㅈㅏㅂㅂ<"));
		composer.setText("");
		assertEquals("ㄱ 고 구 구ㅏ 궈 궤 구 ㄱ", type(KeyboardType.KO_VEGA, "ㄱㅗㅗㅏㅏㅣ<<"));
	}

	@Test
	public void danmoum() {
		assertEquals("ㄱ 고 교 굣 굣ㅅ 굣 교", type(KeyboardType.KO_DANMOUM, "ㄱㅗㅗㅅㅅ<<"));
		composer.setText("");
		assertEquals("ㅜ ㅠ ㅠㅜ ㅠㅠ", type(KeyboardType.KO_DANMOUM, "ㅜㅜㅜㅜ"));
	}
}
