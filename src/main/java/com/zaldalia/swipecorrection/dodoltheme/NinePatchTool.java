package com.zaldalia.swipecorrection.dodoltheme;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the nine-patch chunk of a raw .9.png, whose 1-px border marks with black the stretch
 * regions (top, left) and the content padding (bottom, right). The chunk describes the image with
 * that border cropped off, in the serialized Res_png_9patch layout NinePatchDrawable takes.
 */
public class NinePatchTool {
	/**
	 * Res_png_9patch's NO_COLOR: a region is not one solid colour, so it is drawn from the bitmap.
	 */
	private static final int NO_COLOR = 0x00000001;

	public static byte[] readChunk(Bitmap bitmap) {
		// Needs a 1-px border on each side plus at least one pixel of image.
		if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) return null;
		int w = bitmap.getWidth() - 2;
		int h = bitmap.getHeight() - 2;
		int[] top = new int[w], left = new int[h], bottom = new int[w], right = new int[h];
		for (int x = 0; x < w; x++) {
			top[x] = bitmap.getPixel(x + 1, 0);
			bottom[x] = bitmap.getPixel(x + 1, h + 1);
		}
		for (int y = 0; y < h; y++) {
			left[y] = bitmap.getPixel(0, y + 1);
			right[y] = bitmap.getPixel(w + 1, y + 1);
		}
		List<Integer> xDivs = blackRuns(top), yDivs = blackRuns(left);
		List<Integer> xPad = blackRuns(bottom), yPad = blackRuns(right);
		// without padding marks the first stretch region is the content area, as aapt does
		if (xPad.isEmpty()) xPad = xDivs;
		if (yPad.isEmpty()) yPad = yDivs;

		int numColors = regions(xDivs, w) * regions(yDivs, h);
		// The header is 4 bytes and 7 ints, 32 bytes. One x and one y run with 3 x 3 regions: 32 +
		// 4 * (2 + 2 + 9) = 84 bytes.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors)).order(ByteOrder.nativeOrder());
		buf.put((byte) 0);						// wasDeserialized
		buf.put((byte) xDivs.size());
		buf.put((byte) yDivs.size());
		buf.put((byte) numColors);
		buf.putInt(32);							// xDivsOffset
		buf.putInt(32 + 4 * xDivs.size());		// yDivsOffset
		// Only the first padding run counts. E.g. w = 98 with a bottom run 10..88 gives left 10,
		// right 10.
		buf.putInt(xPad.get(0));				// paddingLeft
		buf.putInt(w - xPad.get(1));		// paddingRight
		buf.putInt(yPad.get(0));				// paddingTop
		buf.putInt(h - yPad.get(1));		// paddingBottom
		buf.putInt(32 + 4 * (xDivs.size() + yDivs.size()));	// colorsOffset
		for (int d : xDivs) buf.putInt(d);
		for (int d : yDivs) buf.putInt(d);
		for (int i = 0; i < numColors; i++) buf.putInt(NO_COLOR);
		return buf.array();
	}

	// start and end (exclusive) of each black run; the whole length when there is none
	private static List<Integer> blackRuns(int[] pixels) {
		List<Integer> runs = new ArrayList<Integer>();
		for (int i = 0; i < pixels.length; i++) {
			// Only opaque pure black marks; a grey or half-transparent pixel does not.
			boolean black = pixels[i] == Color.BLACK;
			boolean wasBlack = i > 0 && pixels[i - 1] == Color.BLACK;
			if (black != wasBlack) runs.add(i);
		}
		if (runs.size() % 2 == 1) runs.add(pixels.length);
		if (runs.isEmpty()) {
			runs.add(0);
			runs.add(pixels.length);
		}
		return runs;
	}

	// number of stretch/fixed regions the divs cut a length into
	private static int regions(List<Integer> divs, int length) {
		int n = divs.size() + 1;
		// A div at 0 or at the full length starts no extra region: [10, 20] in 98 gives 3, and [0,
		// 98] gives 1.
		if (divs.get(0) == 0) n--;
		if (divs.get(divs.size() - 1) == length) n--;
		return n;
	}
}
