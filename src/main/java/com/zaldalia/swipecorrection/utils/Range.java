/*
 * Tracks an int span in which -1 marks it as unset. merge adopts the given span when unset and
 * otherwise widens it to cover both; for example, (2,5) merged with (0,3) gives (0,5).
 */
package com.zaldalia.swipecorrection.utils;

public class Range {
	public int start = 0;
	public int end = 0;
	
	public Range(){
		start = -1;
		end = -1;
	}
	
	public Range(int s, int e){
		start = s;
		end = e;
	}
	
	public void merge(Range r){
		merge(r.start, r.end);
	}
	
	public void merge(int s, int e){
		if( start == -1 || end == -1 ){		// fresh new!
			start = s;
			end = e;
		} else {
			if( s< start ) { start = s; }
			if( e > end ) { end = e; }
		}
	}
	
	public void set(int s, int e){
		this.start = s;
		this.end = e;
	}
	
	public String toString(){
		return "(" + start + "," + end + ")";
	}
}
