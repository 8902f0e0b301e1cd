/*
 * Turns a date into text with a SimpleDateFormat pattern, in the locale of the current resource
 * configuration.
 */
package com.evrotia.goscreenlock.theme.dodolocean;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatter {

	/**
	 * Formats the date with the pattern in the context's locale.
	 */
	public static CharSequence format(CharSequence pattern, Date date, Context context) {
		// A new formatter is built on every call, since SimpleDateFormat is not thread-safe and is
		// not shared here.
		return new SimpleDateFormat(pattern.toString(),
				context.getResources().getConfiguration().locale).format(date);
	}
}
