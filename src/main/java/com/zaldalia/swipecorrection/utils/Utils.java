package com.zaldalia.swipecorrection.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;

import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.AccountType;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	// script properties in the sc= form, which both ICU (Android) and the JVM read
	private static final Pattern ENGLISH = Pattern.compile("[a-zA-Z]+");
	private static final Pattern LATIN = Pattern.compile("\\p{sc=Latin}+");
	private static final Pattern WORD = Pattern.compile("\\p{sc=Latin}+|\\p{sc=Hangul}+");
	// syllables and the modern compatibility jamo; the Chonjiin strokes ㆍ and ：; the consonant jamo
	private static final Pattern HANGUL = Pattern.compile("[가-힣ㄱ-ㅣ]+");
	private static final Pattern HANGUL_CHUNJIIN = Pattern.compile("[가-힣ㄱ-ㅣㆍ：]+");
	private static final Pattern HANGUL_SYLLABLES = Pattern.compile("[가-힣]+");
	private static final Pattern KOREAN_INITIALS = Pattern.compile("[ㄱ-ㅎ]+");

	// Hangul syllable = 0xAC00 + (L*21 + V)*28 + T, with L an index in CHO, V in the vowel tables, T in JONG
	private static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	/**
	 * Index 0 is a space, so T = 0 means no final. A space unit therefore never becomes a final in
	 * engTypeToKor.
	 */
	private static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
	// each compound consonant followed by its two keys
	private static final String COMPOUND = "ㄳㄱㅅㄵㄴㅈㄶㄴㅎㄺㄹㄱㄻㄹㅁㄼㄹㅂㄽㄹㅅㄾㄹㅌㄿㄹㅍㅀㄹㅎㅄㅂㅅ";
	// the key units that type each vowel ㅏ..ㅣ (V order) on each kind of Korean layout
	private static final String[] VOWELS_QWERTY = "ㅏ ㅐ ㅑ ㅒ ㅓ ㅔ ㅕ ㅖ ㅗ ㅗㅏ ㅗㅐ ㅗㅣ ㅛ ㅜ ㅜㅓ ㅜㅔ ㅜㅣ ㅠ ㅡ ㅡㅣ ㅣ".split(" ");
	private static final String[] VOWELS_NARATGUL = "ㅏ ㅏㅣ ㅑ ㅑㅣ ㅓ ㅓㅣ ㅕ ㅕㅣ ㅗ ㅗㅏ ㅗㅏㅣ ㅗㅣ ㅛ ㅜ ㅜㅓ ㅜㅓㅣ ㅜㅣ ㅠ ㅡ ㅡㅣ ㅣ".split(" ");
	private static final String[] VOWELS_VEGA = "ㅏ ㅏㅣ ㅑ ㅑㅣ ㅓ ㅓㅣ ㅕ ㅕㅣ ㅗ ㅗㅏ ㅗㅏㅣ ㅗㅣ ㅛ ㅜ ㅜㅓ ㅜㅓㅣ ㅜㅣ ㅠ ㅡ ㅢ ㅣ".split(" ");
	// Chonjiin strokes ㅣ ㆍ ㅡ, with ： for ㆍ pressed twice
	private static final String[] VOWELS_CHONJIIN = "ㅣㆍ ㅣㆍㅣ ㅣ： ㅣ：ㅣ ㆍㅣ ㆍㅣㅣ ：ㅣ ：ㅣㅣ ㆍㅡ ㆍㅡㅣㆍ ㆍㅡㅣㆍㅣ ㆍㅡㅣ ：ㅡ ㅡㆍ ㅡ：ㅣ ㅡ：ㅣㅣ ㅡㆍㅣ ㅡ： ㅡ ㅡㅣ ㅣ".split(" ");

	/**
	 * A word split into key units (korTypeToEng2). mCount has one entry per unit of mBroken: the number of
	 * broken characters (standalone jamo, see countKoreanUnitsInString) in the word up to that unit's character.
	 */
	public static class BrokenHangulAndCount {
		public String mBroken;
		public List<Integer> mCount = new ArrayList<Integer>();
	}

	// the Language of the device locale, null when the app has none for it
	public static SettingManager.Language getDeviceLanguage() {
		// Looked up by the bare language code of the default locale, such as "ko". The country
		// part plays no role.
		return SettingManager.mLanguageMap.get(Locale.getDefault().getLanguage());
	}

	// the first account name of that type, null when there is none
	public static String getFirstAccount(AccountType type) {
		Account[] accounts = AccountManager.get(ZaldaliaApplication.getAppContext()).getAccountsByType(type.typeName);
		// When there are several accounts, only the first as AccountManager lists them is used.
		return accounts.length > 0 ? accounts[0].name : null;
	}

	// only the letters a-z and A-Z, at least one
	public static boolean isEnglish(String str) {
		return ENGLISH.matcher(str).matches();
	}

	// only Latin-script letters, at least one
	public static boolean isLatin(String str) {
		return LATIN.matcher(str).matches();
	}

	// letters of one language only: all Latin or all Hangul
	public static boolean isWord(String str) {
		return WORD.matcher(str).matches();
	}

	// true when word is a known word (frequency > 0) of the layout's language dictionary
	public static boolean existInDictionary(KeyboardType type, String word, DBAdapter dbadapter) {
		// A layout with no language has no dictionary table to look in.
		if (type.language == null) return false;
		Cursor cursor = null;
		try {
			cursor = dbadapter.execSelection("SELECT frequency FROM " + type.language.code + " WHERE keyword = ? AND frequency > 0",
					new String[] { word.toLowerCase(Locale.ENGLISH) });
			return cursor.moveToFirst();
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	// not empty, only Hangul syllables and modern compatibility jamo (ㄱ..ㅣ)
	public static boolean isHangul(String str) {
		return HANGUL.matcher(str).matches();
	}

	// as isHangul, and the Chonjiin strokes ㆍ and ： may be in it
	public static boolean isHangulChunjiin(String str) {
		return HANGUL_CHUNJIIN.matcher(str).matches();
	}

	// not empty, only complete Hangul syllables
	public static boolean isHangulSyllables(String str) {
		return HANGUL_SYLLABLES.matcher(str).matches();
	}

	// not empty, only consonant jamo: a word typed as initials
	public static boolean isKoreanInitialString(String str) {
		return KOREAN_INITIALS.matcher(str).matches();
	}

	// the number of standalone jamo (compatibility jamo, and the Chonjiin stroke ：) in str
	public static int countKoreanUnitsInString(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// ㆍ lies inside the range ㄱ..ㆎ, so it counts too. ： is the full-width colon.
			if (c >= 'ㄱ' && c <= 'ㆎ' || c == '：') count++;
		}
		return count;
	}

	// the initial consonant of each syllable; other characters stay as they are
	public static String extractKoreanInitials(String str) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// 588 = 21 vowels × 28 finals, so the quotient is the initial. 닭 (offset 1773) gives
			// 3, which is ㄷ.
			out.append(c >= '가' && c <= '힣' ? CHO.charAt((c - '가') / 588) : c);
		}
		return out.toString();
	}

	// the 2-beolsik (KO_QWERTY) key jamo of str, every one in ZaldaliaEngine.KOR_KEY
	public static String korTypeToEngQwerty(String str) {
		return korTypeToEng(KeyboardType.KO_QWERTY, str);
	}

	/**
	 * Splits Hangul into the key units of the Korean layout type: consonants as jamo (compound finals
	 * split), vowels as that layout types them (ㅘ is ㅗㅏ; ㅐ is ㅏㅣ on Naratgul and Vega; ㅢ is one unit
	 * on Vega; ㅓ is the strokes ㆍㅣ on Chonjiin). Other characters stay as they are.
	 */
	public static String korTypeToEng(KeyboardType type, String str) {
		String[] vowels = vowelsOf(type);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '가' && c <= '힣') {
				int s = c - '가';
				// For 닭 (offset 1773): 1773/588 = 3 gives ㄷ, 1773/28 % 21 = 0 gives ㅏ, and 1773 %
				// 28 = 9 gives ㄺ, split to ㄹㄱ. The result is ㄷㅏㄹㄱ.
				out.append(CHO.charAt(s / 588)).append(vowels[s / 28 % 21]);
				if (s % 28 > 0) appendConsonant(out, JONG.charAt(s % 28));
			} else if (c >= 'ㅏ' && c <= 'ㅣ') {
				// The 21 vowel jamo ㅏ..ㅣ are consecutive in the compatibility block, so the offset
				// is V.
				out.append(vowels[c - 'ㅏ']);
			} else {
				// A compound consonant typed alone is split as well (ㄳ becomes ㄱㅅ). Anything else
				// passes unchanged.
				appendConsonant(out, c);
			}
		}
		return out.toString();
	}

	private static void appendConsonant(StringBuilder out, char c) {
		int i = COMPOUND.indexOf(c);
		// Only a match at a group start (i % 3 == 0) is a compound. ㄱ is found first at 1, as a
		// key of ㄳ, and stays ㄱ.
		if (i >= 0 && i % 3 == 0) out.append(COMPOUND, i + 1, i + 3);
		else out.append(c);
	}

	// korTypeToEng, with the broken-character count up to each unit
	public static BrokenHangulAndCount korTypeToEng2(KeyboardType type, String str) {
		BrokenHangulAndCount result = new BrokenHangulAndCount();
		StringBuilder broken = new StringBuilder();
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// One character at a time, so each of its units gets a count that includes that
			// character. "가ㄱ" gives ㄱㅏㄱ with counts 0, 0, 1.
			String c = str.substring(i, i + 1);
			String units = korTypeToEng(type, c);
			count += countKoreanUnitsInString(c);
			broken.append(units);
			for (int j = 0; j < units.length(); j++)
				result.mCount.add(count);
		}
		result.mBroken = broken.toString();
		return result;
	}

	// composes 2-beolsik key jamo (korTypeToEngQwerty) into syllables
	public static String engTypeToKor(String units) {
		return engTypeToKor(KeyboardType.KO_QWERTY, units);
	}

	/**
	 * Composes the key units of the Korean layout type (korTypeToEng) into syllables: a consonant after a
	 * vowel is a final, and starts the next syllable when a vowel follows; two finals that make a compound
	 * final join. Units that make no syllable stay as standalone jamo or strokes.
	 */
	public static String engTypeToKor(KeyboardType type, String units) {
		String[] vowels = vowelsOf(type);
		StringBuilder out = new StringBuilder();
		// l is an index in CHO or -1, v a vowel index or -1, and t an index in JONG, with 0 for no
		// final.
		int l = -1, v = -1, t = 0;
		for (int i = 0; i < units.length(); ) {
			int vowel = vowelAt(units, i, vowels);
			if (vowel >= 0) {
				// The low three bits hold the match length, so a vowel spelling must stay under 8
				// units. The longest, ㆍㅡㅣㆍㅣ, has 5.
				i += vowel & 7;
				// A vowel joins only an initial that has no vowel yet. Otherwise the syllable so
				// far is written and the vowel stands alone.
				if (l >= 0 && v < 0) {
					v = vowel >> 3;
					continue;
				}
				flush(out, l, v, t);
				l = v = -1;
				t = 0;
				// The compatibility vowel jamo are in V order, so 'ㅏ' + V gives the standalone
				// vowel.
				out.append((char) ('ㅏ' + (vowel >> 3)));
				continue;
			}
			char c = units.charAt(i++);
			// Look ahead: a consonant followed by a vowel is never taken as a final; it starts the
			// next syllable.
			if (v >= 0 && vowelAt(units, i, vowels) < 0) {
				int compound = COMPOUND.indexOf("" + JONG.charAt(t) + c);
				// With no final yet, c itself must be a final; ㄸ, ㅃ and ㅉ are not, so they start a
				// new syllable. With a final, the pair must sit at a group's key positions: ㄹ then
				// ㄱ is found at 10, 10 % 3 == 1, giving ㄺ from position 9.
				int jong = t == 0 ? JONG.indexOf(c) : compound % 3 == 1 ? JONG.indexOf(COMPOUND.charAt(compound - 1)) : -1;
				if (jong > 0) {
					t = jong;
					continue;
				}
			}
			flush(out, l, v, t);
			v = -1;
			t = 0;
			l = CHO.indexOf(c);
			// Units that are no initial (strokes, compound jamo, other characters) are written at
			// once and leave no pending syllable.
			if (l < 0) out.append(c);
		}
		flush(out, l, v, t);
		return out.toString();
	}

	private static void flush(StringBuilder out, int l, int v, int t) {
		// With l 3, v 0 and t 9, (l*21 + v)*28 + t = 1773, and 0xAC00 + 1773 is 닭. A lone initial
		// is written as its jamo.
		if (v >= 0) out.append((char) ('가' + (l * 21 + v) * 28 + t));
		else if (l >= 0) out.append(CHO.charAt(l));
	}

	// the longest vowel spelled at units[i..] as V*8 + its length, -1 if none
	private static int vowelAt(String units, int i, String[] vowels) {
		int found = -1, length = 0;
		for (int v = 0; v < vowels.length; v++) {
			// The longest spelling wins, so ㅗㅏ reads as ㅘ rather than ㅗ then ㅏ. On equal length
			// the earlier vowel is kept.
			if (units.startsWith(vowels[v], i) && vowels[v].length() > length) {
				length = vowels[v].length();
				found = v * 8 + length;
			}
		}
		return found;
	}

	private static String[] vowelsOf(KeyboardType type) {
		if (type == KeyboardType.KO_CHONJIIN) return VOWELS_CHONJIIN;
		if (type == KeyboardType.KO_NARATGUL) return VOWELS_NARATGUL;
		if (type == KeyboardType.KO_VEGA) return VOWELS_VEGA;
		// Every other type, Korean or not, uses the 2-beolsik table.
		return VOWELS_QWERTY;
	}
}
