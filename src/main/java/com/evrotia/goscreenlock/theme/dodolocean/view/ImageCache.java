/*
 * Holds the wallpaper grid's decoded bitmaps in one shared map keyed by grid position. Its methods
 * are synchronized, so callers on different threads see one consistent map.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The wallpaper grid's bitmaps by grid position.
 */
public final class ImageCache {
	private static final ImageCache sInstance = new ImageCache();

	private final HashMap<Integer, Bitmap> entries = new HashMap<Integer, Bitmap>();

	public static ImageCache getInstance() {
		return sInstance;
	}

	/**
	 * Drops the entry of the deleted position and moves the count entries after it down one place.
	 */
	public synchronized void shiftEntries(int from, int count) {
		entries.remove(from);
		for (int i = from; i < from + count; i++) {
			Bitmap next = entries.remove(i + 1);
			if (next != null) {
				entries.put(i, next);
			}
		}
	}

	public synchronized void recycle() {
		for (Bitmap bitmap : entries.values()) {
			// A recycled bitmap can no longer be drawn, so no view may still hold one after this.
			bitmap.recycle();
		}
		entries.clear();
	}
}
