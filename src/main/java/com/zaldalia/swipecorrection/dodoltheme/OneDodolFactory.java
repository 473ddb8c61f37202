/*
 * Picks one theme zip from the list SearchExternalTheme builds, unpacks it with UnzipTheme, parses
 * its XML with ParseDodolTheme into a DodolTheme, and converts that into a KeyboardTheme for the
 * keyboard. The zip list is fixed when the factory is built, so every index-based method refers to
 * the same list. dolTheme holds the last parsed theme and is what getCurrentZaldalia converts,
 * while mUT is replaced by each unpacking call. Of the methods that unpack a zip, only the
 * two-argument getZaldaliaByIndex guards against an empty list.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;

import java.io.File;
import java.util.ArrayList;

public class OneDodolFactory {
	ParseDodolTheme parseDodol;
	private UnzipTheme mUT;
	/**
	 * An empty state set matches any drawable state, so it acts as the fallback entry.
	 */
	private static final int[] KEY_STATE_NORMAL = {};
    private static final int[] KEY_STATE_PRESSED = { android.R.attr.state_pressed  };
	DodolTheme dolTheme = new DodolTheme();
	KeyboardTheme keuTheme = new KeyboardTheme();
	private SearchExternalTheme mSET;

	public OneDodolFactory(Context context,int xmlLayoutResource){
		parseDodol = new ParseDodolTheme(context,xmlLayoutResource);
		mSET = new SearchExternalTheme();
	}
	/**
	 * Leaves parseDodol null, because the parsing methods create their own parser.
	 */
	public OneDodolFactory(Context context){
		
		mSET = new SearchExternalTheme();
	}
	
	/**
	 * Unpacks the zip at index into mUT without parsing it, so dolTheme does not change.
	 */
	public void setExternalResources(Context context, int index){
		ArrayList<File> themeZips = mSET.getFiles();
		mUT = new UnzipTheme(themeZips.get(index),context);
		mUT.UnZipCache();
	}
	
	public StateListDrawable imageChange(Drawable normal , Drawable press){
		StateListDrawable imageDraw = new StateListDrawable();
        // Pressed must go in first: StateListDrawable uses the first entry whose state set
        // matches, and the empty normal set matches everything, so adding normal first would hide
        // the pressed image.
        imageDraw.addState(KEY_STATE_PRESSED, press);
        imageDraw.addState(KEY_STATE_NORMAL, normal);
        return imageDraw;
	}
	/**
	 * Returns null when no theme zips were found. Otherwise it unpacks and parses the zip at
	 * index, keeps the parsed result in dolTheme for getCurrentZaldalia, and converts it.
	 */
	public KeyboardTheme getZaldaliaByIndex(Context context,int index) {
		ArrayList<File> themeZips = mSET.getFiles();
		if(themeZips.size() == 0 ){
			return null;
		}else{
			// An index at or past the list size still throws IndexOutOfBoundsException; only the
			// empty case is caught above.
			mUT = new UnzipTheme(themeZips.get(index),context);
			mUT.UnZipCache();
			parseDodol = new ParseDodolTheme(context,null,mUT.zipDrawable,mUT.zipHdpi,mUT.mXpp);
			dolTheme = parseDodol.makeDodolSkinObject();
			dolTheme.ThemeName = mUT.ThemeName();
			// After this the parsed result lives on only in dolTheme, and parseDodol stays null
			// until the next parse.
			parseDodol= null;
			return dodolToZaldalia(dolTheme,context);
		}
	}
	/**
	 * Uses the same trimming that the editor overload stores under CogulName, so a saved name maps
	 * back to its index. No match returns 0, the same value as a match on the first file.
	 */
	public Integer ThemeSelect(String ThemeName){
		ArrayList<File> themeZips = mSET.getFiles();
		for(int i=0; i<themeZips.size(); i++ ){
			// substring(11, length-4) drops the first 11 characters and the four-character .zip
			// suffix, so a 20-character name keeps characters 11 to 15. A name shorter than 15
			// characters throws StringIndexOutOfBoundsException.
			if(themeZips.get(i).getName().substring(11, themeZips.get(i).getName().length()-4).equals(ThemeName)){
				return i;
			}
		}
		return 0;
	}
	/**
	 * Only the last four characters are cut here, so unlike ThemeSelect the 11-character prefix
	 * stays in the result.
	 */
	public String ThemeName(Context context, int dodol_index) {
		ArrayList<File> themeZips = mSET.getFiles();
		return themeZips.get(dodol_index).getName().substring(0, themeZips.get(dodol_index).getName().length()-4);

	}
	public KeyboardTheme getZaldaliaByIndex(Context context,int index,SharedPreferences.Editor mEdit) {
		ArrayList<File> themeZips = mSET.getFiles();
		// The name is stored and committed before the zip is unpacked. An empty list or bad index
		// throws here, before anything is stored.
		mEdit.putString("CogulName", themeZips.get(index).getName().substring(11, themeZips.get(index).getName().length()-4));
		mEdit.commit();
		
		mUT = new UnzipTheme(themeZips.get(index),context);
		mUT.UnZipCache();
		parseDodol = new ParseDodolTheme(context,null,mUT.zipDrawable,mUT.zipHdpi,mUT.mXpp);
		dolTheme = parseDodol.makeDodolSkinObject();
		dolTheme.ThemeName = mUT.ThemeName();
		parseDodol= null;
		return dodolToZaldalia(dolTheme,context);
	}
	
	/**
	 * Uses the parser-only constructor, which can fill just the skin name; dolTheme is left
	 * untouched.
	 */
	public String getcogulname(Context context,int index) {
		ArrayList<File> themeZips = mSET.getFiles();
		mUT = new UnzipTheme(themeZips.get(index),context);
		mUT.UnZipCache();
		parseDodol = new ParseDodolTheme(context,mUT.mXpp);
		return parseDodol.getname();
	}
	
	
	/**
	 * Converts whatever dolTheme holds last, which is an empty DodolTheme until a getZaldaliaByIndex
	 * call has run.
	 */
	public KeyboardTheme getCurrentZaldalia(Context context){
		keuTheme = dodolToZaldalia(dolTheme,context);
		return keuTheme;
	}


	public void setDodolTheme(DodolTheme dTheme){
	}
	
	public void setZaldaliaTheme(KeyboardTheme kTheme){
	}
	
	public KeyboardTheme dodolToZaldalia(DodolTheme dTheme , Context context){
		KeyboardTheme tmpKeu = new KeyboardTheme();
		
	
		// The default key background is loaded once into a static field and then shared by every
		// KeyboardTheme.
		if( KeyboardTheme.standardBackground == null ) {
			KeyboardTheme.standardBackground = context.getResources().getDrawable(R.drawable.zaldalia_yellow_key);
		}
		tmpKeu.keyboardBackgroundColor = 0xFFFFFFFF;
		tmpKeu.AltKeyTextColor = dTheme.alt_label;
		
		tmpKeu.backspacekey = dTheme.symbol_delete;
		tmpKeu.enterkey = dTheme.symbol_return;
		
		tmpKeu.IS_DODOL = true;
		tmpKeu.dodol_name = dTheme.name;
		
		// This one StateListDrawable object is reused for keyBackground, keyUpper and the only
		// entry of keyBlockSet.
		Drawable dol_keyBackground = imageChange(dTheme.keyBackground_norm, dTheme.keyBackground_pressed); 
		tmpKeu.keyBackground = dol_keyBackground;
		tmpKeu.keyBackgroundAlt = imageChange(dTheme.modkey_norm, dTheme.modkey_pressed);		
		// The shift-on background takes only the pressed-on image, with no state list.
		tmpKeu.keyBackgroundAltShift = dTheme.modkey_pressed_on;
		tmpKeu.keyboardBackgroundRef = dTheme.keyboardBackgroundImage;
		
		tmpKeu.keyTextColor = dTheme.label;
		tmpKeu.searchkey = dTheme.symbol_search;
		tmpKeu.shiftfullkey = dTheme.symbol_shift_locked;
		tmpKeu.shiftkey = dTheme.symbol_shift;
		tmpKeu.smallKeyTextColor = dTheme.alt_label;
		tmpKeu.spacekey = dTheme.symbol_space;

		tmpKeu.icon = dTheme.icon;
		tmpKeu.thumbnail_en = dTheme.thumbnail_en;
		tmpKeu.thumbnail_kr = dTheme.thumbnail_kr;
		
		tmpKeu.keyUpper = dol_keyBackground;//StateListDrawable
		tmpKeu.upperKeyTextColor = dTheme.label;
	    // applyDimension turns sp into pixels using the display's scaled density, and the cast
	    // truncates: at a scaled density of 1.5, 24sp gives 36 px and 17sp gives 25.5, stored as
	    // 25.
	    tmpKeu.normalKeyTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  24, context.getResources().getDisplayMetrics());//24
	    tmpKeu.smallKeyTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());//12
	    tmpKeu.upperKeyTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, context.getResources().getDisplayMetrics());//17
		tmpKeu.labelKeyTextSize =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		tmpKeu.previewLayoutId = 0;
		tmpKeu.keyBlockSet = new ArrayList<Drawable>(16);
	      tmpKeu.keyBlockSet.add(dol_keyBackground);
	      tmpKeu.setTraditional(false);
	      tmpKeu.isChoco = false;
	      tmpKeu.isGearWhite = false;
	      tmpKeu.smallIconColor = 0xFF686868;
	      tmpKeu.isExternal = true;
	      
	      // Both fonts come from the same asset file, loaded anew on each conversion.
	      String kor = "fonts/HelveticaRoundedLTPro-Bd.otf";
	      tmpKeu.koreanFont = Typeface.createFromAsset(context.getAssets(),
	      		kor);
	      
	      String alp = "fonts/HelveticaRoundedLTPro-Bd.otf";
	      tmpKeu.alphaFont = Typeface.createFromAsset(context.getAssets(),
	      		alp);
	    	
		return tmpKeu;
	}
	
	
}
