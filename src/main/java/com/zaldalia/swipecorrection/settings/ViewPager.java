package com.zaldalia.swipecorrection.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ThemeShopReady's carousel: a support ViewPager whose pages, narrower than the pager
 * (PagerAdapter.getPageWidth), can be kept centred with their neighbours showing at both sides.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Moves every page right by half the room it leaves, so the current page sits in the middle. */
	public void enableCenterLockOfChilds() {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// position is ignored, so every page gets the same shift. For example, a pager
				// 1080 wide with no padding and a page 720 wide moves each page by 180.
				page.setTranslationX((getWidth() - getPaddingLeft() - getPaddingRight() - page.getWidth()) / 2f);
			}
		});
	}

	public void setCurrentItemInCenter(int item) {
		// Jumps to the page without a smooth scroll.
		setCurrentItem(item, false);
	}
}
