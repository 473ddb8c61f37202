/*
 * Shows twelve settings in a ListView, each row identified by a Feature key and drawn by
 * SettingsItemAdapter. onCreate sets up the title bar and SettingManager, then builds the list,
 * after which the new adapter is published so refreshList can ask it to redraw. On destroy, the
 * static references are cleared, and each listed setting's current value is sent together with a
 * stored id through ZaldaliaAuth. Drawables are then unbound.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.SettingItem;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.tutorial.TutorialUtils;
import com.zaldalia.tutorial.UIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list screen. The static appInstance and adapterInstance let other classes reach it
 * through getInstance and refreshList until it is destroyed.
 */
public class AdvancedSettings extends Activity {

	/**
	 * Feature keys in row order; onDestroy sends exactly these settings.
	 */
	List<String> SETTINGS_LIST;
	SettingsItemAdapter mAdapter;

	private ListView mScrollLinearView;
	private SettingManager mSettingManager;
	private int mWidth = 1080;

	/**
	 * Null before onCreate finishes and after onDestroy, in which case refreshList does nothing.
	 */
	public static BaseAdapter adapterInstance;
	private static AdvancedSettings appInstance;

	public static AdvancedSettings getInstance() { return appInstance; }
	public static void refreshList() {
		if (adapterInstance != null)
			adapterInstance.notifyDataSetChanged();
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.zaldalia_activity_end_enter, R.anim.zaldalia_activity_end_exit);
	}
	
	/**
	 * Reuses and clears SETTINGS_LIST so repeated calls don't duplicate keys; the order of the
	 * adds is the order of the rows. Each call creates a new adapter, but adapterInstance is
	 * copied from mAdapter only in onCreate.
	 */
	void setSettingList()
	{
		mScrollLinearView.setSoundEffectsEnabled(false);
		mScrollLinearView.setClickable(false);
	
		if (SETTINGS_LIST == null)
			SETTINGS_LIST = new ArrayList<String>();
		if (SETTINGS_LIST.size() > 0)
			SETTINGS_LIST.clear();
		
		SETTINGS_LIST.add(Feature.CORRECTION_BUTTON_POSITION.getKey());
		SETTINGS_LIST.add(Feature.SOUND_VOLUME.getKey());
		SETTINGS_LIST.add(Feature.VIBRATION_POWER.getKey());
		SETTINGS_LIST.add(Feature.USE_AUTO_COMPLETION.getKey());
		SETTINGS_LIST.add(Feature.RESET_AUTO_COMPLETION_DICTIONARY.getKey());
		SETTINGS_LIST.add(Feature.USE_AUTO_CAPITALIZATION.getKey());
		SETTINGS_LIST.add(Feature.SPACE_TWICE_TO_PERIOD.getKey());
		SETTINGS_LIST.add(Feature.USE_SHORTCUT.getKey());
		SETTINGS_LIST.add(Feature.SMALL_LABEL.getKey());
		SETTINGS_LIST.add(Feature.LONG_PRESS_DURATION.getKey());
		SETTINGS_LIST.add(Feature.CORRECTION_SENSITIVITY.getKey());
		SETTINGS_LIST.add(Feature.AUTO_REPEAT_SPEED.getKey());
		mAdapter = new SettingsItemAdapter(this, SETTINGS_LIST);
		mScrollLinearView.setAdapter(mAdapter);
	}
	
	public void setTitleBar()
	{
		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(getString(R.string.zaldalia_home_setting));
		hometext.setTypeface(TutorialUtils.getTypeface(true), UIConstants.TITLEBOLD);
		hometext.setOnClickListener(mOnBackIconClickListener);
		hometext.setTextSize(20);
		
		ImageView homename = (ImageView) findViewById(R.id.homeicon);
		homename.setImageDrawable(getResources().getDrawable(R.drawable.title_advanced));
		homename.setOnClickListener(mOnBackIconClickListener);

		ImageView homeback = (ImageView) findViewById(R.id.homearrow);
		homeback.setOnClickListener(mOnBackIconClickListener);
	}
	
	private View.OnClickListener mOnBackIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AdvancedSettings.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared first, so any refreshList or getInstance call during teardown sees null.
		appInstance = null;
		adapterInstance = null;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// init is called before getInstance() is used below.
		ZaldaliaAuth.init(this);
		String param = "auth=AUTH_KEY_PLACEHOLDER";
		// Falls back to "0" when no id has been stored.
		param += "&googleID="+pref.getString("googleID", "0");
        for(int i = 0; i < SETTINGS_LIST.size(); i++) {
        	SettingItem si = mSettingManager.getSettingItem(SETTINGS_LIST.get(i));
        	// Appends one "&key=value" pair per listed setting, using the stored value or that
        	// setting's default. This relies on mSettingManager, which is set in onCreate.
        	param += ("&"+si.key+"="+SettingManager.getPrefValue(si.key, si.defValue));
        }
		ZaldaliaAuth.getInstance().servercall(null, param, ZaldaliaAuth.SETTING);

		unbindDrawables(findViewById(R.id.backLayout));
		System.gc();
	}

	/**
	 * Recursively clears background drawable callbacks and empties ViewGroups, skipping
	 * AdapterView because removeAllViews throws on it. Null input does nothing.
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
	 * appInstance is set before the list is built. adapterInstance is assigned only after
	 * setSettingList, because mAdapter is created there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zaldalia_activity_start_enter, R.anim.zaldalia_activity_start_exit);
		setContentView(R.layout.advanced_setting);
		mWidth = getResources().getDisplayMetrics().widthPixels;

		appInstance = this;

		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay();
		setTitleBar();

		mSettingManager = SettingManager.getManager(this);

		mScrollLinearView = (ListView) findViewById(R.id.advancedSetting);
		setSettingList();
		adapterInstance = mAdapter;
		TutorialUtils.showMemoryInfo();
	}
}
