/*
 * Checks that theme zips in the external themes folder are loaded by OneDodolFactory,
 * ParseDodolTheme and UnzipTheme, and drawn by KeyboardView and the EasySettings preview. Each
 * test first writes its zips with ThemeZip.write and only then builds the factory or activity that
 * reads them. Results are checked by drawing drawables or views into ARGB_8888 bitmaps under
 * native graphics and reading single pixels. The fixed screen qualifiers give the views a known
 * size for those pixel positions.
 */
package com.zaldalia.swipecorrection.dodoltheme;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.keyboard.Keyboard;
import com.zaldalia.swipecorrection.keyboard.KeyboardView;
import com.zaldalia.swipecorrection.settings.EasySettings;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Theme zips in the themes folder are parsed and drawn by the keyboard and EasySettings' preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExternalThemeTest extends TestSupport {
	/**
	 * Key colours painted into the two zips; a drawn pixel equal to one of them shows which zip a
	 * key came from.
	 */
	static final int SKY = 0xFF2196F3, ROSE = 0xFFE91E63;
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Bounds cover the whole w×h bitmap, so a nine-patch is stretched to exactly that size before
	 * its pixels are read.
	 */
	static Bitmap draw(Drawable d, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		return b;
	}

	/** Colour of the first key's background (a tenth of the row) near its top-left corner, away from its label. */
	static int firstKey(KeyboardView v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		Keyboard.Key key = v.getKeyboard().getKeys().get(0);
		// t converts keyboard units to view pixels vertically; 0.2 of the key height stays above
		// the centred label, and 2 % of a 1080-px width gives x = round(21.6) = 22, inside the
		// first key.
		float t = v.getHeight() / (float) v.getKeyboard().getTotalHeight();
		return b.getPixel(Math.round(v.getWidth() * 0.02f), Math.round((key.y + key.height * 0.2f) * t));
	}

	@Test
	public void cogulThemeAndColourRowStepThroughZipsForPreviewAndKeyboard() throws Exception {
		ThemeZip.write("Sky", SKY, false, true);
		ThemeZip.write("Rose", ROSE, false, true);
		SettingManager.getManager(app);
		// Written before the activity is built, so its setup runs with this value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme", 2).commit();
		EasySettings a = Robolectric.buildActivity(EasySettings.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.easySettingList);
		// A static field of EasySettings; the preview keyboard is read from it after setup.
		KeyboardView v = EasySettings.mDummyInputView;
		String first = null;
		for (int i = 0; i < 3; i++) {
			// i = 0 clicks row 0, i = 1 and i = 2 click row 1.
			int row = i == 0 ? 0 : 1; // the theme row steps to "Cogul", then the colour row to the next zip
			list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
			// Runs the work posted by the click before the preference and the views are read.
			shadowOf(Looper.getMainLooper()).idle();
			String cogul = PreferenceManager.getDefaultSharedPreferences(app).getString("CogulName", null);
			if (i == 0) first = cogul;
			// With two zips, i = 0 records the name, i = 1 must show the other zip and i = 2 must
			// be back on the first, so the colour row wraps around.
			assertEquals(i == 1, !cogul.equals(first));
			assertEquals(cogul + " Theme", v.getTheme().dodol_name);
			assertEquals(cogul + " Theme", ((ListItemToggle) list.getAdapter().getView(1, null, list)).mSettingName.getText().toString());
			// The drawn key colour must match the zip that was selected.
			assertEquals(cogul.equals("Sky") ? SKY : ROSE, firstKey(v));
		}
		// A fresh view started with no keyboard has to pick up the saved name, which after three
		// clicks is the first one again.
		KeyboardView keyboard = new KeyboardView(app, null);
		keyboard.initThemesWithManyKeyboard(null);
		assertEquals(first + " Theme", keyboard.getTheme().dodol_name);
	}

	@Test
	public void parsesBigXmlFirstOrLastNinePatchAndMissingThumbnail() throws Exception {
		// Sky has skin.xml last and a thumbnail; Rose has the big skin.xml first and no thumbnail.
		ThemeZip.write("Sky", SKY, false, true);
		ThemeZip.write("Rose", ROSE, true, false);
		OneDodolFactory f = new OneDodolFactory(app);
		for (String name : new String[] { "Sky", "Rose" }) {
			KeyboardTheme t = f.getZaldaliaByIndex(app, f.ThemeSelect(name));
			assertEquals(name + " Theme", t.dodol_name);
			// Label and alt-label colours come from skin.xml's colors element.
			assertEquals(0xFFFFFFFF, t.keyTextColor);
			assertEquals(0xFFFFFF00, t.AltKeyTextColor);
			assertEquals(0xFF9E9E9E, draw(t.keyboardBackgroundRef, 40, 40).getPixel(20, 20));
			assertNotNull(t.backspacekey);
			// the nine-patch keeps its 2-px ring when stretched; only its middle grows
			Bitmap key = draw(t.keyBackground, 120, 120);
			// After the 1-px border is removed, columns 0–1 are the dark ring and only the marked
			// middle stretches, so at 120 px x = 0 is the ring and x = 20 is key colour.
			assertEquals(0xFF303030, key.getPixel(0, 60));
			assertEquals(name.equals("Sky") ? SKY : ROSE, key.getPixel(20, 60));
			if (name.equals("Sky")) assertEquals(12, t.thumbnail_en.getIntrinsicWidth()); // its 1-px border cut off
			else assertNull(t.thumbnail_en);
		}
	}

	@Test
	public void namesAThemeAndSkipsAnImageThatDoesNotDecode() throws Exception {
		File sky = ThemeZip.write("Sky", SKY, false, true);
		// Named with the skin.cogul.NAME.zip pattern, so ThemeSelect("Bad") finds it.
		File bad = new File(sky.getParentFile(), "skin.cogul.Bad.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad));
		ThemeZip.put(zip, "thumbnail_en.png", "not a png".getBytes("UTF-8"));
		ThemeZip.put(zip, "skin.xml", "<skin name=\"cgl_Bad_Theme\"/>".getBytes("UTF-8"));
		zip.close();
		OneDodolFactory f = new OneDodolFactory(app);
		assertEquals("Sky Theme", f.getcogulname(app, f.ThemeSelect("Sky")));
		KeyboardTheme t = f.getZaldaliaByIndex(app, f.ThemeSelect("Bad"));
		// The theme still loads and takes its name from skin.xml even though none of its images
		// exist.
		assertEquals("Bad Theme", t.dodol_name);
		// A thumbnail that does not decode leaves the field null instead of failing the load.
		assertNull(t.thumbnail_en);
		UnzipTheme item = new UnzipTheme(bad, app); // as ItemArchive lists it
		item.UnZipThemeItem();
		// Even this minimal archive leaves a parser in mXpp.
		assertNotNull(item.mXpp);
	}

	@Test
	public void readsImageFolders() throws Exception {
		File dir = new File(app.getCacheDir(), "images");
		dir.mkdirs();
		// A plain 14×14 image whose middle 12×12 is SKY; pixel (7,7) of a 14×14 draw falls inside
		// it.
		Files.write(new File(dir, "key.png").toPath(), ThemeZip.png(SKY, false));
		HashMap<String, Drawable> draw = new HashMap<String, Drawable>(), hdpi = new HashMap<String, Drawable>();
		ParseDodolTheme p = new ParseDodolTheme(app, null, draw, hdpi, null);
		// Each setter fills the map that was passed in, keyed by file name.
		p.setDrawable(dir.getPath());
		p.setHdpi(dir.getPath());
		assertEquals(SKY, draw(draw.get("key.png"), 14, 14).getPixel(7, 7));
		assertEquals(SKY, draw(hdpi.get("key.png"), 14, 14).getPixel(7, 7));
	}
}
