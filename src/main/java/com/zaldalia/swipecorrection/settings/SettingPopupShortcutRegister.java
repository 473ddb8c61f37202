/*
 * Shows a dimmed popup where the user enters a phrase and an optional shortcut for it, checks the
 * pair and stores it through ShortcutManager. onCreate fills the fields from the launching intent:
 * a "shortcutname" extra that maps to a stored phrase opens that entry for editing by its key;
 * otherwise a "shortcutfull" extra opens it by its phrase. On save, the shared click listener
 * validates the input, removes the entry being edited and adds the new pair. If the add fails, it
 * writes back a JSON snapshot of the list taken before any removal and reloads the manager. Cancel
 * and back close without saving, and save closes only when the add succeeds.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.ShortcutManager;
import com.zaldalia.tutorial.TutorialUtils;

public class SettingPopupShortcutRegister extends Activity {

    protected TextView mTitle;
    protected EditText mPhrase;
    protected EditText mShortcut;
    protected Button mButton;
    protected Button mCancel;
    boolean pickerOn = false;
    /**
     * Set in onCreate together with exactly one of mKey or mWord; while false, only the
     * phrase-based check in the click listener can remove an entry before the add.
     */
    boolean isModifying = false;
    /**
     * Shortcut the popup was opened with; non-null only when the shortcutname extra resolved to a
     * non-empty stored phrase.
     */
    private String mKey = null;
    /**
     * Phrase the popup was opened with through the shortcutfull extra; saving removes the entry
     * holding this value before adding the new pair.
     */
    private String mWord = null;

    protected SettingManager mSettingManager;
    private ShortcutManager mShortcutManager;

    private String getCustomString(int id) {
        return getResources().getString(id);
    }
    /**
     * Returns true on the first newline or tab, or on a space when allowSpace is false; an empty
     * string yields false. Example: "a b" is rejected as a shortcut (allowSpace false) but
     * accepted as a phrase.
     */
    private boolean hasInvalidChar(String phrase, boolean allowSpace) {
        for (int i = 0; i < phrase.length(); i++) {
            if (phrase.charAt(i) == '\n') return true;
            if (phrase.charAt(i) == '\t') return true;
            if (phrase.charAt(i) == ' ' && !allowSpace) return true;
        }
        return false;
    }
    /**
     * Serves both buttons: only btnGo runs the checks below, while any other id, such as
     * btnCancel, falls straight through to finish() without touching the list.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGo) {
                String shortcut = mShortcut.getText().toString();
                String phrase = mPhrase.getText().toString();
                // the list as it stands, put back if the new pair is rejected after the edited entry is removed
                String kept = mShortcutManager.ListToJSON();

                // All three input checks return before anything is removed, so a rejection here
                // leaves the list as it was and the popup open.
                if (phrase.length() == 0) {
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_empty), 2000);
                    return;
                } else {
                    // An empty shortcut skips this test and is handed to addShortcut as it is.
                    if (shortcut.length() > 0 && hasInvalidChar(shortcut, false)) {
                        TutorialUtils.makeYellowToast(getCustomString(R.string.shortcut_invalid_error), 2000);
                        return;
                    }

                    if (hasInvalidChar(phrase, true)) {
                        TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_invalid_error), 2000);
                        return;
                    }

                    // phrase 체크
                    if (mShortcutManager.existShortcut(phrase)) {
                        // The existing entry is looked up by phrase, but the clash check uses the
                        // shortcut text; the shortcut being edited does not clash with itself.
                        if (!shortcut.equals(mKey) && mShortcutManager.getShortcut(shortcut) != null) {
                            TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_word_already_exist), 2000);
                            return;
                        }
                        mShortcutManager.deleteShortcutByKey(mKey);
                    }

                    // Editing by key: a changed shortcut text must not already map to a phrase,
                    // and the old key is then removed so the add below stores the new pair in its
                    // place.
                    if (isModifying && mKey != null) {
                        // shortcut 값을 바꿀 때 체크
                        if (!shortcut.equals(mKey) && mShortcutManager.getShortcut(shortcut) != null) {
                            TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_already_exist), 2000);
                            return;
                        }

                        mShortcutManager.deleteShortcutByKey(mKey);
                    }

                    // Editing by phrase: any non-empty shortcut that already exists is refused,
                    // since there is no old key to compare it against; then the entry holding the
                    // old phrase is removed.
                    if (isModifying && mWord != null) {
                        // shortcut 값을 바꿀 때 체크
                        if (shortcut.length() > 0 && mShortcutManager.getShortcut(shortcut) != null) {
                            TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_already_exist), 2000);
                            return;
                        }

                        mShortcutManager.deleteShortcutByValue(mWord);
                    }

                    // Any nonzero result keeps the popup open, puts back the entry removed above and
                    // shows a message. The popup only closes on 0.
                    int ret = mShortcutManager.addShortcut(shortcut, phrase);
                    if (0 != ret) {
                        // commit() writes synchronously, so the snapshot is stored before initList
                        // and initMap run.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putString("zaldalia_shortcut_set_key", kept).commit();
                        mShortcutManager.initList();
                        mShortcutManager.initMap();
                        toastShow(ret);
                        return;
                    }
                }
            }
        	// Reached after a successful add (ret 0) or after any click that is not on btnGo.
        	SettingPopupShortcutRegister.this.finish();
        }

        private void toastShow(int ret) {
            // Maps addShortcut's nonzero codes to messages. For example, ret 3 shows
            // phrase_input_one_lang, and any code outside 1 to 4 shows the generic
            // phrase_input_fail text.
            switch (ret) {
                case 1:
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_empty), 2000);
                    break;
                case 2:
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_contain_enter), 2000);
                    break;
                case 3:
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_one_lang), 2000);
                    break;
                case 4:
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_already_exist), 2000);
                    break;
                default:
                    TutorialUtils.makeYellowToast(getCustomString(R.string.phrase_input_fail), 2000);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
    	// Back closes the popup without saving, the same as Cancel.
    	finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// FLAG_DIM_BEHIND with dimAmount 0.75 darkens what lies behind this window to 0.75 on the
		// 0 to 1 dim scale, which gives the popup look.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.75f;
		getWindow().setAttributes(lpWindow);

        // The click listener uses mShortcutManager, and onCreate uses it below to look up the
        // phrase for the shortcutname extra.
        mSettingManager = SettingManager.getManager(this);
        mShortcutManager = ShortcutManager.getManager(this);

        //set view as setting_shortcut_popup
        setContentView(R.layout.setting_shortcut_popup);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mPhrase = (EditText) findViewById(R.id.tvPhrase);
        mShortcut = (EditText) findViewById(R.id.tvShortcuts);
        mButton = (Button) findViewById(R.id.btnGo);
        mCancel = (Button) findViewById(R.id.btnCancel);
        mButton.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);
        mTitle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mShortcut.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mShortcut.setTextColor(0xFF696767);
        mPhrase.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mPhrase.setTextColor(0xFF696767);
        mButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mCancel.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/HelveticaRoundedLTPro-Bd.otf"));
        mTitle.setText(R.string.shortcut);
        String shortcutName = getIntent().getStringExtra("shortcutname");
        String shortcutFull = getIntent().getStringExtra("shortcutfull");

        // A name whose stored phrase is missing or empty leaves both fields blank and the popup in
        // add mode. The shortcutfull extra is then not read, because it sits on the else branch.
        if (shortcutName != null && shortcutName.length() > 0) {
            String key = shortcutName;
            String value = mShortcutManager.getShortcut(key);
            if (value != null && value.length() > 0) {
                mShortcut.setText(key);
                mPhrase.setText(value);
                isModifying = true;
                mKey = key;
            }
        } else if (shortcutFull != null) {
            // Only the phrase is prefilled; the shortcut field stays empty for the user to fill.
            mPhrase.setText(shortcutFull);
            mWord = shortcutFull;
            isModifying = true;
        }
    }
    
}
