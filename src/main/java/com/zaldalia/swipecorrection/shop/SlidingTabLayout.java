/*
 * setViewPager rebuilds the tab strip from the adapter's count and page titles and attaches a
 * page-change listener. That listener saves the page and scroll fraction in mSelected and mOffset,
 * scrolls the row so the moving tab stays centred, and invalidates. dispatchDraw then uses those
 * two fields to place the bar between the selected tab and the next one. setDistributeEvenly
 * affects only tabs built by a later setViewPager call.
 */
package com.zaldalia.swipecorrection.shop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (its page titles), with a bar under the selected tab
 * that follows the pager's scrolling; a tap on a tab turns the pager to it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the bar colour for a page; if no colorizer is set, the bar is white.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final LinearLayout mTabStrip;
	private final Paint mPaint = new Paint();
	private ViewPager mViewPager;
	private TabColorizer mTabColorizer;
	private boolean mDistributeEvenly;
	/**
	 * mSelected and mOffset are the page and fraction from the last onPageScrolled, or the current
	 * item before any scroll.
	 */
	private int mSelected;
	private float mOffset;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new LinearLayout(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabColorizer = tabColorizer;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		// Null leaves the strip empty. A non-null pager must already have an adapter, because
		// getAdapter is used without a null check.
		if (viewPager == null) return;
		// 12 dp in pixels; for example, density 2.0 gives 24 px of padding on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(viewPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setTextColor(Color.WHITE);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// In even mode each tab has width 0 and weight 1, so the tabs share the width equally;
			// otherwise each tab is as wide as its text.
			if (mDistributeEvenly)
				mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			else
				mTabStrip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		mSelected = viewPager.getCurrentItem();
		// A new listener is added on each call, so a pager passed in twice has two listeners.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mSelected = position;
				mOffset = positionOffset;
				View tab = mTabStrip.getChildAt(position);
				// Scrolls so the sliding point is centred: the tab's left edge, plus the dragged
				// part of its width, minus half the width left over. For example, a 100 px tab at
				// 300 with offset 0.5 in a 400 px view scrolls to 300+50-150 = 200.
				if (tab != null) scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				invalidate();
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = mTabStrip.getChildAt(mSelected);
		if (tab == null) return;
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabStrip.getChildAt(mSelected + 1);
		// Both edges move linearly toward the next tab. For example, offset 0.25 between tabs
		// spanning 0–100 and 100–180 draws the bar from 25 to 120.
		if (next != null && mOffset > 0) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		mPaint.setColor(mTabColorizer == null ? Color.WHITE : mTabColorizer.getIndicatorColor(mSelected));
		// The bar is 3 dp tall and drawn along the bottom of this view.
		canvas.drawRect(left, getHeight() - 3 * getResources().getDisplayMetrics().density, right, getHeight(), mPaint);
	}
}
