/*
 * Supplies the weekday and date strings shown by ClockPanel, formatting the current time through
 * TimeFormatter.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;

import com.evrotia.goscreenlock.theme.dodolocean.TimeFormatter;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;

import java.util.Date;

public final class DateTextFormatter {
	
	public static String getWeekdayText(Context context) {
		return TimeFormatter.format("EEEE", new Date(), context).toString();
	}
	
	public static String getDateText(Context context) {
		// The suffix is added only when the pattern is exactly "MMMM  d" (two spaces) and the
		// locale is Chinese; any other pattern or locale returns the plain formatted date.
		if (!Dimens.dateFormat.equals("MMMM  d") || !UnlockUtils.isChineseLocale(context)) {
			return TimeFormatter.format(Dimens.dateFormat, new Date(), context).toString();
		} 
		
		// Append 日 to the month-day format on a Chinese locale
		return new StringBuilder(TimeFormatter.format(Dimens.dateFormat, 
				new Date(), context).toString())
				.append(" \u65e5").toString();
	}
}
