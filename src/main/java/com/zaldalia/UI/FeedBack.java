/*
 * Briefly highlights a word in the text field being edited, then puts it back unstyled. Each
 * method builds the word with white text on an orange background as composing spans, writes it
 * over the old copy through the keyboard's current input connection, blocks the calling thread for
 * a short pause, then writes the same word again with the spans removed. selectionFeedBack takes
 * the pause from the "Interval" preference (100 ms if unset) and replaces a composing region.
 * selectionFeedBack2 pauses 80 ms, deletes and recommits at a collapsed cursor, and finally
 * restores the caller's cursor position.
 */
package com.zaldalia.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputConnection;

public class FeedBack {
	Context context;

	SpannableStringBuilder sps;
	SpannableStringBuilder defaultSps;

	InputMethodService mKeyboard;

	public FeedBack(InputMethodService softKeyboard, Context context) {
		mKeyboard = softKeyboard;
		this.context = context;
	}

	enum KCOLOR {
	};

	public void selectionFeedBack(int start, CharSequence totalSeq, String str) {

		int speed;
		defaultSps = new SpannableStringBuilder(totalSeq);
		ForegroundColorSpan[] dColor = defaultSps
				.getSpans(0, 1, ForegroundColorSpan.class);

		String.valueOf(dColor);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		speed = pref.getInt("Interval", 100);
		
		// The word is trimmed, so the region covers only its non-blank characters; e.g. start 10
		// with " cat " gives the region 10..13.
		sps = new SpannableStringBuilder(str.trim());
		sps.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.trim()
				.length(), Spanned.SPAN_COMPOSING);
		sps.setSpan(new BackgroundColorSpan(0xffff5500), 0, str.trim().length(),
				Spanned.SPAN_COMPOSING);

		// Marking the old word as the composing region lets commitText replace exactly those
		// characters with the highlighted copy.
		mKeyboard.getCurrentInputConnection().setComposingRegion(start,
				str.trim().length() + start);
		mKeyboard.getCurrentInputConnection().commitText(sps, 1);
		try {
			// The pause keeps the highlight in place for speed milliseconds; an interrupt only
			// prints the stack trace, and the unhighlighting still runs.
			Thread.sleep(speed);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		ForegroundColorSpan[] fgSpan = sps.getSpans(0,
				sps.length(), ForegroundColorSpan.class);
		BackgroundColorSpan[] bgSpan = sps.getSpans(0,
				sps.length(), BackgroundColorSpan.class);

		// Each span type was set once above, so index 0 is that span; removing both leaves plain
		// text for the second commit over the same region.
		sps.removeSpan(fgSpan[0]);
		sps.removeSpan(bgSpan[0]);

		mKeyboard.getCurrentInputConnection().setComposingRegion(start,
				str.trim().length() + start);

		mKeyboard.getCurrentInputConnection().commitText(sps, 1);

	}
	
	
	
	public void selectionFeedBack2(int start, CharSequence totalSeq, String str, int currentPosition) {
		int speed;
		defaultSps = new SpannableStringBuilder(totalSeq);
		ForegroundColorSpan[] dColor = defaultSps.getSpans(0, 1, ForegroundColorSpan.class);

		String.valueOf(dColor);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		pref.getInt("Interval", 100);
		speed = 80;
		
		sps = new SpannableStringBuilder(str);
		sps.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), Spanned.SPAN_COMPOSING);
		sps.setSpan(new BackgroundColorSpan(0xffff5500), 0, str.length(), Spanned.SPAN_COMPOSING);
		InputConnection ic = mKeyboard.getCurrentInputConnection();
		// A collapsed cursor at start makes deleteSurroundingText(0, n) remove the n characters
		// after it; e.g. start 4 with "word" deletes positions 4..8 before the highlighted copy
		// goes in.
		ic.setSelection(start, start);
		ic.deleteSurroundingText(0, str.length());
		ic.commitText(sps, start);

		ForegroundColorSpan[] fgSpan = sps.getSpans(0, sps.length(), ForegroundColorSpan.class);
		BackgroundColorSpan[] bgSpan = sps.getSpans(0, sps.length(), BackgroundColorSpan.class);
		
		sps.removeSpan(fgSpan[0]);
		sps.removeSpan(bgSpan[0]);
		
		try {
			Thread.sleep(speed);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		ic.setSelection(start, start);
		ic.deleteSurroundingText(0, str.length());
		ic.commitText(sps, start);

		// Both rewrites move the cursor, so it is put back at currentPosition last.
		ic.setSelection(currentPosition, currentPosition);
	}
}
