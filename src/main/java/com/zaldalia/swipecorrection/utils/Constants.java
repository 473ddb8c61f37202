/*
 * Holds resource ids for four uppercase keyboard layouts and returns an ID for each install, which
 * is kept in the default shared preferences.
 */
package com.zaldalia.swipecorrection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.R;

import java.util.UUID;

public class Constants {

	/**
	 * {일반자판, Edge자판(Zaldalia), Center자판(Zaldalia), Edge자판(More)} 
	 */
	public static final int[] UPPER_ZALDALIA = {
		R.xml.zaldalia_upper_num,
		R.xml.zaldalia_upper_num_edge_left_zaldalia,
		R.xml.zaldalia_upper_num_center_zaldalia,
		R.xml.zaldalia_upper_num_edge_zaldalia
	};
	
	/**
	 * 사용자별 고유한 ID를 리턴한다. 
	 * @param context
	 * @return String UUID
	 */
	public static String getUUID(Context context){
		String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("UUID","");
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// When no UUID is stored yet, a random one is generated and committed at once, so every
		// later call returns the same value.
		if(uid.equals("")){
		    uid = UUID.randomUUID().toString();
			ed.putString("UUID", uid);
			ed.commit();
		}
		return uid;
	}
}
