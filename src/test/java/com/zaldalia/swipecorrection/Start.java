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
 * mvn -q test -Dtest=Start -Dscreen=ZaldaliaHome[,EasySettings...] [-Dextras=key=value,key2=value2]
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
		for (String name : System.getProperty("screen", "ZaldaliaHome").split(","))
			show(name);
	}

	void show(String name) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), find(name));
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.matches("-?\\d+")) intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
				else if (value.equals("true") || value.equals("false")) intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				else intent.putExtra(pair.substring(0, eq), value);
			}
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) find(name), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name);
		printTexts(activity.getWindow().getDecorView());
		System.out.println("== picture: " + TestSupport.savePicture(activity, name));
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
