/*
 * Holds one compile-time boolean switch, fixed at false.
 */
package com.zaldalia.swipecorrection.general;

public interface Constants {

	public static final boolean NAVER = false; 	
	
}
