package com.zaldalia.swipecorrection.keyboard;

/**
 * One cell of an emoji or symbol panel: the text it shows and commits.
 */
public class Emojicon {

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromString(String emoji) {
		return new Emojicon(emoji);
	}

	public static Emojicon fromChar(char ch) {
		return new Emojicon(Character.toString(ch));
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(newString(codePoint));
	}

	/**
	 * Code points above 0xFFFF become a surrogate pair, so the string has length 2. An invalid
	 * code point throws IllegalArgumentException.
	 */
	public static String newString(int codePoint) {
		return new String(Character.toChars(codePoint));
	}

	public String getEmoji() {
		return emoji;
	}
}
