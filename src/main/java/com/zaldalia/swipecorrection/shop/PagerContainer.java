package com.zaldalia.swipecorrection.shop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the shop popup's item pager (its first child); pages beside the current one may draw
 * outside the pager.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pages beside the current one can draw past the pager's edges into this container.
		setClipChildren(false);
	}

	public ViewPager getViewPager() {
		// The first child must be a support ViewPager, or the cast throws. With no child this
		// returns null.
		return (ViewPager) getChildAt(0);
	}
}
