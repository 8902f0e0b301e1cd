/*
 * Fades a view to a target alpha over 300 ms and ignores a null view.
 */
package com.evrotia.goscreenlock.theme.dodolocean.anim;

import android.view.View;

public final class ViewAlphaAnimator {

	/**
	 * Animates the view's alpha from its current value to the given one.
	 */
	public static void animateAlpha(View view, float alpha) {
		if (view != null) {
			// The ViewPropertyAnimator starts by itself, so no start() call is needed.
			view.animate().alpha(alpha).setDuration(300);
		}
	}
}
