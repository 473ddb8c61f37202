/*
 * Shows a keyboard panel with a row of four mode buttons, a back button, a delete button and a
 * TabHost of paged grids of emoji or symbols. onFinishInflate builds pagers from the static tables
 * into slots 1 and up of emojiContents and symbolContents. setmEmojiListener then fills slot 0 of
 * each with the most-used items read from the database. setHeightAndWidth supplies sizes,
 * candidate-view colours and the theme kt, and setKeySize uses those sizes to recut every pager
 * into pages that fit. keycheck holds the current mode and picks which tab set is shown and which
 * mode button is highlighted. Tapping a cell sends its text through OnEmojiListener and raises its
 * count, which feeds the most-used pages the next time setrecommend runs.
 */
package com.zaldalia.swipecorrection.keyboard.symbols;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.keyboard.CandidateView;
import com.zaldalia.swipecorrection.keyboard.Emojicon;
import com.zaldalia.swipecorrection.keyboard.KeyboardView;
import com.zaldalia.swipecorrection.keyboard.KeyboardView.OnKeyboardActionListener;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SymbolKeyboardView extends RelativeLayout {

	/**
	 * Six slots that run parallel to emojiContentView and ts1..ts6: slot 0 holds the most-used
	 * emoji from the database, and slots 1-5 hold the static categories.
	 */
	EmojiContent[] emojiContents;
	/**
	 * Five slots that run parallel to emojiContentView2 and ts11..ts15: slot 0 holds the most-used
	 * symbols, and slots 1-4 hold the static symbol tables.
	 */
	EmojiContent[] symbolContents;

	/**
	 * Root views of emojiContents and symbolContents at the same indexes. The tab content
	 * factories read these arrays when they are called, so a slot replaced later is picked up the
	 * next time the tabs are rebuilt.
	 */
	final View[] emojiContentView = new View[6];
	final View[] emojiContentView2 = new View[5];

	TabHost tabHost;
	Timer timer;
	private int mTotalWidth;
	private int mTotalHeight;
	/**
	 * Tab specs are built once and added again each time symbol() or emoji() clears and refills
	 * the TabHost.
	 */
	TabSpec ts1, ts2, ts3, ts4, ts5, ts6;
	TabSpec ts11, ts12, ts13, ts14, ts15;
	LinearLayout btnDel;
	LinearLayout btnBack;

	/**
	 * These hold the tab index to restore when the symbol or emoji tab set is shown again. Each is
	 * saved from getCurrentTab whenever that mode is left or closed.
	 */
	int symidx = 0;
	int emoidx = 0;

	/**
	 * The UI thread writes this flag and the Timer thread reads it, so volatile makes each write
	 * visible to the timer task.
	 */
	volatile boolean repeat = false;
	/**
	 * This Handler handles messages on the thread that built the view. Any message sets repeat,
	 * and the delete button sends only message 0.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			repeat = true;
		}
	};
	/**
	 * repeat2 is true from the delete button's first ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	boolean repeat2 = false;
	boolean repeat3 = false;
	/**
	 * Current mode: 0 is the first symbol button with the tabs hidden, 1 is the symbol tab set, 2
	 * is the emoji tab set and 3 is the number button with the tabs hidden.
	 */
	int keycheck = 0;

	/**
	 * Grid size computed by setKeySize. total = row * col is also the LIMIT of the most-used
	 * queries in setrecommend.
	 */
	int col = 1;
	int row = 1;
	int total = 1;
	int MSG_REPEAT = 1;
	/**
	 * True while the symbol tab set is active. A tapped cell raises its count in the sysbol table
	 * when this is true and in the emoji table when it is false.
	 */
	boolean symbolYN = true;
	KeyboardTheme kt;
	/**
	 * The delete code -5 is passed to onKey both as the primary code and as the single entry of
	 * the codes array.
	 */
	private static final int[] KEY_DELETE = { -5 };
	LinearLayout tabbar;
	RelativeLayout tabmain;
	LinearLayout symbol_layout1;
	LinearLayout symbol_layout2;
	LinearLayout numberkey;
	LinearLayout emoji;
	TextView symboltext1;
	TextView symboltext2;
	TextView emojitext;
	TextView numberkeytext;
	private Random mRandom = new Random();

	/**
	 * The height argument of setHeightAndWidth without subheight. setKeySize derives the row count
	 * from it.
	 */
	private int keyheight;

	CandidateView mCandidateView;

	private final Context mContext;

	/**
	 * The same list instances are cleared and refilled by setrecommend and handed to each new
	 * slot-0 EmojiContent.
	 */
	private List<Emojicon> bestemoji = new ArrayList<Emojicon>();
	private List<Emojicon> bestsymbol = new ArrayList<Emojicon>();

	private List<Emojicon> peopleDatas = new ArrayList<Emojicon>();
	private List<Emojicon> objectsDatas = new ArrayList<Emojicon>();
	private List<Emojicon> natureDatas = new ArrayList<Emojicon>();
	private List<Emojicon> placesDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbolsDatas = new ArrayList<Emojicon>();

	private List<Emojicon> symbol1sDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbol2sDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbol3sDatas = new ArrayList<Emojicon>();
	private List<Emojicon> symbol4sDatas = new ArrayList<Emojicon>();

	/**
	 * Runs on the Timer thread every 30ms from onFinishInflate until the view is detached. While
	 * repeat is set it has the handler's thread call onKey, and mKeyboardActionListener must be
	 * assigned before the first long press.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if (repeat) {
				handler.post(new Runnable() {
					public void run() {
						if (repeat) mKeyboardActionListener.onKey(-5, KEY_DELETE);
					}
				});
			}
		}
	};

    private DBAdapter mDBAdapter;
    private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Only keeps the context. Child views are looked up in onFinishInflate, once the layout's
	 * children exist.
	 */
	public SymbolKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Arrays.asList wraps each static DATA array in a fixed-size list backed by that array. The
	 * EmojiContent objects built from these lists fill every slot except 0, so setmEmojiListener
	 * must run before anything walks whole arrays.
	 */
	@Override
	protected void onFinishInflate() {
        Emojicon[] emodata = People.DATA;
        peopleDatas = Arrays.asList(emodata);

        Emojicon[] emodata2 = Objects.DATA;
        objectsDatas = Arrays.asList(emodata2);

        Emojicon[] emodata3 = Nature.DATA;
        natureDatas = Arrays.asList(emodata3);

        Emojicon[] emodata4 = Places.DATA;
        placesDatas = Arrays.asList(emodata4);

        Emojicon[] emodata5 = Symbols.DATA;
        symbolsDatas = Arrays.asList(emodata5);

        Emojicon[] symbol1 = Symbol1.DATA;
        symbol1sDatas = Arrays.asList(symbol1);
        Emojicon[] symbol2 = Symbol2.DATA;
        symbol2sDatas = Arrays.asList(symbol2);
        Emojicon[] symbol3 = Symbol3.DATA;
        symbol3sDatas = Arrays.asList(symbol3);
        Emojicon[] symbol4 = Symbol4.DATA;
        symbol4sDatas = Arrays.asList(symbol4);

        // A TabHost found by id needs setup() before tabs can be added. symbol() and emoji() call
        // it again after clearAllTabs.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        // Slot 0 stays null here until setmEmojiListener or setrecommend fills it.
        emojiContents = new EmojiContent[6];
        emojiContents[1] = new EmojiContent(mContext, peopleDatas);
        emojiContents[2] = new EmojiContent(mContext, objectsDatas);
        emojiContents[3] = new EmojiContent(mContext, natureDatas);
        emojiContents[4] = new EmojiContent(mContext, placesDatas);
        emojiContents[5] = new EmojiContent(mContext, symbolsDatas);

        symbolContents = new EmojiContent[5];
        symbolContents[1] = new EmojiContent(mContext, symbol1sDatas);
        symbolContents[2] = new EmojiContent(mContext, symbol2sDatas);
        symbolContents[3] = new EmojiContent(mContext, symbol3sDatas);
        symbolContents[4] = new EmojiContent(mContext, symbol4sDatas);

        emojiContentView[1] = emojiContents[1].getRootView();
        emojiContentView[2] = emojiContents[2].getRootView();
        emojiContentView[3] = emojiContents[3].getRootView();
        emojiContentView[4] = emojiContents[4].getRootView();
        emojiContentView[5] = emojiContents[5].getRootView();

        emojiContentView2[1] = symbolContents[1].getRootView();
        emojiContentView2[2] = symbolContents[2].getRootView();
        emojiContentView2[3] = symbolContents[3].getRootView();
        emojiContentView2[4] = symbolContents[4].getRootView();

        tabmain = (RelativeLayout) findViewById(R.id.tabmain);
        // Tabs start hidden to match keycheck 0, the first symbol button.
        tabmain.setVisibility(View.GONE);
        btnBack = (LinearLayout) findViewById(R.id.btn_emo_back);
        btnBack.setOnClickListener(mOnButtonClickListener);
        btnDel = (LinearLayout) findViewById(R.id.btn_emo_delete);

		ImageView btnDelimg = (ImageView) findViewById(R.id.btn_delete_img);
		Drawable icon = mContext.getResources().getDrawable(
				R.drawable.key_backsapce);
		// A fixed grey tint applies until setHeightAndWidth repaints both icons with the theme's
		// AltKeyTextColor.
		icon.setColorFilter(0xff575757, PorterDuff.Mode.MULTIPLY);
		btnDelimg.setImageDrawable(icon);
		ImageView btnbackimg = (ImageView) findViewById(R.id.btn_back_img);
		icon = mContext.getResources().getDrawable(
				R.drawable.icon_keyboard);
		icon.setColorFilter(0xff575757, PorterDuff.Mode.MULTIPLY);
		btnbackimg.setImageDrawable(icon);

		// The first press deletes at once and queues message 0 for 500ms. Once it arrives, the
		// handler sets repeat and the 30ms timer task keeps deleting until ACTION_UP or
		// ACTION_CANCEL clears it.
		// repeat2 stops a second ACTION_DOWN from re-queuing.
		btnDel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					if (!repeat2) {
						repeat2 = true;
						mKeyboardActionListener.onKey(-5, KEY_DELETE);
						handler.sendMessageDelayed(handler.obtainMessage(0), 500);
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Removing the pending message stops a release or cancel within 500ms from
					// turning into repeat mode.
					handler.removeMessages(0);
					repeat = false;
					repeat2 = false;
					break;
				}
				}
				return false;
			}
		});

        symbol_layout1 = (LinearLayout) findViewById(R.id.symbol_layout1);
        symbol_layout1.setOnClickListener(mOnButtonClickListener);

        symbol_layout2 = (LinearLayout) findViewById(R.id.symbol_layout2);
        symbol_layout2.setOnClickListener(mOnButtonClickListener);
        
        emoji = (LinearLayout) findViewById(R.id.emoji);
        emoji.setOnClickListener(mOnButtonClickListener);
        
        numberkey = (LinearLayout) findViewById(R.id.numberkey);
        numberkey.setOnClickListener(mOnButtonClickListener);
        
        emojitext = (TextView) findViewById(R.id.emojitext);
        numberkeytext = (TextView) findViewById(R.id.numberkeytext);
        symboltext2  = (TextView) findViewById(R.id.symboltext2);
        symboltext1  = (TextView) findViewById(R.id.symboltext1);
        
        // The emoji mode button is labelled with the code point passed to Emojicon.newString.
        emojitext.setText(Emojicon.newString(0x1F603));
        

        // Symbol tab set: each spec has a text indicator and a factory that returns the matching
        // emojiContentView2 slot.
        ts11 = tabHost.newTabSpec("TAB_TAG_1");
		ts11.setIndicator(Emojicon.newString(0x1F557));
		ts11.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[0];
			}
		});
		
		ts12 = tabHost.newTabSpec("TAB_TAG_2");
		ts12.setIndicator("!?");
		ts12.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[1];
			}
		});
		
		ts13 = tabHost.newTabSpec("TAB_TAG_3");
		ts13.setIndicator("\u2605\u2665");
		ts13.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[2];
			}
		});
        
        ts14 = tabHost.newTabSpec("TAB_TAG_3");
		ts14.setIndicator("\uFF04\uFFE1");
		ts14.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[3];
			}
		});
        
        ts15 = tabHost.newTabSpec("TAB_TAG_3");
		ts15.setIndicator("\u2460\u2474");
		ts15.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[4];
			}
		});

		// Emoji tab set, built the same way: indicators come from code points, and content comes
		// from the matching emojiContentView slot.
		ts1 = tabHost.newTabSpec("TAB_TAG_1");
		ts1.setIndicator(Emojicon.newString(0x1F557));
		ts1.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[0];
			}
		});
		ts2 = tabHost.newTabSpec("TAB_TAG_2");
		ts2.setIndicator(Emojicon.newString(0x1F603));
		ts2.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[1];
			}
		});
		ts3 = tabHost.newTabSpec("TAB_TAG_3");
		ts3.setIndicator(Emojicon.newString(0x1F345));
		ts3.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[2];
			}
		});
		ts4 = tabHost.newTabSpec("TAB_TAG_4");
		ts4.setIndicator(Emojicon.newString(0x1F436));
		ts4.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[3];
			}
		});
		ts5 = tabHost.newTabSpec("TAB_TAG_5");
		ts5.setIndicator(Emojicon.newString(0x1F3E0));
		ts5.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[4];
			}
		});
		ts6 = tabHost.newTabSpec("TAB_TAG_6");
		ts6.setIndicator(Emojicon.newString(0x1F493));
		ts6.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[5];
			}
		});

		// Restyles every indicator after each switch so that only the current tab gets the
		// selected background.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabColor();
			}
		});
		// The timer starts here with no initial delay and runs until this view is detached.
		timer = new Timer();
		timer.schedule(timerTask, 0, 30);
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only onFinishInflate creates the timer, and a cancelled Timer takes no new tasks. After
		// this, the long-press repeat stops for this instance.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	/**
	 * Sets each indicator to 50dp high, with a 50dp-wide label (density 2.0 gives 100 px). It
	 * expects each indicator to be a LinearLayout whose child 1 is a TextView, and it needs kt to
	 * be set.
	 */
	private void setTabColor() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (displayMetrics.density * 50);
			LinearLayout tab = (LinearLayout) tabHost.getTabWidget()
					.getChildAt(i);
			tab.setPadding(0, 0, 0, 0);
			TextView textView = (TextView) tab.getChildAt(1);
			textView.setPadding(0, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setTextColor(kt.AltKeyTextColor);
			textView.setGravity(Gravity.CENTER);
			textView.getLayoutParams().width = (int) (displayMetrics.density * 50);
			// The current tab gets the theme's keyBackgroundAltShift drawable, and every other tab
			// gets the BackgroundAlt resource.
			if (tabHost.getCurrentTab() == i) {
				tab.setBackground(kt.keyBackgroundAltShift);
			} else {
				tab.setBackgroundResource(kt.BackgroundAlt);
			}
		}
	}
	
	/**
	 * Enters symbol tab mode. It highlights symbol_layout2 with the candidate view's recommended
	 * colour, rebuilds the TabHost from ts11..ts15 and returns to the last saved symbol tab.
	 */
	private void symbol() {
		symbol_layout2.setBackgroundColor(mCandidateView.mColorRecommended);
        symbol_layout1.setBackgroundColor(mCandidateView.mColorbackground);
        emoji.setBackgroundColor(mCandidateView.mColorbackground);
        numberkey.setBackgroundColor(mCandidateView.mColorbackground);
        symboltext2.setTextColor(mCandidateView.mColorbackground);
        symboltext1.setTextColor(mCandidateView.mColorOther);
        emojitext.setTextColor(mCandidateView.mColorOther);
        numberkeytext.setTextColor(mCandidateView.mColorOther);
		
		// clearAllTabs drops the old tabs, and setup() runs again before new tabs are added.
		tabHost.clearAllTabs();
		tabHost.setup();
		ts11.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView2[0];
			}
		});

		tabHost.addTab(ts11);
		tabHost.addTab(ts12);
		tabHost.addTab(ts13);
		tabHost.addTab(ts14);
		tabHost.addTab(ts15);
		// symidx is 0 on first entry, and afterwards it holds the index saved when symbol mode was
		// last left.
		tabHost.setCurrentTab(symidx);
		setTabColor();
		symbolYN = true;

	}

	/**
	 * Enters emoji tab mode, mirroring symbol(). It highlights the emoji button, adds ts1..ts6,
	 * restores emoidx and sets symbolYN to false so taps are counted in the emoji table.
	 */
	private void emoji() {
		symbol_layout2.setBackgroundColor(mCandidateView.mColorbackground);
        symbol_layout1.setBackgroundColor(mCandidateView.mColorbackground);
        emoji.setBackgroundColor(mCandidateView.mColorRecommended);
        numberkey.setBackgroundColor(mCandidateView.mColorbackground);
        symboltext2.setTextColor(mCandidateView.mColorOther);
        symboltext1.setTextColor(mCandidateView.mColorOther);
        emojitext.setTextColor(mCandidateView.mColorbackground);
        numberkeytext.setTextColor(mCandidateView.mColorOther);
		tabHost.clearAllTabs();
		tabHost.setup();
		ts1.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return emojiContentView[0];
			}
		});

		tabHost.addTab(ts1);
		tabHost.addTab(ts2);
		tabHost.addTab(ts3);
		tabHost.addTab(ts4);
		tabHost.addTab(ts5);
		tabHost.addTab(ts6);
		tabHost.setCurrentTab(emoidx);
		setTabColor();
		symbolYN = false;
	}
	
	/**
	 * Stores the candidate view whose colours every highlight step uses, so this must run before
	 * any mode button click. It keeps height + subheight for onMeasure, and keeps width and
	 * keyheight for setKeySize. It then resolves the theme and repaints the buttons and tab
	 * background.
	 */
	public void setHeightAndWidth(int height, CandidateView candidateView, int subheight, int width) {
		mCandidateView = candidateView;
		mTotalHeight = height + subheight;
		mTotalWidth = width;
			keyheight = height;
		
		// The THEME preference selects an item in toggle_theme whose mRef names the colour cycle.
		// The COLOR preference selects an item in that cycle whose mRef is the theme id.
		int prefValue = (Integer) SettingManager.getPrefValue(SettingManager.Feature.THEME.getKey(),SettingManager.Feature.THEME.value);
		ToggleCycle tcTheme = ToggleCycle.getToggleCycle(mContext,R.xml.toggle_theme);
		ToggleItem ti = (ToggleItem) tcTheme.mQueue.getNextItem(prefValue);

		prefValue = (Integer) SettingManager.getPrefValue(SettingManager.Feature.COLOR.getKey(),SettingManager.Feature.COLOR.value);
		ToggleCycle tcColor = ToggleCycle.getToggleCycle(mContext,ti.mRef);
		ToggleItem tiColor = (ToggleItem) tcColor.mQueue.getNextItem(prefValue);
		int id = tiColor.mRef;
		// An id of 0 leaves kt and all button styling unchanged.
		if (id != 0) {
			kt = KeyboardTheme.getCurrentTheme(mContext, id);
			btnDel.setBackgroundResource(kt.BackgroundAlt);
			btnBack.setBackgroundResource(kt.BackgroundAlt);
			ImageView btnDelimg = (ImageView) findViewById(R.id.btn_delete_img);
			Drawable icon = mContext.getResources().getDrawable(R.drawable.key_backsapce);
			icon.setColorFilter(kt.AltKeyTextColor, PorterDuff.Mode.MULTIPLY);
			btnDelimg.setImageDrawable(icon);
			ImageView btnbackimg = (ImageView) findViewById(R.id.btn_back_img);
			icon = mContext.getResources().getDrawable(R.drawable.icon_keyboard);
			icon.setColorFilter(kt.AltKeyTextColor, PorterDuff.Mode.MULTIPLY);
			btnbackimg.setImageDrawable(icon);
			// The theme's background drawable is used when it has one, and its flat
			// keyboardBackgroundColor is used otherwise.
			if(kt.keyboardBackgroundRef == null){
				tabmain.setBackgroundColor(kt.keyboardBackgroundColor);
			}else{
				tabmain.setBackground(kt.keyboardBackgroundRef);
			}
			// Only mode 0 repaints the mode bar here. Modes 1 and 2 paint it in symbol() and
			// emoji().
			if (keycheck == 0){
	        	symbol_layout2.setBackgroundColor(mCandidateView.mColorbackground);
	        	symbol_layout1.setBackgroundColor(mCandidateView.mColorRecommended);
	            emoji.setBackgroundColor(mCandidateView.mColorbackground);
	            numberkey.setBackgroundColor(mCandidateView.mColorbackground);
	            symboltext2.setTextColor(mCandidateView.mColorOther);
	            symboltext1.setTextColor(mCandidateView.mColorbackground);
	            emojitext.setTextColor(mCandidateView.mColorOther);
	            numberkeytext.setTextColor(mCandidateView.mColorOther);
	        }
		}
	}

	/**
	 * Keeps the parent's width and mode but forces the height to mTotalHeight. For example, height
	 * 600 plus subheight 120 gives 720 px. mTotalHeight is 0 until setHeightAndWidth runs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode),
				MeasureSpec.makeMeasureSpec(mTotalHeight, heightMode));
	}

	/**
	 * Set by setmEmojiListener. Button clicks and cell taps call it without a null check, so it
	 * must be set first.
	 */
	private OnEmojiListener mEmojiListener;
	/**
	 * Shared by the back button and the four mode buttons. A mode branch acts only when the mode
	 * changes. It first saves the current tab index of the mode being left: leaving 2 for 1 stores
	 * emoidx, and leaving 1 stores symidx.
	 */
	private final View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Back saves the tab index of the active tab set and calls onClose. keycheck is left
			// as it is.
			case R.id.btn_emo_back:
				if (keycheck == 1)
					symidx = tabHost.getCurrentTab();
				else if (keycheck == 2)
					emoidx = tabHost.getCurrentTab();
				mEmojiListener.onClose();
				break;
			case R.id.btn_emo_delete:
				mKeyboardActionListener.onKey(-5,
						KEY_DELETE);
				break;
			// Returning to mode 0 hides the tabs and calls symbolkey on the listener.
			case R.id.symbol_layout1:
				if (keycheck != 0) {
					if (keycheck == 1)
						symidx = tabHost.getCurrentTab();
					else if (keycheck == 2)
						emoidx = tabHost.getCurrentTab();
					keycheck = 0;
					symbol_layout2.setBackgroundColor(mCandidateView.mColorbackground);
			        symbol_layout1.setBackgroundColor(mCandidateView.mColorRecommended);
			        emoji.setBackgroundColor(mCandidateView.mColorbackground);
			        numberkey.setBackgroundColor(mCandidateView.mColorbackground);
			        symboltext2.setTextColor(mCandidateView.mColorOther);
			        symboltext1.setTextColor(mCandidateView.mColorbackground);
			        emojitext.setTextColor(mCandidateView.mColorOther);
			        numberkeytext.setTextColor(mCandidateView.mColorOther);
					tabmain.setVisibility(View.GONE);	
					mEmojiListener.symbolkey();
				}
				break;
			// Symbol tab mode calls emojikey, the same callback that emoji mode uses.
			case R.id.symbol_layout2:
				if (keycheck != 1) {
					if (keycheck == 2)
						emoidx = tabHost.getCurrentTab();
					keycheck = 1;
					tabmain.setVisibility(View.VISIBLE);
					symbol();	
					mEmojiListener.emojikey();
				}
				break; 
			// Emoji tab mode shows the tabs and rebuilds them through emoji().
			case R.id.emoji:
				if (keycheck != 2) {
					if (keycheck == 1)
						symidx = tabHost.getCurrentTab();
					keycheck = 2;
					tabmain.setVisibility(View.VISIBLE);
					emoji();
					mEmojiListener.emojikey();
				}
				break;  
			case R.id.numberkey:
				// Number mode hides the tabs, highlights the number button and calls numberkey.
				if (keycheck != 3) {
					if (keycheck == 1)
						symidx = tabHost.getCurrentTab();
					else if (keycheck == 2)
						emoidx = tabHost.getCurrentTab();
					keycheck = 3;
					symbol_layout2.setBackgroundColor(mCandidateView.mColorbackground);
					symbol_layout1.setBackgroundColor(mCandidateView.mColorbackground);
					emoji.setBackgroundColor(mCandidateView.mColorbackground);
					numberkey.setBackgroundColor(mCandidateView.mColorRecommended);
					symboltext2.setTextColor(mCandidateView.mColorOther);
					symboltext1.setTextColor(mCandidateView.mColorOther);
					emojitext.setTextColor(mCandidateView.mColorOther);
					numberkeytext.setTextColor(mCandidateView.mColorbackground);
					tabmain.setVisibility(View.GONE);
					mEmojiListener.numberkey();
				}
				break; 
			}
		}
	};

	public OnEmojiListener getmEmojiListener() {
		return mEmojiListener;
	}

	/**
	 * onEmoji receives the text of a tapped cell. The other four callbacks report closing and mode
	 * changes.
	 */
	public static interface OnEmojiListener {	//click event
		public void onEmoji(String s);
		public void onClose();
		public void symbolkey();
		public void emojikey();
		public void numberkey();
	}
	
	/**
	 * Stores the listener and the DBAdapter, creates both count tables if they are absent, and
	 * fills slot 0 of each set with up to 50 rows, highest E_count first. It must run after
	 * onFinishInflate has created the arrays and before setKeySize touches every slot.
	 */
	public void setmEmojiListener(OnEmojiListener listener, DBAdapter dba) {
		mEmojiListener = listener;
		mDBAdapter = dba;
		Cursor cursor;
		mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS emoji (emoji TEXT PRIMARY KEY, E_count INTEGER)");
		cursor = mDBAdapter.execSelection("select emoji,E_count from emoji order by E_count desc limit 50");

		// An empty table makes moveToFirst false, so the list stays empty and the pager has no
		// pages.
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				String emoji = cursor.getString(cursor.getColumnIndex("emoji"));
				Emojicon emojicon = new Emojicon(emoji);
				bestemoji.add(emojicon);
				cursor.moveToNext();
			}
		}
		cursor.close(); // 꼭 사용이 끝나면 닫아줘야함.
		
		emojiContents[0] = new EmojiContent(mContext, bestemoji);
		emojiContentView[0] = emojiContents[0].getRootView();
		
		mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS sysbol (sysbol TEXT PRIMARY KEY, E_count INTEGER)");
		cursor = mDBAdapter.execSelection("select sysbol,E_count from sysbol order by E_count desc limit 50");

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				String symbol = cursor.getString(cursor.getColumnIndex("sysbol"));
				// A single quote is stored under the name "comma" and is turned back into a quote
				// here.
				if(symbol.equals("comma"))
					symbol = "\'";
				Emojicon emojicon = new Emojicon(symbol);
				bestsymbol.add(emojicon);
				cursor.moveToNext();
			}
		}
		cursor.close(); // 꼭 사용이 끝나면 닫아줘야함.
		
		symbolContents[0] = new EmojiContent(mContext, bestsymbol);
		emojiContentView2[0] = symbolContents[0].getRootView();
	}
	/**
	 * Reloads both most-used lists with LIMIT total, so they fit one grid page. For example, col 9
	 * and row 4 give LIMIT 36. It then builds a new slot-0 EmojiContent and view for each set.
	 */
	public void setrecommend(){
		bestsymbol.clear();
		bestemoji.clear();
		Cursor cursor;
		mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS emoji (emoji TEXT PRIMARY KEY, E_count INTEGER)");
		// total is 1 until setKeySize sets it, so a call before then loads at most one row per
		// table.
		cursor = mDBAdapter.execSelection("select emoji,E_count from emoji order by E_count desc limit " + total);//count  == limit 몇개만 불러오지 .

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				String emoji = cursor.getString(cursor.getColumnIndex("emoji"));
				Emojicon emojicon = new Emojicon(emoji);
				bestemoji.add(emojicon);
				cursor.moveToNext();
			}
		}
		
		cursor.close(); // 꼭 사용이 끝나면 닫아줘야함.
		
		
		emojiContents[0] = new EmojiContent(mContext, bestemoji);
		emojiContentView[0] = emojiContents[0].getRootView();
		
		
		mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS sysbol (sysbol TEXT PRIMARY KEY, E_count INTEGER)");
		cursor = mDBAdapter.execSelection("select sysbol,E_count from sysbol order by E_count desc limit "+ total);
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				String symbol = cursor.getString(cursor.getColumnIndex("sysbol"));
				if(symbol.equals("comma"))
					symbol = "\'";
				Emojicon emojicon = new Emojicon(symbol);
				bestsymbol.add(emojicon);
				cursor.moveToNext();
			}
		}
		cursor.close(); // 꼭 사용이 끝나면 닫아줘야함.
		
		symbolContents[0] = new EmojiContent(mContext, bestsymbol);
		emojiContentView2[0] = symbolContents[0].getRootView();

		// Rebuilds the visible tab set so that its slot-0 tab uses the newly made view. Modes 0
		// and 3 have no tabs showing.
		if(keycheck == 1)
			symbol();
		else if(keycheck == 2)
			emoji();
	}
	/**
	 * Receives the -5 delete from the delete button's touch handler, from the timer's repeat and
	 * from the delete click case.
	 */
	private OnKeyboardActionListener mKeyboardActionListener;
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	/**
	 * Computes the grid size, reloads the most-used lists and recuts every pager, then returns
	 * keycheck.
	 */
	public int setKeySize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The width is divided by 40 in int arithmetic before the division by density. With 1080
		// px at density 3: 1080/40 = 27, 27/3 = 9 columns. A keyheight of 600 gives 600/40 = 15,
		// 15/3 = 5, minus 1 = 4 rows, so total is 36.
		col = (int) Math.floor(mTotalWidth / 40 / displayMetrics.density);
		row = (int) Math.floor(keyheight / 40 / displayMetrics.density) - 1;
		total = row * col;
		setrecommend();
		int i;
		// Every slot of emojiContents and symbolContents must be filled by now. Slot 0 is filled only from the
		// database loaders, and the others in onFinishInflate.
		for (i = 0; i < emojiContents.length; i++) {
			// update cuts the list into pages of col * row items. Because getItemPosition returns
			// POSITION_NONE, notifyDataSetChanged then rebuilds every page.
			emojiContents[i].getmEmojiAdapter().update(col, row);
			emojiContents[i].getmEmojiAdapter().notifyDataSetChanged();
		}

		for (i = 0; i < symbolContents.length; i++) {
			symbolContents[i].getmEmojiAdapter().update(col, row);
			symbolContents[i].getmEmojiAdapter().notifyDataSetChanged();
		}
		if (keycheck != 0)
			return keycheck;
		return 0;
	}

	/**
	 * Adapter for one grid page. Every cell, fresh or a reused convertView, gets the text, colour
	 * and touch handler of its position.
	 */
	class gridAdapter extends BaseAdapter {
		private Context context;
		public List<Emojicon> datas;
		private LayoutInflater inflater;

		public gridAdapter(Context context, List<Emojicon> datas) {
			this.context = context;
			this.datas = datas;
		}

		/**
		 * The count is the size of this page's slice, not of the whole list.
		 */
		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView != null)
				textView = (TextView) convertView;
			else
				textView = new TextView(context);
			// Captured as final so that the touch listener sends and counts this exact text.
			final String info = datas.get(position).getEmoji();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			// The three named themes colour each cell at random from a fixed palette, and
			// any other theme uses symbolTextColor.
			if (kt.themeID != null) {
				if (kt.themeID.equals("sheep_theme")) {
					int[] colors = new int[] { -2405853, -1789398,
							-10254753, -10784353 };
					int index = mRandom.nextInt(colors.length);
					textView.setTextColor(colors[index]);
				} else if (kt.themeID.equals("valentine_theme")) {
					int[] colors = new int[] { -2275051, -2257119,
							-6152909, -1383743 };
					int index = mRandom.nextInt(colors.length);
					textView.setTextColor(colors[index]);
				} else if (kt.themeID.equals("space")) {
					int[] colors = new int[] { -16719505, -48263,
							-16529946, -5609780, -39912 };
					int index = mRandom.nextInt(colors.length);
					textView.setTextColor(colors[index]);
				}else
					textView.setTextColor(kt.symbolTextColor);
			}else
				textView.setTextColor(kt.symbolTextColor);

			// A transparent background clears the pressed colour a reused cell may still carry.
			textView.setBackgroundColor(Color.parseColor("#00000000"));
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText(info);
			textView.setClickable(true);
			// ACTION_DOWN paints the pressed colour. ACTION_UP sends the text, raises its count
			// and then falls through to clear the background. Returning false leaves the event
			// unconsumed.
			textView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#ffb400"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						// The listener gets the text before the count is written.
						mEmojiListener.onEmoji(info);
						// single quotes are doubled so the value stays a SQL literal
						if(symbolYN){
							mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS sysbol (sysbol TEXT PRIMARY KEY, E_count INTEGER)");
							// The upsert stores 0 on the first tap, because the subquery is NULL
							// and COALESCE gives 0. Each later tap stores the previous count plus
							// 1, so three taps leave 2. A single quote is kept under the name
							// 'comma'.
							if(info.equals("\'"))
							    mDBAdapter.execQuery("INSERT OR REPLACE INTO sysbol (sysbol, E_count) VALUES ('comma',COALESCE((SELECT E_count + 1 FROM sysbol WHERE sysbol = 'comma'),0))");
							else
						        mDBAdapter.execQuery("INSERT OR REPLACE INTO sysbol (sysbol, E_count) VALUES ('"+info.replace("'", "''")+"',COALESCE((SELECT E_count + 1 FROM sysbol WHERE sysbol = '"+info.replace("'", "''")+"'),0))");
							}else{
						    mDBAdapter.execQuery("CREATE TABLE IF NOT EXISTS emoji (emoji TEXT PRIMARY KEY, E_count INTEGER)");
						    mDBAdapter.execQuery("INSERT OR REPLACE INTO emoji (emoji, E_count) VALUES ('"+info.replace("'", "''")+"',COALESCE((SELECT E_count + 1 FROM emoji WHERE emoji = '"+info.replace("'", "''")+"'),0))");
						    	}						
					// Reached by fall-through from ACTION_UP, so the pressed colour is cleared on
					// both release and cancel.
					case MotionEvent.ACTION_CANCEL:
						v.setBackground(null);
						break;
					}
					return false;
				}
			});
			return textView;
		}
	}

	/**
	 * Splits one list into pages of NumCols * NumRows items and shows each page as a GridView. The
	 * default is 7 x 4 = 28 until update is called.
	 */
	class EmojiAdapter extends PagerAdapter {
		private Context context;
		public List<Emojicon> datas;
		public List<List<Emojicon>> choppedDatas;
		int NumCols = 7;
		int NumRows = 4;
		int total = 28;

		public EmojiAdapter(Context context, List<Emojicon> datas) {
			this.context = context;
			this.datas = datas;
			// The first cut uses the default total of 28. setKeySize recuts it later through
			// update.
			choppedDatas = chopped(datas, total);
		}

		/**
		 * Changes the sizes only. choppedDatas keeps the old cut until update runs.
		 */
		public void setColandRowNum(int col, int row) {
			NumCols = col;
			NumRows = row;
			total = col * row;
		}

		/**
		 * Returns consecutive slices of L items, where only the last may be shorter. For example,
		 * 30 items with L = 28 give pages of 28 and 2, and an empty list gives no pages. L must be
		 * positive.
		 */
		public <T> List<List<T>> chopped(List<T> list, final int L) {
			List<List<T>> parts = new ArrayList<List<T>>();
			final int N = list.size();
			for (int i = 0; i < N; i += L) {
				// Each slice is copied into its own ArrayList, so a page does not hold a subList
				// view of the source list.
				parts.add(new ArrayList<T>(list.subList(i, Math.min(N, i + L))));
			}
			return parts;
		}

		/**
		 * Builds a new GridView for the page's slice with NumCols columns and adds it to the
		 * pager. The returned view is the key that isViewFromObject compares.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			GridView gridView = new GridView(context);
			gridView.setGravity(Gravity.CENTER);
			gridAdapter mAdapter = new gridAdapter(context,
					choppedDatas.get(position));
			gridView.setNumColumns(NumCols);
			gridView.setAdapter(mAdapter);

			((ViewPager) container).addView(gridView, 0);

			return gridView;
		}

		@Override
		public int getCount() {
			return choppedDatas.size();
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		/**
		 * Removes the page view that instantiateItem added.
		 */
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
		 * Recomputes total and recuts the list. The caller must call notifyDataSetChanged for the
		 * pages to change.
		 */
		public void update(int col, int row) {
			NumCols = col;
			NumRows = row;
			total = NumCols * NumRows;
			choppedDatas = chopped(datas, total);
		}
	}

	/**
	 * Owns one inflated emoji_content view. Its ViewPager is bound to a new EmojiAdapter over the
	 * given list, and a CirclePageIndicator follows the pager.
	 */
	class EmojiContent {

		EmojiAdapter mEmojiAdapter;
		View rootView;
		List<Emojicon> d;

		public EmojiContent(Context context, List<Emojicon> datas) {
			d = datas;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.emoji_content, null);
			mEmojiAdapter = new EmojiAdapter(context, d);
			ViewPager mViewPager = (ViewPager) rootView
					.findViewById(R.id.myviewpager1);
			mViewPager.setBackgroundColor(Color.parseColor("#00ffffff"));
			mViewPager.setAdapter(mEmojiAdapter);
			// Keeps as many pages alive as the first cut has, with a minimum of 1 when there are
			// no pages. The limit is not changed when update recuts the pages.
			mViewPager.setOffscreenPageLimit(mEmojiAdapter.getCount() > 0 ? mEmojiAdapter
					.getCount() : 1);
			CirclePageIndicator indicator = (CirclePageIndicator) rootView
					.findViewById(R.id.indicator1);
			indicator.setBackgroundColor(Color.parseColor("#00ffffff"));
			indicator.setViewPager(mViewPager);
			indicator.setSnap(true);
		}

		/**
		 * Applies the column and row counts through setColandRowNum, which does not recut the
		 * pages that the first constructor already built.
		 */
		public EmojiContent(Context context, List<Emojicon> datas, int col,
				int row) {
			this(context, datas);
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
