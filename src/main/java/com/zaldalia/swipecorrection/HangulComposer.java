package com.zaldalia.swipecorrection;

import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.utils.Utils;

/**
 * Composes the letter keys of a Korean layout into Hangul syllables. The composing word is kept as the
 * layout's key units (Utils.korTypeToEng) and reported through the listener after every change.
 * Codes are those the layouts give their keys: a jamo, or on Chonjiin and Naratgul also ㆍ and ：.
 */
public class HangulComposer extends Composer {

	// keys that step through their characters when pressed again: the key's code first
	private static final String CYCLES_CHONJIIN = "ㄱㅋㄲ ㄴㄹ ㄷㅌㄸ ㅂㅍㅃ ㅅㅎㅆ ㅈㅊㅉ ㅇㅁ ㆍ：";
	/**
	 * On Vega the vowel keys step too: ㅣ pressed again gives ㅡ, then ㅢ, then ㅣ again.
	 */
	private static final String CYCLES_VEGA = "ㄱㅋㄲ ㄴㄹ ㄷㅌㄸ ㅂㅍㅃ ㅅㅎㅆ ㅈㅊㅉ ㅇㅁ ㅣㅡㅢ ㅏㅓ ㅗㅜ ㅑㅕ ㅛㅠ";
	private static final String CYCLES_NARATGUL = "ㅏㅓ ㅗㅜ";
	// Danmoum: a vowel key pressed twice gives its popup vowel
	private static final String CYCLES_DANMOUM = "ㅏㅑ ㅓㅕ ㅗㅛ ㅜㅠ ㅐㅒ ㅔㅖ";
	// Naratgul: pairs of the last jamo and what the stroke key ㆍ or the double key ： makes of it
	private static final String STROKE = "ㄱㅋㄴㄷㄷㅌㅁㅂㅂㅍㅅㅈㅈㅊㅇㅎㅏㅑㅓㅕㅗㅛㅜㅠ";
	/**
	 * Each pair also has its reverse (ㄱㄲ and ㄲㄱ), so pressing ： again turns a double consonant
	 * back.
	 */
	private static final String DOUBLE = "ㄱㄲㄷㄸㅂㅃㅅㅆㅈㅉㄲㄱㄸㄷㅃㅂㅆㅅㅉㅈ";

	private final OnComposingListener mListener;
	private KeyboardType mType = KeyboardType.KO_QWERTY;
	private final StringBuilder mUnits = new StringBuilder();
	private int mLastKey;

	public HangulComposer(OnComposingListener listener) {
		mListener = listener;
	}

	/** The Korean layout whose codes come next; a word being composed is kept. */
	public void setKeyboardType(KeyboardType type) {
		// Read before mType changes, because the units are decoded with the old layout's rules.
		String text = getText();
		mType = type;
		mUnits.setLength(0);
		mUnits.append(Utils.korTypeToEng(type, text));
	}

	@Override
	public void handleKeycode(int keycode, int[] nearbyKeyCodes) {
		int n = mUnits.length();
		char last = n > 0 ? mUnits.charAt(n - 1) : 0;
		// Only a repeat of the same key can step; cycled() gives 0 when the last unit is not in
		// that key's cycle.
		char next = keycode == mLastKey ? cycled(keycode, last) : 0;
		if (mType == KeyboardType.KO_NARATGUL && (keycode == 'ㆍ' || keycode == '：')) {
			String pairs = keycode == 'ㆍ' ? STROKE : DOUBLE;
			// A jamo can also be a pair's result, e.g. ㄷ at index 3 after ㄴ. Only even indices
			// start a pair, so ㄷ goes on to index 4 and gives ㅌ.
			int i = pairs.indexOf(last);
			while (i % 2 == 1) i = pairs.indexOf(last, i + 1);
			// With nothing to change, the key is dropped without a report and mLastKey stays as it
			// was.
			if (n == 0 || i < 0) return;
			next = pairs.charAt(i + 1);
		}
		if (next != 0) mUnits.setCharAt(n - 1, next);
		else mUnits.append((char) keycode);
		// a Danmoum vowel doubles once: the next press starts a new vowel
		mLastKey = mType == KeyboardType.KO_DANMOUM && next != 0 ? 0 : keycode;
		report();
	}

	// what the key makes of the last unit when pressed again, 0 when it does not step
	private char cycled(int keycode, char last) {
		for (String cycle : cyclesOf(mType).split(" ")) {
			if (cycle.indexOf(last) >= 0 && cycle.charAt(0) == keycode)
				return cycle.charAt((cycle.indexOf(last) + 1) % cycle.length());
		}
		return 0;
	}

	/** Takes back the last jamo and reports the rest; false when nothing is being composed. */
	public boolean backspace() {
		if (mUnits.length() == 0) return false;
		// Going through QWERTY key letters takes back one letter's worth, whatever units this
		// layout uses; setText also ends any cycle.
		String jamo = Utils.korTypeToEngQwerty(getText());
		setText(Utils.engTypeToKor(jamo.substring(0, jamo.length() - 1)));
		report();
		return true;
	}

	/**
	 * Ends the cycle of the last key, so the same key pressed next starts a new jamo (Chonjiin, Vega: a
	 * space right after such a key); false when the last key could not step.
	 */
	public boolean breakCycle() {
		int n = mUnits.length();
		boolean open = n > 0 && mLastKey != 0 && cycled(mLastKey, mUnits.charAt(n - 1)) != 0;
		mLastKey = 0;
		return open;
	}

	/** Composes on from text, e.g. the word the engine left in the composing region; reports nothing. */
	public void setText(CharSequence text) {
		mUnits.setLength(0);
		mUnits.append(Utils.korTypeToEng(mType, text.toString()));
		mLastKey = 0;
	}

	/** The composed word, "" when none. */
	public String getText() {
		return Utils.engTypeToKor(mType, mUnits.toString());
	}

	private void report() {
		mListener.setComposingText(getText(), 1);
	}

	private static String cyclesOf(KeyboardType type) {
		if (type == KeyboardType.KO_CHONJIIN) return CYCLES_CHONJIIN;
		if (type == KeyboardType.KO_VEGA) return CYCLES_VEGA;
		if (type == KeyboardType.KO_NARATGUL) return CYCLES_NARATGUL;
		if (type == KeyboardType.KO_DANMOUM) return CYCLES_DANMOUM;
		return "";
	}
}
