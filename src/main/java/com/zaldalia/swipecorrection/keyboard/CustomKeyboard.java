package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;

public class CustomKeyboard extends Keyboard {
	
	private Drawable mShiftOffIcon;
	private Drawable mShiftOnIcon;
	
	public int mImeAction;
	
	public static final int NOT_SHIFTED = 0;
	public static final int SHIFTED = 1;
	public static final int CAPSLOCKED = 2;
	
	public Key mBackspaceKey;
	public Key mShiftKey;
	public Key mEnterKey;
	public Key mSpaceKey;
	
	public CustomKeyboard mLinkedKeyboard = null;	
	
	/**
	 * Creates a keyboard from the given xml key layout file.
	 * @param context the application or service context
	 * @param xmlLayoutResId the resource file that contains the keyboard layout and keys.
	 */
	public CustomKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		initShiftIcon(context.getResources());
	}
	
	/**
	 * Creates a keyboard from the given xml key layout file and characters.
	 *
	 * @param context the application or service context
	 * @param xmlLayoutResId the resource file that contains the keyboard layout and keys.
	 * @param characters the characters to place on the keyboard
	 * @param columns the number of columns
	 * @param horizontalPadding the horizontal padding
	 */
	public CustomKeyboard(
			Context context, int xmlLayoutResId, 
			CharSequence characters, int columns, int horizontalPadding) {
		
		super(context, xmlLayoutResId, characters, columns, horizontalPadding);
		initShiftIcon(context.getResources());
	}
	
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		// Every key is a CustomKey, so the key fields used below come from it.
		Key key = new CustomKey(res, parent, x, y, parser);
		
		// 10 is the newline code; the enter key also gets the long-press popup.
		if (key.codes[0] == 10) {
			mEnterKey = key;
			mEnterKey.isLongPressable = true;
			mEnterKey.popupResId = R.xml.zaldalia_english_qwerty_longpress;
		}
		
		// Code -1 marks shift, 32 space and -5 backspace; if two keys share a code, the last one
		// parsed wins.
		if (key.codes[0] == -1) {
			mShiftKey = key;
		}
		
		if (key.codes[0] == 32) {
			mSpaceKey = key;
		}
		
		if (key.codes[0] == -5) {
			mBackspaceKey = key;
		}
		
		// Key with a long-press popup
		if(key.codes[0] == -100){
			key.isLongPressable = true;  
			key.popupResId = R.xml.zaldalia_english_qwerty_longpress;
		}
		
		// Record the key's position for its label and popup characters
		if (key.keyPositionX != -1 && key.keyPositionY != -1) {
			keyPositions.put(
					Character.toLowerCase(key.label.charAt(0)), 
					new KeyPosition(key.keyPositionX, key.keyPositionY, 0));
			
			if (key.popupCharacters != null) {
				for (int i = 0; i < key.popupCharacters.length(); i++) {
					char c = Character.toLowerCase(key.popupCharacters.charAt(i));
					// The position of the alternative values is in the main key
					if (!keyPositions.containsKey(c))
						keyPositions.put(
								c, 
								new KeyPosition(key.keyPositionX, key.keyPositionY, 1));
				}
			}
		}
		
		return key;
	}
	
	/**
	 * Changes Shift Icon when it is changed.
	 */
	public void setShifted(Resources res, int shifted) {
    	if (mShiftKey != null) {
	    	switch (shifted) {
	    		case SHIFTED:
	    			mShiftKey.icon = mShiftOnIcon;
	    			mShiftKey.isKeyBackgroundAltered = false;
	    			mShiftKey.isKeyTextColorAltered = true;
	    			break;
	    		case CAPSLOCKED:
	    			mShiftKey.icon = mShiftOnIcon;
	    			mShiftKey.isKeyBackgroundAltered = true;
	    			mShiftKey.isKeyTextColorAltered = false;
	    			break;
	    		case NOT_SHIFTED:
	    		default:
	    			mShiftKey.icon = mShiftOffIcon;
	    			mShiftKey.isKeyBackgroundAltered = false;
	    			mShiftKey.isKeyTextColorAltered = false;
	    			break;
	    	}
    	}
	}
    
    public void setImeOptions(Resources res, int options) {
    	if (mEnterKey != null) {
    		// Action key type
    		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
    			case EditorInfo.IME_ACTION_GO:
    				mImeAction = EditorInfo.IME_ACTION_GO;
		            mEnterKey.iconPreview = null;
		            mEnterKey.icon = null;
    				mEnterKey.label = res.getText(R.string.label_go_key);
    				break;
    			case EditorInfo.IME_ACTION_NEXT:
    				mImeAction = EditorInfo.IME_ACTION_NEXT;
		            mEnterKey.iconPreview = null;
		            mEnterKey.icon = null;
	            	mEnterKey.label = res.getText(R.string.label_next_key);
	            	break;
    			case EditorInfo.IME_ACTION_SEARCH:
    				mImeAction = EditorInfo.IME_ACTION_SEARCH;
		            // iconPreview is left as it was here, unlike the other actions.
		            mEnterKey.icon = res.getDrawable(R.drawable.key_search);
		            mEnterKey.label = null;
	            	break;
    			case EditorInfo.IME_ACTION_SEND:
    				mImeAction = EditorInfo.IME_ACTION_SEND;
		            mEnterKey.iconPreview = null;
		            mEnterKey.icon = null;
	            	mEnterKey.label = res.getText(R.string.label_send_key);
	            	break;
    			case EditorInfo.IME_ACTION_DONE:
    				mImeAction = EditorInfo.IME_ACTION_DONE;
		            mEnterKey.iconPreview = null;
		            mEnterKey.icon = null;
	            	mEnterKey.label = res.getText(R.string.label_done_key);
	            	break;	            	
    			case EditorInfo.IME_ACTION_PREVIOUS:
    				mImeAction = EditorInfo.IME_ACTION_PREVIOUS;
		            mEnterKey.iconPreview = null;
		            mEnterKey.icon = null;
	            	mEnterKey.label = res.getText(R.string.label_prev_key);
	            	break;
	            default:
	            	mImeAction = 0;
            		// The default case clears only the label, leaving whatever icon the key had
            		// before.
            		mEnterKey.label = null;
            		break;
    		}
        }
	}
	
	private void initShiftIcon(Resources res) {
    	mShiftOffIcon = res.getDrawable(R.drawable.key_shift_off);
    	mShiftOnIcon = res.getDrawable(R.drawable.key_shift_on);
	}
	
	/**
	 * Sets the icons of the given theme.
	 */
	public void setIconTheme(KeyboardTheme theme){
    	// Replaces the shift icons, so later setShifted calls use the theme icons instead of the
    	// resource ones.
    	mShiftOffIcon = theme.shiftkey;
    	mShiftOnIcon = theme.shiftfullkey;
    	
		if (mSpaceKey != null) {
			mSpaceKey.icon = theme.spacekey;
		}
		if (mBackspaceKey != null) {
			mBackspaceKey.icon = theme.backspacekey;
		}
    	if (mShiftKey != null) {
    		mShiftKey.icon = mShiftOffIcon;
    	}
    	if (mEnterKey != null) {
    		mEnterKey.icon = theme.enterkey;
    	}
	}
}
