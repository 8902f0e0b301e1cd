/*
 * Shared static values for the theme. load fills the screen size; the settings and counters keep
 * Java defaults (the date pattern excepted) until they are assigned.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The host's settings and monitor values, and the screen size.
 */
public final class Dimens {
	public static int width;
	public static int height;
	public static int screenWidth;
	public static int screenHeight;

	public static boolean isDisplayDate;
	public static String dateFormat = "MMMM  d";
	public static boolean isLockSound;
	public static boolean isUnlockSound;
	public static boolean isQuake;
	public static int time24;
	public static boolean isFullScreen;
	public static boolean isThemePreview;
	public static boolean isResumed;

	public static int callCount;
	public static int smsCount;
	public static int batteryState;
	public static int batteryLevel;

	/**
	 * Sets width and screenWidth, and likewise both heights, from the current display metrics, so
	 * each pair is equal right after a call.
	 */
	public static void load(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = screenWidth = metrics.widthPixels;
		height = screenHeight = metrics.heightPixels;
	}
}
