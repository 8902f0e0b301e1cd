/*
 * Converts sizes designed for a 720 by 1280 screen to the current screen size taken from Dimens.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

/**
 * Because the scale coordinates all from a fixed resolution, sometime we have
 * to scale them to use in the current resolution.
 */
public final class ScreenScale {

	// reference screen resolution.
	private static final int REFERENCE_WIDTH = 720;

	public static float widthScale = 0f;
	public static float heightScale = 0f;

	/**
	 * Recomputed on each call, so it follows Dimens.screenWidth; on a 1080-wide screen
	 * scaleWidth(510) returns 765.
	 */
	public static int scaleWidth(int number) {
		widthScale = Dimens.screenWidth / (float) REFERENCE_WIDTH;
		return Math.round(number * widthScale);

	}

	public static int scaleHeight(int number) {
		heightScale = Dimens.screenHeight / (float) 1280;
		return Math.round( number * heightScale);

	}
}
