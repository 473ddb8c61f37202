/*
 * Keeps a list of item IDs as strings, loaded from and saved to default shared preferences as a
 * JSON array under one key. A process-wide instance comes from getManager, and constructing it
 * loads the stored list at once. Mutators change the in-memory list, and only addItemID and
 * reorderItemList write it back through saveItemList.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShoppingItemManager {
	
	public static final String urlServer = "http://203.0.113.10/Shop/";
	
	private static ShoppingItemManager mInstance = null;
	private Context mContext;
	private SharedPreferences mPref;
	
	private final String PREFKEY_ITEMLIST = "prefKey_shopping_item_list";

	private ArrayList<String> ownItemIDs = null;
	
	public ShoppingItemManager(Context context) {
		mContext = context.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		initItemList();
	}

	public static synchronized ShoppingItemManager getManager(Context context) {
		if (mInstance != null) {
			return mInstance;
		}

		mInstance = new ShoppingItemManager(context);
		return mInstance;
	}
	
	/**
	 * Clears the current list before reading, so a second call reloads rather than appends. A
	 * missing or empty stored string leaves the list empty, and malformed JSON keeps whatever
	 * entries were parsed before the error.
	 */
	public void initItemList() {
		if (ownItemIDs == null) {
			ownItemIDs = new ArrayList<String>();
		} else {
			ownItemIDs.clear();
		}
		
		String strJSON = mPref.getString(PREFKEY_ITEMLIST, null);
		if (strJSON == null || strJSON.length() == 0) {
			return;
		}
		
		try {
			JSONArray arrJSON = new JSONArray(strJSON);
			for (int i = 0; i < arrJSON.length(); i++) {
				ownItemIDs.add(arrJSON.optString(i));
			}
		} catch (JSONException e) {}
	}
	
	public void saveItemList() {
		if (ownItemIDs != null) {
			JSONArray arrJSON = new JSONArray();
			for (int i = 0; i < ownItemIDs.size(); i++) {
				arrJSON.put(ownItemIDs.get(i));
			}
			
			SharedPreferences.Editor editor = mPref.edit();
			// An empty list stores null, which shared preferences treats as removing the key, so a
			// later load finds no string and yields an empty list.
			if (!ownItemIDs.isEmpty()) {
				editor.putString(PREFKEY_ITEMLIST, arrJSON.toString());
			} else {
				editor.putString(PREFKEY_ITEMLIST, null);
				}
			editor.commit();
		} 
	}
	
	public ArrayList<String> getList() {
		return ownItemIDs;
	}
	
	public boolean existItem(int itemID) {
		// IDs are kept as decimal strings, so 42 matches the stored "42".
		return ownItemIDs.contains(String.valueOf(itemID));
	}
	
	public void addItemID(int itemID) {
		ownItemIDs.add(String.valueOf(itemID));
		saveItemList();
	}
	
	public void delItemID(int itemID) {
		// Passing a String selects remove(Object), dropping the first equal ID, while delItem
		// removes by index; both change only the in-memory list until saveItemList runs.
		ownItemIDs.remove(String.valueOf(itemID));
	}
	
	public void delItem(int position) {
		ownItemIDs.remove(position);
	}
	
	/**
	 * The to index counts positions in the shortened list: with ["7","8","9"], from 0 and to 2
	 * first gives ["8","9"] and then ["8","9","7"].
	 */
	public void reorderItemList(int from, int to) {
		String itemID = ownItemIDs.get(from);
		ownItemIDs.remove(from);
		ownItemIDs.add(to, itemID);
		saveItemList();
	}
}
