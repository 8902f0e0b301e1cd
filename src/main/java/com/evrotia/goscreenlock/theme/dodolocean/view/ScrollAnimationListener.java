/*
 * Fades in grid items that scroll into view and were outside the visible range last recorded on
 * the owning WallpaperSelectorView, then stores the new range there. It shares the selector's
 * firstVisible and visibleCount fields with fadeInVisibleItems. It finds item views by the id
 * position + 1001 that the adapter's getView assigns.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;

final class ScrollAnimationListener implements AbsListView.OnScrollListener{

	final WallpaperSelectorView selectorView;

	ScrollAnimationListener(WallpaperSelectorView selectorView) {
		this.selectorView = selectorView;
	}

	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// 给新出现在可见范围内的Item增加淡入动画
		if (firstVisibleItem != selectorView.firstVisible
				|| visibleItemCount != selectorView.visibleCount) {
			int i = 0;
			for (int j = 0; j < visibleItemCount; j++) {
				int pos = j + firstVisibleItem;
				if (pos < selectorView.firstVisible
						|| pos >= (selectorView.firstVisible + selectorView.visibleCount)) {
					View v = view.findViewById(1001 + pos);
					AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setDuration(500);// 设置动画持续时间
					// Each new item starts 100 ms after the previous new one. Example: the range
					// moves from first 0, count 6 to first 2, count 6, so positions 6 and 7 fade
					// in at offsets 0 and 100 ms.
					fadeIn.setStartOffset(i * 100);
					v.startAnimation(fadeIn);
					i++;
				}
			}

			// The next scroll event compares against this range, so only items that were not
			// visible before get animated.
			selectorView.firstVisible = firstVisibleItem;
			selectorView.visibleCount = visibleItemCount;
		}
	}

}
