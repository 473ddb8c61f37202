package com.zaldalia.swipecorrection;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: creates one screen of the app in Robolectric, saves a picture of it to
 * target/screens/NAME.png and prints the texts it shows. Run only when asked for:
 * mvn -q test -Dtest=Start -Dscreen=ZaldaliaHome[,EasySettings...] [-Dextras=key=value,...] [-Dprefs=key=value,...]
 * (-Dprefs sets preferences before the screens open, e.g. -Dprefs=theme=2,color=1;
 * -Dthemes=Sky,... places a theme zip of plain coloured images per name, see dodoltheme.ThemeZip).
 * With -Dkeyboard=KIND -Dtype="steps|..." [-Dshortcut=key=phrase] it runs the keyboard on a field instead
 * (steps: keyboard.ImeHost.step, keyboard.PanelTest.step); -Dpacks=ko,... installs language packs from the stub server first.
 * -Dsignin=ID signs a person of that id in and prints the account the server gave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { com.zaldalia.swipecorrection.keyboard.PanelTest.RealTabHost.class,
		com.zaldalia.swipecorrection.keyboard.PanelTest.RealTabSpec.class })
public class Start extends TestSupport {
	// Tried in this order. The general package comes last so that a settings or shop class with
	// the same simple name wins; after all of them the name is tried as given.
	static final String[] PACKAGES = { "com.zaldalia.swipecorrection.settings.", "com.zaldalia.swipecorrection.shop.",
			"com.zaldalia.tutorial.", "com.zaldalia.swipecorrection.billing.", "com.zaldalia.swipecorrection." };

	@Test
	public void start() throws Exception {
		// Packs go in first so the screens and the keyboard opened below find them.
		for (String code : System.getProperty("packs", "").split(","))
			if (code.length() > 0) installPack(code);
		android.content.SharedPreferences.Editor ed = android.preference.PreferenceManager
				.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
		android.os.Bundle prefs = pairs("prefs");
		for (String key : prefs.keySet()) {
			Object value = prefs.get(key);
			if (value instanceof Integer) ed.putInt(key, (Integer) value);
			else if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
			else ed.putString(key, (String) value);
		}
		// commit writes before any screen reads the preferences.
		ed.commit();
		String signin = System.getProperty("signin");
		if (signin != null) com.zaldalia.tutorial.TutorialsFlowTest.signIn(signin);
		for (String name : System.getProperty("themes", "").split(","))
			if (name.length() > 0) com.zaldalia.swipecorrection.dodoltheme.ThemeZip.write(name, name.hashCode() * 0x9E3779B9 | 0xFF000000, false, true);
		if (System.getProperty("keyboard") != null) {
			keyboard(System.getProperty("keyboard"));
			// With -Dkeyboard no screen is shown and the account line is not printed.
			return;
		}
		for (String name : System.getProperty("screen", "ZaldaliaHome").split(","))
			show(name);
		android.content.SharedPreferences p = android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		if (signin != null) System.out.println("== account: googleID=" + p.getString("googleID", "0") + " recom_id=" + p.getString("recom_id", "")
				+ " coin=" + p.getInt("coin", 0) + " recommend=" + p.getInt("recommend", 0) + " tutorial=" + p.getInt("tutorial", 0));
	}

	void show(String name) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), find(name));
		// The same extras go to every screen.
		intent.putExtras(pairs("extras"));
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) find(name), intent).setup().get();
		// Loads finish on other threads, so both real time and looper time must pass: ten rounds
		// of 100 ms each.
		for (int i = 0; i < 10; i++) { // lets network loads finish
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		System.out.println("== " + name);
		printTexts(activity.getWindow().getDecorView());
		System.out.println("== picture: " + TestSupport.savePicture(activity, name));
	}

	void keyboard(String kind) throws Exception {
		com.zaldalia.swipecorrection.keyboard.ImeHost host = new com.zaldalia.swipecorrection.keyboard.ImeHost(kind);
		// The limit of 2 lets the phrase itself contain '='. A value without '=' adds no shortcut.
		String[] shortcut = System.getProperty("shortcut", "").split("=", 2);
		if (shortcut.length == 2) ShortcutManager.getManager(host.activity).addShortcut(shortcut[0], shortcut[1]);
		// The pipe is escaped because split takes a regex.
		for (String step : System.getProperty("type", "").split("\\|"))
			System.out.println(step + " -> \"" + com.zaldalia.swipecorrection.keyboard.PanelTest.step(host, step).text() + "\" " + host.suggestions());
		System.out.println("== picture: " + TestSupport.savePicture(host.activity, "keyboard"));
	}

	/** Downloads the language pack from the (stub) server and installs it as the download popup does. */
	public static void installPack(String code) throws Exception {
		com.zaldalia.swipecorrection.database.DBAdapter db = com.zaldalia.swipecorrection.database.DBAdapter.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// REPLACE_EXISTING lets a pack be installed again over the file of an earlier run.
		java.nio.file.Files.copy(new java.net.URL(db.getLanguagePackURL() + code + ".lang").openStream(), new java.io.File(db.getDBPath() + code + ".lang").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		for (SettingManager.Language lang : SettingManager.Language.values())
			if (lang.code.equals(code)) db.addLangPack(lang);
	}

	/** The comma-separated key=value pairs of a property, each value an int, a boolean or a string. */
	static android.os.Bundle pairs(String property) {
		android.os.Bundle b = new android.os.Bundle();
		for (String pair : System.getProperty(property, "").split(",")) {
			int eq = pair.indexOf('=');
			// Skips an empty entry (property unset), a pair without '=' and a pair with an empty
			// key.
			if (eq <= 0) continue;
			String key = pair.substring(0, eq), v = pair.substring(eq + 1);
			// Whole numbers become ints. One outside the int range makes parseInt throw.
			if (v.matches("-?\\d+")) b.putInt(key, Integer.parseInt(v));
			else if (v.equals("true") || v.equals("false")) b.putBoolean(key, Boolean.parseBoolean(v));
			else b.putString(key, v);
		}
		return b;
	}

	static Class<?> find(String name) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				// When the class is not found under one prefix, the next prefix is tried.
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
			}
		}
		// Last, the name is tried as given, and its exception reaches the caller.
		return Class.forName(name);
	}

	public static void printTexts(View v) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
