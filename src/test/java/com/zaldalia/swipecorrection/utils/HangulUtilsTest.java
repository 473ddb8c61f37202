package com.zaldalia.swipecorrection.utils;

import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.keyboard.ZaldaliaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Hangul rules Utils holds for the engine, AutoCompletion and the composer. */
@RunWith(RobolectricTestRunner.class)
public class HangulUtilsTest extends TestSupport {
	static final KeyboardType[] KOREAN = { KeyboardType.KO_QWERTY, KeyboardType.KO_CHONJIIN, KeyboardType.KO_NARATGUL,
			KeyboardType.KO_VEGA, KeyboardType.KO_DANMOUM };

	@Test
	public void everySyllableSplitsIntoEngineKeysAndComposesBack() throws Exception {
		Field f = ZaldaliaEngine.class.getDeclaredField("KOR_KEY");
		f.setAccessible(true);
		String korKey = (String) f.get(null);
		for (char c = 'ㄱ'; c <= '힣'; c = c == 'ㅣ' ? '가' : (char) (c + 1)) {
			String s = String.valueOf(c);
			for (char unit : Utils.korTypeToEngQwerty(s).toCharArray())
				assertTrue(s, korKey.indexOf(unit) >= 0);
			if (c >= '가')
				for (KeyboardType type : KOREAN)
					assertEquals(s, Utils.engTypeToKor(type, Utils.korTypeToEng(type, s)));
		}
	}

	@Test
	public void unitsOfEachLayoutAndComposition() {
		assertEquals("ㄷㅏㄹㄱㄱㅏㅂㅅ", Utils.korTypeToEngQwerty("닭값"));
		assertEquals("ㅇㅡㅣㅇㅗㅐ", Utils.korTypeToEng(KeyboardType.KO_DANMOUM, "의왜"));
		assertEquals("ㅇ：ㅣㄱㆍㅡㅣㆍㅇㅡㅣ", Utils.korTypeToEng(KeyboardType.KO_CHONJIIN, "여과의"));
		assertEquals("ㄱㅏㅣㅇㅡㅣ", Utils.korTypeToEng(KeyboardType.KO_NARATGUL, "개의"));
		assertEquals("ㄱㅏㅣㅇㅢ", Utils.korTypeToEng(KeyboardType.KO_VEGA, "개의"));
		// a final moves on before a vowel, compound finals join, what makes no syllable stays
		assertEquals("가구", Utils.engTypeToKor(Utils.korTypeToEngQwerty("각") + "ㅜ"));
		assertEquals("닭이 달가", Utils.engTypeToKor("ㄷㅏㄹㄱㅇㅣ ㄷㅏㄹㄱㅏ"));
		assertEquals("가ㄸㄱ솨가ㅏaㅘ", Utils.engTypeToKor("ㄱㅏㄸㄱㅅㅗㅏㄱㅏㅏaㅗㅏ"));
		assertEquals("ㄱㆍ거", Utils.engTypeToKor(KeyboardType.KO_CHONJIIN, "ㄱㆍㄱㆍㅣ"));
		Utils.BrokenHangulAndCount broken = Utils.korTypeToEng2(KeyboardType.KO_QWERTY, "가ㄴ다");
		assertEquals("ㄱㅏㄴㄷㅏ", broken.mBroken);
		assertEquals(Arrays.asList(0, 0, 1, 1, 1), broken.mCount);
	}

	@Test
	public void hangulPredicates() {
		assertTrue(Utils.isHangul("한ㄱㅘ") && Utils.isHangulChunjiin("ㄱㆍ：") && Utils.isHangulSyllables("한글"));
		assertFalse(Utils.isHangul("") || Utils.isHangul("한a") || Utils.isHangul("ㄱㆍ") || Utils.isHangulSyllables("한ㄱ"));
		assertEquals(3, Utils.countKoreanUnitsInString("가ㄴ다ㆍ：a"));
		assertTrue(Utils.isKoreanInitialString("ㅎㄲ"));
		assertFalse(Utils.isKoreanInitialString("ㅎㅏ") || Utils.isKoreanInitialString(""));
		assertEquals("ㅎㄱㅇㄱ", Utils.extractKoreanInitials("한국어ㄱ"));
	}
}
