/*
 * Clicks each of the seven menu icons on ZaldaliaHome and checks that it starts the screen at the
 * same index in screens, and that this screen builds through setup without throwing. Screens
 * started while home was built are drained first, and getNextStartedActivity removes what it
 * returns, so each round reads only the intent its own click started.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.tutorial.TutorialsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ZaldaliaHomeTest extends TestSupport {

	@Test
	public void eachMenuIconOpensItsScreen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("zaldalia_first_start", false).commit();
		ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class).setup().get();
		int[] icons = { R.id.titleicon1, R.id.titleicon2, R.id.titleicon3, R.id.titleicon4, R.id.titleicon5,
				R.id.titleicon6, R.id.titleicon7 };
		List<Class<? extends Activity>> screens = Arrays.asList( EasySettings.class, AdvancedSettings.class, LanguageSetting.class, LabsActivity.class,
				ZaldaliaTips.class, TutorialsActivity.class, AboutZaldalia.class);
		while (shadowOf(home).getNextStartedActivity() != null);
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(screens.get(i), next).setup().get());
		}
	}
}
