/*
 * LinearLayout subclass whose three constructors only forward to the matching LinearLayout
 * constructors, adding no state or behaviour.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ZaldaliaTitleBar extends LinearLayout{

	public ZaldaliaTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	public ZaldaliaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public ZaldaliaTitleBar(Context context) {
		super(context);
	}

}
