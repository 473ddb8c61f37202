/*
 * Base for swipe-driven correction handlers bound to an input method service: subclasses must
 * handle input start and end, swipe phases and directions, vertical swipes, shakes and cursor
 * moves. Sound, close, whitespace and settings hooks do nothing unless overridden, onTextChanged
 * returns true, and prevText and currText are open to callers and subclasses.
 */
package com.zaldalia.swipecorrection;

import android.inputmethodservice.InputMethodService;

public abstract class AutoCorrection {
	public CharSequence prevText;
	public CharSequence currText;
	public InputMethodService mKeyboard;
	
	public AutoCorrection(InputMethodService keyboard) {
		mKeyboard = keyboard;
	}
	
	public void playTypedSound() {
	}
	
	public void close() {
		
	}
	
	public void onWhiteSpaceInputed() {
	}
	
	public boolean onTextChanged() {
		return true;
	}
	
	protected void initSettings(InputMethodService softKeyboard) {
		
	}
	
	public abstract void onInputStarted();
	public abstract void onInputEnded();
	
	public abstract void onSwipeStarted();
	public abstract int onSwipingLeft(String word);
	public abstract int onSwipingRight(String word);
	public abstract int onSwipeLeft(String word);
	public abstract int onSwipeRight(String word);
	public abstract void onSwipeEnded();
	public abstract void onSwipeUp();
	public abstract void onSwipeDown();
	public abstract void onShake();
	public abstract void onCursorMoved(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd);
}
