package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * @brief Class for a set of keys defined for QWERTY keyboard.
 */
public class LatinKeyboard extends CustomKeyboard {

	/**
	 * Class constructor.
	 * 
	 * @param context
	 *            Context of the application
	 * @param layoutTemplateResId
	 *            Layout template resource ID
	 */
	public LatinKeyboard(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId);
	}

	/**
	 * Class constructor.
	 * 
	 * @param context
	 *            Context of the application
	 * @param layoutTemplateResId
	 *            Layout template resource ID
	 * @param characters
	 *            Characters to map to keyboard
	 * @param columns
	 *            Number of columns
	 * @param horizontalPadding
	 *            Horizontal padding to use for keys
	 */
	public LatinKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		// All key layout is done by CustomKeyboard; this class only forwards its arguments.
		super(context, layoutTemplateResId, characters, columns,
				horizontalPadding);
	}

	/* Creates a key from the XML layout. */
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// Passes straight to the base class; it exists only as a place to return a custom Key
		// type.
		return super.createKeyFromXml(res, parent, x, y, parser);
	}

}
