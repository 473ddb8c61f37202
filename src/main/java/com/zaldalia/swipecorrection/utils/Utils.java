package com.zaldalia.swipecorrection.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;

import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.AccountType;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	// script properties in the sc= form, which both ICU (Android) and the JVM read
	private static final Pattern ENGLISH = Pattern.compile("[a-zA-Z]+");
	private static final Pattern LATIN = Pattern.compile("\\p{sc=Latin}+");
	private static final Pattern WORD = Pattern.compile("\\p{sc=Latin}+|\\p{sc=Hangul}+");

	// the Language of the device locale, null when the app has none for it
	public static SettingManager.Language getDeviceLanguage() {
		return SettingManager.mLanguageMap.get(Locale.getDefault().getLanguage());
	}

	// the first account name of that type, null when there is none
	public static String getFirstAccount(AccountType type) {
		Account[] accounts = AccountManager.get(ZaldaliaApplication.getAppContext()).getAccountsByType(type.typeName);
		return accounts.length > 0 ? accounts[0].name : null;
	}

	// only the letters a-z and A-Z, at least one
	public static boolean isEnglish(String str) {
		return ENGLISH.matcher(str).matches();
	}

	// only Latin-script letters, at least one
	public static boolean isLatin(String str) {
		return LATIN.matcher(str).matches();
	}

	// letters of one language only: all Latin or all Hangul
	public static boolean isWord(String str) {
		return WORD.matcher(str).matches();
	}

	// true when word is a known word (frequency > 0) of the layout's language dictionary
	public static boolean existInDictionary(KeyboardType type, String word, DBAdapter dbadapter) {
		if (type.language == null) return false;
		Cursor cursor = null;
		try {
			cursor = dbadapter.execSelection("SELECT frequency FROM " + type.language.code + " WHERE keyword = ? AND frequency > 0",
					new String[] { word.toLowerCase(Locale.ENGLISH) });
			return cursor.moveToFirst();
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
