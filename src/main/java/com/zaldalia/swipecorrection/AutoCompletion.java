/*
 * Suggests words from a per-language SQLite dictionary reached through DBAdapter, learns from
 * committed words by raising their frequencies, and counts how often special letters are typed.
 * One shared instance is handed out by getAutoCompletion; its constructor copies the
 * special-letter file from assets into internal storage the first time. Special-letter counts live
 * in memory between loadSpecialLetters and saveSpecialLetters, which setEnabled and
 * onFinishInputView drive, while addSpecialLetter only changes the in-memory counts. Dictionary
 * queries use the table named by the current language code, so a language must be set before any
 * of them run, and every word value placed in SQL first passes through escapeSql.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.utils.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AutoCompletion {
	/**
	 * Cap on suggestions of the same length as the input that differ from it in one letter; these
	 * are added before prefix matches.
	 */
	public static final int MAXSIZE_SAMELENGTH_SUGGESTION = 2;
	/**
	 * Cap on suggestions added after the typed word; in the Latin path the count carries over from
	 * the same-length pass, so both passes together stay within it.
	 */
	public static final int MAXSIZE_SUGGESTION = 15;

	/**
	 * A typed special character with its use count; the count is raised in place by
	 * addSpecialLetter.
	 */
	public class SpecialLetter {
		char mCh;
		int mFreq;
		
		public SpecialLetter(char ch, int freq) {
			mCh = ch;
			mFreq = freq;
		}
	}
	
	/**
	 * Sorts by descending count; Collections.sort is stable, so letters with equal counts keep
	 * their current order.
	 */
	private static class SpecialLetterComparator implements Comparator<SpecialLetter> {

		@Override
		public int compare(SpecialLetter lhs, SpecialLetter rhs) {
			return lhs.mFreq > rhs.mFreq ? -1 : (lhs.mFreq < rhs.mFreq ? 1 : 0);
		}
	}

	/**
	 * The shared instance; once set, getAutoCompletion returns it whatever context or keyboard
	 * type is passed later.
	 */
	private static AutoCompletion mInstance = null;
	private DBAdapter dbadapter;
    private Context mContext;
	private SharedPreferences mPref;
	/**
	 * While false, addInputWord and onFinishInputView return without doing anything.
	 */
	private boolean mIsEnabled = false;
	private SettingManager.Language mLang = null;

	private List<String> mSpecialLettersStr = new ArrayList<String>(64);	// current special letters to be shown
	private List<SpecialLetter> mSpecialLetters = new ArrayList<SpecialLetter>(64);
	/**
	 * The first 32 letters loaded, in file order, joined into one string; rebuilt by every
	 * loadSpecialLetters call.
	 */
	private StringBuilder mCurSpecialLetter = new StringBuilder();

    public static AutoCompletion getAutoCompletion(Context context, SettingManager.KeyboardType keyboardType) {
		if (mInstance != null) {
			return mInstance;
		}
		else {
			mInstance = new AutoCompletion(context, keyboardType);
			return mInstance;
		}
    }

	public AutoCompletion(Context context, SettingManager.KeyboardType keyboardType) {
		mContext = context;
		dbadapter = DBAdapter.getInstance(mContext);
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		// With a null keyboard type the language stays null until setLanguage is called.
		if(keyboardType!=null)
			setLanguage(keyboardType.language);

		
		AssetManager am = context.getAssets();

		FileInputStream fis = null;
		try {
			String specialFilename = "init_special_letters_info.dat";
			
			try {
				// The file is opened only to see whether it exists; a FileNotFoundException leads
				// to seeding it from the asset of the same name, and any other failure while
				// seeding is ignored.
				fis = context.openFileInput(specialFilename);	// to check if the file exists
				if (fis != null)
					fis.close();
			} catch (FileNotFoundException e1) {
				// create the file into internal storage and read from assets.
				try {
				FileOutputStream fos = context.openFileOutput(specialFilename,
						Context.MODE_PRIVATE);

				
				InputStream is = am.open(specialFilename);
				InputStreamReader isr = new InputStreamReader(is);
				
				BufferedReader br = new BufferedReader(isr);
				
				String str;
					while ((str = br.readLine()) != null) {
						// readLine strips line endings, so one is appended to keep each record on
						// its own line.
						str += "\n";
						fos.write(str.getBytes());
					}
					
					is.close();
					isr.close();
					br.close();
				
					if (fis != null)
						fis.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) { }
			} catch (Exception e1) { }
		} catch (Throwable e1) {
			throw e1;
		}
		
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Enabling reloads the letters from the file; disabling an enabled one saves them and then
	 * clears both in-memory lists.
	 */
	public void setEnabled(boolean value) {
		// Calling setEnabled(true) again reloads from the file, discarding counts gathered since
		// the last save.
		boolean wasEnabled = mIsEnabled;
		mIsEnabled = value;
		if(mIsEnabled) {
			loadSpecialLetters();
		}
		else if (wasEnabled) {
			saveSpecialLetters();
		}
	}

	public SettingManager.Language getLanguage() {
		return mLang;
	}

	/**
	 * A null language is ignored and the previous one is kept.
	 */
	public void setLanguage(SettingManager.Language language) {
		if (language != null) {
			mLang = language;
		}
	}

	/**
	 * Frequency 0 hides the word, because every suggestion query requires frequency > 0; the key
	 * is lowercased with the English locale.
	 */
	public void initUseFrequency(String word) {
		dbadapter.execQuery("UPDATE " + mLang.code +" SET frequency = 0 WHERE keyword = '" + escapeSql(word.toLowerCase(Locale.ENGLISH)) + "'");
	}

	/**
	 * Synchronized so concurrent calls don't interleave their paired updates; returns early when
	 * disabled, when the word is shorter than 2 characters, or when the language's auto-completion
	 * preference is off (on by default).
	 */
	public synchronized void addInputWord(String word) {
		if (! mIsEnabled)
			return;
		if (word.length() < 2)
			return;
		if (! mPref.getBoolean(mLang.getAutoCompletionKey(), true))	// currently auto completion setting is off? -> return
			return;

		Cursor cursor = null;
		try {
			switch (mLang) {

			case KOREAN:
				if (! Utils.isHangulSyllables(word))
					return;
				if (Utils.countKoreanUnitsInString(word) > 0)	// skip words containing standalone Korean units
					return;

				// INSERT OR REPLACE rewrites the row; the COALESCE yields the stored frequency +
				// 1, or -1 for a word not yet in ko. A new word typed three times goes -1, 0, 1,
				// and only then is it suggested, since queries need frequency > 0. The user-input
				// table instead starts new words at 1.
				dbadapter.execQuery("INSERT OR REPLACE INTO ko (keyword, units, initials, coordinates, frequency) VALUES " +
						"('" + escapeSql(word) + "', '" + escapeSql(Utils.korTypeToEngQwerty(word)) + "', '" + escapeSql(Utils.extractKoreanInitials(word)) + "', '', " +
						"COALESCE ((SELECT frequency + 1 FROM ko WHERE keyword = '" + escapeSql(word) + "'), -1))");

				dbadapter.execQuery("INSERT OR REPLACE INTO ko_user_input (keyword, units, initials, coordinates, frequency) VALUES " +
						"('" + escapeSql(word) + "', '" + escapeSql(Utils.korTypeToEngQwerty(word)) + "', '" + escapeSql(Utils.extractKoreanInitials(word)) + "', '', " +
						"COALESCE ((SELECT frequency + 1 FROM ko_user_input WHERE keyword = '" + escapeSql(word) + "'), 1))");
				break;

			default:	// English, ...
				if (! Utils.isLatin(word))
					return;

				// Existing coordinates are read back into the replacement row so REPLACE doesn't
				// wipe them; a new word gets an empty string, and frequency follows the same -1
				// rule as the Korean table.
				dbadapter.execQuery("INSERT OR REPLACE INTO " + mLang.code + " (keyword, coordinates, frequency) VALUES " +
						"('" + escapeSql(word) + "', COALESCE ((SELECT coordinates FROM " + mLang.code + " WHERE keyword = '" + escapeSql(word) + "'), ''), " +
						"COALESCE ((SELECT frequency + 1 FROM " + mLang.code + " WHERE keyword = '" + escapeSql(word) + "'), -1))");

				dbadapter.execQuery("INSERT OR REPLACE INTO " + mLang.code + "_user_input (keyword, coordinates, frequency) VALUES " +
						"('" + escapeSql(word) + "', '', " +
						"COALESCE ((SELECT frequency + 1 FROM " + mLang.code + "_user_input WHERE keyword = '" + escapeSql(word) + "'), 1))");
				break;
			}
		} catch (Exception e) {
			return;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// Korean: it's array form to compare using String.contains() method
	public void addInputWord(ArrayList <String> wordArray) {
		// Words are joined with a trailing space each, e.g. ["a", "b"] gives "a b ", so a
		// substring test can find a stored keyword anywhere in the input.
		String compareString = "";
		for (String word : wordArray) {
			addInputWord(word);
			compareString += word + " ";
		}

		// The keyboard type is read from the KOREAN language constant whatever mLang currently is.
		SettingManager.KeyboardType curType = SettingManager.Language.KOREAN.curType;
		try {
			if (curType == SettingManager.KeyboardType.KO_DANMOUM) {
				Cursor c = dbadapter.execSelection("SELECT * FROM temp_danmoum", null);
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						String danmouStr = c.getString(c.getColumnIndex("keyword"));
						int freq = c.getInt(c.getColumnIndex("frequency"));

						// Only temp_danmoum rows whose keyword occurs in the joined input are
						// copied, with their frequency, into ko_danmoum_data.
						if (compareString.contains(danmouStr))
							dbadapter.execQuery("INSERT OR REPLACE INTO ko_danmoum_data (keyword, frequency) VALUES " +
									"('" + escapeSql(danmouStr) + "', " + freq + ")");

						c.moveToNext();
					}
					// The temporary table is dropped only after its rows are processed; when it is
					// empty it stays, and errors such as a missing table are swallowed below.
					dbadapter.execQuery("DROP TABLE temp_danmoum");
				}
				c.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same effect as initUseFrequency: frequency 0 keeps the word out of every suggestion query.
	 */
	public void deleteWord(String word) {
		dbadapter.execQuery("UPDATE " + mLang.code +" SET frequency = 0 WHERE keyword = '" + escapeSql(word.toLowerCase(Locale.ENGLISH)) + "'");
	}

	public List<String> getSpecialLetters() {
		return mSpecialLettersStr;
	}

	/**
	 * Copies the letter case of inputWord onto candidateWord position by position: a position is
	 * uppercase when the input has A–Z there and lowercase otherwise, and candidate letters beyond
	 * the input's length are lowercase. E.g. "HeLlo" with "hallo" gives "HaLlo", and "Hel" with
	 * "hello" gives "Hello". Only ASCII capitals count as uppercase input.
	 */
	public String checkUpperCase(String inputWord, String candidateWord) {
		StringBuilder result = new StringBuilder(candidateWord);
		result.setLength(0);
		String srcUpper = candidateWord.toString().toUpperCase(Locale.ENGLISH);
		String srcLower = candidateWord.toString().toLowerCase(Locale.ENGLISH);

		if (inputWord.length() == candidateWord.length()) {
			for (int i = 0; i < inputWord.length(); ++i) {
				if (inputWord.substring(i, i + 1).matches("[A-Z]"))
					result.append(srcUpper.substring(i, i + 1));
				else
					result.append(srcLower.substring(i, i + 1));
			}
		}
		else if (inputWord.length() > candidateWord.length()) {
			// When the input is longer, only the candidate's own length is walked, so the extra
			// input letters are ignored.
			for (int i = 0; i < candidateWord.length(); ++i) {
				if (i < inputWord.length()) {
					if (inputWord.substring(i, i + 1).matches("[A-Z]"))
						result.append(srcUpper.substring(i, i + 1));
					else
						result.append(srcLower.substring(i, i + 1));
				}
				else
					result.append(candidateWord.toString().substring(i, i + 1));
			}
		}
		else {
			int i;
			for (i = 0; i < inputWord.length(); ++i) {
				if (inputWord.substring(i, i + 1).matches("[A-Z]"))
					result.append(srcUpper.substring(i, i + 1));
				else
					result.append(srcLower.substring(i, i + 1));
			}
			for (; i < candidateWord.length(); ++i)
				result.append(srcLower.substring(i, i + 1));
		}
		return result.toString();
	}

	/**
	 * Saving then loading writes the counts to the file and rebuilds the display lists in
	 * descending count order.
	 */
	public void onFinishInputView() {
		if (! mIsEnabled)
			return;
		saveSpecialLetters();
		loadSpecialLetters();
	}

	private void saveSpecialLetters() {
		// Sorted before writing so the file, and the next load, lists the most frequent letters
		// first.
		Collections.sort(mSpecialLetters, new SpecialLetterComparator());
		
		try {
			String filepath = "init_special_letters_info.dat";	// in internal storage
			// The file is rewritten from scratch with one "char count" record per line, e.g. "@
			// 12".
			mContext.deleteFile(filepath);
			FileOutputStream fos = mContext.openFileOutput(filepath, Context.MODE_PRIVATE);

			for (SpecialLetter letter : mSpecialLetters) {
				String specialFreq = letter.mCh + " " + letter.mFreq + "\n";
				fos.write(specialFreq.getBytes());
			}
			
			if (fos != null)
				fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both lists are cleared even when writing failed.
		mSpecialLettersStr.clear();
		mSpecialLetters.clear();
	}

	private void loadSpecialLetters() {
		mSpecialLettersStr.clear();
		mSpecialLetters.clear();
		
		try {
			String filename = "init_special_letters_info.dat";
			FileInputStream fis = mContext.openFileInput(filename);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			
			String str;
			for (str = br.readLine(); str != null; str = br.readLine()) {
				// Each line is split on a single space: the first field's first character is the
				// letter and the second field its count. A parse error stops reading but keeps the
				// letters read so far.
				String[] sp = str.split(" ");
				mSpecialLetters.add(new SpecialLetter(sp[0].charAt(0), Integer.parseInt(sp[1])));
			}
			
			if (br != null)
				br.close();
			if (isr != null)
				isr.close();
			if (fis != null)
				fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		int i = 0;
		mCurSpecialLetter.setLength(0);
		for (SpecialLetter letter : mSpecialLetters) {
			mSpecialLettersStr.add(String.valueOf(letter.mCh));
			mCurSpecialLetter.append(String.valueOf(letter.mCh));
			
			i += 1;
			// Only the first 32 letters reach the display list and string; mSpecialLetters keeps
			// them all.
			if (i == 32) {
				break;
			}
		}
	}

	/**
	 * A linear search raises the count of a known letter or adds a new one with count 1; the
	 * display lists change only at the next load.
	 */
	public void addSpecialLetter(char primaryCode) {
		boolean isAdd = true;
		
		for (SpecialLetter letter : mSpecialLetters) {
			if (letter.mCh == primaryCode) {
				letter.mFreq += 1;
				isAdd = false;
				break;
			}
		}
		
		if (isAdd == true) {
			mSpecialLetters.add(new SpecialLetter(primaryCode, 1));
		}
	}
	
	public String getCurSpecialLetters() {
		return mCurSpecialLetter.toString();
	}

	public List<String> getAutoCompletionResult(String inputWord) {
		// KOREAN uses the jamo and initials lookup; every other language uses the Latin path.
		switch(mLang) {
		case KOREAN :
			return koreanSuggestion(inputWord);
		default :
			return latinSuggestion(inputWord);
		}
	}

	private List<String> latinSuggestion(String inputWord) {
		List<String> resultList = new ArrayList<String>();
		String lowerInputWord = inputWord.toLowerCase(Locale.ENGLISH);
		// The typed word always comes first, unchanged, followed by up to MAXSIZE_SUGGESTION
		// candidates.
		resultList.add(inputWord);
		Cursor cursor = null;
		int cnt = 0;

		try {
			// same-length suggestion
			if (lowerInputWord.length() > 3) {
				String sql = "SELECT keyword FROM " + mLang.code + " WHERE LENGTH(keyword) = " + String.valueOf(lowerInputWord.length()) +" AND frequency > 0" + " AND (";
				for (int i = 0; i < lowerInputWord.length(); ++i) {
					sql += "keyword LIKE '";
					for (int j = 0; j < i; ++j)
						sql += escapeSql(String.valueOf(lowerInputWord.charAt(j)));
					sql += "_";
					for (int j = i + 1; j < lowerInputWord.length(); ++j)
						sql += escapeSql(String.valueOf(lowerInputWord.charAt(j)));
					if (i == lowerInputWord.length() - 1)
						sql += "'";
					else
						sql += "' OR ";
				}
				sql += ") ORDER BY frequency DESC";

				cursor = dbadapter.execSelection(sql, null);

				while (cursor.moveToNext()) {
					String candidateWord = cursor.getString(0);
					String lowerCandidateWord = candidateWord.toLowerCase(Locale.ENGLISH);
					// Candidates equal to the input ignoring case, or already listed, are skipped
					// without counting toward the cap.
					if (resultList.contains(candidateWord) || lowerInputWord.equals(lowerCandidateWord))
						continue;

					// The candidate is given the input's letter case before it is added.
					resultList.add(checkUpperCase(inputWord, candidateWord));

					cnt += 1;
					if (cnt >= MAXSIZE_SAMELENGTH_SUGGESTION)
						break;
				}
				cursor.close();
				cursor = null;
			}

			// prefix suggestion
			cursor = dbadapter.execSelection("SELECT keyword FROM " + mLang.code + " WHERE keyword LIKE '" + escapeSql(inputWord) + "%' AND frequency > 0 COLLATE NOCASE ORDER BY LENGTH(keyword) ASC, frequency DESC", null);

			while (cursor.moveToNext()) {
				String candidateWord = cursor.getString(0);
				String lowerCandidateWord = candidateWord.toLowerCase(Locale.ENGLISH);
				if (resultList.contains(candidateWord) || lowerInputWord.equals(lowerCandidateWord))
					continue;

				resultList.add(checkUpperCase(inputWord, candidateWord));

				cnt += 1;
				if (cnt >= MAXSIZE_SUGGESTION)
					break;
			}
		} catch (Exception e) {
			// A query failure returns whatever was collected so far; the finally block still
			// closes the cursor.
			return resultList;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return resultList;

	}

	private List<String> koreanSuggestion(String inputWord) {
		List<String> resultList = new ArrayList<String>();
		resultList.add(inputWord);
		// The input is converted to its QWERTY unit string and its initials so it can be matched
		// against the stored units and initials columns.
		String inputUnits = Utils.korTypeToEngQwerty(inputWord);
		String inputInitials = Utils.extractKoreanInitials(inputWord);
		// Input made only of initial consonants is matched on the initials column; anything else
		// is matched on the full units.
		boolean isInitial = Utils.isKoreanInitialString(inputUnits);
		Cursor cursor = null;
		int cnt = 0;

		try {
			if (isInitial) {
				cursor = dbadapter.execSelection("SELECT keyword, initials, frequency FROM " 
						+ mLang.code
						+ " WHERE initials LIKE " + "'" + escapeSql(inputInitials) + "%' "
						+ "AND frequency > 0 ORDER BY LENGTH(initials) ASC, frequency DESC;", null);

				while (cursor.moveToNext()) {
					if (cursor.getInt(2) == 0)	// frequency = 0
						continue;

					String candidateWord = cursor.getString(0);
					String candidateInitials = cursor.getString(1);
					boolean isInitiallySame = true;

					// SQLite LIKE ignores ASCII letter case by default, so this exact
					// per-character comparison drops rows whose prefix differs only in case.
					for (int i = 0; i < inputInitials.length(); ++i) {
						if (inputInitials.charAt(i) != candidateInitials.charAt(i)) {
							isInitiallySame = false;
							break;
						}
					}

					if (! isInitiallySame)
						continue;

					if (resultList.contains(candidateWord))
						continue;

					resultList.add(candidateWord);

					cnt += 1;
					if (cnt >= MAXSIZE_SUGGESTION)
						break;
				}
			}
			else {
				cursor = dbadapter.execSelection("SELECT keyword, units, frequency FROM " + mLang.code
						+ " WHERE units LIKE" + " '" + escapeSql(inputUnits) + "%'"
						+ " AND frequency > 0 ORDER BY LENGTH(units) ASC, frequency DESC;", null);

				while (cursor.moveToNext()) {
					if (cursor.getInt(2) == 0)	// frequency = 0
						continue;

					String suggestedWord = cursor.getString(0);
					String suggestedUnits = cursor.getString(1);
					boolean isFullySame = true;
					// The same exact recheck for unit strings, whose letters can differ only in
					// case.
					for (int j = 0; j < inputUnits.length(); ++j) {
						if (inputUnits.charAt(j) != suggestedUnits.charAt(j)) {
							isFullySame = false;
							break;
						}
					}

					if (! isFullySame)
						continue;

					if (resultList.contains(suggestedWord))
						continue;

					resultList.add(suggestedWord);
					cnt += 1;
					if (cnt >= MAXSIZE_SUGGESTION)
						break;
				}
			}
		} catch (Exception e) {
			return resultList;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return resultList;
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// E.g. "don't" becomes "don''t"; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
