package com.garvera.finance.report.utility;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar steps on the dates of the reports. The tracks are keyed by days at midnight in the
 * default time zone (see NodeUtil), so a month end is that day at midnight.
 */
public class DateUtil {

	/**
	 * @return The last day of the date's month, at midnight
	 */
	public static Date getEndOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// getActualMaximum gives the length of that month, so February 2024 ends on the 29th and
		// February 2023 on the 28th.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Moves the date by a number of months, back when negative; the day is clamped to the
	 * month's length, so 31 March less one month is 28 or 29 February.
	 */
	public static Date addOrRemoveMonths(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date addOrRemoveDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * 29 February 2024 plus one year gives 28 February 2025.
	 */
	public static Date addOneYear(Date date) {
		return add(date, Calendar.YEAR, 1);
	}

	private static Date add(Date date, int field, int amount) {
		// Uses the default time zone, so a day step across a daylight-saving change keeps the
		// wall-clock time rather than adding 24 hours.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}
