/*
 * Holds user shortcuts as ordered key/value pairs, persisted in default shared preferences as a
 * JSON array of objects with "key" and "value". The ordered list is the source of truth, and a
 * HashMap copied from it serves lookups by key. Each persisting operation edits the list, writes
 * ListToJSON() back, then calls initList and initMap so both structures are rebuilt from what was
 * stored. initList must run before initMap, because the map is copied from the list.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.utils.Utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutManager {

	private static ShortcutManager mInstance = null;
	private Context mContext;
	private SharedPreferences mPref;
	/**
	 * Key-to-value index derived from mShortcutList; when two entries share a key, the later one
	 * wins.
	 */
	private HashMap<String, String> mShortcutMap;
	private ArrayList<Map.Entry<String, String>> mShortcutList;

	private ShortcutManager(Context context) {
		mShortcutMap = new HashMap<String, String>();
		mShortcutList = new ArrayList<Map.Entry<String, String>>();

		mContext = context.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		initList();
		initMap();
	}

	public static synchronized ShortcutManager getManager(Context context) {
		if (mInstance != null) {
			return mInstance;
		}

		mInstance = new ShortcutManager(context);
		return mInstance;
	}

	public void initMap() {
		mShortcutMap.clear();
		for (Map.Entry<String, String> entry : mShortcutList) {
			mShortcutMap.put(entry.getKey(), entry.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public void initList() {
		mShortcutList.clear();

		// JSON 문자열이 아니라 StringSet으로 저장되어 있으면 ClassCastException이 나므로 아래에서 읽는다.
		try {
			String allPhrases = mPref.getString("zaldalia_shortcut_set_key", "");
			if (allPhrases.length() != 0) {
				try {
					JSONArray allJSON = new JSONArray(allPhrases);

					for (int i = 0; i < allJSON.length(); i++) {
						JSONObject job = allJSON.getJSONObject(i);
						Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(job.get("key").toString(),
								job.getString("value").toString());
						mShortcutList.add(entry);
					}
				} catch (JSONException e) {
					// Entries parsed before the failing element stay in the list.
					e.printStackTrace();
				}
			}
		} catch (ClassCastException e) {
			// This storage form keeps each shortcut as one "key\nvalue" string in a set, so order
			// follows the set's iteration. A string that doesn't split into exactly two parts gets
			// an empty value: "abc\n" splits to ["abc"] because trailing empty strings are
			// dropped, and "a\nb\nc" gives three parts, so both get "".
			Set<String> set = mPref.getStringSet("zaldalia_shortcut_set_key", new HashSet<String>());

			for (String s : set) {
				String[] prefArr = s.split("\n");
				String[] key_val = new String[2];

				key_val[0] = prefArr[0];
				if (prefArr.length != 2) {
					key_val[1] = "";
				} else {
					key_val[1] = prefArr[1];
				}

				Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(key_val[0], key_val[1]);
				mShortcutList.add(entry);
			}
		}
	}

	public boolean existShortcut(String value) {
		return mShortcutMap.containsValue(value);
	}

	public ArrayList<Map.Entry<String, String>> getList() {
		return mShortcutList;
	}

	/**
	 * Returns the values of the first num entries in list order. A num of 0 gives an empty list,
	 * and a negative num never equals i, so all values come back.
	 */
	public ArrayList<String> getShortcut(int num) {
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < mShortcutList.size(); i++) {
			if (i == num)
				break;
			Map.Entry<String, String> entry = mShortcutList.get(i);
			list.add(entry.getValue());
		}

		return list;
	}

	public String getShortcut(String key) {
		return mShortcutMap.get(key);
	}

	/**
	 * Result codes are 1 for an empty value, 2 for a newline in key or value, 3 for a key that
	 * isn't a word, 4 for a key already present, 0 when saved, and 5 when saving throws. The
	 * do-while(false) lets each check break straight to the return.
	 */
	public int addShortcut(String key, String value) {
		int result = -1;
		do {
			if (value != null && value.length() == 0) {
				result = 1;
				break;
			}

			if (key.contains("\n") || value.contains("\n")) {
				result = 2;
				break;
			}

			// Latin keys are lowercased with the English locale, so "BRB" is stored and checked as
			// "brb". An empty key skips the word and duplicate checks.
			if (Utils.isLatin(key))
				key = key.toLowerCase(Locale.ENGLISH);

			if (key.length() > 0) {
				if (Utils.isWord(key) == false) {
					result = 3;
					break;
				}

				if (mShortcutMap.get(key) != null) {
					result = 4;
					break;
				}
			}

			// 문제가 없으면 저장한다.
			result = 5;
			try {
				Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(key, value);
				mShortcutList.add(entry);
				String allShortcut = ListToJSON();

				SharedPreferences.Editor ed = mPref.edit();
				ed.putString("zaldalia_shortcut_set_key", allShortcut);
				ed.commit();

				initList();
				initMap();

				// 다 문제없으면
				result = 0;
			} catch (Exception e) {
			}

		}
		while (false);

		return result;
	}

	/**
	 * Applies the same lowercasing as addShortcut so keys match, and removes only the first
	 * matching entry. It still rewrites storage and returns true when nothing matched.
	 */
	public boolean deleteShortcutByKey(String key) {
		boolean result = false;
		try {
			if (Utils.isLatin(key)) {
				key = key.toLowerCase(Locale.ENGLISH);
			}

			for (int i = 0; i < mShortcutList.size(); i++) {
				Map.Entry<String, String> entry = mShortcutList.get(i);
				if (entry.getKey().equals(key)) {
					mShortcutList.remove(i);
					break;
				}
			}
			String allShortcut = ListToJSON();

			SharedPreferences.Editor ed = mPref.edit();
			ed.putString("zaldalia_shortcut_set_key", allShortcut);
			ed.commit();

			initList();
			initMap();

			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Not wrapped in a try, so an out-of-range index throws IndexOutOfBoundsException before
	 * anything is written.
	 */
	public void deleteShortcut(int index) {
		mShortcutList.remove(index);
		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("zaldalia_shortcut_set_key", ListToJSON());
		ed.commit();

		initList();
		initMap();
	}

	/**
	 * Compares values with equals and removes only the first match; it returns false only if
	 * saving or reloading throws.
	 */
	public boolean deleteShortcutByValue(String value) {
		boolean result = false;
		try {
			for (int i = 0; i < mShortcutList.size(); i++) {
				Map.Entry<String, String> entry = mShortcutList.get(i);
				if (entry.getValue().equals(value)) {
					mShortcutList.remove(i);
					break;
				}
			}
			String allShortcut = ListToJSON();

			SharedPreferences.Editor ed = mPref.edit();
			ed.putString("zaldalia_shortcut_set_key", allShortcut);
			ed.commit();

			initList();
			initMap();
			
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The to index refers to the list after removal: [a,b,c] with from 0 and to 2 becomes [b,c]
	 * and then [b,c,a].
	 */
	public void reorderList(int from, int to) {
		Map.Entry<String, String> entry = mShortcutList.get(from);
		mShortcutList.remove(from);
		mShortcutList.add(to, entry);

		String allShortcut = ListToJSON();

		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("zaldalia_shortcut_set_key", allShortcut);
		ed.commit();

		initList();
		initMap();
	}
	
	/**
	 * An empty list serializes to "[]", which initList reads back as no entries.
	 */
	public String ListToJSON() {
		JSONArray array = new JSONArray();

		try {
			if (mShortcutList.size() > 0) {
				for (Map.Entry<String, String> entry : mShortcutList) {
					JSONObject job = new JSONObject();

					job.put("key", entry.getKey());
					job.put("value", entry.getValue());
					array.put(job);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return array.toString();
	}
}
