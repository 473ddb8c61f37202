/*
 * Sets up autocorrection for the input method by reading preferences at construction. An
 * easy-retyping sensitivity becomes a similarity threshold. Each keyboard type gets a
 * CompareFactor of edit weights, stored in ZaldaliaEngine.weights under its enum name. The
 * constructor records the new instance in currentInstance. The swipe, shake, cursor and input
 * hooks do nothing, and the ones that return an int give 0.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.AutoCorrection;
import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.utils.CompareFactor;

import java.util.ArrayList;

public class ZaldaliaCorrection extends AutoCorrection {
	
	public interface ZaldaliaCorrectionListener
	{
		void zaldaliaWillDoCorrect(String word);
	}

	/**
	 * Set to the most recently constructed instance; mSimilarityEasyRetyping and
	 * ZaldaliaEngine.weights are static as well, so a new instance's settings replace the previous
	 * one's.
	 */
	public static ZaldaliaCorrection currentInstance = null;

	// Control constants
	static final boolean DEBUG = false;
	static final boolean SIDEMODE = true;
	static final boolean MIDCORRECT_FLAG = true;
	static final boolean WORDINPUT_FLAG = true;
	static final boolean SIDESTOPMODE = false;
	static final int LETTERSGET = 10000;

	static final boolean AUTO_COMPLETION_DEFAULT_OFF = false;
	static final boolean AUTO_CORRECTION_DEFAULT_OFF = false;

	public static int mSimilarityEasyRetyping;
	
	public static int SWIPE_MOVE = 0;
	public static int SWIPE_COPYLETTER = 1;
	public static int SWIPE_DELETE_COPYLETTER = 2;

	public ZaldaliaCorrection(InputMethodService keyboard) {
		super(keyboard);
		// initSettings runs before currentInstance is assigned, and an exception from it still
		// leaves this instance registered.
		try {
			initSettings(keyboard);
		} catch (Exception e) {
			// Settings that could not be read are left as they are
		}
		currentInstance = this;
	}

	@Override
	public void close() {
		super.close();

	}

	@Override
	protected void initSettings(InputMethodService keyboard) {
		super.initSettings(keyboard);
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(keyboard);
	        // Sensitivity 1 maps to 15, 3 maps to 55, and 2 or any other stored value maps to 35;
	        // a missing key counts as 2.
	        int sensitivity = preferences.getInt("easyretypingconstance3", 2);
		switch (sensitivity) {
			case 1:
				mSimilarityEasyRetyping = 15;
				break;
			case 3:
				mSimilarityEasyRetyping = 55;
				break;
			case 2:
			default:
				mSimilarityEasyRetyping = 35;
				break;
		}
		
		// Get settings from sharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(keyboard);

		// Factor scaling
		ArrayList<String> keys = new ArrayList<String>();
		CompareFactor factor;

		// One CompareFactor per keyboard type, keyed by enum name in ZaldaliaEngine.weights. Stored
		// ints are tenths: 7 becomes 0.7.
		for (SettingManager.KeyboardType type : SettingManager.KeyboardType.values()) {
			keys.add(type.name());
			factor = new CompareFactor();
			final KeyboardTheme.KeyboardThemeType kThemeType = type.themeType;
			// QWERTY and KO_DAN themes start from defaults of 0.7 mistype, 1.3 insertion and 0.5
			// head-tail, while other themes start from 1.1, 0.9 and 0.7. Transpose 0.8, surplus
			// 1.2, substitution 1.3 and deletion 0.8 are the same for both. Saved weights override
			// either set.
			if (kThemeType == KeyboardTheme.KeyboardThemeType.QWERTY || kThemeType == KeyboardTheme.KeyboardThemeType.KO_DAN) {
				factor.mistypeWeight = prefs.getInt("weight5_"+type.name(), 7)/10.0f;//7
            			factor.transposeWeight = prefs.getInt("weight1_"+type.name(), 8)/10.0f;//8 
            			factor.insertionWeight = prefs.getInt("weight3_"+type.name(), 13)/10.0f;//13;
            			factor.surplusWeight = prefs.getInt("weight7_"+type.name(), 12)/10.0f;//12;
            			factor.substitutionWeight = prefs.getInt("weight4_"+type.name(),13)/10.0f;//13;
           	 		factor.headtailWeight = prefs.getInt("weight6_"+type.name(), 5)/10.0f;//5
           		 	factor.deletionWeight =prefs.getInt("weight2_"+type.name(),8)/10.0f;//8;
			}else {
				factor.mistypeWeight = prefs.getInt("weight5_"+type.name(), 11)/10.0f;//11
            			factor.transposeWeight = prefs.getInt("weight1_"+type.name(), 8)/10.0f;
            			factor.insertionWeight = prefs.getInt("weight3_"+type.name(), 9)/10.0f;//9 
            			factor.surplusWeight = prefs.getInt("weight7_"+type.name(), 12)/10.0f;
            			factor.substitutionWeight = prefs.getInt("weight4_"+type.name(), 13)/10.0f;
           	 		factor.headtailWeight = prefs.getInt("weight6_"+type.name(), 7)/10.0f;//7
            			factor.deletionWeight =prefs.getInt("weight2_"+type.name(),8)/10.0f;//8;
			}
			// put replaces any factor from an earlier run for the same type name.
			ZaldaliaEngine.weights.put(type.name(),factor);

		}
		
	}

	@Override
	public int onSwipeLeft(String currentInputText) {
		return 0;
	}

	@Override
	public int onSwipeRight(String currentInputText) {
		return 0;
	}

	@Override
	public int onSwipingLeft(String currentInputText) {
		return 0;
	}

	@Override
	public int onSwipingRight(String currentInputText) {
		return 0;
	}

	@Override
	public void onSwipeDown() {
	}

	@Override
	public void onSwipeUp() {

	}

	@Override
	public void onShake() {
		// Do nothing
	}

	@Override
	public void onCursorMoved(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
	}

	// Swipe started, does nothing right now.
	@Override
	public void onSwipeStarted() {
	}

	// Swipe ended.
	@Override
	public void onSwipeEnded() {
	}

	@Override
	public void onInputStarted() {
		
	}

	@Override
	public void onInputEnded() {
		
	}

}
