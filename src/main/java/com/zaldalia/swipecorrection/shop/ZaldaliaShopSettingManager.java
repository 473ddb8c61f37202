/*
 * Keeps one process-wide manager that holds the application context, the default shared
 * preferences and the app's version code, and turns shop theme XML resources into ToggleItem
 * objects and image views. loadBuiltInItems fills the static mBuiltInItems list. The tab fragments
 * scan that list by id, then call loadColorVariations with the matching item's resource. Purchased
 * ids persist as a string set under one preference key: addThemeKeySet writes to that set, and
 * setThemeKeySet rebuilds the in-memory integer list from it.
 */
package com.zaldalia.swipecorrection.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ZaldaliaShopSettingManager {

	/**
	 * Static state set by the constructor, so dpToPx and every loader need getManager to have run
	 * at least once.
	 */
	private static ZaldaliaShopSettingManager mInstance = null;
	private static Context        mContext;
	private static SharedPreferences mPref;
	private static SharedPreferences.Editor mEditor;
	/**
	 * Holds the installed package's versionCode, or stays 0 if the package lookup throws.
	 */
	int version = 0;
	
	/**
	 * Null until loadBuiltInItems runs; being static, every caller sees the list from the latest
	 * load.
	 */
	public static ArrayList<ToggleItem>               mBuiltInItems = null;
	private ArrayList<Integer> mThemeKeySet = new ArrayList<Integer>();

	private ZaldaliaShopSettingManager(Context context) {
		mContext = context;

		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPref.edit();
		PackageManager pm = mContext.getPackageManager();
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first caller's context is kept for the process lifetime and later arguments are ignored;
	 * synchronized so two threads cannot each build an instance.
	 */
	public static synchronized ZaldaliaShopSettingManager getManager(Context context) {
		if (mInstance != null)
			return mInstance;

		mInstance = new ZaldaliaShopSettingManager(context);
		return mInstance;
	}

	/**
	 * Example: 5 dp at density 2.0 gives 10 px; at density 1.5 it gives 7.5, which Math.round
	 * turns into 8.
	 */
	public static int dpToPx(int dp){
		float density = mContext.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Replaces the list on each call and keeps only items with mValue above 0. Any exception ends
	 * the loop, and the items read before it stay in the list.
	 */
	public void loadBuiltInItems() {
		mBuiltInItems = new ArrayList<ToggleItem>();

		Resources res = mContext.getResources();
		int next;
		XmlResourceParser parser = res.getXml(R.xml.toggle_theme);
		try {
			while ((next = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, so the START_TAG test must come first to
				// keep equals from being called on null.
				String name = parser.getName();
				if (next == XmlPullParser.START_TAG && name.equals("ToggleItem")) {
					ToggleItem item = new ToggleItem(res, parser);
					if (item.mValue > 0)
						mBuiltInItems.add(item);
				}
			}
		} catch(Exception e) {
		}
		parser.close();
	}

	/**
	 * Appends to imgOptions without clearing it and keeps every item regardless of mValue. Each
	 * view shows the item's icon, fills the parent's height and gets 5 dp of padding on each side.
	 */
	public void loadColorVariations(ArrayList<ImageView> imgOptions, int resId) {
		Resources res = mContext.getResources();
		int next;
		XmlResourceParser parser = res.getXml(resId);
		int paddingValue = dpToPx(5);
		try {
			while ((next = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (next == XmlPullParser.START_TAG && name.equals("ToggleItem")) {
					ToggleItem item = new ToggleItem(res, parser);
					ImageView imgView = new ImageView(mContext);
					imgView.setImageDrawable(item.mIcon);
					imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imgView.setPadding(paddingValue,0,paddingValue,0);
					imgView.setAdjustViewBounds(true);
					imgOptions.add(imgView);
				}
			}
		} catch(Exception e) {
		}
		parser.close();
	}
	
	public void initThemeKeySet() {
		if( mThemeKeySet != null ) mThemeKeySet.clear();
	}

	/**
	 * Refills the list in the stored set's iteration order, then resets ToggleCycle's map. A
	 * stored string that is not an integer makes parseInt throw.
	 */
	public void setThemeKeySet() {
		initThemeKeySet();
		Set<String> set_str = mPref.getStringSet("prefKey_purchased_item_id_list", new HashSet<String>());
		Iterator<String> iter = set_str.iterator();
		while( iter.hasNext() ) {
			mThemeKeySet.add( Integer.parseInt(iter.next()) );
		}
		
		ToggleCycle.resetHashMap();
	}
	
	/**
	 * Returns the live list; a later setThemeKeySet clears and refills this same object.
	 */
	public ArrayList<Integer> getThemeKeySet() {
		return mThemeKeySet;
	}
	
	/**
	 * An id already present leaves the stored set unchanged. The in-memory list is not touched, so
	 * setThemeKeySet must run before getThemeKeySet shows the new id.
	 */
	public void addThemeKeySet(int id) {
		// copy the stored set; editing the returned instance would not be persisted
		Set<String> set_str = new HashSet<String>(mPref.getStringSet("prefKey_purchased_item_id_list", new HashSet<String>()));
		set_str.add(String.valueOf(id));
		mEditor.putStringSet("prefKey_purchased_item_id_list", set_str);
		mEditor.commit();
	}
	
	

}
