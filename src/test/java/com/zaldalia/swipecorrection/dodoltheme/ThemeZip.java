package com.zaldalia.swipecorrection.dodoltheme;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes skin.cogul.NAME.zip of plain coloured PNGs into the app's themes folder (external storage
 * mounted; the app makes the folder): keys in colour key (key.9.png, a nine-patch with a dark 2-px
 * ring, stretched in its middle), dark modifier keys, white symbols, a grey background, white labels,
 * an icon and thumbnail of colour key. A big skin.xml (a 20 KB comment first, more than the parser's first read) comes first or last.
 */
public class ThemeZip {
	public static File write(String name, int key, boolean bigXmlFirst, boolean thumbnail) throws IOException {
		// Mounted storage is needed for the external storage directory to be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Created only for its side effect of making the themes folder; the zip cannot be opened
		// for writing without it.
		new SearchExternalTheme();
		File f = new File(Environment.getExternalStorageDirectory(), "Zaldalia/themes/skin.cogul." + name + ".zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		// 20000 spaces in a comment push the skin element past the parser's first read.
		String xml = "<!--" + new String(new char[20000]).replace('\0', ' ') + "--><skin name=\"cgl_" + name + "_Theme\"><background><image>bg.png</image></background>"
				+ "<key-background><normal>key.9.png</normal><pressed>dark.png</pressed></key-background>"
				+ "<mod-key-background><normal>dark.png</normal><pressed>key.9.png</pressed></mod-key-background>"
				+ "<symbols><delete>sym.png</delete><return>sym.png</return><shift>sym.png</shift><space>sym.png</space></symbols>"
				+ "<colors><label>#FFFFFF</label><alt-label>#FFFF00</alt-label><mod-label>#00FFFF</mod-label></colors></skin>";
		// skin.xml goes either before all images or after them, never both.
		if (bigXmlFirst) put(zip, "skin.xml", xml.getBytes("UTF-8"));
		// A directory entry with no data.
		put(zip, "drawable-hdpi/", null);
		put(zip, "drawable-hdpi/key.9.png", png(key, true));
		put(zip, "drawable-hdpi/dark.png", png(0xFF303030, false));
		put(zip, "drawable-hdpi/bg.png", png(0xFF9E9E9E, false));
		put(zip, "drawable-hdpi/sym.png", png(0xFFFFFFFF, false));
		put(zip, "icon.png", png(key, false));
		if (thumbnail) put(zip, "thumbnail_en.png", png(key, false));
		if (!bigXmlFirst) put(zip, "skin.xml", xml.getBytes("UTF-8"));
		zip.close();
		return f;
	}

	/**
	 * Null data leaves the entry empty, as for a directory.
	 */
	static void put(ZipOutputStream zip, String entry, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(entry));
		if (data != null) zip.write(data);
		zip.closeEntry();
	}

	/** A 12x12 image of one colour in a 1-px border; if nine, a dark 2-px ring and black marks stretching its middle. */
	static byte[] png(int color, boolean nine) throws IOException {
		// 14x14 holds the 12x12 content and a 1-px border; the border's top row and left column
		// carry the nine-patch marks.
		BufferedImage image = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
		for (int y = 1; y < 13; y++)
			for (int x = 1; x < 13; x++)
				image.setRGB(x, y, nine && (x < 3 || y < 3 || x > 10 || y > 10) ? 0xFF303030 : color);
		// Black at 6 and 7 on the top row and left column marks the middle that stretches; the
		// right and bottom border stay transparent.
		for (int i = 6; nine && i < 8; i++) {
			image.setRGB(i, 0, 0xFF000000);
			image.setRGB(0, i, 0xFF000000);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
