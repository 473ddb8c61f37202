/*
 * Holds one theme's settings as package-private fields: version and name, keycap and label sizes,
 * positions and colours, background, and image names for the special keys and the mod states. Most
 * fields start at 0 or null, while alt_Image and next_Image start as "none".
 */
package com.zaldalia.swipecorrection.dodoltheme;

public class skinClass {
	//Theme Home
	float skin_version = 0;
	String skin_name = null;
	
	
	// Size of Key
	Integer keycapSize_X = 0;
	Integer keycapSize_Y = 0;
	
	float keycapLoc_X = 0;
	float keycapLoc_Y = 0;
	String keycap_drawable_on = null;
	String keycap_drawable_off = null;
	
	
	Integer smLabelSize_X = 0;
	Integer smLabelSize_Y = 0;
	
	float smLabelLoc_X = 0; 
	float smLabelLoc_Y = 0; 
	String smLabelColor = null;
	
	Integer bigLabelSize_X = 0; 
	Integer bigLabelSize_Y= 0; 
	
	float bigLabelLoc_X = 0;
	float bigLabelLoc_y = 0;
	String bigLabelColor = null;
	
	String backgroundImage = null;
	
	
	String backgroundColor = null;//배경 색
	String modLabelColor;
	
	String shift_Image = null; 
	String space_Image = null;
	String alt_Image = "none"; 
	String backspace_Image = null;
	String shiftLock_Image = null;
	String next_Image = "none";
	String return_Image = null;
	String mod_norm_back = null;
	String mod_norm_off = null;
	String mod_norm_on = null;
	String mod_press_back = null;
	String mod_press_off = null;
	String mod_press_on = null;
}
