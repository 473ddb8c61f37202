/*
 * Builds an "about" screen as a ListView of seven prebuilt rows. onCreate loads two fonts,
 * measures the display with setParameters, wires the title bar, then calls setSettingList, which
 * uses setStringItem to inflate one row per index into itemList. mAdapter hands those same row
 * objects back to the list, so row i in the list is always itemList entry i. Tapping a row resets
 * its background, and rows 3 to 5 also open a web page through an ACTION_VIEW intent. getAndroidId
 * separately reads a device id from a content provider, and onDestroy detaches drawable callbacks
 * from every row and from the back layout.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AboutZaldalia extends Activity {

	/* Google services provider and the key of the android id in it */
	private static final String ID_KEY = "android_id";
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");

	Display display;
	Typeface typeface;
	Typeface typeface2;
	String currentVersion = "0";
	/**
	 * Number of rows built by setSettingList, and also the divisor for icon sizes, e.g. 1080 / 7 =
	 * 154 px.
	 */
	int optionCount = 7;
	private int mLinear_width1;
	private int micon_width;
	/**
	 * Reference width for the row layout: sizes are scaled by mWidth / 1080, and a value of
	 * exactly 1080 skips scaling.
	 */
	int mWidth = 1080;

	String result = "";
	HttpURLConnection conn = null;

	SpannableStringBuilder sp;

	TextView text1;
	TextView text2;

	ArrayList<View> itemList;
	BaseAdapter itemAdapter;
	ListView mScrollLinearView;
	
	/* reads the android id from the Google services provider as hex */
	static String getAndroidId(Context context) {
        String[] params = { ID_KEY };
        String deviceId = null;
        Cursor c = context.getContentResolver().query(URI, null, null, params, null);
        if (c.moveToFirst() && c.getColumnCount() >= 2) {
            try {
                deviceId = Long.toHexString(Long.parseLong(c.getString(1)));
            } catch (NumberFormatException e) {
                deviceId = null;
            }
        }
        c.close();
        return deviceId;
    }

	/**
	 * Serves the prebuilt rows and ignores convertView, so rows are never recycled and edits to an
	 * itemList view show directly in the list. Item id and item object are not meaningful here;
	 * only the position is used.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemList.get(position);
		}

		public long getItemId(int position) { return 0; }
		public Object getItem(int position) { return null; }
		public int getCount() { return itemList.size(); }
	};
	
	/**
	 * Inflating with a null parent drops the XML root's layout params, which is why setStringItem
	 * sets its own params on the inner layouts.
	 */
	LinearLayout inflateView(int layout)
	{ return (LinearLayout)getLayoutInflater().inflate(layout, null); }
	/**
	 * The closing transition has to be set right after super.finish() so it applies to this
	 * activity's exit.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}

	/**
	 * Writes a String sent in msg.obj into text2 of row 2, the version row. Because mAdapter
	 * returns the same view object each time, this updates the visible row.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView tv = (TextView)mAdapter.getView(2, null, null).findViewById(R.id.text2);
			if (tv != null)
				tv.setText((String)msg.obj);
		}
	};

	/**
	 * Clears itemList so repeated calls don't stack duplicate rows. setStringItem appends in index
	 * order, which keeps list position equal to the case number that onItemClick switches on. The
	 * adapter is attached only after itemList is full.
	 */
	void setSettingList()
	{
		itemList.clear();
		for (int i = 0; i < optionCount; ++i)
			setStringItem(i);
		mScrollLinearView.setAdapter(mAdapter);
		mScrollLinearView.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Position matches the case numbers in setStringItem. Each case sets the row background to
	 * gray and then white, leaving it white. Only rows 3, 4 and 5 start another activity.
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final View item = itemList.get(position);
			switch (position) {
			case 0:
				item.setBackgroundColor(0xFFBFBFBF);
				item.setBackgroundColor(0xFFFFFFFF);
				break;
			case 1:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);
				break;
			case 2:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);

				break;
			case 3:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);
				Intent zaldaliaWeb = new Intent("android.intent.action.VIEW");
				Uri website = Uri.parse("http://www.tapwrite.example/");
				zaldaliaWeb.setData(website);
				startActivity(zaldaliaWeb);
				break;
			case 4:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);
				Intent zaldaliaFacebook = new Intent("android.intent.action.VIEW");
				Uri facebookAdd = Uri.parse("http://www.facebook.com/tapwrite");
				zaldaliaFacebook.setData(facebookAdd);
				startActivity(zaldaliaFacebook);
				break;
			case 5:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);
				Intent privacyPage = new Intent("android.intent.action.VIEW");
				Uri privacy = Uri.parse("https://sites.google.com/tapwrite.example/privacy/%ED%99%88");
				privacyPage.setData(privacy);
				startActivity(privacyPage);
				break;
			case 6:
				item.setBackgroundColor(0xFFBFBFBF);

				item.setBackgroundColor(0xFFFFFFFF);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Inflates a fresh row, scales it to the screen, configures it for index pos and appends it to
	 * itemList. An index outside 0 to 6 inflates a row but adds nothing. Depends on setParameters
	 * having already set mLinear_width1 and micon_width.
	 */
	void setStringItem(int pos) {
		LinearLayout itemView = inflateView(R.layout.item_about_zaldalia);

		LinearLayout inter1 = (LinearLayout) itemView.findViewById(R.id.linear1);
		LinearLayout inter2 = (LinearLayout) itemView.findViewById(R.id.linear2);

		// The left column defaults to 58% of the display width; rows 0 and 6 replace this width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mLinear_width1, LinearLayout.LayoutParams.WRAP_CONTENT);

		text1 = (TextView) itemView.findViewById(R.id.text1);
		text2 = (TextView) itemView.findViewById(R.id.text2);

		// Scales sizes proportionally to the 1080 px design. On a 720 px screen, a 30 px text
		// becomes 30 * 720 / 1080 = 20 px, and a 15 px padding becomes 10 px. Integer division
		// truncates the padding values.
		if (mWidth != 1080) {
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text1.getTextSize() * mWidth / 1080);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2.getTextSize() * mWidth / 1080);
			inter1.setPadding(inter1.getPaddingLeft() * mWidth / 1080,
					inter1.getPaddingTop() * mWidth / 1080, inter1.getPaddingRight() * mWidth / 1080, inter1.getPaddingBottom() * mWidth / 1080);
		}

		switch (pos) {
		case 0:
			// Row 0 is the home icon. The left column becomes a square of micon_width with no
			// padding, and the icon is drawn as text1's background.
			inter1.setPadding(0, 0, 0, 0);
			params1.width = micon_width;
			params1.height = micon_width;
			inter1.setLayoutParams(params1);
			text1.setText("");
			text1.setBackgroundResource(R.drawable.homeicon);
			
			ViewGroup.LayoutParams params = text1.getLayoutParams();
			// On a 1080 px device with seven rows, the icon is 154 x 154 px.
			params.width = TutorialUtils.getDeviceWidth() / optionCount;
			params.height =TutorialUtils.getDeviceWidth() / optionCount;
			text1.requestLayout();
			
			text2.setText("tapwrite");
			// Applied after any screen scaling, so the title ends up 5/3 larger, e.g. 30 px
			// becomes 50 px.
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2.getTextSize() * 5 / 3);
			text2.setTypeface(typeface2);
			itemList.add(itemView);
			break;

		case 1:
			// Integer division comes first: 154 / 3 = 51, times 2 = 102 px.
			params1.width = micon_width / 3 * 2;
			inter1.setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			inter2.setLayoutParams(params2);
			sp = new SpannableStringBuilder(getText(R.string.about_zaldalia_ment));
			// Colors the first 10 characters. The resource text must therefore be at least 10
			// characters long, or setSpan throws.
			sp.setSpan(new ForegroundColorSpan(Color.rgb(70, 70, 70)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자색변경
			text1.setText("");
			text2.setText(R.string.about_zaldalia_ment);
			text2.setTypeface(typeface);
			text2.setLineSpacing(4, 1f);
			// Replaces the plain text set just above with the colored version.
			text2.setText(sp);
			text2.setGravity(Gravity.LEFT);
			itemList.add(itemView);
			break;

		case 2:
			inter1.setLayoutParams(params1);
			text1.setText(R.string.about_zaldalia_updated);
			text1.setTypeface(typeface2);
			// getVersionName returns null if the package lookup fails, which leaves this row's
			// value blank.
			text2.setText(getVersionName());
			text2.setTypeface(typeface2);
			itemList.add(itemView);
			break;

		case 3:
			inter1.setLayoutParams(params1);
			text1.setText(R.string.about_zaldalia_web);
			text1.setTypeface(typeface2);
			text2.setText(R.string.about_zaldalia_wep_ment);
			text2.setTypeface(typeface);
			itemList.add(itemView);
			break;

		case 4:
			inter1.setLayoutParams(params1);
			text1.setText(R.string.about_zaldalia_facebook);
			text1.setTypeface(typeface2);
			text2.setText(R.string.about_zaldalia_facebook_ment);
			text2.setTypeface(typeface);
			itemList.add(itemView);
			break;

		case 5:
			inter1.setLayoutParams(params1);
			text1.setText(R.string.about_zaldalia_privacy_policy);
			text1.setTypeface(typeface2);
			text2.setText(R.string.about_zaldalia_privacy_policy_view);
			text2.setTypeface(typeface);
			itemList.add(itemView);
			break;

		case 6:
			// Row 6 is the logo. It takes full width and one fifth of the display height, and the
			// second column is hidden.
			android.widget.LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, display.getHeight() / 5);
			inter1.setLayoutParams(logoParams);
			inter1.setGravity(Gravity.CENTER);
			inter2.setVisibility(View.GONE);
			text1.setText("");
			text1.setBackgroundResource(R.drawable.zaldalia_logo_a);
			
			ViewGroup.LayoutParams params3 = text1.getLayoutParams();
			// On a 1080 px device the logo is 720 x 216 px.
			params3.width = (int)(TutorialUtils.getDeviceWidth() / 1.5);
			params3.height =TutorialUtils.getDeviceWidth() / 5;
			text1.requestLayout();
			
			itemList.add(itemView);
			break;

		}
	}

	/**
	 * All three title-bar views close the activity when tapped.
	 */
	public void setTitleBar() {
		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_home_aboutkeukey));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);
		
		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(R.drawable.title_about));
		homename.setOnClickListener(mOnBackIconClickListener);
		
		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);
	}

	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutZaldalia.this.finish();
		}
	};

	/**
	 * E.g. a 1080 px wide display gives mLinear_width1 = 1080 * 58 / 100 = 626 and micon_width =
	 * 1080 / 7 = 154. Must run before setSettingList reads these values.
	 */
	public void setParameters(Display display) { // set view width and drawable
													// size

		// width of left layout
		mLinear_width1 = display.getWidth() * 58 / 100;

		// icon drawable size
		micon_width = display.getWidth() / optionCount;

	}

	/**
	 * Order matters: the fonts, display sizes and itemList must all exist before setSettingList
	 * builds the rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
		setContentView(R.layout.advanced_setting); 
		
		mWidth = getResources().getDisplayMetrics().widthPixels;

		typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/NotoSansKR-Regular.otf");
		typeface2 = Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf");

		display = null;
		
		WindowManager wm = getWindowManager();
		display = wm.getDefaultDisplay();
		setParameters(display);
		setTitleBar();
		
		itemList = new ArrayList<View>(optionCount);
		mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);
		
		// If the lookup fails, currentVersion stays "0".
		PackageInfo packageInfo;
		PackageManager pm = getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setSettingList();
	}

	/**
	 * Releases drawable callbacks for each row and for the back layout so their drawables stop
	 * referring to the views.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		for(View i : itemList) unbindDrawables(i);
		unbindDrawables(findViewById(R.id.backLayout));
		System.gc();
	}
	
	/**
	 * Recursively clears each background drawable's callback and empties every ViewGroup.
	 * AdapterView is skipped because removeAllViews throws UnsupportedOperationException on it.
	 * Null input does nothing.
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

    /**
     * Returns the package's versionName, or null when the lookup fails.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
