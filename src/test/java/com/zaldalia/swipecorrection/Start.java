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
 * (steps: keyboard.ImeHost.step).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start extends TestSupport {
	static final String[] PACKAGES = { "com.zaldalia.swipecorrection.settings.", "com.zaldalia.swipecorrection.shop.",
			"com.zaldalia.tutorial.", "com.zaldalia.swipecorrection.billing.", "com.zaldalia.swipecorrection." };

	@Test
	public void start() throws Exception {
		TestSupport.useLocalServer();
		android.content.SharedPreferences.Editor ed = android.preference.PreferenceManager
				.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
		for (String pair : System.getProperty("prefs", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			Object value = value(pair.substring(eq + 1));
			if (value instanceof Integer) ed.putInt(pair.substring(0, eq), (Integer) value);
			else if (value instanceof Boolean) ed.putBoolean(pair.substring(0, eq), (Boolean) value);
			else ed.putString(pair.substring(0, eq), (String) value);
		}
		ed.commit();
		for (String name : System.getProperty("themes", "").split(","))
			if (name.length() > 0) com.zaldalia.swipecorrection.dodoltheme.ThemeZip.write(name, name.hashCode() * 0x9E3779B9 | 0xFF000000, false, true);
		if (System.getProperty("keyboard") != null) {
			keyboard(System.getProperty("keyboard"));
			return;
		}
		for (String name : System.getProperty("screen", "ZaldaliaHome").split(","))
			show(name);
	}

	void show(String name) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), find(name));
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				Object value = value(pair.substring(eq + 1));
				if (value instanceof Integer) intent.putExtra(pair.substring(0, eq), (Integer) value);
				else if (value instanceof Boolean) intent.putExtra(pair.substring(0, eq), (Boolean) value);
				else intent.putExtra(pair.substring(0, eq), (String) value);
			}
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) find(name), intent).setup().get();
		for (int i = 0; i < 10; i++) { // lets network loads and fade-ins finish
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		System.out.println("== " + name);
		printTexts(activity.getWindow().getDecorView());
		System.out.println("== picture: " + TestSupport.savePicture(activity, name));
	}

	void keyboard(String kind) throws Exception {
		com.zaldalia.swipecorrection.keyboard.ImeHost host = new com.zaldalia.swipecorrection.keyboard.ImeHost(kind);
		String[] shortcut = System.getProperty("shortcut", "").split("=", 2);
		if (shortcut.length == 2) ShortcutManager.getManager(host.activity).addShortcut(shortcut[0], shortcut[1]);
		for (String step : System.getProperty("type", "").split("\\|"))
			System.out.println(step + " -> \"" + host.step(step).text() + "\" " + host.suggestions());
		System.out.println("== picture: " + TestSupport.savePicture(host.activity, "keyboard"));
	}

	static Object value(String v) {
		if (v.matches("-?\\d+")) return Integer.parseInt(v);
		if (v.equals("true") || v.equals("false")) return Boolean.parseBoolean(v);
		return v;
	}

	static Class<?> find(String name) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
			}
		}
		return Class.forName(name);
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
