package com.zaldalia.swipecorrection.dodoltheme;

import android.graphics.drawable.Drawable;

/**
 * What ParseDodolTheme reads from an external theme's skin.xml and images. Drawables the theme
 * does not name stay null; the label colours stay 0.
 */
public class DodolTheme {
	public String name;				// display name from the skin tag
	public String ThemeName;		// zip file name, skin.cogul.<Name>.zip

	public Drawable keyboardBackgroundImage;
	public Drawable keyBackground_norm;
	public Drawable keyBackground_pressed;
	public Drawable modkey_norm;
	public Drawable modkey_pressed;
	public Drawable modkey_norm_off;
	public Drawable modkey_pressed_off;
	public Drawable modkey_norm_on;
	public Drawable modkey_pressed_on;

	public Drawable symbol_delete;
	public Drawable symbol_return;
	public Drawable symbol_mic;
	public Drawable symbol_shift;
	public Drawable symbol_shift_locked;
	public Drawable symbol_space;
	public Drawable symbol_search;

	public Drawable icon;
	public Drawable thumbnail_en;
	public Drawable thumbnail_kr;

	/**
	 * Label colours as ARGB ints. 0 means both "not given" and transparent black, so it cannot
	 * stand for a real colour here.
	 */
	public int label;
	public int alt_label;
	public int mod_label;
}
