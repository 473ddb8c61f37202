package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaldalia.swipecorrection.settings.advancedsettingsitem.AbstractListItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Opens screens as the app does: a ZaldaliaHome menu icon, then what each screen starts. */
class Screens {
	/**
	 * Keyed by identity so leave() finds the controller of that very instance. Only activities
	 * built by next() are in here, so leave() works only on those.
	 */
	static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<Activity, ActivityController<?>>();

	static <T extends Activity> T open(int icon) {
		// Clearing the first-start flag makes home take its later-start path.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("zaldalia_first_start", false).commit();
		ZaldaliaHome home = Robolectric.buildActivity(ZaldaliaHome.class).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null);
		home.findViewById(icon).performClick();
		return next(home);
	}

	/** Builds the activity that from started last, or returns null when it started none. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) return null;
		try {
			// The intent names the class to build and is passed on, so the new activity sees its
			// extras.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			CONTROLLERS.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the screen: pause, stop, destroy. */
	static void leave(Activity a) {
		a.finish();
		// remove() also drops the entry, so each activity can be left only once.
		CONTROLLERS.remove(a).pause().stop().destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper until the activity finishes (background work included), at most 10 s. */
	static void waitFinish(Activity a) throws InterruptedException {
		// 200 rounds of a 50 ms sleep give at most 10 s. The sleep lets background threads run
		// between looper passes. This returns quietly when time runs out, so callers assert on
		// their own.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static void touch(View v) {
		// A single down event at (0, 0) with down time 0, and no matching up event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** The row of a settings key, scrolled into view. */
	static AbstractListItemView row(ListView list, String key) {
		// setSelection takes effect only after layout, hence idle() before reading the children.
		// When several items match, the last one is selected.
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(keyOf(list.getItemAtPosition(i)))) list.setSelection(i);
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof AbstractListItemView && key.equals(((AbstractListItemView) v).getKey()))
				return (AbstractListItemView) v;
		}
		throw new AssertionError("no row " + key);
	}

	private static String keyOf(Object item) {
		// Language items are matched by their enabled key; every other item by its string form.
		return item instanceof com.zaldalia.swipecorrection.SettingManager.Language
				? ((com.zaldalia.swipecorrection.SettingManager.Language) item).getEnabledKey() : String.valueOf(item);
	}
}
