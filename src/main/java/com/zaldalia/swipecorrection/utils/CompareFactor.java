/*
 * Holds seven float weights, each 1.0 by default, that the correction comparison can adjust.
 */
package com.zaldalia.swipecorrection.utils;

public class CompareFactor {
	public float transposeWeight	= 1.0f;
	public float surplusWeight		= 1.0f;
	public float deletionWeight		= 1.0f;
	public float insertionWeight	= 1.0f;
	public float substitutionWeight	= 1.0f;
	public float mistypeWeight		= 1.0f;
	public float headtailWeight		= 1.0f;
	
}
