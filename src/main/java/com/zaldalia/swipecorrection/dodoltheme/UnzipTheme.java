/*
 * Reads a theme ZIP archive entry by entry and keeps the results in memory: PNG entries become
 * drawables in two maps, and an XML entry goes to a pull parser exposed through mXpp. The
 * constructor records the archive path and its name minus the last four characters. UnZip or
 * UnZipCache then walks the whole archive, while UnZipThemeItem only picks up skin.xml and the
 * English thumbnail. Directory entries are recreated under the app cache directory, and each entry
 * path must first resolve inside that theme's cache folder. The isDraw flag, shared across the
 * walk, picks which map an image goes into.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UnzipTheme {
	/**
	 * zipLocation and unZipLoc are parallel lists, so index i of one pairs with index i of the
	 * other; the constructor adds exactly one pair.
	 */
	private ArrayList<String> zipLocation = new ArrayList<String>();
	private ArrayList<String> unZipLoc = new ArrayList<String>();
	/**
	 * Holds the parser for the last XML entry read, because each later XML entry replaces it.
	 */
	public XmlPullParser mXpp; // 테마의 각 item 별 정보를 담고있음.
	public String name;
	/**
	 * Keys are full entry names such as "drawable/key.png". An image goes to zipDrawable when
	 * isDraw is set at decode time and to zipHdpi otherwise, and the thumbnail always goes to
	 * zipHdpi.
	 */
	public HashMap<String, Drawable> zipDrawable, zipHdpi;
	private NinePatchTool mNine;
	private String cacheLoc;
	private Context mContext;
	/**
	 * Each directory entry resets these, isDraw to false and isHdpi to true.
	 */
	boolean isDraw, isHdpi;
	/**
	 * Last decoded bitmap; each PNG entry and each call to test overwrite it.
	 */
	Bitmap result;
	private File cacheDir;

	public UnzipTheme(File zip, Context con) {

		mContext = con;
		cacheDir = con.getCacheDir();
		cacheLoc = cacheDir.getAbsolutePath();
		zipDrawable = new HashMap<String, Drawable>();
		zipHdpi = new HashMap<String, Drawable>();
		mNine = new NinePatchTool();

		String zipName = zip.getName(); // zip name with .zip
		zipLocation.add(zip.getAbsolutePath()); // zip path with .zip
		// "dark.zip" becomes "dark"; a name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		unZipLoc.add(zipName.substring(0, zipName.length() - 4)); // zip name without
															// .zip
	}

	public void UnZipCache() {	
		for (int i = 0; i < zipLocation.size(); i++) {
			UnZip(zipLocation.get(i), unZipLoc.get(i));

		}
	}

	public void UnZipThemeItem() {
		for (int i = 0; i < zipLocation.size(); i++) {
			FileInputStream fin;
			try {
				fin = new FileInputStream(zipLocation.get(i));
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;

				while ((ze = zin.getNextEntry()) != null) { // 압축 파일 안 아이템
															// 하나씩 순회.
					String[] name = ze.getName().split("/");
					// split drops trailing empty parts, so the folder entry "a/.b/" is tested on
					// ".b" and skipped.
					if (name[name.length - 1].substring(0, 1).equals(".")) { // skip
																				// hidden
																				// items
						continue;
					}
					String entryPath = cacheLoc + "/" + unZipLoc.get(i) + "/"
							+ ze.getName();
					// Canonical paths resolve "..", so an entry such as "../x" falls outside the
					// theme folder and is skipped before any directory is made.
					if (!isInsideDir(cacheLoc + "/" + unZipLoc.get(i), entryPath)) {
						continue;
					}

					if (ze.isDirectory()) {
						// This time is dealing with directory.
						dirMaker(entryPath); // 각 directory를 생성함.
						isDraw = false;
						isHdpi = true;
					} else {

						if (ze.getName().equals("skin.xml")) {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();

							// The parser reads lazily, after getNextEntry has moved the stream on,
							// so it is given an in-memory copy of this entry.
							parser.setInput(entryCopy(zin), "UTF-8");

							mXpp = parser;

						} else if (ze.getName().equals("thumbnail_en.png")) {
							// Decoding a PNG consumes the current entry; a stream that fails to
							// decode gives null and is skipped.
							result = BitmapFactory.decodeStream(zin);
							if (result == null) continue;
							NinePatchTool.readChunk(result);
							// Drops one pixel from every edge, the nine-patch marker border, so a
							// 10x10 image becomes 8x8.
							result = Bitmap.createBitmap(result, 1, 1,
									result.getWidth() - 2,
									result.getHeight() - 2);
							Drawable drawable = new BitmapDrawable(
									mContext.getResources(), result);
							zipHdpi.put(ze.getName(), drawable);

						}
					}
				}
				// Reached only without an exception; a failure is printed and the loop moves on to
				// the next archive.
				zin.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Folder name of the first archive, e.g. "dark" for "dark.zip".
	 */
	public String ThemeName() {
		return unZipLoc.get(0);
	}

	public HashMap<String, Drawable> getDrawable() {
		return zipDrawable;
	}

	public HashMap<String, Drawable> getHdpi() {
		return zipHdpi;
	}


	public void test(String name) {

		String tmpdirect = name.substring(0, name.length() - 4)
				+ "/drawable/mod.9.png";
		result = BitmapFactory.decodeFile(tmpdirect);
	}

	public void UnZip(String zipLoc, String themeName) {
		// Open the ZIP file for input
		// ZipInputStream expects an InputStream as input
		FileInputStream fin;

		try {
			fin = new FileInputStream(zipLoc);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) { // 압축 파일 안 아이템 하나씩
														// 순회.

				String[] name = ze.getName().split("/");

				if (name[name.length - 1].substring(0, 1).equals(".")) { // skip
																			// hidden
																			// items
					continue;
				}

				String entryPath = cacheLoc + "/" + themeName + "/" + ze.getName();//cacheLoc = app's internal cache directory.
				if (!isInsideDir(cacheLoc + "/" + themeName, entryPath)) {
					continue;
				}
				
				if (ze.isDirectory()) {
					// This time is dealing with directory.
					dirMaker(entryPath); // 각 directory를 생성함.
					isDraw = false;
					isHdpi = true;
				} else {
					
					// Matches any name ending in "png", even without a dot before it.
					if (ze.getName().endsWith("png")) {
						result = BitmapFactory.decodeStream(zin);
						if (result == null) continue;
						// The chunk is read from the bitmap as decoded, before the crop below
						// replaces result.
						byte[] data = NinePatchTool.readChunk(result); // get chunk data for 9 patch.
						result = Bitmap.createBitmap(result, 1, 1,
								result.getWidth() - 2, result.getHeight() - 2);
						// Only ".9.png" names get the chunk as a NinePatchDrawable; other PNGs
						// become plain bitmaps.
						if (ze.getName().endsWith(".9.png")) { // 9patch Bitmap is processing.
							NinePatchDrawable npd = new NinePatchDrawable(
									mContext.getResources(), result, data,
									new Rect(), null);
							int width = npd.getBounds().width();
							int height = npd.getBounds().height();
							npd.setBounds(0, 0, width / 5, height / 5);

							if (isDraw) {
								zipDrawable.put(ze.getName(), npd);
							} else {
								zipHdpi.put(ze.getName(), npd);
							}
						} else {
							Drawable drawable = new BitmapDrawable(
									mContext.getResources(), result);
							if (isDraw) {
								zipDrawable.put(ze.getName(), drawable);
							} else {
								zipHdpi.put(ze.getName(), drawable);
							}
						}

					} else if (ze.getName().endsWith("xml")) {
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();
						XmlPullParser parser = factory.newPullParser();

						parser.setInput(entryCopy(zin), "UTF-8");
						mXpp = parser;
					}
				}
			}
			zin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	// the parser runs after the walk has left this entry, so it gets a copy of it
	private static InputStream entryCopy(ZipInputStream zin) throws IOException {
		// Reads until the end of the current entry, where read returns -1, holding the whole entry
		// in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = zin.read(buf)) > 0;)
			out.write(buf, 0, n);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator suffix keeps a sibling such as "/cache/dark2" from passing for base
		// "/cache/dark".
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	private void dirMaker(String dir) {
		File f = new File(dir);
		// mkdirs also creates missing parents; an existing directory is left alone.
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
