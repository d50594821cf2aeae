/*
 * Day arithmetic on CustomDate. Every method converts the date to a UTC Calendar at midnight, asks
 * the Calendar, and reads the result back.
 */
package com.syvolin.auntmm.view.calendar;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Days from from to to: negative when to lies before from. */
	public static int getGapCount(CustomDate from, CustomDate to) {
		// The division is exact because every UTC day lasts 24 hours: 28 February to 1 March of a
		// non-leap year gives 1.
		return (int) ((toCalendar(to).getTimeInMillis() - toCalendar(from).getTimeInMillis()) / DAY_MILLIS);
	}

	/** The day n days after date (before it when n is negative). */
	public static CustomDate addDay(CustomDate date, int n) {
		Calendar c = toCalendar(date);
		c.add(Calendar.DAY_OF_MONTH, n);
		// Calendar.add carries into month and year, so adding 1 to the last day of a month gives
		// the 1st of the next month.
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** The number of days in a month (1-based). */
	public static int getMonthDays(int year, int month) {
		Calendar c = toCalendar(new CustomDate(year, month, 1));
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The weekday of a month's first day, 0 for Sunday. */
	public static int getWeekDayFromDate(int year, int month) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
		return toCalendar(new CustomDate(year, month, 1)).get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static Calendar toCalendar(CustomDate date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() drops the current time of day, so every instant is midnight and differences come
		// out in whole days.
		c.clear();
		c.set(date.year, date.month - 1, date.day);
		return c;
	}
}
