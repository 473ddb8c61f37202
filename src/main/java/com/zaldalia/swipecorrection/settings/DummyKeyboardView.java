/*
 * A KeyboardView subclass with no added behavior, offering the attribute constructors used when
 * inflating from layouts, with or without a default style.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.zaldalia.swipecorrection.keyboard.KeyboardView;

public class DummyKeyboardView extends KeyboardView{
	
	public DummyKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DummyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
