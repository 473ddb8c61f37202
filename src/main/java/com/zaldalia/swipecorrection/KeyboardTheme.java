/*
 * Loads a keyboard skin from an XML resource into key images, colors, text sizes, fonts and
 * optional per-key block tables, and hands these to key drawing and the candidate bar.
 * getCurrentTheme keeps one cached instance per resource id and recycles the previous one when the
 * id changes. The resource constructor walks the XML once: the theme tag fills the attribute
 * fields, block tags collect shared key images, and the table tag maps key indexes to positions
 * among those images. getBlock then picks each key's background either from those tables or from
 * the key's own flags. setCandidateTheme derives candidate-bar colors from the same fields.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Xml;

import com.zaldalia.swipecorrection.keyboard.CandidateView;
import com.zaldalia.swipecorrection.keyboard.Keyboard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class KeyboardTheme {

	//프리셋 테마용 static resource
	public static Drawable standardBackground = null;
	public static Drawable chocoStandardBackground = null;
	public static enum KeyboardThemeType {QWERTY, TEN16, TEN17, KO_DAN,SYMBOL};
	private static final String TAG_KeyboardTheme = "KeyboardTheme";
	private static final String TAG_Wrapper = "KeyboardThemeWrapper";
	private static final String TAG_KEYBLOCK = "KeyboardBlock";
	private static final String TAG_KEYTABLE = "KeyboardTable";
	private static final int[] KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable, android.R.attr.state_checked};
	private static final int[] KEY_STATE_PRESSED_ON = {android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};
	private static final int[] KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable};
	private static final int[] KEY_STATE_PRESSED_OFF = { android.R.attr.state_pressed, android.R.attr.state_checkable};
	/**
	 * The empty state set matches every state, so setimageChange uses it as the fallback entry.
	 */
	private static final int[] KEY_STATE_NORMAL = {};
	private static final int[] KEY_STATE_PRESSED = {android.R.attr.state_pressed};
	public int keyboardBackgroundColor;
	public Drawable keyboardBackgroundRef;
	public Drawable keyBackground;
	public Drawable keyBackgroundAlt;
	/**
	 * Resource ids read from the same attributes as keyBackgroundAlt and keyBackground;
	 * getResourceId gives 0 when the attribute is absent or is not a resource reference.
	 */
	public int BackgroundAlt;
	public int BackgroundNormal;
	public Drawable keyBackgroundAltShift;
	public Drawable keyUpper;
	public Drawable keyUpperAlt;
	public Drawable keyspace, spacekey, shiftkey, shiftfullkey, backspacekey, searchkey,  enterkey, chocoSpaceBar;
	public Typeface koreanFont, alphaFont;

	public Drawable icon;
	public Drawable thumbnail_en ;
	public Drawable thumbnail_kr;
	public String dodol_name;
	public String ThemeName;
	public boolean IS_DODOL;
	public boolean isChoco = false;
	public boolean isExternal = false;
	public String themeID = null;
	public String colorID = null;
	public int keyTextColor;
	public int previewLayoutId;
	public int normalKeyTextSize;
	public int upperKeyTextSize;
	public int labelKeyTextSize;
	public int smallKeyTextSize;
	public int AltKeyTextColor;
	public int smallKeyTextColor;
	public int upperKeyTextColor;
	public int symbolTextColor;
	public int enterKeyTextColor;
	public int spaceKeyTextColor;
	public int smallIconColor;
	private boolean isTraditional = true;
	public boolean candidate = false;
	public int candidate_background;
	public int candidate_normal;
	public int candidate_mColorSeparator;
	private Random mRandom = new Random();
	public boolean isGearWhite = false;
	Context mContext = null;

	/**
	 * Builds an empty theme with references null and numbers zero; it also clears the two static
	 * backgrounds, which affects every instance that shares them.
	 */
	public KeyboardTheme(){
		keyBackground = null;
		keyBackgroundAlt = null;
		keyBackgroundAltShift = null;
		keyUpper = null;
		standardBackground = null;
		chocoStandardBackground = null;
		keyBlockSet = null;
		keyTable = null;
		key16Table = null;
		keyDanTable = null;
		key17Table = null;
		keySymbolTable = null;
		spacekey = null;
		shiftkey = null;
		shiftfullkey = null;
		backspacekey = null;
		searchkey = null;
		enterkey = null;
		chocoSpaceBar = null;


		keyboardBackgroundColor = 0;
		keyboardBackgroundRef = null;
		keyTextColor = 0;
		smallKeyTextColor = 0;
		upperKeyTextColor = 0;
		spaceKeyTextColor = 0;
		AltKeyTextColor = 0;
		normalKeyTextSize = 0;
		labelKeyTextSize = 0;
		smallKeyTextSize = 0;
		upperKeyTextSize = 0;
		enterKeyTextColor = 0;
		previewLayoutId = 0;

		koreanFont = null;
		alphaFont = null;
		isTraditional = true;
		isChoco = false;
		candidate = false;
		isExternal = false;
		themeID = null;
		colorID = null;
		mContext = null;
		isGearWhite = false;
		IS_DODOL = false;
	}

	//자주 사용될 블럭이미지들 메모리에 하나만 올려두고 이를 참조함
	public ArrayList<Drawable> keyBlockSet = null;

	//키보드 값의 맵 갖고있어야함.
	public int[] keyTable = null;
	/**
	 * Per-layout counterparts of keyTable for TEN16, KO_DAN, TEN17 and SYMBOL keyboards; getBlock
	 * picks one by the keyboard's theme type and reads a keyBlockSet position from it.
	 */
	public int[] key16Table = null;
	public int[] keyDanTable = null;
	public int[] key17Table = null;
	public int[] keySymbolTable = null;


	/**
	 * The single cached theme and the resource id it was built from; an id of 0 means nothing is
	 * cached yet.
	 */
	private static KeyboardTheme currentInstance = null;
	private static int currentThemeId = 0;

	/**
	 * Reports whether the XML resource contains a start tag named by DODOL_TAG, stopping at the
	 * first one; a parse error ends the scan and yields false.
	 */
	private static boolean isDodolTheme(Context context, int xmlLayoutResId){
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(xmlLayoutResId);

		try{
			int event;
			String tag;
			while((event = parser.next()) != XmlResourceParser.END_DOCUMENT){
				tag = parser.getName();
				if(event == XmlResourceParser.START_TAG && (DODOL_TAG.equals(tag))){
					parser.close();
					return true;
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		parser.close();
		return false;
	}

	/**
	 * Returns the cached theme when it was built from the same resource id; otherwise it recycles
	 * the old instance and parses a new one, so repeated calls with one id parse the XML only
	 * once.
	 */
	public static KeyboardTheme getCurrentTheme(Context context, int xmlLayoutResId){
		if(currentThemeId == 0 || currentInstance == null
				|| xmlLayoutResId != currentThemeId){
			if(currentInstance != null) currentInstance.recycle();
			context.getString(xmlLayoutResId);
			currentInstance = new KeyboardTheme(context, xmlLayoutResId);
			currentThemeId = xmlLayoutResId;
		}

		return currentInstance;
	}

	private static String DODOL_TAG = "skin";

	/**
	 * Parses the theme XML in document order; because one catch wraps the whole loop, a failure
	 * part way, such as a malformed table number, keeps the fields set before it and skips every
	 * later tag.
	 */
	public KeyboardTheme(Context context, int xmlLayoutResId) {
		mContext = context;
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(xmlLayoutResId);

		// The default key drawable is static and loaded only while it is null, so all instances
		// share one copy; getPadding reads from it.
		if (standardBackground == null){
			standardBackground = context.getResources().getDrawable(R.drawable.zaldalia_yellow_key);
		}
		try {
			int event;
			String tag;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {

				tag = parser.getName();
				if (event == XmlResourceParser.START_TAG) {
					// The skin tag only marks the theme and its attributes are not read; it is not
					// part of the else-if chain, so the same tag still goes through the checks
					// below.
					if(DODOL_TAG.equals(tag)){
						IS_DODOL = true;
					}
					// The wrapper tag must come before any block tag, because blocks are appended
					// to the list created here.
					if (TAG_Wrapper.equals(tag)) {
						keyBlockSet = new ArrayList<Drawable>(16);
					} else if (TAG_KeyboardTheme.equals(tag)) {
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardTheme);
						// Gear whiteness is read first because it chooses the fallback small-icon
						// color used when the theme defines none.
						isGearWhite = a.getBoolean(36, false);

						int defaultSmallIconColor = -9934744;
						if(isGearWhite){
							defaultSmallIconColor = -4473925;
						}
						keyboardBackgroundRef = a.getDrawable(0);
						keyBackground = a.getDrawable(3);
						keyBackgroundAlt = a.getDrawable(4);
						BackgroundAlt =  a.getResourceId(4, 0);
						BackgroundNormal =  a.getResourceId(3, 0);
						keyBackgroundAltShift = a.getDrawable(5);
						keyspace = a.getDrawable(6);
						keyUpper = a.getDrawable(7);
						keyUpperAlt = a.getDrawable(8);

						keyboardBackgroundColor = a.getColor(9,0);
						smallKeyTextColor = a.getColor(12,0);
						keyTextColor = a.getColor(11,0);
						upperKeyTextColor = a.getColor(13,0);
						AltKeyTextColor = a.getColor(15,0);
						// Space and enter text colors fall back to the alt key text color, so
						// AltKeyTextColor must be read before these two lines.
						spaceKeyTextColor = a.getColor(14, AltKeyTextColor);
						enterKeyTextColor = a.getColor(16, AltKeyTextColor);
						smallIconColor = a.getColor(17, defaultSmallIconColor);
						// Size defaults are raw pixel counts used only when the attribute is
						// absent; a missing normal size gives 14 px, not 14 dp.
						normalKeyTextSize = a.getDimensionPixelSize(18, 14);
						smallKeyTextSize = a.getDimensionPixelSize(20, 12);
						upperKeyTextSize = a.getDimensionPixelSize(21, 8);
						labelKeyTextSize = a.getDimensionPixelSize(19, 20);

						themeID = a.getString(1);
						colorID = a.getString(2);

						previewLayoutId = a.getResourceId(22, 0);
						shiftkey = a.getDrawable(25);
						shiftfullkey = a.getDrawable(26);
						spacekey = a.getDrawable(27);
						backspacekey = a.getDrawable(28);
						searchkey = a.getDrawable(29);
						enterkey = a.getDrawable(30);
						isChoco = a.getBoolean(31,false);
						candidate= a.getBoolean(32,false);
						candidate_background= a.getColor(33,0);
						candidate_normal = a.getColor(34,0);
						candidate_mColorSeparator = a.getColor(35,0);
						// Symbol text falls back to the normal key text color read above.
						symbolTextColor = a.getColor(10,keyTextColor);
						chocoSpaceBar = a.getDrawable(37); 

						if (chocoStandardBackground == null) {
							if(isChoco)
								;
						}
						// Any failure to load a font, including a missing or wrong asset name, is
						// swallowed and leaves the field null, so the checks below substitute the
						// default bold typeface.
						try{
							String kor = a.getString(23);

							koreanFont = Typeface.createFromAsset(res.getAssets(), kor);
						}catch(Exception e){
						}
						try{
							String alp = a.getString(24);

							alphaFont = Typeface.createFromAsset(res.getAssets(), alp);
						}catch(Exception e){
						}
						if(koreanFont == null){
							koreanFont = Typeface.DEFAULT_BOLD;
						}
						if(alphaFont == null){
							alphaFont = Typeface.DEFAULT_BOLD;
						}
						// Recycling hands the TypedArray back to the framework; no attribute may
						// be read from it after this.
						a.recycle();
					} else if (TAG_KEYBLOCK.equals(tag)) {
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardBlock);
						// Each block tag appends one image, so a block's position in document
						// order is the number the key tables refer to; adding any block marks the
						// theme as non-traditional.
						keyBlockSet.add(a.getDrawable(0));
						isTraditional = false;
						a.recycle();
					} else if (TAG_KEYTABLE.equals(tag)) {
						// Attribute order differs from field order: index 2 feeds the 17-key table
						// and index 3 the Dan table. No symbol table is read here, so
						// keySymbolTable stays null unless it is set from outside.
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardTable);
						String line = a.getString(0);
						keyTable = makeKeyTable(line);

						line = a.getString(1);
						key16Table = makeKeyTable(line);

						line = a.getString(3);
						keyDanTable = makeKeyTable(line);

						line = a.getString(2);
						key17Table = makeKeyTable(line);

						a.recycle();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		// An empty block list is turned back into null with the traditional flag restored, so a
		// theme with a wrapper but no blocks behaves like one without block images.
		if (keyBlockSet.size() == 0) {
			keyBlockSet = null;
			isTraditional = true;
		} 
	}

	/**
	 * Turns a comma-separated list into an int array, for example 2,0,1 gives {2, 0, 1}, and a
	 * null line gives null. Tokens must be plain integers with no spaces, since Integer.valueOf
	 * throws on a padded token and that aborts the constructor's parse.
	 */
	private int[] makeKeyTable(String line) {
		if (line == null)
			return null;
		String[] ints = line.split(",");
		int table[] = new int[ints.length];
		for (int i = 0; i < ints.length; i++) {
			table[i] = Integer.valueOf(ints[i]);
		}
		return table;
	}

	//키보드의 현재 인덱스와, 버튼 인덱스를 받아서 해당 드로어블을 돌려준다.
	public Drawable getBlock(int index,  Keyboard mKeyboard, Keyboard.Key key) {
		// If the switch further down matches no case, ref stays 0 and the first block image is
		// returned.
		int ref = 0;
		int[] table = null;
		KeyboardThemeType themeType = mKeyboard.type.themeType;
		// Here only whether a table exists matters; the same switch is repeated below to fetch the
		// entry for the key index.
		switch (themeType) {
		case KO_DAN:
			table = keyDanTable;
			break;
		case QWERTY:
			table = keyTable;
			break;
		case TEN16:
			table = key16Table;
			break;
		case TEN17:
			table = key17Table;
			break;
		case SYMBOL:
			table = keySymbolTable;
			break;
		default :
			break;
		}

		// Some named themes pick a random background per call, so a key can change image on each
		// redraw. The pressed tint goes on the key's own mutated copy; the dark and upper tints are
		// applied to the theme's shared drawables, so they stay for later keys too.
		if(themeID != null){
			if(themeID.equals("space")){
				int keyImages[] = {R.drawable.zaldalia_space_key01, R.drawable.zaldalia_space_key02, 
						R.drawable.zaldalia_space_key03, R.drawable.zaldalia_space_key04, R.drawable.zaldalia_space_key05};
				int rand = mRandom.nextInt(keyImages.length);	
				keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
			}else if(themeID.equals("barista")){
				if(colorID.equals("1")){
					int keyImages[] = {R.drawable.barista_key_a_01, R.drawable.barista_key_a_02,
							R.drawable.barista_key_a_03};
					int rand = mRandom.nextInt(keyImages.length);	
					keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
					if(key.pressed)
						keyBackground.mutate().setColorFilter(Color.parseColor("#ff3f1300"),PorterDuff.Mode.MULTIPLY);
					if(key.isDarkBackground)
						keyBackgroundAlt.setColorFilter(Color.parseColor("#ff3f1300"),PorterDuff.Mode.MULTIPLY);
					if(key.isUpperKey)
						keyUpper.setColorFilter(Color.parseColor("#ff3f1300"),PorterDuff.Mode.MULTIPLY);
				}else if(colorID.equals("2")){
					int keyImages[] = {R.drawable.barista_key_b_01, R.drawable.barista_key_b_02, 
							R.drawable.barista_key_b_03};
					int rand = mRandom.nextInt(keyImages.length);	
					keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
					if(key.pressed)
						keyBackground.mutate().setColorFilter(Color.parseColor("#ffff9c00"),PorterDuff.Mode.MULTIPLY);
					if(key.isDarkBackground)
						keyBackgroundAlt.setColorFilter(Color.parseColor("#ffff9c00"),PorterDuff.Mode.MULTIPLY);
					if(key.isUpperKey)
						keyUpper.setColorFilter(Color.parseColor("#ffff9c00"),PorterDuff.Mode.MULTIPLY);	
				}else if(colorID.equals("3")){
					int keyImages[] = {R.drawable.barista_key_g_01, R.drawable.barista_key_g_02,
							R.drawable.barista_key_g_03};
					int rand = mRandom.nextInt(keyImages.length);	
					keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
					if(key.pressed)
						keyBackground.mutate().setColorFilter(Color.parseColor("#ff343b00"),PorterDuff.Mode.MULTIPLY);
					if(key.isDarkBackground)
						keyBackgroundAlt.setColorFilter(Color.parseColor("#ff343b00"),PorterDuff.Mode.MULTIPLY);
					if(key.isUpperKey)
						keyUpper.setColorFilter(Color.parseColor("#ff343b00"),PorterDuff.Mode.MULTIPLY);
				}else if(colorID.equals("4")){
					int keyImages[] = {R.drawable.barista_key_h_01, R.drawable.barista_key_h_02, 
							R.drawable.barista_key_h_03};
					int rand = mRandom.nextInt(keyImages.length);	
					keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
					if(key.pressed)
						keyBackground.mutate().setColorFilter(Color.parseColor("#ffd1f605"),PorterDuff.Mode.MULTIPLY);
					if(key.isDarkBackground)
						keyBackgroundAlt.setColorFilter(Color.parseColor("#ffd1f605"),PorterDuff.Mode.MULTIPLY);
					if(key.isUpperKey)
						keyUpper.setColorFilter(Color.parseColor("#ffd1f605"),PorterDuff.Mode.MULTIPLY);
				}else if(colorID.equals("5")){
					int keyImages[] = {R.drawable.barista_key_s_01, R.drawable.barista_key_s_02,
							R.drawable.barista_key_s_03};
					int rand = mRandom.nextInt(keyImages.length);	
					keyBackground = mContext.getResources().getDrawable(keyImages[rand]);
					if(key.pressed)
						keyBackground.mutate().setColorFilter(Color.parseColor("#fff3d400"),PorterDuff.Mode.MULTIPLY);
					if(key.isDarkBackground)
						keyBackgroundAlt.setColorFilter(Color.parseColor("#fff3d400"),PorterDuff.Mode.MULTIPLY);
					if(key.isUpperKey)
						keyUpper.setColorFilter(Color.parseColor("#fff3d400"),PorterDuff.Mode.MULTIPLY);	
				}
			}
		}

		// Without a table the key's own flags choose the image, checked in this order: key code
		// -206 when an upper-alt image exists, an upper key when an upper image exists, a
		// dark-background key, otherwise the normal background.
		if (table == null){
			if (key.codes[0] == -206 && keyUpperAlt != null){
				return keyUpperAlt;
			}else if (key.isUpperKey && keyUpper != null){
				return keyUpper;
			} else if (key.isDarkBackground){
				return (keyBackgroundAlt);	
			}else{
				return (keyBackground);
			}
		}else {
			// Any failure here, such as an index past the table's end, a block number past the
			// list's end or a null block list, falls back to the normal key background.
			try {
				switch (themeType) {
				case KO_DAN:
					ref = keyDanTable[index];
					break;
				case QWERTY:
					ref = keyTable[index];
					break;
				case TEN16:
					ref = key16Table[index];
					break;
				case TEN17:
					ref = key17Table[index];
					break;
				case SYMBOL:
					ref = keySymbolTable[index];
					break;
				default :
					break;
				}
				return keyBlockSet.get(ref);
			} catch (Exception e) {
				e.printStackTrace();
				return (keyBackground);
			}
		}

	}

	/**
	 * Padding comes from the shared default key drawable loaded by the resource constructor, not
	 * from this theme's own key images.
	 */
	public void getPadding(Rect rect) {
		standardBackground.getPadding(rect);
	}

	public void setTraditional(boolean value) {
		isTraditional = value;
	}

	/**
	 * Drops references to key images and tables so a replaced cached theme no longer holds them;
	 * colors, fonts, the keyboard background, the enter key and a few other images are left as
	 * they are.
	 */
	public void recycle(){
		keyBackground = null;
		keyBackgroundAlt = null;
		keyBackgroundAltShift = null;
		keyUpper = null;
		keyBlockSet = null;
		keyTable = null;
		key16Table = null;
		keyDanTable = null;
		key17Table = null;
		keySymbolTable = null;
		spacekey = null;
		shiftkey = null;
		shiftfullkey = null;
		backspacekey = null;
		searchkey = null;
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches, and the empty normal set
	 * matches everything, so the pressed entry must be added first or it would never show.
	 */
	public StateListDrawable setimageChange(Drawable normal, Drawable press) {
		final StateListDrawable imageDraw = new StateListDrawable();
		imageDraw.addState(KEY_STATE_PRESSED, press);
		imageDraw.addState(KEY_STATE_NORMAL, normal);
		return imageDraw;
	}

	/**
	 * Leaves the rect untouched when no static choco background is loaded.
	 */
	public void getChocoPadding(Rect rect) {
		if(chocoStandardBackground!=null)
			chocoStandardBackground.getPadding(rect);

	}
	/**
	 * Chooses candidate-bar colors by precedence: a known theme id, then the candidate flag, then
	 * the choco flag, then a skin theme, then the default look. A theme id not listed below leads
	 * to no call on the view at all, because the other branches are then skipped.
	 */
	public void setCandidateTheme(CandidateView mCandidateView) {
		if(mCandidateView==null)
			return;
		if(themeID != null){
			if(themeID.equals("sheep_theme")){
				mCandidateView.setCandidateTheme(-8092540,keyboardBackgroundColor,-2405853,-8092540);
				mCandidateView.setCandidateSelectionColor(-1789398);
			}else if(themeID.equals("valentine_theme")){
				mCandidateView.setCandidateTheme(-1383743,keyboardBackgroundColor,keyboardBackgroundColor,-1383743);
				mCandidateView.setCandidateSelectionColor(-1789398);
			}else if(themeID.equals("timetheme")){
				//R red , G green, B blue
				float result = 0;
				String start = null;
				String end  = null;
				float standard_time = 0;
				int timediv= 1;
				// The current hour picks a time band with its start and end colors, a divisor and
				// a base hour; the minute only refines the position inside the band.
				SimpleDateFormat sdfNow = new SimpleDateFormat("HH");
				int hour = Integer.parseInt(sdfNow.format(new Date(System.currentTimeMillis())));
				SimpleDateFormat sdfNow2 = new SimpleDateFormat("mm");
				int minute = Integer.parseInt(sdfNow2.format(new Date(System.currentTimeMillis())));
				if(hour < 8){
					//4 3
					timediv = 4;
					standard_time = 3f;
					start = "#073b4f";
					end = "#396a7d";
				}else if (hour < 12){
					//4 7
					timediv = 4;
					standard_time = 7f;
					start = "#3ad1bd";
					end = "#d8c87d";
				}else if (hour < 19){
					// 2 16
					timediv = 2;
					standard_time = 16f;	
					start = "#0cb9d4";
					end = "#96c9b4";
				}else if (hour < 22){
					//3 19
					timediv = 3;
					standard_time = 19f;					
					start = "#dd836b";
					end = "#978da5";
				}else{
					//1 25
					timediv = 1;
					standard_time = 25f;
					start = "#073b4f";
					end = "#396a7d";
				}
				// result is the number of hours past the band's base hour; for example 17:30 in
				// the noon-to-19 band gives 17 - 16 + 30/60 = 1.5. Before the base hour it is 0,
				// and the band from 22, based at 25, always gives 0 and so the start color.
				if(standard_time > hour){
					result = 0;
				}else{
					result = (hour - standard_time);

					result = result + (minute/60f);
				}

				// Channels are taken from the packed colors by shifting and masking the low byte;
				// alpha is ignored.
				int crR1 = (Color.parseColor(start)>>16) &0xFF;
				int crG1 = (Color.parseColor(start)>>8) &0xFF;
				int crB1 = (Color.parseColor(start)) &0xFF;
				int crR2 = (Color.parseColor(end)>>16) &0xFF;
				int crG2 = (Color.parseColor(end)>>8) &0xFF;
				int crB2 = (Color.parseColor(end)) &0xFF;

				// Each channel moves from the start toward the end color by result/timediv of the
				// distance; with timediv 2 and result 1.5, a channel going from 10 to 50 becomes
				// 10 + (40/2) * 1.5 = 40.
				crR1 = (int)(crR1 + ((crR2-crR1)/(float)timediv) * result);
				crG1 = (int)(crG1 + ((crG2-crG1)/(float)timediv) * result);
				crB1 = (int)(crB1 + ((crB2-crB1)/(float)timediv) * result);

				mCandidateView.setCandidateTheme(Color.rgb(crR1, crG1, crB1), candidate_normal, candidate_mColorSeparator,Color.rgb(crR1, crG1, crB1));
				mCandidateView.setCandidateSelectionColor(0);
			}else if(themeID.equals("aircap")){
				mCandidateView.setCandidateTheme(candidate_background,candidate_normal,candidate_mColorSeparator,candidate_background);
				mCandidateView.setCandidateSelectionColor(0);
			}else if(themeID.equals("barista")){
				mCandidateView.setCandidateTheme(candidate_background,candidate_normal,candidate_mColorSeparator,candidate_background);
				mCandidateView.setCandidateSelectionColor(0);
			}else if(themeID.equals("space")){
				mCandidateView.setCandidateTheme(candidate_background,candidate_normal,candidate_mColorSeparator,candidate_background);
				mCandidateView.setCandidateSelectionColor(0);
			}

		}else if(candidate){
			mCandidateView.setCandidateTheme(candidate_background,candidate_normal,candidate_mColorSeparator,candidate_background);
			mCandidateView.setCandidateSelectionColor(0);
		}else if(isChoco){
			mCandidateView.setCandidateTheme(keyTextColor,keyboardBackgroundColor,AltKeyTextColor,keyTextColor);	
			mCandidateView.setCandidateSelectionColor(0);
		}else if(IS_DODOL){
			// Adding 0x1000000 wraps an opaque ARGB color to its plain 0xRRGGBB value, and the
			// three modulo terms add its red, green and blue bytes, giving 0 to 765; white text
			// sums to 255 * 3 = 765 and takes the first branch.
			int checkcolor = 0x1000000 +keyTextColor;
			int input = checkcolor%256 +((checkcolor/256)%256) + ((checkcolor/256/256)%256);

			if(input > 650){
				mCandidateView.setCandidateTheme(keyTextColor,0x80000000,Color.BLACK,keyTextColor);
				mCandidateView.setCandidateSelectionColor(Color.WHITE);
			}else if(input > 500){
				mCandidateView.setCandidateTheme(keyTextColor,Color.WHITE,0x80000000,keyTextColor);
				mCandidateView.setCandidateSelectionColor(Color.WHITE);
			}else{
				mCandidateView.setCandidateTheme(keyTextColor,0x80FFFFFF,Color.WHITE,keyTextColor);
				mCandidateView.setCandidateSelectionColor(Color.WHITE);
			}
		}else{
			mCandidateView.setCandidateNormalTheme();	
		}
	}
}
