/*
 * Declares a keycode handler and a listener for receiving composing text.
 */
package com.zaldalia.swipecorrection;

public abstract class Composer {
	public interface OnComposingListener {
		public void setComposingText(CharSequence text, int newCursorPosition);
	}

	public abstract void handleKeycode(int keycode, int[] nearbyKeyCodes);
}
