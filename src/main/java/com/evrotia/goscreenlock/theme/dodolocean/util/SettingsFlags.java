/*
 * Holds a global switch, on by default, that other code reads.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

public final class SettingsFlags {
	/**
	 * While true, RootView.updateBG applies the saved wallpaper selection.
	 */
	public static boolean themeEnabled = true;
}
