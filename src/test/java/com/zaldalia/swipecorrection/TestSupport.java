package com.zaldalia.swipecorrection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.zaldalia.stubserver.StubServer;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the tests and the start: local server setting, fresh singletons, pictures. */
public class TestSupport {
	/** The app's singletons outlive one test in Robolectric's sandbox: each test starts without them. */
	static final String[][] SINGLETONS = { { "SettingManager", "mInstance" }, { "ShortcutManager", "mInstance" },
			{ "KeyboardTheme", "currentInstance" }, { "database.DBAdapter", "mInstance" },
			{ "settings.advancedsettingsitem.ToggleCycle", "mToggleMap" }, { "billing.ZaldaliaAuth", "mInstance" },
			{ "ShoppingItemManager", "mInstance" }, { "shop.ZaldaliaShopSettingManager", "mInstance" },
			{ "shop.ZaldaliaShopSettingManager", "mBuiltInItems" }, { "ZaldaliaSound", "mInstance" },
			{ "AutoCompletion", "mInstance" }, { "keyboard.ZaldaliaCorrection", "currentInstance" } };

	/** No test reaches the addresses the code names. */
	@Before
	public void pointServersHere() {
		useLocalServer();
	}

	@After
	public void resetSingletons() throws Exception {
		for (String[] s : SINGLETONS) {
			try {
				// Names are relative to com.zaldalia.swipecorrection. A missing class is skipped,
				// but a missing field fails the test.
				Field f = Class.forName("com.zaldalia.swipecorrection." + s[0]).getDeclaredField(s[1]);
				f.setAccessible(true);
				// The fields are static, so the object argument is null.
				f.set(null, null);
			} catch (ClassNotFoundException e) {
			}
		}
		// Cleared along with mInstance so the next test starts with ZaldaliaAuth not initialised.
		Field f = Class.forName("com.zaldalia.swipecorrection.billing.ZaldaliaAuth").getDeclaredField("isInit");
		f.setAccessible(true);
		f.set(null, false);
	}

	/** Points the app's servers at the stub server, started on a free port the first time. */
	public static void useLocalServer() {
		// commit writes at once, so the host is in place before the test body runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(ZaldaliaApplication.PREFKEY_SERVER_HOST, "127.0.0.1:" + StubServer.start(0).getPort()).commit();
	}

	public static File savePicture(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a zero size, which a view not yet laid out
		// has.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// a first draw is when FadeInNetworkImageView's pictures begin to fade in: draw again after it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.draw(new Canvas(b));
		File out = new File("target/screens/" + name + ".png");
		// The path is relative to the working directory, and the folder is made on first use.
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return out;
	}
}
