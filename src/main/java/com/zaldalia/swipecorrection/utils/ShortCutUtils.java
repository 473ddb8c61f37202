package com.zaldalia.swipecorrection.utils;

import android.content.Context;
import android.content.Intent;

public class ShortCutUtils {

	// asks the launcher to put a shortcut to cls on the home screen, named and drawn by the given resources
	public static void createShortcut(Context context, Class<?> cls, int nameResId, int iconResId) {
		Intent launch = new Intent(context, cls);
		// The main action and the launcher category make the shortcut open cls as its launcher
		// icon would.
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameResId));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
		// Asks the launcher not to add the shortcut again when it already exists.
		install.putExtra("duplicate", false);
		context.sendBroadcast(install);
	}
}
