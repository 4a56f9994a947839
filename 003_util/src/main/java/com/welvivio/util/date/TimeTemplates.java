/*
 * Holds a fixed list of three named times of day and finds the one at a given hour and minute.
 * Both public lookups reduce to the private search, which returns null when nothing matches.
 */
package com.welvivio.util.date;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * The registry of the predefined times of day.
 */
public class TimeTemplates {
	/**
	 * Arrays.asList gives a fixed-size list, so callers of getTemplates cannot add or remove
	 * entries, though they can change the fields of each TimeTemplate.
	 */
	private static final Collection TEMPLATES = Arrays.asList(new TimeTemplate[] {
		new TimeTemplate(9, 0, "Open", "OPN"),
		new TimeTemplate(12, 0, "Noon", "NOON"),
		new TimeTemplate(17, 30, "Close", "CLS")});

	public static Collection getTemplates() {
		return TEMPLATES;
	}

	/**
	 * The predefined template at the same hour and minute, or null.
	 */
	public static TimeTemplate getTemplate(TimeTemplate tt) {
		return getTemplate(tt.Hour, tt.Minute);
	}

	public static TimeTemplate getTemplate(Date date) {
		// Hour and minute are read in the zone DateTransformer reports as current; seconds are
		// ignored, so 09:00:45 still matches Open.
		Calendar cal = Calendar.getInstance(DateTransformer.getCurrentTimeZone());
		cal.setTime(date);
		return getTemplate(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}

	private static TimeTemplate getTemplate(int hour, int minute) {
		for (Iterator it = TEMPLATES.iterator(); it.hasNext();) {
			TimeTemplate t = (TimeTemplate) it.next();
			if (t.Hour == hour && t.Minute == minute) return t;
		}
		return null;
	}
}
