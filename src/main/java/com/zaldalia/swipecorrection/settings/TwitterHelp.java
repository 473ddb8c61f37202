/*
 * Shows five fixed help images in a swipeable pager, with a circle indicator placed near the
 * bottom of the screen. The adapter builds all five ImageViews once in its constructor and adds
 * that same instance each time its position is instantiated. There are only five pages and the
 * offscreen limit is four, so every page stays within range of the current one. The pager
 * therefore keeps each page once it is added, and destroyItem only logs.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zaldalia.swipecorrection.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TwitterHelp extends Activity {
	private ViewPager mPager;
	CirclePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_help);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		// Four offscreen pages on each side cover all five pages from any position; from page 0,
		// pages 1 to 4 stay attached.
		mPager.setOffscreenPageLimit(4);
		
		indicator = (CirclePageIndicator) findViewById(R.id.indicator1);
		// Top padding of 90% of the screen height pushes the dots down, to 1728 px on a screen
		// 1920 px tall.
		indicator.setPadding(0, getResources().getDisplayMetrics().heightPixels * 9 / 10, 0, 0);
		indicator.setViewPager(mPager);
		indicator.setPageColor(0xFFD7DCE4);
		indicator.setFillColor(0xFFFF5500);
		// Stroke colour 0 is fully transparent, so the dots have no outline.
		indicator.setStrokeColor(0);
		// With snap on, the filled dot moves only when a page change completes and does not follow
		// the drag.
		indicator.setSnap(true);
	}

	private class PagerAdapterClass extends PagerAdapter {

		/**
		 * Views come from the activity's base context and are reused for the adapter's whole
		 * lifetime.
		 */
		ImageView v1 = new ImageView(getBaseContext());
		ImageView v2;
		ImageView v3;
		ImageView v4;
		ImageView v5;

		public PagerAdapterClass(Context context) {
			v1.setImageResource(R.drawable.twitter_help1);

			v2 = new ImageView(getBaseContext());
			v2.setImageResource(R.drawable.twitter_help2);

			v3 = new ImageView(getBaseContext());
			v3.setImageResource(R.drawable.twitter_help3);

			v4 = new ImageView(getBaseContext());
			v4.setImageResource(R.drawable.twitter_help4);

			v5 = new ImageView(getBaseContext());
			v5.setImageResource(R.drawable.twitter_help5);

		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			ImageView v = null;
			// Every position above 3 falls through to v5, and getCount keeps positions within 0 to
			// 4.
			if (position == 0) {
				((ViewPager) pager).addView(v1, 0);
				v = v1;
			} else if (position == 1) {
				((ViewPager) pager).addView(v2, 0);
				v = v2;
			} else if (position == 2) {
				((ViewPager) pager).addView(v3, 0);
				v = v3;
			} else if (position == 3) {
				((ViewPager) pager).addView(v4, 0);
				v = v4;
			} else {
				((ViewPager) pager).addView(v5, 0);
				v = v5;
			}
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			Log.d("devtag", "destroyItem");
		}

		/**
		 * The test matches because instantiateItem returns the page view itself.
		 */
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return (pager == obj);
		}

		@Override
		public void finishUpdate(View container) {
			Log.d("devtag", "finishUpdate");
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.d("devtag", "restoreState");
		}

		@Override
		public Parcelable saveState() {
			Log.d("devtag", "saveState");
			return null;
		}

		@Override
		public void startUpdate(View container) {
			Log.d("devtag", "startUpdate");
		}

	}
}
