/*
 * Gives one shared entry point for freeing the theme's bitmaps, which here means the wallpaper
 * grid's cache held by ImageCache.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import com.evrotia.goscreenlock.theme.dodolocean.view.ImageCache;

public final class ResourceRecycler {
	private static final ResourceRecycler sInstance = new ResourceRecycler();

	public static ResourceRecycler getInstance() {
		return sInstance;
	}

	/**
	 * Recycles and empties the wallpaper grid's bitmap cache.
	 */
	public void recycle() {
		ImageCache.getInstance().recycle();
	}
}
