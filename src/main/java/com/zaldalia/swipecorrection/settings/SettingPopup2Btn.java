package com.zaldalia.swipecorrection.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.database.DBAdapter;

/**
 * YorNPopup asking whether to reset the auto-completion dictionary. Confirm forgets what typing
 * taught it, cancel changes nothing; both close the popup.
 */
public class SettingPopup2Btn extends YorNPopup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which reads extra "text" for the title and body.
		getIntent().putExtra("text", new String[] { getString(R.string.popup_reset_dictionary_title),
				getString(R.string.popup_reset_dictionary_content) });
		super.onCreate(savedInstanceState);
		Button btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setText(android.R.string.ok);
		((Button) findViewById(R.id.btnCancel)).setText(android.R.string.cancel);
		// Confirm resets the dictionary before closing. Cancel keeps its own behaviour and changes
		// nothing.
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetLearnedWords();
				finish();
			}
		});
	}

	/**
	 * AutoCompletion.addInputWord counts every typed word in <code>_user_input and adds the same
	 * count to the word's frequency in <code>; the counts come off again and the tables are emptied.
	 * A word typing added to <code> is left below zero, where no suggestion shows it.
	 */
	private void resetLearnedWords() {
		DBAdapter db = DBAdapter.getInstance(this);
		for (SettingManager.Language lang : SettingManager.Language.values()) {
			String user = lang.code + "_user_input";
			// A language that never stored typed words has nothing to undo.
			if (!db.existDBTable(user))
				continue;
			// This must run before the DELETE, because the subtraction needs the typed counts. For
			// example, a word at 10 typed 3 times is stored as 13 and goes back to 10.
			if (db.existDBTable(lang.code))
				db.execQuery("UPDATE " + lang.code + " SET frequency = frequency - (SELECT u.frequency FROM " + user
						+ " u WHERE u.keyword = " + lang.code + ".keyword) WHERE keyword IN (SELECT keyword FROM " + user + ")");
			db.execQuery("DELETE FROM " + user);
		}
	}
}
