package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.util.Xml;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A keyboard layout parsed from an XML file of Keyboard, Row and Key tags (the framework's
 * android: key attributes). Sizes given as "%p" are fractions of the display width; the default
 * key is a tenth of it wide and 13% of it high. Letter layouts get the number row of
 * Constants.UPPER_ZALDALIA on top while the number_key_layout preference is on.
 */
public class Keyboard {

	/** The KeyboardType whose layout this is; null for popup keyboards. */
	public KeyboardType type;
	/** Grid position of every letter, filled by CustomKeyboard while keys are parsed. */
	public HashMap<Character, KeyPosition> keyPositions = new HashMap<Character, KeyPosition>();

	/**
	 * These fields are package-private because KeyboardView reads them directly.
	 */
	List<Key> mKeys = new ArrayList<Key>();
	int mDisplayWidth, mTotalWidth, mTotalHeight;
	int mDefaultWidth, mDefaultHeight;
	private int mRowCount;
	private boolean mParsingUpper;

	public Keyboard(Context context, int xmlLayoutResId) {
		loadKeyboard(context, xmlLayoutResId);
	}

	/**
	 * Popup keyboard: the template gives the key size, then one key per character, wrapping at the
	 * display width (the popups pass columns -1, as many as fit, and no padding).
	 */
	public Keyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns,
			int horizontalPadding) {
		this(context, layoutTemplateResId);
		// Popup keys start below whatever the template itself laid out.
		int x = 0, y = mTotalHeight;
		// All popup keys share one Row, so each key takes the template's default width and height.
		Row row = new Row(this);
		for (int i = 0; i < characters.length(); i++) {
			// The line wraps before a key would pass the display width.
			if (x + mDefaultWidth > mDisplayWidth) {
				x = 0;
				y += mDefaultHeight;
			}
			Key key = new Key(row);
			key.x = x;
			key.y = y;
			key.label = String.valueOf(characters.charAt(i));
			key.codes = new int[] { characters.charAt(i) };
			mKeys.add(key);
			x += key.width;
			mTotalWidth = Math.max(mTotalWidth, x);
		}
		// This counts the height of the last line of keys.
		mTotalHeight = y + mDefaultHeight;
	}

	/** Loads another layout into this object, as if it had been built with it. */
	public void reloadKeyboard(Context context, int xmlLayoutResId) {
		mKeys.clear();
		// Positions are cleared with the keys so that letters of the old layout do not survive.
		keyPositions.clear();
		loadKeyboard(context, xmlLayoutResId);
	}

	private void loadKeyboard(Context context, int xmlLayoutResId) {
		Resources res = context.getResources();
		mDisplayWidth = res.getDisplayMetrics().widthPixels;
		// The row count restarts so that the first parsed row, the number row when shown, is row
		// 0.
		mTotalWidth = mTotalHeight = mRowCount = 0;
		// These defaults apply until a Keyboard tag overrides them. For example, a 1080 px display
		// gives keys 108 wide and 140 high.
		mDefaultWidth = mDisplayWidth / 10;
		mDefaultHeight = mDisplayWidth * 13 / 100;
		type = null;
		// The loop does not break, so the last KeyboardType with this layout wins. The type stays
		// null for layouts no type names.
		for (KeyboardType t : KeyboardType.values())
			if (t.xmlLayoutResID == xmlLayoutResId) type = t;
		// The number row is added only to layouts of a language, that is, letter layouts.
		if (type != null && type.language != null && isNumberRowOn(context)) {
			int pos = 2;
			try {
				// getInt throws ClassCastException if the value was stored as another type. In
				// that case the default of 2 is kept.
				pos = PreferenceManager.getDefaultSharedPreferences(context).getInt(
						SettingManager.Feature.CORRECTION_BUTTON_POSITION.getKey(), 2);
			} catch (Exception e) {
			}
			// Row reads mParsingUpper when it is created, so the keys of these rows get
			// isUpperKey.
			mParsingUpper = true;
			// The value is clamped to 0..3 because it indexes UPPER_ZALDALIA.
			parse(res, Constants.UPPER_ZALDALIA[Math.max(0, Math.min(3, pos))]);
			mParsingUpper = false;
		}
		// The main layout is parsed second, so its rows are placed below the number row and
		// numbered after it.
		parse(res, xmlLayoutResId);
	}

	private static boolean isNumberRowOn(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					SettingManager.Feature.NUMBER_KEY_LAYOUT.getKey(), true);
		} catch (Exception e) {
			return false;
		}
	}

	private void parse(Resources res, int xmlResId) {
		XmlResourceParser parser = res.getXml(xmlResId);
		Row row = null;
		Key key = null;
		int x = 0;
		try {
			int event;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				// getName is null for text events. Only tag events are used.
				String tag = parser.getName();
				if (event == XmlResourceParser.START_TAG) {
					if ("Keyboard".equals(tag)) {
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZKey);
						// Rows copy the defaults when they are created, so this affects only rows
						// that follow the Keyboard tag.
						mDefaultWidth = getDimensionOrFraction(a, R.styleable.ZKey_android_keyWidth, mDisplayWidth, mDisplayWidth / 10);
						mDefaultHeight = getDimensionOrFraction(a, R.styleable.ZKey_android_keyHeight, mDisplayWidth, mDisplayWidth * 13 / 100);
						a.recycle();
					} else if ("Row".equals(tag)) {
						row = new Row(this);
						x = 0;
					} else if ("Key".equals(tag)) {
						// A key's y is the running total height, that is, the top of the current
						// row.
						key = createKeyFromXml(res, row, x, mTotalHeight, parser);
						mKeys.add(key);
					}
				} else if (event == XmlResourceParser.END_TAG) {
					if ("Key".equals(tag)) {
						// The next key starts after this key's gap and width.
						x += key.gap + key.width;
						mTotalWidth = Math.max(mTotalWidth, x);
					} else if ("Row".equals(tag)) {
						// The row advances by its default height, not by the heights of its keys.
						mTotalHeight += row.defaultHeight;
						mRowCount++;
					}
				}
			}
		} catch (Exception e) {
			// A parse error stops this file but keeps the keys read so far. The parser is still
			// closed.
			e.printStackTrace();
		}
		parser.close();
	}

	/** Called for every Key tag while parsing; subclasses return their own Key type. */
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		return new Key(res, parent, x, y, parser);
	}

	static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
		TypedValue value = a.peekValue(index);
		if (value == null) return defValue;
		// Only fractions ("%p") are honoured, for example "10%p" of 1080 is 108. Any other value
		// type falls back to defValue.
		if (value.type == TypedValue.TYPE_FRACTION) return Math.round(a.getFraction(index, base, base, defValue));
		return defValue;
	}

	public List<Key> getKeys() {
		return mKeys;
	}

	public int getTotalHeight() {
		return mTotalHeight;
	}

	public KeyPosition getKeyPosition(char c) {
		// The lookup is lower-cased so that shifted letters find the same position.
		return keyPositions.get(Character.toLowerCase(c));
	}

	/** Shows the text on the language key (code -2). */
	public void setLangKeyLabel(String label) {
		for (Key key : mKeys) {
			if (key.codes[0] == -2) {
				key.label = label;
				key.icon = null;
			}
		}
	}

	/** Shows the icon on the language key (code -2). */
	public void setLangKeyLabel(Drawable icon) {
		for (Key key : mKeys) {
			if (key.codes[0] == -2) {
				key.icon = icon;
				key.label = null;
			}
		}
	}

	public static class Row {
		public int defaultWidth, defaultHeight;
		/** Row number from the top, counting the number row. */
		public int index;
		public boolean isUpper;
		public Keyboard parent;

		public Row(Keyboard parent) {
			this.parent = parent;
			defaultWidth = parent.mDefaultWidth;
			defaultHeight = parent.mDefaultHeight;
			// The index is the number of rows finished when this row is created, so it counts the
			// number row.
			index = parent.mRowCount;
			isUpper = parent.mParsingUpper;
		}
	}

	public static class Key {
		public int[] codes;
		public CharSequence label;
		/** keyOutputText: sent with onText instead of onKey. */
		public CharSequence text;
		public Drawable icon;
		public Drawable iconPreview;
		public CharSequence popupCharacters;
		public int popupResId;
		public int x, y, width, height, gap;
		public boolean repeatable;
		public boolean pressed;
		public boolean isLongPressable;
		public int keyPositionX = -1;
		public int keyPositionY = -1;
		/** Drawn with the theme's caps-lock background. */
		public boolean isKeyBackgroundAltered;
		/** Label or icon drawn in the other text colour (shift on). */
		public boolean isKeyTextColorAltered;
		/** Modifier key (android:isModifier): drawn on the theme's alt background. */
		public boolean isDarkBackground;
		/** Key of the number row on top. */
		public boolean isUpperKey;

		public Key(Row parent) {
			width = parent.defaultWidth;
			height = parent.defaultHeight;
			isUpperKey = parent.isUpper;
		}

		public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			this(parent);
			this.y = y;
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZKey);
			int w = parent.parent.mDisplayWidth;
			width = getDimensionOrFraction(a, R.styleable.ZKey_android_keyWidth, w, width);
			gap = getDimensionOrFraction(a, R.styleable.ZKey_android_horizontalGap, w, gap);
			// The gap comes before the key, so the key's x includes it.
			this.x = x + gap;
			TypedValue v = a.peekValue(R.styleable.ZKey_android_codes);
			if (v != null) codes = new int[] { v.data };
			popupCharacters = a.getText(R.styleable.ZKey_android_popupCharacters);
			repeatable = a.getBoolean(R.styleable.ZKey_android_isRepeatable, false);
			isDarkBackground = a.getBoolean(R.styleable.ZKey_android_isModifier, false);
			icon = a.getDrawable(R.styleable.ZKey_android_keyIcon);
			label = a.getText(R.styleable.ZKey_android_keyLabel);
			text = a.getText(R.styleable.ZKey_android_keyOutputText);
			a.recycle();
			if (codes == null)
				codes = new int[] { label != null && label.length() > 0 ? label.charAt(0) : 0 };
			// Only popupCharacters make a key long-pressable. This constructor never sets
			// popupResId.
			isLongPressable = popupCharacters != null;
		}
	}

	/** Key-grid position: x in key widths (half key widths on QWERTY and KO_DAN), y in rows. */
	public static class KeyPosition {
		final int x, y;

		public KeyPosition(int x, int y, int z) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}
}
