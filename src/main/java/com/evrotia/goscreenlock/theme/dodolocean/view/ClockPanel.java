/*
 * Builds the lock screen's clock area and keeps it current: an analog ClockView anchored
 * bottom-center and a two-line weekday and date block at the top-left. The constructor registers a
 * receiver for minute ticks and date changes. On each one it asks the clock to redraw and fetches
 * both date strings again through DateTextFormatter. onDismiss unregisters that receiver, so it
 * must run exactly once per panel: skipping it leaves the registration in place, and a second call
 * makes unregisterReceiver throw.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ClockPanel extends FrameLayout implements LockViewCallbacks.DismissListener {

	private TextView weekdayView;
	private TextView dateView;

	private ClockView clockView;
	
	private BroadcastReceiver timeReceiver;

	/**
	 * The clock keeps its own wrap-content size, so these params only decide where it sits:
	 * centered horizontally along the bottom edge.
	 */
	FrameLayout.LayoutParams clockParams = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

	public ClockPanel(Context context) {
		super(context);

		clockView = new ClockView(getContext());
		addView(clockView, clockParams);

		weekdayView = new TextView(getContext());
		weekdayView.setText(DateTextFormatter.getWeekdayText(getContext()));
		weekdayView.setTextColor(Color.WHITE);
		weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(30));
		weekdayView.setTypeface(SlideLockView.helveticaFont);

		dateView = new TextView(getContext());
		dateView.setText(DateTextFormatter.getDateText(getContext()));
		dateView.setTextColor(Color.WHITE);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(30));
		dateView.setTypeface(SlideLockView.helveticaFont);

		LinearLayout dateTextLayout = new LinearLayout(getContext());
		dateTextLayout.setOrientation(LinearLayout.VERTICAL);
		dateTextLayout.addView(weekdayView);
		dateTextLayout.addView(dateView);

		FrameLayout.LayoutParams dateParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		// The inset scales from the 720-wide reference, e.g. 40 becomes 60 px on a 1080-wide
		// screen; the top margin reuses the same value so the block is inset equally on both
		// sides.
		dateParams.leftMargin = ScreenScale.scaleWidth(40);
		dateParams.topMargin = dateParams.leftMargin;
		addView(dateTextLayout, dateParams);
		
		timeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// TIME_TICK arrives every minute, so the hands and text lag by at most a minute;
				// DATE_CHANGED also covers the weekday and date rolling over.
				if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED) 
						|| intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					if (clockView != null) {
						clockView.refreshTime();
					}
					weekdayView.setText(DateTextFormatter
							.getWeekdayText(getContext()));

					dateView.setText(DateTextFormatter
							.getDateText(getContext()));
				}

			}
		};

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_DATE_CHANGED);
		iFilter.addAction(Intent.ACTION_TIME_TICK);
		// Registered on the view's context, which holds this receiver, and through it the panel,
		// until onDismiss unregisters it.
		getContext().registerReceiver(timeReceiver, iFilter);
	}

	@Override
	public void onDismiss() {
		getContext().unregisterReceiver(timeReceiver);
	}
	
}
