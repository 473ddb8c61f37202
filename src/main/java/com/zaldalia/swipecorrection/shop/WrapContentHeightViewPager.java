package com.zaldalia.swipecorrection.shop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, when its height is not fixed, is as tall as its tallest page.
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the first pass adds the pages, the second fixes the height to the tallest
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A height fixed by the parent is kept as the first pass measured it.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return;
		// With no pages the height is only the padding.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// Each page is measured at the pager's width with no height limit, so each reports its
			// natural height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		// For example, pages 200 and 350 tall with padding 8 and 8 give 366.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
	}
}
