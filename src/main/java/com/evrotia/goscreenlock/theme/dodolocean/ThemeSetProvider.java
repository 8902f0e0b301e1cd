/*
 * Keeps the wallpaper selection in two static strings backed by the private "theme_settings"
 * preferences. loadSettings reads both and remembers its context for refresh. Callers change the
 * strings directly and then call saveSettings, which writes them back synchronously with commit.
 */
package com.evrotia.goscreenlock.theme.dodolocean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved wallpaper selection: grid positions (sBgIndexs) and file paths (sBgPath), both
 * comma-separated and in the same order, "" when nothing is saved.
 */
public final class ThemeSetProvider {
	public static String sBgIndexs = "";
	public static String sBgPath = "";

	private static Context sContext;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("theme_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Overwrites both strings, so changes not yet saved are lost.
	 */
	public static void loadSettings(Context context) {
		sContext = context;
		sBgIndexs = prefs(context).getString("bg_indexs", "");
		sBgPath = prefs(context).getString("bg_path", "");
	}

	public static void saveSettings(Context context) {
		prefs(context).edit().putString("bg_indexs", sBgIndexs)
				.putString("bg_path", sBgPath).commit();
	}

	/**
	 * Reloads with the context of the last load; does nothing after release.
	 */
	public static void refresh() {
		if (sContext != null) {
			loadSettings(sContext);
		}
	}

	public static void release() {
		sContext = null;
	}
}
