/*
 * Shows an emoji picker inside the keyboard: five tabs, each a swiping pager of emoji grids, plus
 * back and delete buttons. onFinishInflate loads the emoji tables and builds one EmojiContent per
 * tab. Each EmojiContent is an inflated pager whose EmojiAdapter slices the list into pages, and
 * each page is a gridAdapter grid. When the saved theme resolves to a nonzero id, it then wires
 * the buttons and tabs and colors them. Touching a cell hands its emoji string to the
 * OnEmojiListener; back closes through that listener, and delete sends a key code through the
 * OnKeyboardActionListener. setKeySize, called after the size setters, re-slices every page to fit
 * the current width and height.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.keyboard.KeyboardView.OnKeyboardActionListener;
import com.zaldalia.swipecorrection.keyboard.symbols.Nature;
import com.zaldalia.swipecorrection.keyboard.symbols.Objects;
import com.zaldalia.swipecorrection.keyboard.symbols.People;
import com.zaldalia.swipecorrection.keyboard.symbols.Places;
import com.zaldalia.swipecorrection.keyboard.symbols.Symbol1;
import com.zaldalia.swipecorrection.keyboard.symbols.Symbol2;
import com.zaldalia.swipecorrection.keyboard.symbols.Symbols;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiKeyboardView extends RelativeLayout {

	/**
	 * Receives picks from the grid (onEmoji, with the cell's emoji string) and from the back
	 * button (onClose); one must be set through setmEmojiListener before the user touches a cell
	 * or back.
	 */
	public interface OnEmojiListener {
		public void onEmoji(String data);

		public void onClose();
	}

	/**
	 * Key code array passed with the delete press; it matches the -5 code sent in
	 * mOnButtonClickListener.
	 */
	private static final int[] KEY_DELETE = { -5 };
	private final Context mContext;
	/**
	 * Height in pixels that onMeasure forces on this view and that setKeySize uses for the row
	 * count; it stays 0 until a setter runs.
	 */
	private int mTotalHeight;
	/**
	 * Width that setKeySize divides into 150-pixel columns; it plays no part in measuring.
	 */
	private int mTotalWidth;

	TabHost tabHost;
	LinearLayout tabbar;

	private OnEmojiListener mEmojiListener;
	private OnKeyboardActionListener mKeyboardActionListener;
	/**
	 * Tab bar height in pixels; setKeySize replaces it with its argument.
	 */
	int defaultHeight = 50;
	/**
	 * Grid size from the last setKeySize call; the adapters keep their own 7 by 4 default until
	 * setKeySize runs.
	 */
	int col = 1;
	int row = 1;
	/**
	 * One entry per tab, in tab order; setKeySize walks all five.
	 */
	EmojiContent[] emojiContents;
	
	private List<Emojicon> peopleDatas = new ArrayList<Emojicon>();
	private List<Emojicon> objectsDatas = new ArrayList<Emojicon>();
	private List<Emojicon> natureDatas = new ArrayList<Emojicon>();
	private List<Emojicon> placesDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbolsDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbol1Datas = new ArrayList<Emojicon>();
	private List<Emojicon> symbol2Datas = new ArrayList<Emojicon>();


	public EmojiKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Arrays.asList wraps each fixed table as a list backed by it, replacing the empty
		// ArrayList from the field initializer.
		Emojicon[] emodata = People.DATA;
		peopleDatas = Arrays.asList(emodata);

		emodata = Objects.DATA;
		objectsDatas = Arrays.asList(emodata);

		emodata = Nature.DATA;
		natureDatas = Arrays.asList(emodata);

		emodata = Places.DATA;
		placesDatas = Arrays.asList(emodata);

		emodata = Symbols.DATA;
		symbolsDatas = Arrays.asList(emodata);
		
	    // symbol1Datas and symbol2Datas hold their own tables; the fifth tab shows symbolsDatas.
	    emodata = Symbol1.DATA;
		symbol1Datas = Arrays.asList(emodata);
		
        emodata = Symbol2.DATA;
        symbol2Datas = Arrays.asList(emodata);

		// The TabHost is found and set up before the EmojiContent instances are built, because
		// each one's constructor sets this TabHost's background color; setup must also run before
		// any addTab.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		
		emojiContents = new EmojiContent[5];
		emojiContents[0] = new EmojiContent(mContext, peopleDatas);
		emojiContents[1] = new EmojiContent(mContext, objectsDatas);
		emojiContents[2] = new EmojiContent(mContext, natureDatas);
		emojiContents[3] = new EmojiContent(mContext, placesDatas);
		emojiContents[4] = new EmojiContent(mContext, symbolsDatas);
		
		// The tab factories below capture this array, so each tab shows the already-built root
		// view of its matching EmojiContent.
		final View[] emojiContentView = { emojiContents[0].getRootView(),
				emojiContents[1].getRootView(), emojiContents[2].getRootView(),
				emojiContents[3].getRootView(), emojiContents[4].getRootView() };

		// The theme resolves in two steps: the saved theme cursor picks an item from the
		// toggle_theme cycle, whose mRef names a color cycle; the saved color cursor then picks an
		// item whose mRef is the KeyboardTheme id. An id of 0 leaves the buttons and tabs unwired.
		int cursor = (Integer) SettingManager.getPrefValue(
				Feature.THEME.getKey(), Feature.THEME.value);
		ToggleCycle tcTheme = ToggleCycle.getToggleCycle(mContext,
				R.xml.toggle_theme);
		ToggleItem ti = (ToggleItem) tcTheme.mQueue.getNextItem(cursor);

		cursor = (Integer) SettingManager.getPrefValue(
				Feature.COLOR.getKey(), Feature.COLOR.value);
		ToggleCycle tcColor = ToggleCycle.getToggleCycle(mContext, ti.mRef);
		ToggleItem tiColor = (ToggleItem) tcColor.mQueue.getNextItem(cursor);

		int id = tiColor.mRef;
		if (id != 0) {
			tabbar = (LinearLayout) findViewById(R.id.tabbar);

			KeyboardTheme kt = KeyboardTheme.getCurrentTheme(mContext, id);

			ImageView btnBack = (ImageView) findViewById(R.id.btn_emo_back);
			btnBack.setOnClickListener(mOnButtonClickListener);
			ImageView btnDel = (ImageView) findViewById(R.id.btn_emo_delete);
			btnDel.setOnClickListener(mOnButtonClickListener);
			btnBack.setImageDrawable(kt.backspacekey);
			btnDel.setImageDrawable(kt.backspacekey);
			// newDrawable on the mutated constant state gives each button its own drawable
			// instance, so the two backgrounds do not share state.
			btnBack.setBackground(kt.keyBackgroundAlt.mutate().getConstantState().newDrawable());
			btnDel.setBackground(kt.keyBackgroundAlt.mutate().getConstantState().newDrawable());
			btnBack.setScaleType(ImageView.ScaleType.CENTER);
			btnDel.setScaleType(ImageView.ScaleType.CENTER);

			// Each indicator is a one-character string that Emojicon.newString builds from a code
			// point; tags TAB_TAG_1 to TAB_TAG_5 follow the emojiContents order.
			TabSpec ts1 = tabHost.newTabSpec("TAB_TAG_1");
			ts1.setIndicator(Emojicon.newString(0x1F603));
			ts1.setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return emojiContentView[0];
				}
			});
			tabHost.addTab(ts1);

			TabSpec ts2 = tabHost.newTabSpec("TAB_TAG_2");
			ts2.setIndicator(Emojicon.newString(0x1F345));
			ts2.setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return emojiContentView[1];
				}
			});
			tabHost.addTab(ts2);

			TabSpec ts3 = tabHost.newTabSpec("TAB_TAG_3");
			ts3.setIndicator(Emojicon.newString(0x1F436));
			ts3.setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return emojiContentView[2];
				}
			});
			tabHost.addTab(ts3);

			TabSpec ts4 = tabHost.newTabSpec("TAB_TAG_4");
			ts4.setIndicator(Emojicon.newString(0x1F3E0));
			ts4.setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return emojiContentView[3];
				}
			});
			tabHost.addTab(ts4);

			TabSpec ts5 = tabHost.newTabSpec("TAB_TAG_5");
			ts5.setIndicator(Emojicon.newString(0x1F519));
			ts5.setContent(new TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return emojiContentView[4];
				}
			});
			tabHost.addTab(ts5);

			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().setDividerDrawable(null);

			// Every tab change repaints all tabs, so only the new current tab carries the shifted
			// background.
			tabHost.setOnTabChangedListener(new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					setTabColor();
				}
			});

			// Called directly once because the listener only fires on later changes; this paints
			// the initial selection.
			setTabColor();
		}
	}

	/**
	 * Repaints every tab from the current theme, resolved the same way as in onFinishInflate; it
	 * does nothing when the id is 0.
	 */
	private void setTabColor() {
		int cursor = (Integer) SettingManager.getPrefValue(
				Feature.THEME.getKey(), Feature.THEME.value);
		ToggleCycle tcTheme = ToggleCycle.getToggleCycle(mContext,
				R.xml.toggle_theme);
		ToggleItem ti = (ToggleItem) tcTheme.mQueue.getNextItem(cursor);

		cursor = (Integer) SettingManager.getPrefValue(
				Feature.COLOR.getKey(), Feature.COLOR.value);
		ToggleCycle tcColor = ToggleCycle.getToggleCycle(mContext, ti.mRef);
		ToggleItem tiColor = (ToggleItem) tcColor.mQueue.getNextItem(cursor);

		int id = tiColor.mRef;
		if (id != 0) {
			KeyboardTheme kt = KeyboardTheme.getCurrentTheme(mContext, id);
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				LinearLayout tab = (LinearLayout) tabHost.getTabWidget()
						.getChildAt(i);
				// Takes the tab's second child as its label TextView.
				TextView textView = (TextView) tab.getChildAt(1);
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setTextSize(20);
				// A width of 0 with weight 1 gives every tab an equal share of the tab widget's
				// width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				tab.setLayoutParams(lp);
				tab.setPadding(0, 0, 0, 0);

				if (tabHost.getCurrentTab() == i) // 선택한 tab의 색을 변경
				{
					tab.setBackground(kt.keyBackgroundAltShift.mutate().getConstantState().newDrawable());
				} else {
					tab.setBackground(kt.keyBackgroundAlt.mutate().getConstantState().newDrawable());
				}
			}
		}
	}

	public void setHeight(int height) {
		mTotalHeight = height;
	}

	public void setWidth(int width) {
		mTotalWidth = width;
	}

	public void setHeightAndWidth(int height, int width) {
		mTotalHeight = height;
		mTotalWidth = width;
	}

	/**
	 * Keeps the parent's width but replaces the height size with mTotalHeight while keeping the
	 * parent's height mode; if no setter has been called, the size passed is 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width;
		int height;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = mTotalHeight;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode),
				MeasureSpec.makeMeasureSpec(height, heightMode));
	}

	public OnEmojiListener getmEmojiListener() {
		return mEmojiListener;
	}

	public void setmEmojiListener(OnEmojiListener mEmojiListener) {
		this.mEmojiListener = mEmojiListener;
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	/**
	 * Adapter for one page's grid: each cell is a 30sp black TextView showing one Emojicon's
	 * string.
	 */
	class gridAdapter extends BaseAdapter {
		private Context context;

		public List<Emojicon> datas;
		private LayoutInflater inflater;

		public gridAdapter(Context context, List<Emojicon> datas) {
			this.context = context;
			this.datas = datas;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView;
			// Reuses a recycled cell when the grid passes one; text, size, color and touch
			// listener are all reset each time, so the cell reports this position's emoji and not
			// its old one.
			if (convertView == null) 
			{
			    textView = new TextView(context);
			}
			else 
			{
			   textView = (TextView) convertView;
			}
			
			final String info = this.datas.get(position).getEmoji();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			textView.setTextColor(Color.parseColor("#000000"));
			textView.setLayoutParams(new GridView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.setText(info);
			// On release, not as a click: a click is posted, and a grid's first cell (measured first,
			// then reused) is never attached to a window to run it.
			textView.setClickable(true);
			textView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) mEmojiListener.onEmoji(info);
					// Returning false leaves the event unconsumed, so the view's own touch
					// handling still runs.
					return false;
				} 
			});
			return textView;
		}
	}

	/**
	 * Pager over one tab's emoji list: the list is cut into pages of NumCols times NumRows items,
	 * 7 by 4 (28 per page) until update changes the size.
	 */
	class EmojiAdapter extends PagerAdapter {

		private Context context;
		int NumCols = 7;
		int NumRows = 4;
		int total = NumCols*NumRows;
		public List<Emojicon> datas;
		public List<List<Emojicon>> choppedDatas;

		public EmojiAdapter(Context context, List<Emojicon> datas) {
			this.context = context;
			this.datas = datas;
			choppedDatas = chopped(datas, total);
		}
		
		public void setColandRowNum(int col,int row) {
			this.NumCols = col;
			this.NumRows = row;
			this.total = col*row;
			
		}
		
		/**
		 * Splits the list into consecutive sublists of L items, with the last one shorter: 60
		 * items with L of 28 give pages of 28, 28 and 4. An empty list gives no pages. Each part
		 * is copied into a new ArrayList.
		 */
		public <T> List<List<T>> chopped(List<T> list, final int L) {
		    List<List<T>> parts = new ArrayList<List<T>>();
		    final int N = list.size();
		    for (int i = 0; i < N; i += L) {
		        parts.add(new ArrayList<T>(
		            list.subList(i, Math.min(N, i + L)))
		        );
		    }
		    return parts;
		}

		/**
		 * Builds a fresh grid for the page with the current NumCols and returns the grid itself as
		 * the page key; isViewFromObject compares by identity and destroyItem removes that same
		 * view.
		 */
		public Object instantiateItem(ViewGroup container, int position) {

			GridView gridView = new GridView(this.context);
			gridView.setGravity(Gravity.CENTER);
			gridAdapter mAdapter = new gridAdapter(this.context,choppedDatas.get(position));
			gridView.setNumColumns(NumCols);
			gridView.setAdapter(mAdapter);

			((ViewPager) container).addView(gridView, 0);

			return gridView;
		}

		@Override
		public int getCount() {
			
			return choppedDatas.size() ;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/** Every page is made anew on notifyDataSetChanged, so it shows its new slice and columns. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		/**
		 * Changes the page size and re-slices the whole list; callers follow with
		 * notifyDataSetChanged so every page is rebuilt from the new slices.
		 */
		public void update(int col, int row)
		{
			this.NumCols = col;
			this.NumRows = row;
			this.total = col*row;
			choppedDatas = chopped(datas, total);
		}

	}
	/**
	 * Needs onFinishInflate to have run and the size setters to have been called first. Columns
	 * and rows are integer divisions by 150 pixels, after 100 pixels are taken from the height: a
	 * width of 1080 and a height of 700 give 7 columns and 4 rows, so 28 emoji per page.
	 */
	public void setKeySize(int size)
	{
		defaultHeight = size;
		tabbar.getLayoutParams().height = defaultHeight;
		col = (int) Math.floor(mTotalWidth / 150);
		row = (int) Math.floor((mTotalHeight - 100) / 150);
		for(int i =0; i < emojiContents.length; i ++)
		{
			emojiContents[i].getmEmojiAdapter().update(col, row);
			emojiContents[i].getmEmojiAdapter().notifyDataSetChanged();
		}
	}
	/**
	 * Back reports onClose to the emoji listener; delete sends key code -5 to the keyboard action
	 * listener, which must already have been set through setOnKeyboardActionListener.
	 */
	private final OnClickListener mOnButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_emo_back:
				mEmojiListener.onClose();
				break;
			case R.id.btn_emo_delete:
				mKeyboardActionListener.onKey(-5,
						KEY_DELETE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds one tab's content: it inflates emoji_content, attaches an EmojiAdapter to its
	 * ViewPager and links a CirclePageIndicator to that pager.
	 */
	class EmojiContent {

		List<Emojicon> datas;
		EmojiAdapter mEmojiAdapter;
		View rootView;

		public EmojiContent(Context context, List<Emojicon> datas) {
			this.datas = datas;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
			rootView = inflater.inflate(R.layout.emoji_content, null);

			mEmojiAdapter = new EmojiAdapter(context, datas);
			ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.myviewpager1);
			mViewPager.setAdapter(mEmojiAdapter);
			// Keeps every page alive off screen; when there are zero pages, the limit is set to 1.
			mViewPager.setOffscreenPageLimit((mEmojiAdapter.getCount() > 0) ? mEmojiAdapter.getCount() : 1);
			CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator1);
			indicator.setViewPager(mViewPager);
			indicator.setSnap(true);

			int cursor = (Integer) SettingManager.getPrefValue(
					Feature.THEME.getKey(), Feature.THEME.value);
			ToggleCycle tcTheme = ToggleCycle.getToggleCycle(mContext,
					R.xml.toggle_theme);
			ToggleItem ti = (ToggleItem) tcTheme.mQueue.getNextItem(cursor);

			cursor = (Integer) SettingManager.getPrefValue(
					Feature.COLOR.getKey(), Feature.COLOR.value);
			ToggleCycle tcColor = ToggleCycle.getToggleCycle(mContext, ti.mRef);
			ToggleItem tiColor = (ToggleItem) tcColor.mQueue
					.getNextItem(cursor);

			int id = tiColor.mRef;
			// When the theme resolves to a nonzero id, the indicator, the pager and the outer
			// tabHost all take the keyboard background color.
			if (id != 0) {
				KeyboardTheme kt = KeyboardTheme.getCurrentTheme(mContext, id);
				indicator.setBackgroundColor(kt.keyboardBackgroundColor);
				mViewPager.setBackgroundColor(kt.keyboardBackgroundColor);
				tabHost.setBackgroundColor(kt.keyboardBackgroundColor);
			}
		}
		/**
		 * Applies col and row after the default build; choppedDatas keeps its 28-item slices until
		 * update is called.
		 */
		public EmojiContent(Context context, List<Emojicon> datas, int col , int row) {
			this(context,datas);
			mEmojiAdapter.setColandRowNum(col, row);
		}

		public EmojiAdapter getmEmojiAdapter() {
			return mEmojiAdapter;
		}

		public View getRootView() {
			return rootView;
		}

	}

}
