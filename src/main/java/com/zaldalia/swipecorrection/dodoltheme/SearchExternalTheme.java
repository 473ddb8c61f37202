/*
 * Builds the theme list once, creating the themes folder when it is missing, and hands out that
 * list, its file names or its absolute paths.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the .zip files in Zaldalia/themes on external storage. When storage is not mounted it uses
 * the system root directory instead. The scan runs only once, in the constructor.
 */
public class SearchExternalTheme{
	
	String  sdcard;
	File file = null;
	private ArrayList<String> mDirList;
	private ArrayList<File> mlist;
	private ArrayList<String> flist;
	
	public SearchExternalTheme(){
		String storageState = Environment.getExternalStorageState();
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			file = Environment.getExternalStorageDirectory();
		}else{
			file = Environment.getRootDirectory();
		}		
		final String dir = file.getAbsolutePath()+"/Zaldalia/themes";
		file = new File(dir);
		flist = new  ArrayList<String>();
		mlist = new  ArrayList<File>();
		// A newly made folder has no files, so both lists stay empty.
		if(!file.exists()){
			file.mkdirs();
		}else{
			if(file.list() == null){
			}else{
				int length = file.list().length;
				for(int i = 0 ; i < length ; i++ ){
					// Both checks match names ending in zip without a dot, so a file named "myzip"
					// also counts.
					if(file.list()[i].endsWith("zip"))
						flist.add(file.list()[i]);
					if(file.listFiles()[i].getName().endsWith("zip"))
						mlist.add(file.listFiles()[i]);
				}
				
			}
		}
	}
	
	public ArrayList<File> getFiles(){
		return mlist;
	}
	
	public ArrayList<String> getThemeNames(){
		return flist;
		
	}
	
	/**
	 * Builds a new list of paths from mlist on every call.
	 */
	public ArrayList<String> getThemeDir(){
		ArrayList<String> tmp = new ArrayList<String>();
		int size = mlist.size();
		
		for(int i =0 ; i < size ; i ++ ){
			tmp.add(mlist.get(i).getAbsolutePath());
		}
		return tmp;
	}
}
