/*
 * Opens the app's SQLite dictionary database and loads word lists into it. getInstance keeps one
 * adapter per application context; its constructor opens the database and, when the English table
 * is absent, loads the bundled asset through installWords. addLangPack sends a downloaded pack
 * file through the same installWords path, then deletes the file and broadcasts completion. Other
 * classes run their own SQL through execQuery and execSelection.
 */
package com.zaldalia.swipecorrection.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The one dictionary database. Each language has the tables `<code>` and `<code>_user_input`
 * (keyword unique, coordinates, frequency; Korean adds units and initials). A language pack and
 * the shipped English list are text lines "keyword\tfrequency[\tcoordinates]", for Korean
 * "keyword\tunits\tinitials\tfrequency[\tcoordinates]"; coordinates are comma-separated words.
 */
public class DBAdapter {

	private static final String TAG = "DBAdapter";
	private static final String DB_NAME = "zaldalia.db";
	private static final String EN_ASSET = "en_dictionary.txt";
	private static final String LANGUAGE_PACK_URL = "http://203.0.113.10/Language/";

	private static DBAdapter mInstance = null;
	private Context mContext;
	private SQLiteDatabase mDb;

	public static synchronized DBAdapter getInstance(Context context) {
		// one per application object (a test's new application gets its own)
		Context app = context.getApplicationContext();
		// A different application context replaces the cached adapter, which opens the database
		// again.
		if (mInstance == null || mInstance.mContext != app) mInstance = new DBAdapter(app);
		return mInstance;
	}

	private DBAdapter(Context context) {
		mContext = context;
		mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// If the asset cannot be opened, the English table stays absent, so the next adapter built
		// tries the install again.
		if (!existDBTable(Language.ENGLISH.code)) {
			try {
				installWords(Language.ENGLISH, context.getAssets().open(EN_ASSET));
			} catch (IOException e) {
				Log.e(TAG, "no English word list", e);
			}
		}
	}

	public boolean existDBTable(String name) {
		// The table name is bound as an argument; moveToFirst is true only when sqlite_master has
		// a matching row.
		Cursor c = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void execQuery(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor execSelection(String sql) {
		return mDb.rawQuery(sql, null);
	}

	public Cursor execSelection(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	// where <code>.lang packs are downloaded from
	public String getLanguagePackURL() {
		return ZaldaliaApplication.serverUrl(LANGUAGE_PACK_URL);
	}

	// the folder of the database, where downloaded packs are saved
	public String getDBPath() {
		return mContext.getDatabasePath(DB_NAME).getParent() + File.separator;
	}

	/**
	 * Installs the downloaded getDBPath()/<code>.lang into the language's tables, deletes the file
	 * and tells LanguageSetting.
	 */
	public void addLangPack(Language language) {
		File pack = new File(getDBPath() + language.code + ".lang");
		try {
			installWords(language, new FileInputStream(pack));
			// The file is deleted and the broadcast sent only when installWords returns normally;
			// on an IOException the pack file stays on disk.
			pack.delete();
			Intent intent = new Intent(SettingManager.BCKEY_DOWNLOAD_COMPLETE);
			intent.putExtra("languageCode", language.code);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			Log.e(TAG, "language pack not installed: " + language.code, e);
		}
	}

	private void installWords(Language language, InputStream in) throws IOException {
		boolean korean = language == Language.KOREAN;
		String columns = korean ? "keyword TEXT PRIMARY KEY, units TEXT, initials TEXT, coordinates TEXT, frequency INTEGER"
				: "keyword TEXT PRIMARY KEY, coordinates TEXT, frequency INTEGER";
		// Placeholder order follows the line's field order, so the parsed values bind directly;
		// the Korean insert always targets table ko.
		String insert = korean ? "INSERT OR REPLACE INTO ko (keyword, units, initials, frequency, coordinates) VALUES (?, ?, ?, ?, ?)"
				: "INSERT OR REPLACE INTO " + language.code + " (keyword, frequency, coordinates) VALUES (?, ?, ?)";
		// Frequency sits at index fields-2 and coordinates come last, where they are optional.
		int fields = korean ? 5 : 3;
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// One transaction covers table creation and all rows, so an IOException mid-file rolls
		// back the whole install.
		mDb.beginTransaction();
		try {
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + language.code + " (" + columns + ")");
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + language.code + "_user_input (" + columns + ")");
			if (korean) mDb.execSQL("CREATE TABLE IF NOT EXISTS ko_danmoum_data (keyword TEXT PRIMARY KEY, frequency INTEGER)");
			String line;
			while ((line = br.readLine()) != null) {
				String[] parts = line.split("\t");
				// A line needs at least fields-1 parts. For example, "apple\t12" gives 2 parts, so
				// values become ["apple", 12, ""]. A line missing its frequency is skipped.
				if (parts.length < fields - 1) continue;
				Object[] values = new Object[fields];
				for (int i = 0; i < fields; i++) values[i] = i < parts.length ? parts[i] : "";
				try {
					// A non-numeric frequency skips the line. A later line with the same keyword
					// replaces the earlier row through INSERT OR REPLACE.
					values[fields - 2] = Integer.valueOf(parts[fields - 2].trim());
				} catch (NumberFormatException e) {
					continue;
				}
				mDb.execSQL(insert, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			// Rows commit only if setTransactionSuccessful ran; closing the reader also closes the
			// input stream.
			mDb.endTransaction();
			br.close();
		}
	}
}
