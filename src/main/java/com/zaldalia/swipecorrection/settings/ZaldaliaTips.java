/*
 * Shows a scrolling list of tip cards, each inflated from tips_zaldalia with a title and a body
 * text, under a title bar whose text, icon and arrow all close the screen. onCreate first reports
 * a USAGETIP call through ZaldaliaAuth with no handler. It then records the screen width, sets up
 * the title bar, creates itemList and fills the ListView through setSettingList. The adapter
 * returns the prebuilt views from itemList directly, so every row is inflated once up front and
 * convertView is never reused. Opening and closing the screen use paired custom animations set in
 * onCreate and finish.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;

public class ZaldaliaTips extends Activity{
	 ArrayList<View> itemList;
     BaseAdapter itemAdapter;
	 LinearLayout iv, inter2;
     ListView mScrollLinearView;
     Typeface typeface;
     TextView text2, texttop;
	 SpannableStringBuilder sp;
	 /**
	  * Screen width in pixels, set in onCreate. 1080 is the baseline width, and setStringItem
	  * scales text size and padding by mWidth/1080.
	  */
	 int mWidth = 1080;
	private int micon_width;
	Display display;
	private int mLinear_leftmargin1, mLinear_width1, mLinear_width2;
	private int easterEgg = 0;
	/**
	 * Inflates with a null parent, so the root layout params from the XML take effect only once
	 * the ListView attaches the row.
	 */
	LinearLayout inflateView(int id) {
        LayoutInflater inflater = getLayoutInflater();
        return (LinearLayout)inflater.inflate(id, null);
    }
	
	/**
	 * Every close, including taps on the title bar, plays the custom exit animation pair.
	 */
	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}
	/**
	 * getItem and getItemId return null and 0. getView ignores convertView and returns the stored
	 * row, so the list reads itemList only through getCount and getView.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemList.get(position);
		}
	};
	/**
	 * Rebuilds the list from scratch: after the clear, indexes 0 to 6 each add one row, giving
	 * seven rows before the adapter is attached. itemList must already exist when this runs.
	 */
	void setSettingList() {
        itemList.clear();
        for(int i = 0; i < 7; i++) {
            setStringItem(i);
        }
        mScrollLinearView.setAdapter(mAdapter);
        mScrollLinearView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * Rows are not interactive, because this listener does nothing.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
	/**
	 * Inflates a fresh row, styles it and appends it to itemList; an index with no matching case
	 * inflates a row but does not add it. The shared fields iv, text2 and texttop point at the row
	 * built most recently.
	 */
	void setStringItem(int i) {
		iv = inflateView(R.layout.tips_zaldalia);
		inter2 = (LinearLayout)iv.findViewById(R.id.linear2);
		text2 = (TextView)iv.findViewById(R.id.text2);
		texttop = (TextView)iv.findViewById(R.id.texttop);
		texttop.setTypeface(TutorialUtils.getTypeface(true), Typeface.BOLD);
		text2.setTypeface(TutorialUtils.getTypeface(true));
		texttop.setText(" ");
		text2.setLineSpacing(5, 1);
		// Scales from the 1080-pixel baseline. On a 720-pixel screen, 48 px text becomes 32 px and
		// 30 px padding becomes 20 px. Padding uses integer math that multiplies before it
		// divides, so 45*720/1080 is exactly 30, while 1*720/1080 truncates to 0.
		if(mWidth != 1080) {
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2.getTextSize()*mWidth/1080);
			text2.setPadding(text2.getPaddingLeft()*mWidth/1080,
				text2.getPaddingTop()*mWidth/1080, 
				text2.getPaddingRight()*mWidth/1080,
				text2.getPaddingBottom()*mWidth/1080);
			texttop.setTextSize(TypedValue.COMPLEX_UNIT_PX, texttop.getTextSize()*mWidth/1080);
			texttop.setPadding(texttop.getPaddingLeft()*mWidth/1080,
					texttop.getPaddingTop()*mWidth/1080, 
					texttop.getPaddingRight()*mWidth/1080,
					texttop.getPaddingBottom()*mWidth/1080);
			
		}
		
		switch(i) {
			case 0:
				texttop.setText(R.string.zaldalia_title_tips1);
				text2.setText(R.string.zaldalia_tips1);
				itemList.add(iv);
				break;
			case 1:
				texttop.setText(R.string.zaldalia_title_tips2);
				text2.setText(R.string.zaldalia_tips2);
				itemList.add(iv);
				break;
			case 2:
				texttop.setText(R.string.zaldalia_title_tips3);
				text2.setText(R.string.zaldalia_tips3);
				itemList.add(iv);
				break;
				
			case 3:
				texttop.setText(R.string.zaldalia_title_tips4);
				text2.setText(R.string.zaldalia_tips4);
				itemList.add(iv);
				break;
			case 4:
				texttop.setText(R.string.zaldalia_title_tips5);
				text2.setText(R.string.zaldalia_tips5);
				itemList.add(iv);
				break;
			case 5:
				texttop.setText(R.string.zaldalia_title_tips6);
				text2.setText(R.string.zaldalia_tips6);
				itemList.add(iv);
				break;
			case 6:
				texttop.setText(R.string.zaldalia_title_tips7);
				text2.setText(R.string.zaldalia_tips7);
				itemList.add(iv);
				break;
			case 7:
				texttop.setText(" ");
				text2.setText(" ");
				itemList.add(iv);
				break;
		}
		
	}
 
	/**
	 * Looks up views from the advanced_setting layout, so it must run after setContentView.
	 */
	public void setTitleBar() {
		TextView hometext = (TextView)findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_home_tips));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);
		ImageView homename = (ImageView)findViewById(R.id.homeicon);
        homename.setImageDrawable(getResources().getDrawable(R.drawable.title_tips));
        homename.setOnClickListener(mOnBackIconClickListener);
        
		ImageView homeback = (ImageView)findViewById(R.id.homearrow);
		
		homeback.setOnClickListener(mOnBackIconClickListener);
	}
	
    private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
   		 finish();
      }
    };
	
	/**
	 * Derives sizes from the display width. On a 1080 px display, width1 is 108, width2 is 972 and
	 * the icon width is 154 (1080/7 truncated); the left margin is a fixed 30.
	 */
	public void setParameters(Display display) {
		mLinear_width1 = display.getWidth()*10/ 100;
		mLinear_width2 = display.getWidth() * 90 / 100;
		micon_width = display.getWidth()/7;
		mLinear_leftmargin1 = 30;
	}
	
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ZaldaliaAuth.init(this);
        // The USAGETIP report carries the stored googleID, or "0" if none is stored.
        String param = "auth=YOUR_AUTH_KEY";
        param += "&googleID=" + pref.getString("googleID", "0");
        ZaldaliaAuth.getInstance().servercall(null, param, ZaldaliaAuth.USAGETIP);
        // Called before setContentView, so this launch plays the custom enter animation pair
        // instead of the default transition.
        overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
        setContentView(R.layout.advanced_setting);
		mWidth = this.getResources().getDisplayMetrics().widthPixels;
		typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/NotoSansKR-Regular.otf");

		display = null;
		WindowManager wm = getWindowManager();
		display = wm.getDefaultDisplay() ;
		setParameters(display);
		setTitleBar();
		// Created before setSettingList, which clears it and then fills it; the capacity of 7
		// matches the number of rows added.
		itemList = new ArrayList<View>(7);

		mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);
		setSettingList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // backLayout is the root of the tree walked here when the screen is destroyed.
        unbindDrawables(findViewById(R.id.backLayout));
        System.gc();
	}
	
	/**
	 * Performs the same detaching walk, but skips removeAllViews for AdapterView groups, because
	 * AdapterView throws UnsupportedOperationException on that call. The children of those groups
	 * still have their drawable callbacks cleared.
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
                if (!(view instanceof AdapterView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }

        }
	}
}
