/*
 * LinearLayout subclass that only passes its context to the superclass.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.content.Context;
import android.widget.LinearLayout;

public class SetDrawables  extends LinearLayout{

	public  SetDrawables(Context context) {
		super(context);
	}
}
