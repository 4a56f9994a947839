package com.welvivio.util.date;

/**
 * A parsed "MM.dd" date template: the 1-based month and the day of month.
 */
public class DateTemplate {
	public int Month;
	public int Day;

	/**
	 * Nothing is range-checked; the month is 1-based, unlike Calendar.MONTH.
	 */
	public DateTemplate(int month, int day) {
		Month = month;
		Day = day;
	}
}
