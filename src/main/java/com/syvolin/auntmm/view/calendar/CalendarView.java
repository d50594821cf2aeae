/*
 * A month grid view. The constructor inflates the header and builds 6 rows of 7 day cells once;
 * every change of month or selection then refills those same cells in showMonth. One onClick
 * serves the month buttons and all the day cells, telling them apart by id and by the CustomDate
 * each filled cell carries as its tag. Callers may set the listener, the shown month and the
 * selected range in any order, because each setter redraws.
 */
package com.syvolin.auntmm.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.auntmm.R;

/**
 * One month of days with previous/next month buttons. A tapped day goes to the
 * OnCalendarListener; the selected range is highlighted.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {
	/**
	 * Six weeks always suffice: a 31-day month whose first day falls in the last column ends at
	 * cell 37 of 42.
	 */
	private static final int ROWS = 6;

	public interface OnCalendarListener {
		void clickDate(CustomDate date);
	}

	private OnCalendarListener mListener;
	private CustomDate mShowDate = new CustomDate();
	/**
	 * These hold the toInteger values of the range ends. Both start at 0, so no day is highlighted
	 * until setSelectDate runs.
	 */
	private int mSelectStart, mSelectEnd;
	private final TextView mCurrentMonth;
	private final LinearLayout mGrid;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.calendar_layout, this, true);
		mCurrentMonth = (TextView) findViewById(R.id.CurrentMonth);
		mGrid = (LinearLayout) findViewById(R.id.vp_calendar);
		findViewById(R.id.btnPreMonth).setOnClickListener(this);
		findViewById(R.id.btnNextMonth).setOnClickListener(this);
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView day = new TextView(context);
				day.setGravity(Gravity.CENTER);
				// The minimum height is 36 dp converted to pixels with the screen density.
				day.setMinHeight((int) (36 * getResources().getDisplayMetrics().density));
				day.setTextColor(getResources().getColor(R.color.calendar_text_color));
				day.setOnClickListener(this);
				// Width 0 with weight 1 shares each row equally among the seven cells.
				row.addView(day, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			mGrid.addView(row);
		}
		showMonth();
	}

	public void setCalendarListener(OnCalendarListener listener) {
		mListener = listener;
	}

	/** Shows the month of date ("yyyy-MM-dd"; empty shows this month). */
	public void setInitialDate(String date) {
		mShowDate = new CustomDate(date);
		showMonth();
	}

	/** Highlights the days from start to end, both included. */
	public void setSelectDate(String start, String end) {
		mSelectStart = new CustomDate(start).toInteger();
		mSelectEnd = new CustomDate(end).toInteger();
		showMonth();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPreMonth) {
			mShowDate = moveMonth(-1);
			showMonth();
		} else if (v.getId() == R.id.btnNextMonth) {
			mShowDate = moveMonth(1);
			showMonth();
		} else if (v.getTag() instanceof CustomDate && mListener != null) {
			mListener.clickDate((CustomDate) v.getTag());
		}
	}

	private CustomDate moveMonth(int n) {
		// Counts months from year zero with a 0-based month, then splits the count back: year 10,
		// month 1, n -1 gives 119, which is year 9, month 12. The day is reset to 1.
		int months = mShowDate.year * 12 + mShowDate.month - 1 + n;
		return new CustomDate(months / 12, months % 12 + 1, 1);
	}

	private void showMonth() {
		int year = mShowDate.year, month = mShowDate.month;
		mCurrentMonth.setText(String.format("%04d年%02d月", year, month));
		int first = DateUtil.getWeekDayFromDate(year, month);
		int days = DateUtil.getMonthDays(year, month);
		for (int i = 0; i < ROWS * 7; i++) {
			TextView view = (TextView) ((LinearLayout) mGrid.getChildAt(i / 7)).getChildAt(i % 7);
			// first is the column of the month's day 1: with first 3, cells 0 to 2 stay blank and
			// cell 3 shows day 1.
			int day = i - first + 1;
			if (day < 1 || day > days) {
				// Clearing text, tag, selection and background stops cells from keeping what an
				// earlier month left in them.
				view.setText("");
				view.setTag(null);
				view.setSelected(false);
				view.setBackgroundColor(0);
			} else {
				CustomDate date = new CustomDate(year, month, day);
				// Both ends are included, and comparing toInteger values works across months and
				// years.
				boolean selected = date.toInteger() >= mSelectStart && date.toInteger() <= mSelectEnd;
				view.setText(String.valueOf(day));
				view.setTag(date);
				view.setSelected(selected);
				view.setBackgroundColor(selected ? getResources().getColor(R.color.select_background) : 0);
			}
		}
	}
}
