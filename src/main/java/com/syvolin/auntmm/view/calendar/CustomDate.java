/*
 * A mutable year, month and day value used by the calendar view and DateUtil; it does no range
 * checks and keeps field values as given.
 */
package com.syvolin.auntmm.view.calendar;

import java.util.Calendar;

/**
 * A calendar day. getMonth() is 1-based; toString() gives "yyyy-MM-dd".
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	/** Today. */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** From "yyyy-MM-dd"; an empty or null text gives today. */
	public CustomDate(String date) {
		// Starting from today means an empty text needs no further work.
		this();
		if (date != null && date.trim().length() > 0) {
			// Any run of non-digits separates the parts, so "-", "/" or "." all work. The text
			// needs at least three numbers, and a leading separator makes the first part empty,
			// which fails to parse.
			String[] parts = date.trim().split("[^0-9]+");
			year = Integer.parseInt(parts[0]);
			month = Integer.parseInt(parts[1]);
			day = Integer.parseInt(parts[2]);
		}
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Orders dates: a later day gives a larger number. */
	public int toInteger() {
		// This ordering holds while month and day stay below 100: year 1, month 12, day 31 gives
		// 11231, which is below 20101 for year 2, month 1, day 1.
		return year * 10000 + month * 100 + day;
	}

	/** Formats year, month and day, in that order, with fmt. */
	public String toFormatString(String fmt) {
		return String.format(fmt, year, month, day);
	}

	@Override
	public String toString() {
		return toFormatString("%04d-%02d-%02d");
	}
}
