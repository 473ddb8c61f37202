/*
 * Pairs a source string with a destination string and an integer point value.
 */
package com.zaldalia.swipecorrection.utils;

public class StudyRecord {
	public String src;
	public String dst;
	public int point = 0;
	
	public StudyRecord(String s, String d, int p){
		src = s;
		dst = d;
		point = p;
	}
	
	public String toString(){
		return "[" + src + "]->[" + dst + "]: " + point;
	}	
}
