/*
 * Shows the Korean keyboard layouts as a checked list and stores the one the user taps. onCreate
 * reads the saved layout name under the Korean type key, turns it into a row index, builds one row
 * view per SelectSet item and checks the saved row. A tap writes the layout name for that row,
 * updates Language.KOREAN.curType, broadcasts the change within this package and closes the popup.
 * The index-to-layout mapping in the click listener and the name-to-index mapping in onCreate must
 * stay mirror images, and both must follow the item order of the SelectSet.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.SelectSet;
import com.zaldalia.tutorial.TutorialUtils;

import java.util.ArrayList;

public class SettingPopupKoreanKeyboardTypeSelection extends SettingPopup {
	private SelectSet mSelectSet;
	protected ArrayList<View> mViewArray;
	private Drawable check;
	private Drawable uncheck;
	private SharedPreferences mPref;
	private String key;
	
	/**
	 * Maps the tapped position to a layout: 1 DANMOUM, 2 CHONJIIN, 3 NARATGUL, 4 VEGA, and any
	 * other position, including 0, QWERTY. For example, tapping the fourth row (position 3) stores
	 * "KO_NARATGUL".
	 */
	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{		
			mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = mPref.edit();
			// Updates the check marks before the value is saved, so the row shows as checked even
			// though the popup closes right after.
			setSelect(position);
			switch (position)
			{
				case 1:
					editor.putString(key, KeyboardType.KO_DANMOUM.name());
					break;
				case 2:
					editor.putString(key, KeyboardType.KO_CHONJIIN.name());
					break;
				case 3:
					editor.putString(key, KeyboardType.KO_NARATGUL.name());
					break;
				case 4:
					editor.putString(key, KeyboardType.KO_VEGA.name());
					break;
				default:
					editor.putString(key, KeyboardType.KO_QWERTY.name());
					break;
			}
			// Commits synchronously, so the read-back below already sees the new value.
			editor.commit();
			// the keyboards read curType; EasySettings' preview follows the broadcast
			Language.KOREAN.curType = SettingManager.mKeyboardTypeMap.get(mPref.getString(key, KeyboardType.KO_QWERTY.name()));
			sendBroadcast(new Intent(SettingManager.BCKEY_CHANGED_TYPE_LANGUAGE).putExtra("languageCode", Language.KOREAN.code).setPackage(getPackageName()));
			finish();
		}
	};
	
	protected View inflateView(int id) {
		return getLayoutInflater().inflate(id, null);
	}
	
	/**
	 * Appends one prebuilt row to mViewArray. The adapter hands these exact views back, so list
	 * position i is always mViewArray entry i.
	 */
	protected void putView(String text) {
		View view = inflateView(R.layout.popup_list_item_check);
		TextView textView = (TextView) view.findViewById(R.id.tvName);
		ImageView imageView = (ImageView) view.findViewById(R.id.ivCheck);
		textView.setText(text);
		textView.setTextSize(17);
		textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.zaldalia_button_checkbox));
		mViewArray.add(view);		
	}
	
	/**
	 * Gives row num the selected drawable and every other row the unselected one. An index outside
	 * 0..size-1 leaves all rows unchecked. Does nothing when the SelectSet has no items.
	 */
	protected void setSelect(int num) {
		
		if (mSelectSet.getSize() == 0) return;
		
		for(int i = 0; i < mViewArray.size(); i++)
		{
			ImageView iv = (ImageView) mViewArray.get(i).findViewById(R.id.ivCheck);
			if (num==i)
				iv.setImageDrawable(check);
			else
				iv.setImageDrawable(uncheck);
		}
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mSettingManager = SettingManager.getManager(this);
		// for check Image rendering 
		check = getResources().getDrawable(R.drawable.btn_checkbox_sel);
		uncheck = getResources().getDrawable(R.drawable.btn_checkbox_nor);
		key = Language.KOREAN.getCurKeyboardTypeKey();
		// A missing preference falls back to QWERTY, so a first launch checks row 0.
		String savedTypeName = mPref.getString(key, KeyboardType.KO_QWERTY.name());
		int num;
		
		// For example, a saved "KO_CHONJIIN" gives num 2, so the third row is checked at the end
		// of onCreate.
		switch(SettingManager.mKeyboardTypeMap.get(savedTypeName))
		{
		case KO_QWERTY: num = 0; break;
		case KO_DANMOUM: num = 1; break;
		case KO_CHONJIIN: num = 2; break;
		case KO_NARATGUL: num = 3; break;
		case KO_VEGA: num = 4; break;
		default: num = 0; break;
		}
		
		mViewArray = new ArrayList<View>(3);

		// Rows come from this XML set in its order, one putView per item.
		mSelectSet = new SelectSet(this, R.xml.select_layout_kor);
		
		for (int i = 0; i< mSelectSet.getSize(); i++)
			putView(mSelectSet.getSelectItem(i).name);
		
		mTitle.setText(getResources().getString(R.string.popup_title_language_kor));	
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTypeface(TutorialUtils.getTypeface(true));
		mTitle.setTextSize(20);
		
		mScrollLinearView = (ListView) findViewById(R.id.popupList);
		
		// getView ignores convertView and returns the stored row, so each row keeps the check
		// drawable set by setSelect. Item and id are unused because the click listener reads only
		// the position.
		mScrollLinearView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				return mViewArray.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				return mViewArray.size();
			}
			
		});
		mScrollLinearView.setOnItemClickListener(mOnItemClickListener);
		// Runs after the rows exist; before putView the loop in setSelect would find nothing to
		// mark.
		setSelect(num);
	}
	
	@Override
 	protected void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(R.id.dimmedArea));
		System.gc();
	}
	
	/**
	 * Walks the view tree depth-first, clearing each background's callback and emptying every
	 * ViewGroup after its children are handled. A null view is ignored.
	 */
	private void unbindDrawables(View view) 
	{
	    if (view != null)
	    {
		    if (view.getBackground() != null) 
		    {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) 
		    {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		        {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
