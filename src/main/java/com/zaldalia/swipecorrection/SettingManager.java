/*
 * Holds the keyboard's settings catalog and its stored values: enums list the languages, keyboard
 * layouts, functions and features, and the values live in the default SharedPreferences. The
 * singleton constructor first links the enum constants to each other and fills the static lookup
 * maps. It then moves values out of older preference keys and writes a default for every key that
 * has none. Last, it parses an XML resource into SettingItem records. The static getPrefValue and
 * setPrefValue choose the typed SharedPreferences accessor from the runtime class of the value
 * passed in. Both depend on the static context that the first getManager call stores.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.zaldalia.swipecorrection.KeyboardTheme.KeyboardThemeType;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.keyboard.LatinKeyboard;
import com.zaldalia.swipecorrection.shop.ZaldaliaShopSettingManager;
import com.zaldalia.tutorial.TutorialsActivity.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingManager {
	public static final String PREFKEY_PURCHASED_ITEM_ID_LIST = "prefKey_purchased_item_id_list";
	public static final String PREFKEY_CORRECTION_HELP_DISPLAYED_ON_KEYBOARD = "prefKey_correctionHelp_displayed_on_keyboard";
	public static final String PREFKEY_SETTING_POPUP_MENU_OPENED = "prefKey_setting_popupMenu_opened";
	public static final String PREFKEY_POPUP_NATIVE_LANGUAGE_UNAVAILABLE = "prefKey_popup_nativeLanguage_unavailable";
	public static final String PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE = "prefKey_curLanguageKeyboardType";
	
	public static final String BCKEY_DOWNLOAD_COMPLETE = "broadcastKey_download_complete";
	public static final String BCKEY_CHANGED_TYPE_LANGUAGE = "broadcastKey_changedType_language";
		
	private static final String TAG_ITEM = "SettingItem";
	private static final String TAG_ITEMS = "SettingItems";
	
	/**
	 * Each constant pairs a language code with its settings. The constructor leaves curType and
	 * keyboardTypes null for every constant; initSettings assigns them.
	 */
	public enum Language {
		ENGLISH("en", null, true, null, R.string.English, null),
		KOREAN("ko", null, false, null, R.string.Korean, null),
		CATALAN("ca", null, false, null, R.string.Catalan, null),
		GERMAN("de", null, false, null, R.string.German, null),
		SPANISH("es", null, false, null, R.string.Spanish, null),
		FINNISH("fi", null, false, null, R.string.Finnish, null),
		FRENCH("fr", null, false, null, R.string.French, null),
		ITALIAN("it", null, false, null, R.string.Italian, null),
		POLISH("pl", null, false, null, R.string.Polish, null),
		PORTUGUESE("pt", "PT", false, null, R.string.Portuguese, null);
		
		public final String code;			// 자동 완성 데이터를 DB에 insert할 때 테이블명으로 사용되는 언어 코드
		public final String country;
		/**
		 * Default for the language's enabled preference. Only ENGLISH starts enabled.
		 */
		public final boolean enabled;
		public KeyboardType curType;
		public final int xmlStringResID;
		public KeyboardType[] keyboardTypes;
		
		Language(String code, String country, boolean enabled, KeyboardType curType, int xmlStringResID, KeyboardType[] keyboardTypes) {
			this.code = code;
			this.country = country;
			this.enabled = enabled;
			this.curType = curType;
			this.xmlStringResID = xmlStringResID;
			this.keyboardTypes = keyboardTypes;
		}
		
		/**
		 * True when the database has a table named by this code, for example "ko" for KOREAN.
		 * handleOldPreferences forces the enabled preference to false when this returns false.
		 */
		public boolean isAvailable(Context context) {
			return DBAdapter.getInstance(context).existDBTable(code);
		}
		
		/**
		 * Preference keys derive from the code, so KOREAN uses "ko_enabled", "ko_autoCompletion"
		 * and "ko_currentType". putSetting relies on this form when it takes a language code from
		 * the first two characters of a key.
		 */
		public String getEnabledKey() {
			return code + "_enabled";
		}
		
		public String getAutoCompletionKey() {
			return code + "_autoCompletion";
		}
		
		public String getCurKeyboardTypeKey() {
			return code + "_currentType";
		}
	}
	
	/**
	 * Each constant carries one layout's resources. DEFAULT holds Integer.MIN_VALUE in both layout
	 * ids, and the SYMBOL constants hold it in the popup id. Types with no image hold -1. The
	 * fields language and linkedType stay mutable because initSettings fills them after the enums
	 * exist.
	 */
	public enum KeyboardType {
		DEFAULT("none", null, null, null, false, null, Integer.MIN_VALUE, Integer.MIN_VALUE, -1),
		NUMBER("123", null, null, null, false, KeyboardThemeType.TEN16, R.xml.zaldalia_number_10key, R.xml.zaldalia_english_qwerty_pop, -1),
		NUMBERSYM("123+", null, null, null, false, KeyboardThemeType.TEN16, R.xml.zaldalia_number_sym, R.xml.zaldalia_english_qwerty_pop, -1),
		SYMBOL3("Sym", null, null, null, false, KeyboardThemeType.SYMBOL, R.xml.zaldalia_symbol_shift_shift, Integer.MIN_VALUE, -1),
		SYMBOL2("Sym", null, null, null, false, KeyboardThemeType.SYMBOL, R.xml.zaldalia_symbol_shift, Integer.MIN_VALUE, -1),
		SYMBOL("Sym", null, null, null, false, KeyboardThemeType.SYMBOL, R.xml.zaldalia_symbol, Integer.MIN_VALUE, -1),
		URI("Eng", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_uri, R.xml.zaldalia_english_qwerty_pop, -1),
		EMAIL("Eng", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_email, R.xml.zaldalia_english_qwerty_pop, -1),
		PASSWORD("Eng", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_password, R.xml.zaldalia_english_qwerty_pop, -1),
		EN_QWERTY("Eng", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_english_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		CA_QWERTY("Cat", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_catalan_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		DE_QWERTY("Deu", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_german_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		ES_QWERTY("Spa", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_spanish_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		FI_QWERTY("Fin", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_finnish_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		FR_AZERTY("Fra", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_french_azerty, R.xml.zaldalia_english_qwerty_pop, -1),
		IT_QWERTY("Ita", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_italian_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		KO_SHIFTED("Kor", null, null, null, false, KeyboardThemeType.QWERTY, R.xml.zaldalia_korean_qwerty_shift, R.xml.zaldalia_english_qwerty_pop, R.drawable.keyboard_ko_qwerty),
		KO_QWERTY("Kor", null, null, null, false, KeyboardThemeType.QWERTY, R.xml.zaldalia_korean_qwerty, R.xml.zaldalia_english_qwerty_pop, R.drawable.keyboard_ko_qwerty),
		KO_CHONJIIN("Kor", null, null, null, false, KeyboardThemeType.TEN16, R.xml.zaldalia_korean_chonjiin, R.xml.zaldalia_korean_3by4_pop, R.drawable.keyboard_ko_chonjiin),
		KO_NARATGUL("Kor", null, null, null, false, KeyboardThemeType.TEN17, R.xml.zaldalia_korean_naratgul, R.xml.zaldalia_korean_3by4_pop, R.drawable.keyboard_ko_naratgul),
		KO_VEGA("Kor", null, null, null, false, KeyboardThemeType.TEN17, R.xml.zaldalia_korean_vega, R.xml.zaldalia_korean_3by4_pop, R.drawable.keyboard_ko_vega),
		KO_DANMOUM("Kor", null, null, null, false, KeyboardThemeType.KO_DAN, R.xml.zaldalia_korean_danmoum, R.xml.zaldalia_korean_danmoum_pop, R.drawable.keyboard_ko_danmoum),
		PL_QWERTY("Pol", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_polish_qwerty, R.xml.zaldalia_english_qwerty_pop, -1),
		PT_QWERTY("Por", null, null, null, true, KeyboardThemeType.QWERTY, R.xml.zaldalia_portuguese_qwerty, R.xml.zaldalia_english_qwerty_pop, -1);
		
		public final String title;
		public Language language;
		/**
		 * Every constant passes null here, and this class never assigns the field afterwards.
		 */
		public LatinKeyboard keyboard;
		/**
		 * initSettings links SYMBOL to SYMBOL2, SYMBOL2 to SYMBOL3 and SYMBOL3 back to SYMBOL. It
		 * links KO_QWERTY and KO_SHIFTED to each other. Every other type keeps null.
		 */
		public KeyboardType linkedType;
		public final boolean shiftable;
		public final KeyboardThemeType themeType;
		public final int xmlLayoutResID;
		public final int xmlPopLayoutResID;
		public final int imgKeyboardResID;
		
		KeyboardType
		(String title, Language language, LatinKeyboard keyboard, KeyboardType linkedType, boolean shiftable, KeyboardThemeType themeType, 
		 int xmlLayoutResID, int xmlPopupLayoutResID, int imgKeyboardResID) {
			this.title = title;
			this.language = language;
			this.keyboard = keyboard;						
			this.linkedType = linkedType;
			this.shiftable = shiftable;
			this.themeType = themeType;		
			this.xmlLayoutResID = xmlLayoutResID;
			this.xmlPopLayoutResID = xmlPopupLayoutResID;
			this.imgKeyboardResID = imgKeyboardResID;
		}
	}
	
	/**
	 * Static lookup tables shared by all callers. Keyboard types are keyed by constant name
	 * ("EN_QWERTY"), languages by code ("en"), and functions and features by their lowercase key
	 * ("target_correction"). The init methods fill them before putSetting reads them.
	 */
	public final static HashMap<String, KeyboardType> mKeyboardTypeMap = new HashMap<String, KeyboardType>();
	public final static HashMap<String, Language> mLanguageMap = new HashMap<String, Language>();
	public final static HashMap<String, Function> mFunctionMap = new HashMap<String, Function>();
	public final static HashMap<String, Feature> mFeatureMap = new HashMap<String, Feature>();

	/**
	 * Each constant supplies a default on/off value, a test flag and the tutorial tied to it. The
	 * default is also the fallback whenever getPrefValue reads the function's key.
	 */
	public static enum Function {
		SWIPE_CORRECTION(true, false, Tutorial.SWIPE_CORRECTION),
		TARGET_CORRECTION(true, true, Tutorial.TARGET_CORRECTION),
		WORD_INSERTION(true, true, Tutorial.WORD_INSERTION),
		TEXT_REPETITION(true, true, Tutorial.TEXT_REPETITION),
		TWITTER(false, true, Tutorial.TEXT_REPETITION),
		WORD_DELETION(true, true, Tutorial.WORD_DELETION),
		CUT_PASTE(false, true, Tutorial.CUT_PASTE),
		INTO_BRACKETS(true, true, Tutorial.INTO_BRACKETS),
		COORDINATE_TERMS_REPLACEMENT(false, true, Tutorial.COORDINATE_TERMS_REPLACEMENT);
		
		public final boolean enabled;
		public final boolean isOnTest;
		public final Tutorial tutorial;
		
		private Function(boolean isEnabledByDefault, boolean isOnTest, Tutorial tutorial) {
			this.enabled = isEnabledByDefault;
			this.isOnTest = isOnTest;
			this.tutorial = tutorial;
		}
		
		/**
		 * Lowercases with Locale.ENGLISH so the key stays the same under any device locale. For
		 * example, TARGET_CORRECTION always becomes "target_correction".
		 */
		public String getKey() {
			return name().toLowerCase(Locale.ENGLISH);
		}
	}
	
	/**
	 * The runtime type of value decides how the preference is stored. SOUND_VOLUME(55) is read and
	 * written with getInt, and USE_SHORTCUT(false) with getBoolean.
	 */
	public static enum Feature {
		THEME(1, false),
		COLOR(0, false),
		SOUND(0, false),
		KEY_SIZE(1, false),		
		USE_AUTO_COMPLETION(true, true),
		USE_AUTO_CAPITALIZATION(true, true),
		SPACE_TWICE_TO_PERIOD(false, true),
		USE_SHORTCUT(false, true),
		NUMBER_KEY_LAYOUT(true, false),
		SOUND_VOLUME(55, false),
		VIBRATION_POWER(34, false),
		LONG_PRESS_DURATION(2, false),
		CORRECTION_SENSITIVITY(2, false),
		AUTO_REPEAT_SPEED(2, false),
		CORRECTION_BUTTON_POSITION(2, false),
		SMALL_LABEL(true, false),
		RESET_AUTO_COMPLETION_DICTIONARY(true, false);
		
		public final Object value;
		public final boolean isAdvanced;
		
		private Feature(Object value, boolean isAdvanced) {
			this.value = value;
			this.isAdvanced = isAdvanced;
		}
		
		public String getKey() {
			return name().toLowerCase(Locale.ENGLISH);
		}
	}

	
	/**
	 * Each constant pairs with an account-type string.
	 */
	public static enum AccountType {
		GOOGLE("com.google"), 
		NAVER("com.nhn");
		
		public final String typeName;
		
		private AccountType(String typeName) {
			this.typeName = typeName;
		}
	}
	
	/**
	 * mContext and mPref are static, so the static accessors only work once getManager has built
	 * the instance and set mContext.
	 */
	private static SettingManager mInstance = null;
	private static Context mContext;
	private static SharedPreferences mPref;												// preference 인터페이스
	
	/**
	 * SettingItem records from the settings XML, keyed by their key attribute; initHashMap fills
	 * it.
	 */
	private HashMap<String, SettingItem> mSettingMap = new HashMap<String, SettingItem>();		// 실제로 설정 정보를 저장하는 부분
	public ShortcutManager mShortcutManager;
	public ZaldaliaShopSettingManager mShopManager;
	
	/**
	 * Lazy singleton; synchronized so two first calls cannot build two instances. Later calls
	 * ignore their context argument and return the first instance.
	 */
	public static synchronized SettingManager getManager(Context context) {		
		if (mInstance == null) mInstance = new SettingManager(context);
		return mInstance;
	}
	
	private SettingManager(Context context) {
		// Keeps the application context rather than the caller's, because the static field
		// outlives any single caller.
		mContext = context.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);		// 키-값 형태로 저장되는 프리퍼런스에 접근하기 위한 인터페이스
		// Order matters: initSettings fills the language, function and feature maps, which
		// putSetting reads during initHashMap.
		initSettings();
		initHashMap();
	}
	
	public static Object getPrefValue(Function function) {
		return getPrefValue(function.getKey(), function.enabled);
	}
	
	public static Object getPrefValue(Feature feature) {
		return getPrefValue(feature.getKey(), feature.value);
	}
	
	/**
	 * The accessor is chosen from defValue's exact class, so defValue must be non-null. A Boolean
	 * default uses getBoolean, a String uses getString and an Integer uses getInt; any other class
	 * returns null without reading.
	 */
	public static Object getPrefValue(String key, Object defValue) {
		if (mPref == null) mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		boolean isBoolean = defValue.getClass() == Boolean.class;
		boolean isString = defValue.getClass() == String.class;
		boolean isInteger = defValue.getClass() == Integer.class;
		return isBoolean ? mPref.getBoolean(key, (Boolean) defValue) : 
			   isString ? mPref.getString(key, (String) defValue) : 
			   isInteger ? mPref.getInt(key, (Integer) defValue) : null;
	}

	/**
	 * Writes through the same class dispatch as getPrefValue. A value of any other class returns
	 * before commit, so nothing is stored. Every call commits on its own, synchronously.
	 */
	public static void setPrefValue(String key, Object value) {
		if (mPref == null) mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		Editor ed = mPref.edit();
		boolean isBoolean = value.getClass() == Boolean.class;
		boolean isString = value.getClass() == String.class;
		boolean isInteger = value.getClass() == Integer.class;
		
		if (isBoolean) ed.putBoolean(key, (Boolean) value);
		else if (isString) ed.putString(key, (String) value);
		else if (isInteger) ed.putInt(key, (Integer) value);
		else return;
		ed.commit();
	}
	
	private void initKeyboardTypeMap() {
		// Clearing first lets a second instance rebuild the maps from scratch. The same holds for
		// the three init methods below.
		mKeyboardTypeMap.clear();
		for (KeyboardType type : KeyboardType.values())
			mKeyboardTypeMap.put(type.name(), type);
	}
	
	private void initLanguageMap() {
		mLanguageMap.clear();
		for (Language lang : Language.values())
			mLanguageMap.put(lang.code, lang);
	}

	private void initFunctionMap() {
		mFunctionMap.clear();
		for (Function func : Function.values())
			mFunctionMap.put(func.getKey(), func);
	}
	
	private void initFeatureMap() {
		mFeatureMap.clear();
		for (Feature feat : Feature.values()) {
			mFeatureMap.put(feat.getKey(), feat);
		}
	}
	
	/**
	 * Must run before initHashMap. The order of steps here matters: the enum links come first,
	 * then curType, then the preference migration and defaults, and last the dependent managers.
	 */
	private void initSettings() {
		initKeyboardTypeMap();
		initLanguageMap();
		initFunctionMap();	
		initFeatureMap();
		
		// The enum constructors cannot refer to Language, so each layout's language is set here.
		// The number and symbol types keep a null language.
		KeyboardType.URI.language = Language.ENGLISH;
		KeyboardType.EMAIL.language = Language.ENGLISH;
		KeyboardType.PASSWORD.language = Language.ENGLISH;
		KeyboardType.EN_QWERTY.language = Language.ENGLISH;
		KeyboardType.CA_QWERTY.language = Language.CATALAN;
		KeyboardType.DE_QWERTY.language = Language.GERMAN;
		KeyboardType.ES_QWERTY.language = Language.SPANISH;
		KeyboardType.FI_QWERTY.language = Language.FINNISH;
		KeyboardType.FR_AZERTY.language = Language.FRENCH;
		KeyboardType.IT_QWERTY.language = Language.ITALIAN;
		KeyboardType.KO_SHIFTED.language = Language.KOREAN;
		KeyboardType.KO_QWERTY.language = Language.KOREAN;
		KeyboardType.KO_CHONJIIN.language = Language.KOREAN;
		KeyboardType.KO_NARATGUL.language = Language.KOREAN;
		KeyboardType.KO_VEGA.language = Language.KOREAN;
		KeyboardType.KO_DANMOUM.language = Language.KOREAN;
		KeyboardType.PL_QWERTY.language = Language.POLISH;
		KeyboardType.PT_QWERTY.language = Language.PORTUGUESE;
		
		KeyboardType.SYMBOL.linkedType = KeyboardType.SYMBOL2;
		KeyboardType.SYMBOL2.linkedType = KeyboardType.SYMBOL3;
		KeyboardType.SYMBOL3.linkedType = KeyboardType.SYMBOL;
		
		KeyboardType.KO_QWERTY.linkedType = KeyboardType.KO_SHIFTED;
		KeyboardType.KO_SHIFTED.linkedType = KeyboardType.KO_QWERTY;
		
		// Every language needs at least one entry, because the loop below reads index 0 of each
		// array.
		Language.ENGLISH.keyboardTypes = new KeyboardType[] { KeyboardType.EN_QWERTY };
		Language.CATALAN.keyboardTypes = new KeyboardType[] { KeyboardType.CA_QWERTY };
		Language.GERMAN.keyboardTypes = new KeyboardType[] { KeyboardType.DE_QWERTY };
		Language.FINNISH.keyboardTypes = new KeyboardType[] { KeyboardType.FI_QWERTY };
		Language.FRENCH.keyboardTypes = new KeyboardType[] { KeyboardType.FR_AZERTY };
		Language.SPANISH.keyboardTypes = new KeyboardType[] { KeyboardType.ES_QWERTY };
		Language.ITALIAN.keyboardTypes = new KeyboardType[] { KeyboardType.IT_QWERTY };
		Language.KOREAN.keyboardTypes = new KeyboardType[] { KeyboardType.KO_QWERTY, KeyboardType.KO_CHONJIIN, KeyboardType.KO_NARATGUL, KeyboardType.KO_VEGA, KeyboardType.KO_DANMOUM };
		Language.POLISH.keyboardTypes = new KeyboardType[] { KeyboardType.PL_QWERTY };
		Language.PORTUGUESE.keyboardTypes = new KeyboardType[] { KeyboardType.PT_QWERTY };
		
		// In memory, curType starts as each language's first layout, e.g. KOREAN gets KO_QWERTY.
		// The stored preference may name a different one, and this line does not read it.
		for (Language lang : Language.values()) lang.curType = lang.keyboardTypes[0];
		
		// Each key is read with its default and written back, so after this loop every language
		// key exists in preferences. A stored value is kept, e.g. an existing "ko_enabled" of true
		// stays true.
		for (Language lang : Language.values()) {			
			// Migration runs before the default is written. This lets a value carried over from an
			// old key survive, and lets a language with no table end up disabled.
			handleOldPreferences(lang);
			setPrefValue(lang.getEnabledKey(), mPref.getBoolean(lang.getEnabledKey(), lang.enabled));
			setPrefValue(lang.getAutoCompletionKey(), mPref.getBoolean(lang.getAutoCompletionKey(), true));
			setPrefValue(lang.getCurKeyboardTypeKey(), mPref.getString(lang.getCurKeyboardTypeKey(), lang.curType.name()));
		}
		
		for (Function func : Function.values()) {
			handleOldPreferences(func);
			setPrefValue(func.getKey(), mPref.getBoolean(func.getKey(), func.enabled));
		}
		
		for (Feature feat : Feature.values()) {
			handleOldPreferences(feat);
			// Uses the typed getPrefValue because feature defaults can be Integer or Boolean.
			setPrefValue(feat.getKey(), getPrefValue(feat.getKey(), feat.value));
		}
		
		handleOldPreferences(PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE);
		// Writes "EN_QWERTY" as the current layout when neither the new key nor its older name is
		// stored.
		setPrefValue(PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE, getPrefValue(PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE, KeyboardType.EN_QWERTY.name()));
		
		// The shortcut and shop managers are created here, so both fields are set once the
		// constructor returns.
		mShortcutManager = ShortcutManager.getManager(mContext);
		mShortcutManager.initList();
		
		// load zaldalia shop settings
		mShopManager = ZaldaliaShopSettingManager.getManager(mContext);
		mShopManager.loadBuiltInItems();
	}
	
	/**
	 * Dispatches on the exact class of the argument: Language, Function, Feature, or a String
	 * preference key. For an old key that is present, the new key keeps its own stored value if it
	 * has one, or else takes the old value; the old key is then removed.
	 */
	private void handleOldPreferences(Object object) {
		ArrayList<String> oldKeys = new ArrayList<String>();
		
		// For a language, migration only normalizes the stored values under the current keys; no
		// older key names are involved.
		if (object.getClass() == Language.class) {
			Language lang = (Language) object;
			
			if (lang.isAvailable(mContext) == false) setPrefValue(lang.getEnabledKey(), false);
			// Uppercasing makes a stored value such as "ko_qwerty" become "KO_QWERTY", which
			// matches the constant names used as keys in mKeyboardTypeMap.
			if (mPref.contains(lang.getCurKeyboardTypeKey())) {
				String oldValue = (String) getPrefValue(lang.getCurKeyboardTypeKey(), lang.curType.name());
				setPrefValue(lang.getCurKeyboardTypeKey(), oldValue.toUpperCase(Locale.ENGLISH));
			}
		} else if (object.getClass() == Function.class) {
			Function func = (Function) object;
			
			switch (func) {
			// SWIPE_CORRECTION and TWITTER have no older key, so nothing is migrated for them.
			case SWIPE_CORRECTION: return;
			case TARGET_CORRECTION: oldKeys.add("zaldalia_jump_correct"); break;
			case WORD_INSERTION: oldKeys.add("zaldalia_insert_word"); break;
			case TEXT_REPETITION: oldKeys.add("zaldalia_continuous_input"); break;
			case TWITTER: return;
			case WORD_DELETION: oldKeys.add("zaldalia_delete_word"); break;
			case CUT_PASTE: oldKeys.add("zaldalia_cut_paste"); break;
			case INTO_BRACKETS: oldKeys.add("zaldalia_easy_bracket_input"); break;
			case COORDINATE_TERMS_REPLACEMENT: oldKeys.add("zaldalia_relative_correct"); break;
			}
			
			for (String oldKey : oldKeys) {
				if (mPref.contains(oldKey)) {
					Boolean oldValue = (Boolean) getPrefValue(oldKey, func.enabled);
					// The inner getPrefValue falls back to the old value only when the new key is
					// absent, so a value already stored under the new key wins.
					setPrefValue(func.getKey(), getPrefValue(func.getKey(), oldValue));
					mPref.edit().remove(oldKey).commit();
				}
			}
		} else if (object.getClass() == Feature.class) {
			Feature feat = (Feature) object;
			
			switch (feat) {
			case THEME: oldKeys.add("zaldalia_theme"); break;
			case COLOR: oldKeys.add("zaldalia_color"); break;
			case SOUND: oldKeys.add("zaldalia_sound"); break;
			case KEY_SIZE: oldKeys.add("zaldalia_size"); break;
			case USE_AUTO_COMPLETION: oldKeys.add("zaldalia_auto_completion"); break;
			case USE_AUTO_CAPITALIZATION : oldKeys.add("zaldalia_auto_capitalization"); break;
			case SPACE_TWICE_TO_PERIOD: oldKeys.add("zaldalia_auto_period"); break;
			// USE_SHORTCUT has two older keys. Once the first present one has been copied, the new
			// key exists, so a value under the second is removed without being copied.
			case USE_SHORTCUT: oldKeys.add("zaldalia_fast_input"); oldKeys.add("user_defined_phrases"); break;
			case NUMBER_KEY_LAYOUT: oldKeys.add("zaldalia_number_key"); break;
			case SOUND_VOLUME: oldKeys.add("zaldalia_sound_power"); break;
			case VIBRATION_POWER: oldKeys.add("zaldalia_vibe"); break;
			case LONG_PRESS_DURATION: oldKeys.add("zaldalia_long_press_duration"); break;
			case CORRECTION_SENSITIVITY: oldKeys.add("zaldalia_correction_sensitivity"); break;
			case AUTO_REPEAT_SPEED: oldKeys.add("zaldalia_swiping_interval"); break;
			case CORRECTION_BUTTON_POSITION: oldKeys.add("zaldalia_button_location"); break;
			// SMALL_LABEL and RESET_AUTO_COMPLETION_DICTIONARY have no older key.
			default: return;
			}
			
			for (String oldKey : oldKeys) {
				if (mPref.contains(oldKey)) {
					// The old value is read with the feature's default type, e.g. an Integer for
					// VIBRATION_POWER.
					Object oldValue = getPrefValue(oldKey, feat.value);
					setPrefValue(feat.getKey(), getPrefValue(feat.getKey(), oldValue));
					mPref.edit().remove(oldKey).commit();
				}
			}
		} else if (object.getClass() == String.class) {
			String key = (String) object;
			
			// Only PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE has an older name. For any other String,
			// oldKeys stays empty and nothing happens.
			if (key.equals(PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE)) oldKeys.add("curLanguageKeyboardType");
			
			for (String oldKey : oldKeys) {
				if (mPref.contains(oldKey)) {
					String oldValue = (String) getPrefValue(oldKey, KeyboardType.EN_QWERTY.name());
					// The result is uppercased whether it came from the new key or the old one,
					// for example "en_qwerty" becomes "EN_QWERTY".
					setPrefValue(key, ((String) getPrefValue(key, oldValue)).toUpperCase(Locale.ENGLISH));

					mPref.edit().remove(oldKey).commit();
				}
			}
		}
	}
	
	// XML 파싱하여 매핑
	private void putSetting(Resources rs, XmlResourceParser parser) 
	{
		// Indexes 0 to 5 follow the attribute order of the SettingItem styleable: key, category,
		// name, type, hint, description.
		TypedArray typedArray = rs.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.SettingItem);
		SettingItem settingItem = new SettingItem();
		
		settingItem.key = typedArray.getString(0); 
		settingItem.category = typedArray.getString(1); 
		settingItem.name = typedArray.getString(2); 
		settingItem.hint = typedArray.getString(4);
		settingItem.description = typedArray.getString(5);
		// A missing type attribute reads as 0, which matches no case, so the item's type stays
		// null.
		int type = typedArray.getInt(3, 0);
		
		switch (type) {
		case 1: settingItem.type = SettingItem.SettingType.TOGGLE; break;
		case 2: settingItem.type = SettingItem.SettingType.LISTCHECK; break;
		case 3: settingItem.type = SettingItem.SettingType.CHECK; break;
		case 4: settingItem.type = SettingItem.SettingType.HELPCHECK; break;
		case 5: settingItem.type = SettingItem.SettingType.SELECT; break;
		case 6: settingItem.type = SettingItem.SettingType.SELECTCHECK; break;
		case 7: settingItem.type = SettingItem.SettingType.LIST; break;
		case 8: settingItem.type = SettingItem.SettingType.DOWNLOAD; break;
		case 9: settingItem.type = SettingItem.SettingType.DESCRIPTION; break;
		case 10: settingItem.type = SettingItem.SettingType.SEEKBAR; break;
		}
		
		// The default comes from the enum the category points to. An unknown category leaves
		// defValue null, just as a missing one does.
		if (settingItem.category == null) settingItem.defValue = null;
		else if (settingItem.category.equals("language_enabled")) {
			// The language code is the first two characters of the key, so "ko_enabled" looks up
			// KOREAN. The key must start with a known code, or the lookup returns null.
			Language language = mLanguageMap.get(settingItem.key.substring(0, 2));
			settingItem.defValue = language.enabled;
		} else if (settingItem.category.equals("language_auto_completion")) {
			settingItem.defValue = true;
		} else if (settingItem.category.equals("function")) {
			// Function and feature items must use the lowercase enum key, e.g. "use_shortcut", to
			// find their entry.
			Function function = mFunctionMap.get(settingItem.key);
			settingItem.defValue = function.enabled;
		} else if (settingItem.category.equals("feature")) {
			Feature feature = mFeatureMap.get(settingItem.key);
			settingItem.defValue = feature.value;
		}
		
		// The TypedArray is recycled only after every value has been copied out of it.
		typedArray.recycle();		
		mSettingMap.put(settingItem.key, settingItem);
	}
	
	/*********
	 * 설정 정보 받아오기
	 *********/	   
	public SettingItem getSettingItem(String key) { return mSettingMap.get(key); }
	
	/***************************
	 * setting xml 파일을 parsing해서 hashmap에 쌓기 
	 */
	public void initHashMap() {		
		// Clearing first makes a repeated call rebuild the map instead of mixing in stale items.
		mSettingMap.clear();
		
		Resources rs = mContext.getResources();
		XmlResourceParser parser = rs.getXml(R.xml.zaldalia_setting_items);
		
		try {
			// Reads events until END_DOCUMENT. Only SettingItem start tags create records; the
			// SettingItems wrapper and any other tag are passed over.
			while (true) {
				int event = parser.next();
				if (event == XmlResourceParser.END_DOCUMENT) break;
				
				String tagName = parser.getName();
				if (event == XmlResourceParser.START_TAG) {
					if (TAG_ITEMS.equals(tagName)) continue;
					else if (TAG_ITEM.equals(tagName)) putSetting(rs, parser);
				}
			}
		} catch (Exception e) {}
		// Any exception, whether from the parser or from putSetting, ends the loop early. Items
		// parsed before it stay in the map, and the parser is still closed here.
		parser.close();
	}
	
	
	/**
	 * Registers on the shared preferences, so the listener hears changes from every setPrefValue
	 * call.
	 */
	public void registerListener(OnSharedPreferenceChangeListener listener) {
		mPref.registerOnSharedPreferenceChangeListener(listener);
	}
	
	/*******************
	 * 설정 객체
	 *******************/
	public static class SettingItem {		
		/**
		 * putSetting maps XML type values 1 to 10 to these constants in declaration order, so 1 is
		 * TOGGLE and 10 is SEEKBAR.
		 */
		public static enum SettingType { TOGGLE, LISTCHECK, CHECK, HELPCHECK, 
									     SELECT, SELECTCHECK, LIST, DOWNLOAD, 
									     DESCRIPTION, SEEKBAR };
		
		public String key;
		public String category;
		public String name;
		public String hint;
		public String description;
		public SettingType type;
		/**
		 * A Boolean or Integer taken from the matching Language, Function or Feature default. It
		 * is null when the category is missing or unknown.
		 */
		public Object defValue;
	} 
}
