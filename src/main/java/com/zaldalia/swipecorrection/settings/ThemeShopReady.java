/*
 * Shows a full-screen background that is cropped or shifted to fit the screen's aspect ratio, a
 * title bar whose text, icon and arrow each close the screen, and a horizontal pager of seven
 * theme preview images. onCreate builds the background and title bar once. onResume rebuilds the
 * image id table, the pager layout and the adapter each time the screen comes forward. The adapter
 * creates one ImageView per page it instantiates and records it in ivList. onDestroy walks that
 * list to drop each image drawable after detaching background callbacks.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;

public class ThemeShopReady extends Activity {
	private ViewPager mPager;
	private int mImageIds[];
	private PagerAdapterClass mAdapter;
	private ArrayList<ImageView> ivList;
	private Bitmap mBits[];

	/**
	 * Converts density-independent pixels to device pixels for the current display, truncating
	 * toward zero; at density 2.0, 10 dp becomes 20 px.
	 */
	static public int convertDip2Pixels(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * The title text, icon and arrow share this one listener, so tapping any of them ends the
	 * activity through finish(), which also plays the closing animation.
	 */
	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TutorialUtils.showMemoryInfo();
		// Replaces the default opening transition; finish() applies the matching closing pair.
		overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);

		setContentView(R.layout.zaldalia_theme_shop_ready);
		{ // Set background image
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.themeshop_background);
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			int bmpheight = bmp.getHeight();
			int bmpwidth = bmp.getWidth();
			// Gives the height the bitmap needs at its own width to match the screen's aspect
			// ratio; a 1080x1920 screen and a 720-wide bitmap give 1920*720/1080 = 1280.
			int scaledHeight = height * bmpwidth / width;

			RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout2);
			RelativeLayout.LayoutParams plControl = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();

			// A shorter bitmap is kept whole and the layout is pushed down instead: at height 1000
			// the top margin is (1280-1000)/5-50 = 6 px, and it goes negative when the gap is
			// under 250 px.
			if (bmpheight < scaledHeight) {
				plControl.topMargin = (scaledHeight - bmpheight) / 5 - 50;
				backLayout.setLayoutParams(plControl);
			} else {
				// A taller bitmap is cut to scaledHeight rows from its vertical centre; at height
				// 1500 the cut starts at row (1500-1280)/2 = 110.
				bmp = Bitmap.createBitmap(bmp, 0, (bmpheight - scaledHeight) / 2, bmpwidth, scaledHeight);
			}
			Bitmap.createScaledBitmap(bmp, width, bmp.getHeight() * width / bmpwidth, true);

			// 잘라낸 이미지를 배경 이미지로 설정
			@SuppressWarnings("deprecation")
			android.graphics.drawable.Drawable background = new BitmapDrawable(bmp);
			backLayout.setBackgroundDrawable(background);

		}
		setTitleBar();

		// Created once here; onResume clears it before each new adapter fills it, and onDestroy
		// empties whatever it holds.
		ivList = new ArrayList<ImageView>();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so it replaces the default closing transition.
		overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The table must keep seven entries, because the adapter's getCount returns a fixed 7 and
		// indexes this array by position.
		mImageIds = new int[7];
		ivList.clear();
		mImageIds[0] = R.drawable.theme0;
		mImageIds[1] = R.drawable.theme1;
		mImageIds[2] = R.drawable.theme2;
		mImageIds[3] = R.drawable.theme3;
		mImageIds[4] = R.drawable.theme4;
		mImageIds[5] = R.drawable.theme5;
		mImageIds[6] = R.drawable.theme6;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The pager starts 41% of the device height from the top, which is 787 px on a device 1920
		// px tall.
		lp.setMargins(0, (int) (TutorialUtils.getDeviceHeight() * 0.41), 0, 0);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setLayoutParams(lp);

		// A fresh adapter on each resume; it reads mImageIds and appends to ivList of the outer
		// activity.
		mAdapter = new PagerAdapterClass(this);

		mPager.setAdapter(mAdapter);
		mPager.setPageMargin(convertDip2Pixels(this, 10)); // page marging in dp.
		mPager.enableCenterLockOfChilds();
		// Opens on index 3, the middle of pages 0 to 6.
		mPager.setCurrentItemInCenter(3);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPager.destroyDrawingCache();
		// Detaches background callbacks in the tree under backLayout and empties its view groups.
		unbindDrawables(findViewById(R.id.backLayout));

		// Each ImageView the adapter created since the last resume loses its drawable, including
		// pages the pager has already destroyed.
		for (ImageView i : ivList) {
			i.setImageDrawable(null);
		}
		ivList.clear();
		System.gc();
	}

	/**
	 * Recursive walk: each background drawable loses its callback so it stops pointing back at its
	 * view, and children are visited before their parent is emptied. AdapterView groups stay
	 * filled because their removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView<?>))
				((ViewGroup) view).removeAllViews();
		}
	}

	public void setTitleBar() {

		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_home_shop));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);

		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(R.drawable.title_theme_shop));
		homename.setOnClickListener(mOnBackIconClickListener);

		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);
	}

	private class PagerAdapterClass extends PagerAdapter {
		private Context mContext;

		public PagerAdapterClass(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes 85% of the pager width, so part of a neighbour shows beside it.
			return 0.85f;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			LinearLayout.LayoutParams lp;

			lp = new LinearLayout.LayoutParams(-1, -1);
			// Each image sits 42% of the device height down inside a fill-parent page, which is
			// 806 px on a device 1920 px tall.
			lp.setMargins(0, (int) (TutorialUtils.getDeviceHeight() * 0.42), 0, 0);

			ImageView v = new ImageView(mContext);

			v.setImageResource(mImageIds[position]);
			v.setLayoutParams(lp);
			((ViewPager) pager).addView(v, 0);
			// Recorded so onDestroy can clear its drawable even if destroyItem never runs for it.
			ivList.add(v);
			return v;
		}

		/**
		 * Null-tolerant form of the activity's walk that empties every view group it reaches.
		 */
		private void unbindDrawables(View view) {
			if (view != null) {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				if (view instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
					((ViewGroup) view).removeAllViews();
				}
			}
		}

		/**
		 * The cast holds because instantiateItem only returns ImageViews.
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ImageView) view).setImageDrawable(null);
			unbindDrawables((View) view);
			((ViewPager) pager).removeView((View) view);
		}

		/**
		 * The test works because instantiateItem returns the page view itself as the key object.
		 */
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return (pager == obj);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
