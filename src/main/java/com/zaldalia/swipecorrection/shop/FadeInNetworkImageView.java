/*
 * Wraps each non-null bitmap in a TransitionDrawable with a transparent layer first and the bitmap
 * second, then starts the fade straight away.
 */
package com.zaldalia.swipecorrection.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose loaded bitmap fades in from transparent.
 */
public class FadeInNetworkImageView extends NetworkImageView {
	private static final int FADE_IN_TIME_MS = 250;

	public FadeInNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the image directly, with no transition.
		if (bm == null) {
			super.setImageBitmap(null);
			return;
		}
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bm) });
		setImageDrawable(td);
		// The fade starts only after the drawable is set on the view, and it runs from layer 0 to
		// layer 1 over 250 ms.
		td.startTransition(FADE_IN_TIME_MS);
	}
}
