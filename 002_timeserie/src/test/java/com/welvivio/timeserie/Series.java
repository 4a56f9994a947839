package com.welvivio.timeserie;

import java.util.Calendar;
import java.util.Date;

/**
 * Test helper: days at midnight and the monthly NAV of jobs T1-T12.
 */
final class Series {

	static Date day(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so each day is midnight in the default time zone and equal
		// days compare equal.
		c.clear();
		// Calendar months count from 0, so month - 1 lets callers pass 1 to 12.
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/** NAV 100, 110, 99, 105, 120 at the month ends January to May 2020, added out of order. */
	static TimeSeries nav() {
		TimeSerie nav = new TimeSerie(TimeSerieIndicator.NAV);
		nav.addValue(new TimeSerieValue(99, day(2020, 3, 31)));
		nav.addValue(new TimeSerieValue(100, day(2020, 1, 31)));
		nav.addValue(new TimeSerieValue(120, day(2020, 5, 31)));
		nav.addValue(new TimeSerieValue(110, day(2020, 2, 29)));
		nav.addValue(new TimeSerieValue(105, day(2020, 4, 30)));
		TimeSeries tss = new TimeSeries();
		tss.addTimeSerie(nav);
		return tss;
	}

	/** A container of one series of returns, monthly at the month ends from January 2020. */
	static TimeSeries returns(double... values) {
		TimeSerie rr = new TimeSerie(TimeSerieIndicator.RELATIVERETURN);
		for (int i = 0; i < values.length; i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(day(2020, 1 + i, 1));
			// Starting on day 1 and then taking the month's maximum gives each month end, so
			// February 2020 ends on the 29th.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			rr.addValue(new TimeSerieValue(values[i], c.getTime()));
		}
		TimeSeries tss = new TimeSeries();
		tss.addTimeSerie(rr);
		return tss;
	}
}
