/*
 * Exercises the calendar package in two layers. The first is date arithmetic and parsing through
 * DateUtil and CustomDate. The second drives a CalendarView as a user would: it taps day cells and
 * the month buttons, then reads the month title and each cell's selected state. Day cells are
 * looked up by their text among the views of the pager, so each check relies on the shown month
 * yielding the intended cell for that text.
 */
package com.syvolin.auntmm.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Test
	public void gapsAndAddedDaysCrossMonthAndYearEnds() {
		// Gap counts are signed: swapping the two dates flips 3 to -3 across the year end.
		assertEquals(3, DateUtil.getGapCount(new CustomDate("2026-12-30"), new CustomDate("2027-01-02")));
		assertEquals(-3, DateUtil.getGapCount(new CustomDate("2027-01-02"), new CustomDate("2026-12-30")));
		// 2024 is a leap year, so 28 February to 1 March is 2 days, through 29 February.
		assertEquals(2, DateUtil.getGapCount(new CustomDate("2024-02-28"), new CustomDate("2024-03-01")));
		assertEquals("2027-01-01", DateUtil.addDay(new CustomDate("2026-12-31"), 1).toString());
		assertEquals("2026-02-28", DateUtil.addDay(new CustomDate("2026-03-01"), -1).toString());
		assertEquals("2026-03-26", DateUtil.addDay(new CustomDate("2026-03-01"), 25).toString());
	}

	@Test
	public void datesParseFormatAndOrder() {
		CustomDate date = new CustomDate("2026-01-05");
		assertEquals(1, date.getMonth());
		assertEquals("2026年01月05日", date.toFormatString("%04d年%02d月%02d日"));
		assertTrue(new CustomDate("2025-12-31").toInteger() < date.toInteger());
		Calendar today = Calendar.getInstance();
		// An empty string gives today's date, and getMonth is 1-based while Calendar.MONTH counts
		// from 0, hence the + 1.
		assertEquals(today.get(Calendar.MONTH) + 1, new CustomDate("").getMonth());
		// A null string gives the same date as the no-argument constructor.
		assertEquals(new CustomDate().toString(), new CustomDate((String) null).toString());
	}

	@Test
	public void tappedDayReachesListenerAndRangeIsMarkedAcrossMonths() {
		CalendarView calendar = new CalendarView(AppHost.app(), null);
		final List<CustomDate> tapped = new ArrayList<CustomDate>();
		calendar.setCalendarListener(new CalendarView.OnCalendarListener() {
			@Override
			public void clickDate(CustomDate date) {
				tapped.add(date);
			}
		});
		// The initial date picks the month shown first, February 2026, which the title check below
		// relies on.
		calendar.setInitialDate("2026-02-10");
		// The range 27 February to 2 March crosses the month end, so it is checked from both
		// months. In February, 28 is inside and 26 outside. After moving to March, 2 is inside and
		// 3 outside.
		calendar.setSelectDate("2026-02-27", "2026-03-02");
		assertEquals("2026年02月", ((TextView) calendar.findViewById(R.id.CurrentMonth)).getText().toString());

		TextView day28 = day(calendar, "28");
		assertTrue(day28.isSelected());
		assertFalse(day(calendar, "26").isSelected());
		day28.performClick();
		assertEquals("2026-02-28", tapped.get(0).toString());

		calendar.findViewById(R.id.btnNextMonth).performClick();
		assertEquals("2026年03月", ((TextView) calendar.findViewById(R.id.CurrentMonth)).getText().toString());
		assertTrue(day(calendar, "2").isSelected());
		assertFalse(day(calendar, "3").isSelected());
		// From March, two clicks back land on January, so each click moves exactly one month from
		// whatever month is showing.
		calendar.findViewById(R.id.btnPreMonth).performClick();
		calendar.findViewById(R.id.btnPreMonth).performClick();
		assertEquals("2026年01月", ((TextView) calendar.findViewById(R.id.CurrentMonth)).getText().toString());
	}

	/**
	 * Searches the pager's views for a TextView whose text equals the given text. It fails the
	 * test with a named error when none is found, rather than handing back null.
	 */
	private static TextView day(CalendarView calendar, String text) {
		View day = AppHost.find(calendar.findViewById(R.id.vp_calendar),
				v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
		if (day == null) {
			throw new AssertionError("no day " + text);
		}
		return (TextView) day;
	}
}
