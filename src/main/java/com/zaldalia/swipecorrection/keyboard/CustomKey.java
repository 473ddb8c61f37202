package com.zaldalia.swipecorrection.keyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.zaldalia.swipecorrection.KeyboardTheme.KeyboardThemeType;

/**
 * Key of the app's keyboards. A key typing one character gets its key-grid position for the
 * correction engine: the row number, and its centre in key widths of the layout (half key
 * widths on QWERTY and KO_DAN layouts, whose rows are offset by half a key).
 */
public class CustomKey extends Keyboard.Key {

	public CustomKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
		super(res, parent, x, y, parser);
		// Only single-character keys get a position: they have a label, a code above space (32)
		// and no output text. Other keys keep -1.
		if (label != null && label.length() > 0 && codes[0] > 32 && text == null) {
			Keyboard keyboard = parent.parent;
			KeyboardThemeType themeType = keyboard.type == null ? null : keyboard.type.themeType;
			int factor = (themeType == KeyboardThemeType.QWERTY || themeType == KeyboardThemeType.KO_DAN) ? 2 : 1;
			float unit = keyboard.mDefaultWidth;
			// Example with unit 108: a key at x 0 gives 0 and a key at x 108 gives 2 on QWERTY. A
			// half-offset key at x 54 gives 1.
			keyPositionX = Math.round(factor * (this.x + width / 2f - unit / 2) / unit);
			keyPositionY = parent.index;
		}
	}
}
