/*
 * Reads a theme XML with an XmlPullParser and fills one DodolTheme: image elements name a drawable
 * that is looked up in the hdpi map, and color elements are parsed with Color.parseColor. parseXml
 * walks the events as a small state machine, where a section start tag sets currentTag, an element
 * inside it sets currentName, and the next TEXT event is stored and clears currentName. The parser
 * comes from a constructor or setXml, and the image maps come from the five-argument constructor
 * or from setDrawable and setHdpi, so both must be in place before makeDodolSkinObject or getname
 * runs. A second parse finds the parser already at the end of the document.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zaldalia.swipecorrection.KeyboardTheme;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseDodolTheme{
	private DodolTheme mDodolTheme;
	private XmlPullParser mParser;
	private Context mContext;
	private KeyboardTheme mZaldaliaTheme;
	private File mFile;
	private FileInputStream mFis;
	private BufferedInputStream mBis;
	private XmlPullParserFactory mXmlpf;
	private String mHdpiDir;
	private String mDrawableDir;
	private File mDir;
	Resources res;
	/**
	 * Only the five-argument constructor sets this map, and setDrawable needs it non-null.
	 */
	private HashMap<String , Drawable> mDrawMap;
	/**
	 * When no map is supplied, this empty map makes every image lookup return null.
	 */
	private HashMap<String , Drawable> mHdpiMap = new HashMap<String , Drawable>();
    private File cacheDir;
    private String mFolder;
    XmlPullParserFactory factory;
    XmlPullParser xpp;
    Bitmap bmLoadImage;
    public static int xmlID = 123;
    private Drawable[] mDrawArray , mHdpiArray;
    private static String DRAW_DIR = "drawable/";
    private static String HDPI_DIR = "drawable-hdpi/";
// Section tags
	    private static Integer SKIN           =  0;
	    private static Integer BACKGROUND     =  1;
	    private static Integer KEY_BACKGROUND =  2;
	    private static Integer MOD_KEY_BACKGROUND = 3;
	    private static Integer SYMBOLS        =  4;
	    private static Integer COLORS         =  5;
// Element names inside a section
	    private static Integer IMAGE          =  6;
	    private static Integer NORMAL         =  7;
	    private static Integer PRESSED        =  8;
	    private static Integer NORMAL_OFF     =  9;
	    private static Integer PRESSED_OFF    =  10;
	    private static Integer NORMAL_ON      =  11;
	    private static Integer PRESSED_ON     =  12;
	    private static Integer DELETE         =  13;
	    private static Integer RETURN         =  14;
	    private static Integer SEARCH         =  15;
	    private static Integer MIC            =  22;
	    private static Integer SHIFT          =  16;
	    private static Integer SHIFT_LOCK     =  17;
	    private static Integer SPACE          =  18;
	    private static Integer LABEL          =  19;
	    private static Integer ALT_LABEL      =  20;
	    private static Integer MOD_LABEL      =  21;
	    
	    /**
	     * Has no drawable maps, so every image lookup in parseXml gives null. Suits getname only.
	     */
	    public ParseDodolTheme(Context context , XmlPullParser parser){
	    	this.mDodolTheme = new DodolTheme();
			this.mParser = parser;

	    }
	    
	
	    /**
	     * Keeps references to the given maps and parser; mContext stays null, which
	     * getResourceDrawables does not use.
	     */
	    public ParseDodolTheme(Context context , String themeName , HashMap<String,Drawable> draw , HashMap<String,Drawable> hdpi, XmlPullParser parser){
	    	
			cacheDir = context.getCacheDir();
			
			this.mDodolTheme = new DodolTheme();
			this.mParser = parser;
			this.mDrawMap = draw;
			this.mHdpiMap = hdpi;
	     
	      }
	    
		/**
		 * Hands in no drawable maps, so image lookups give null as in the first constructor.
		 */
		public ParseDodolTheme(Context context, int xmlLayoutResource) {
			mZaldaliaTheme = new KeyboardTheme();
			this.mDodolTheme = new DodolTheme();	
			mZaldaliaTheme.IS_DODOL = true;
			this.mContext = context;
			res = context.getResources();
			this.mParser  = res.getXml(xmlLayoutResource);
		}

		/**
		 * Loads every file in dir into mDrawMap, keyed by its bare file name. A missing dir makes
		 * file.list() return null and throws. The bitmap decoded into bmLoadImage is overwritten
		 * on each pass, so only the last file's bitmap remains, and the map holds the
		 * createFromPath drawables.
		 */
		public void setDrawable(String dir){
			File file = new File(dir);
			int length = file.list().length;

			for (int i = 0; i < length; i++) {
				String filePath = dir + "/"+file.list()[i];
				Drawable drawable = Drawable.createFromPath(filePath);
				final File tmpfile = new File(filePath);
				try {
					mFis = new FileInputStream(tmpfile);
					bmLoadImage = BitmapFactory.decodeStream(mFis);
					mFis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDrawMap.put(file.list()[i], drawable);

			}
		}

		/**
		 * Keys are bare file names, which getResourceDrawables finds through its second lookup.
		 */
		public void setHdpi(String dir){
			File file = new File(dir);
			String[] tmp = file.list();
			int length = tmp.length;

			for (int i = 0; i < length; i++) {
				mHdpiMap.put(tmp[i], Drawable.createFromPath(dir + "/" + tmp[i]));
			}
		}

		/**
		 * Opens dir as a UTF-8 stream, and mBis stays open until parseXml closes it after a full
		 * pass. Errors are only printed, so the caller gets no signal of failure.
		 */
		public void setXml(String dir){
			try {
				mFis = new FileInputStream(new File(dir));
				mBis = new BufferedInputStream(mFis);
				mXmlpf = XmlPullParserFactory.newInstance();
				mParser = mXmlpf.newPullParser();
				mParser.setInput(mBis, "UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the same DodolTheme object each time. A second call finds the parser at
		 * END_DOCUMENT, so it only looks up the icon and thumbnails again.
		 */
		public DodolTheme makeDodolSkinObject(){
			parseXml();
			return mDodolTheme;

		}

		public DodolTheme getCurrentParsedSkin(){
			return mDodolTheme;		
		}

		/**
		 * Tries the key with the drawable-hdpi/ prefix first, then the bare name: for "key.png" it
		 * looks up "drawable-hdpi/key.png", then "key.png". A miss in both gives null.
		 */
		public Drawable getResourceDrawables(String name , Context context){

			Drawable tmp = mHdpiMap.get(HDPI_DIR + name);
			if( tmp == null )
				tmp = mHdpiMap.get(name);
			return tmp;
			
		}

		/**
		 * Runs a full parse, so all image and color fields are filled as a side effect.
		 */
		public String getname(){
			parseXml();
			return mDodolTheme.name;
		}

		public void parseXml(){		
			try {
				// currentTag is not cleared at end tags; it stays on the last section until
				// another section tag starts.
				Integer currentTag  = -1;      //BACKGROUND  KEY_BACKGROUND  MOD_KEY_BACKGROUND  SYMBOLS   COLORS
				Integer currentName = -1;      //IMAGE		NORMAL  PRESSED  DELETE  RETURN  SEARCH   SHIFT  SHIFT_LOCK   SPACE   MOD_LABEL
				int parserEvent = mParser.getEventType();
				while( parserEvent != XmlPullParser.END_DOCUMENT){
							if( parserEvent == XmlPullParser.START_TAG ){
								if( mParser.getName().equals("skin") ){
										for( int i = 0; i<mParser.getAttributeCount(); i++){
										if( mParser.getAttributeName(i).equals("name") ){
												String temp = mParser.getAttributeValue(i);
												// substring(4) drops the first four characters and
												// underscores become spaces, so "abcdBlue_Sky" gives
												// "Blue Sky". A value shorter than four characters
												// throws, and the catch below then ends the parse.
												mDodolTheme.name = temp.substring( 4 ).replaceAll("_"," ");
												break;
										}
									}
								}else if( mParser.getName().equals("background") )
									currentTag = BACKGROUND;		
								else if( mParser.getName().equals("key-background") )
									currentTag = KEY_BACKGROUND;
								else if( mParser.getName().equals("mod-key-background") )
									currentTag = MOD_KEY_BACKGROUND;		
								else if( mParser.getName().equals("symbols") )
									currentTag = SYMBOLS;
								else if( mParser.getName().equals("colors") )
									currentTag = COLORS;
								else if(mParser.getName().equals("symbols"))
									currentTag = SYMBOLS;
								
								// Element names repeat across sections, so currentTag decides
								// which code a name gets. normal and pressed give the same codes
								// under key-background and mod-key-background, and the TEXT branch
								// tells them apart by section.
								if( currentTag == BACKGROUND && mParser.getName().equals("image")) 
									currentName = IMAGE;
								else if( currentTag == KEY_BACKGROUND  && mParser.getName().equals("normal"))
									currentName = NORMAL;
								else if( currentTag == KEY_BACKGROUND  && mParser.getName().equals("pressed"))
									currentName = PRESSED;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("normal"))
									currentName = NORMAL;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("pressed"))
									currentName = PRESSED;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("normal-off"))
									currentName = NORMAL_OFF;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("pressed-off"))
									currentName = PRESSED_OFF;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("normal-on"))
									currentName = NORMAL_ON;
								else if( currentTag == MOD_KEY_BACKGROUND  && mParser.getName().equals("pressed-on"))
									currentName = PRESSED_ON;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("delete"))
									currentName = DELETE;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("return"))
									currentName = RETURN;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("search"))
									currentName = SEARCH;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("mic"))
									currentName = MIC;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("shift"))
									currentName = SHIFT;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("shift-locked"))
									currentName = SHIFT_LOCK;
								else if( currentTag == SYMBOLS  && mParser.getName().equals("space"))
									currentName = SPACE;
								else if( currentTag == COLORS && mParser.getName().equals("label"))
									currentName = LABEL;
								else if( currentTag == COLORS && mParser.getName().equals("alt-label"))
									currentName = ALT_LABEL;
								else if( currentTag == COLORS && mParser.getName().equals("mod-label"))
									currentName = MOD_LABEL;
					}else if( parserEvent == XmlPullParser.TEXT ){
								 // Only the first TEXT event after a matched start tag is used,
								 // since currentName is reset to -1 right after. Whitespace text
								 // between other tags meets currentName -1 and is ignored.
								 if( currentTag == BACKGROUND )    {
										if( currentName == IMAGE ){
											// The text is used as the map key without trimming, so
											// whitespace around a file name would make the lookup
											// miss.
											String backimageID = mParser.getText();
											mDodolTheme.keyboardBackgroundImage = getResourceDrawables(backimageID,mContext);  
											currentName = -1;
											}
								  }
								else if( currentTag == KEY_BACKGROUND ){
												if( currentName == NORMAL ){
													String keybackID = mParser.getText();
													mDodolTheme.keyBackground_norm = getResourceDrawables(keybackID,mContext);
													currentName = -1;		
												}else if( currentName == PRESSED ){
													String keyback_pressedID = mParser.getText();
													mDodolTheme.keyBackground_pressed = getResourceDrawables(keyback_pressedID,mContext);
													currentName = -1;
												}
									  }
								else if( currentTag == MOD_KEY_BACKGROUND){
												if( currentName == NORMAL ){
													String modbackID = mParser.getText();
													mDodolTheme.modkey_norm = getResourceDrawables(modbackID,mContext);
													currentName = -1;
												}else if( currentName == PRESSED ){
													String modback_pressedID = mParser.getText();
													mDodolTheme.modkey_pressed = getResourceDrawables(modback_pressedID,mContext);
													currentName = -1;
												}else if( currentName == NORMAL_OFF ){
													String modback_noffID = mParser.getText();
													mDodolTheme.modkey_norm_off = getResourceDrawables(modback_noffID,mContext);
													currentName = -1;
												}else if( currentName == PRESSED_OFF ){
														String modback_poffID = mParser.getText();
														mDodolTheme.modkey_pressed_off = getResourceDrawables(modback_poffID,mContext);
														currentName = -1;
												}else if( currentName == NORMAL_ON ){
													String modback_nonID = mParser.getText();	
													mDodolTheme.modkey_norm_on = getResourceDrawables(modback_nonID,mContext);
														currentName = -1;
												}else if( currentName == PRESSED_ON ){
													String modback_ponID = mParser.getText();
													mDodolTheme.modkey_pressed_on = getResourceDrawables(modback_ponID,mContext);
													currentName = -1;
												}
									}
								else if( currentTag == SYMBOLS ){
												// Handles all seven symbol codes that the start-tag
												// chain can set in this section.
												if( currentName == DELETE ){
													String symbol = mParser.getText();
													mDodolTheme.symbol_delete = getResourceDrawables(symbol,mContext);
													currentName = -1;
												}else if( currentName == RETURN ){
												String symbol = mParser.getText();
													mDodolTheme.symbol_return = getResourceDrawables(symbol,mContext);
												currentName = -1;
												}else if( currentName == MIC ){
													String symbol = mParser.getText();
														mDodolTheme.symbol_mic = getResourceDrawables(symbol,mContext);
													currentName = -1;
													}else if( currentName == SHIFT ){
														String symbol = mParser.getText();
														mDodolTheme.symbol_shift = getResourceDrawables(symbol,mContext);
														currentName = -1;
														}else if( currentName == SHIFT_LOCK ){
															String symbol = mParser.getText();
															mDodolTheme.symbol_shift_locked = getResourceDrawables(symbol,mContext);
															currentName = -1;
															}else if( currentName == SPACE ){
																String symbol = mParser.getText();
																mDodolTheme.symbol_space = getResourceDrawables(symbol,mContext);
																currentName = -1;
																}else if( currentName == SEARCH ){
																	String symbol = mParser.getText();
																	mDodolTheme.symbol_search = getResourceDrawables(symbol,mContext);
																	currentName = -1;
																	}
									}
								else if( currentTag == COLORS ){
							
											// Color.parseColor accepts forms such as #RRGGBB or
											// #AARRGGBB, and "#FF0000" gives 0xFFFF0000 with full
											// alpha added. An unknown form throws
											// IllegalArgumentException, which ends the whole parse
											// at the catch below and leaves later fields unset.
											if( currentName == LABEL ){
													String color = mParser.getText();
													mDodolTheme.label = Color.parseColor(color);
													currentName = -1;
											}else if( currentName == ALT_LABEL ){
												String color = mParser.getText();
												mDodolTheme.alt_label = Color.parseColor(color);
												currentName = -1;
											}else if( currentName == MOD_LABEL ){
												String color = mParser.getText();
												mDodolTheme.mod_label = Color.parseColor(color);
												currentName = -1;
												}
								  }
						}
							 parserEvent = mParser.next();
				}
				// The stream exists only when setXml opened it, and an exception skips this close.
				if( mBis != null ) mBis.close();
			}catch( Throwable e) { }
			  // These run after the try, so the icon and thumbnails are looked up even when
			  // parsing failed.
			  mDodolTheme.icon = getResourceDrawables("icon.png",mContext);
			  mDodolTheme.thumbnail_en = getResourceDrawables("thumbnail_en.png",mContext);
			  mDodolTheme.thumbnail_kr = getResourceDrawables("thumbnail_kr.png",mContext);
		}

}
