/*
 * An ImageView that collects frames into a looping AnimationDrawable and plays it. Call addFrame
 * at least once before startAnimation, since the animation is only created on the first addFrame.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {

	public AnimatedImageView(Context context) {
		super(context);

	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	AnimationDrawable animation = null;

	/**
	 * Frames play in the order they are added.
	 */
	public void addFrame(Drawable image, int duration) {
		if (animation == null) {
			animation = new AnimationDrawable();
			animation.setOneShot(false);
		}
		animation.addFrame(image, duration);
	}

	/**
	 * Starting is posted to the view's message queue, so it runs on the UI thread after the
	 * drawable has been attached.
	 */
	public void startAnimation() {
		setImageDrawable(animation);
		post(new Starter());
	}

	class Starter implements Runnable {
		public void run() {
			animation.start();
		}
	}

}
