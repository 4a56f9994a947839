/*
 * JUnit tests pinning the behaviour of DateTransformer: formatting and parsing, calendar steps and
 * period bounds, comparisons and intervals, fiscal years, period keys, named times of day and the
 * explanations carried by computed dates. Dates are built at midnight in DateTransformer's current
 * time zone by d, and times of day are added as plain offsets by at, so expectations follow
 * whatever zone that method returns.
 */
package com.welvivio.util.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvivio.util.comparators.DateComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateTransformerTest {

	/**
	 * Builds midnight of the given day with a 1-based month; clear() drops the current time and
	 * milliseconds, so two calls with the same arguments give equal dates.
	 */
	static Date d(int year, int month, int day) {
		Calendar c = Calendar.getInstance(DateTransformer.getCurrentTimeZone());
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * Adds hours and minutes as milliseconds, so 14:30 is 870 minutes or 52,200,000 ms; on a day
	 * when the zone changes its offset this differs from the wall-clock time.
	 */
	static Date at(Date day, int hour, int minute) {
		return new Date(day.getTime() + (hour * 60L + minute) * 60000L);
	}

	@Test
	void formatsAndParsesDates() { // job U1
		Date date = d(2024, 3, 5);
		assertEquals("05 Mar 2024", DateTransformer.dateToLongString(date));
		assertEquals("05 Mar 24", DateTransformer.dateToShortString(date));
		assertEquals("05/03/2024", DateTransformer.dateToString(date, "dd/MM/yyyy"));
		assertEquals(date, DateTransformer.stringToDate("05/03/2024", "dd/MM/yyyy"));
		assertEquals(date, DateTransformer.stringToDate("05 Mar 2024"));
		assertEquals("05 Mar 2024 14:30", DateTransformer.dateToLongString(at(date, 14, 30)));
		assertTrue(DateTransformer.isDate("05 Mar 2024"));
		// isDate must reject 31 Feb 2024 rather than roll it into March.
		assertFalse(DateTransformer.isDate("31 Feb 2024"));
	}

	@Test
	void stepsTheCalendarAndFindsPeriodBounds() { // job U2
		assertEquals(d(2024, 2, 29), DateTransformer.getEndOfMonth(d(2024, 2, 10)));
		// Adding a month to 31 Jan clamps to 29 Feb in the leap year 2024, and adding a year to 29
		// Feb 2024 clamps to 28 Feb 2025.
		assertEquals(d(2024, 2, 29), DateTransformer.addMonth(d(2024, 1, 31), 1));
		assertEquals(d(2024, 3, 1), DateTransformer.addDay(d(2024, 2, 29), 1));
		assertEquals(d(2025, 2, 28), DateTransformer.addYear(d(2024, 2, 29), 1));
		assertEquals(d(2024, 2, 1), DateTransformer.getBeginOfMonth(d(2024, 2, 10)));
		assertEquals(d(2024, 3, 31), DateTransformer.getEndOfQuarter(d(2024, 2, 10)));
		assertEquals(d(2024, 1, 1), DateTransformer.getBeginOfQuarter(d(2024, 2, 10)));
		assertEquals(d(2024, 1, 1), DateTransformer.getBeginOfYear(d(2024, 7, 10)));
		// The end of the year is truncated to its day so that only the date is compared.
		assertEquals(d(2024, 12, 31), DateTransformer.TruncateTime(DateTransformer.getEndOfYear(d(2024, 7, 10))));
		// 5 Mar 2024 is a Tuesday: without the flag its week ends on Friday 8 Mar, with it on
		// Sunday 10 Mar, and the flagged week of 6 Mar begins on Monday 4 Mar.
		assertEquals(d(2024, 3, 8), DateTransformer.getEndOfWeek(d(2024, 3, 5)));
		assertEquals(d(2024, 3, 10), DateTransformer.getEndOfWeek(d(2024, 3, 5), true));
		assertEquals(d(2024, 3, 4), DateTransformer.getBeginOfWeek(d(2024, 3, 6), true));
		assertEquals(d(2024, 3, 5), DateTransformer.TruncateTime(at(d(2024, 3, 5), 14, 30)));
	}

	@Test
	void comparesDatesAndMeasuresIntervals() { // job U3
		Date a = d(2024, 1, 31), b = d(2024, 3, 31);
		assertTrue(DateTransformer.Before(a, b));
		assertTrue(DateTransformer.After(b, a));
		assertTrue(DateTransformer.isSameMonth(d(2024, 3, 1), b));
		assertFalse(DateTransformer.isSameDay(a, b));
		// From 31 Jan to 31 Mar 2024 is 29 + 31 = 60 days, two calendar months, and also 60 days
		// under 30/360, where both 31sts count as 30ths.
		assertEquals(60, DateTransformer.getIntervalDay(a, b));
		assertEquals(2, DateTransformer.getIntervalMonth(a, b));
		assertEquals(60, DateTransformer.getNbDays30_360(a, b));
		// DateComparator is expected to put the null first.
		List<Date> dates = new ArrayList<>(Arrays.asList(b, null, a));
		Collections.sort(dates, new DateComparator());
		assertEquals(Arrays.asList(null, a, b), dates);
	}

	@Test
	void followsTheFiscalYear() { // job U4
		// With a fiscal year ending 31 May, 1 July 2024 falls in the year from 1 June 2024 to 31
		// May 2025.
		Date july = d(2024, 7, 1);
		assertEquals(d(2025, 5, 31), DateTransformer.TruncateTime(DateTransformer.getEndOfYear(july, "05.31")));
		assertEquals(d(2024, 6, 1), DateTransformer.getBeginOfYear(july, "05.31"));
		assertEquals(2024, DateTransformer.getYear(july, "05.31")); // named by its first year
		assertTrue(DateTransformer.isEndOfYear(d(2025, 5, 31), "05.31"));
	}

	@Test
	void keysPeriods() { // job U5
		Date date = d(2024, 3, 5);
		// Daily and monthly keys use Calendar's 0-based month, so March is 02: 2024*10000 + 2*100
		// + 5 = 20240205; the weekly key is year*100 + week, week 10 here.
		assertEquals(20240205, DateTransformer.getDailyUniqueKey(date)); // month from 0
		assertEquals(202402, DateTransformer.getMonthlyUniqueKey(date));
		assertEquals(202410, DateTransformer.getWeeklyUniqueKey(date));
		// Semi-monthly keys split the month: the 1st and the 5th share a key, the 20th does not;
		// quarter keys put 2 Jan and 5 Mar together.
		assertEquals(DateTransformer.getSemiMonthlyUniqueKey(d(2024, 3, 1)), DateTransformer.getSemiMonthlyUniqueKey(date));
		assertTrue(DateTransformer.getSemiMonthlyUniqueKey(d(2024, 3, 20)) != DateTransformer.getSemiMonthlyUniqueKey(date));
		assertEquals(DateTransformer.getQuarterUniqueKey(d(2024, 1, 2)), DateTransformer.getQuarterUniqueKey(date));
	}

	@Test
	void namesTimesOfDay() { // job U6
		// The lower-case word "noon" must resolve to the 12:00 template, while "14h30" is read as
		// hour, h, minute.
		TimeTemplate noon = DateTransformer.stringToTimeTemplate("noon");
		assertEquals(12, noon.Hour);
		TimeTemplate parsed = DateTransformer.stringToTimeTemplate("14h30");
		assertEquals(14, parsed.Hour);
		assertEquals(30, parsed.Minute);
		Date date = d(2024, 3, 5);
		assertEquals(at(date, 14, 30), DateTransformer.SetTime(date, "14h30"));
		// A date string may end in a template name, Open for 09:00, and dateToStringTemplate
		// writes a matching time back with its code, CLS for 17:30.
		assertEquals(at(date, 9, 0), DateTransformer.stringToTemplate("05 Mar 2024 Open"));
		assertEquals("05 Mar 2024 CLS", DateTransformer.dateToStringTemplate(at(date, 17, 30)));
		assertTrue(TimeTemplates.getTemplates().contains(TimeTemplates.getTemplate(at(date, 9, 0))));
		// 09:01 matches no template, since the lookup compares hour and minute exactly.
		assertNull(TimeTemplates.getTemplate(at(date, 9, 1)));
	}

	@Test
	void explainsComputedDates() { // job U7
		// From 5 Mar 2024 the next 08.01 is 1 Aug 2024, and the end of that month comes back as a
		// CalculatedDate whose explanation adds each step on a new line.
		Date next = DateTransformer.instanceDateTemplate("08.01", d(2024, 3, 5));
		assertEquals(d(2024, 8, 1), next);
		Date end = DateTransformer.getEndOfMonth(next);
		assertEquals(d(2024, 8, 31), end);
		assertEquals("Next instance of Template '08.01'\nTake End of Month", ((CalculatedDate) end).getExplain());
	}

	@Test
	void aTimeZoneChangeUsesTheOffsetOfTheDate() {
		// changeTimeZone must shift by Zurich's offset at the date itself, one hour in January and
		// two in July, not by a fixed offset.
		TimeZone zurich = TimeZone.getTimeZone("Europe/Zurich");
		for (Date in : new Date[] {d(2024, 1, 15), d(2024, 7, 15)})
			assertEquals(zurich.getOffset(in.getTime()), in.getTime() - DateTransformer.changeTimeZone(in, "Europe/Zurich").getTime());
	}

	@Test
	void calendarWeekBoundsCrossTheYear() {
		// Monday-based weeks cross the year: Wednesday 31 Dec 2025 ends on Sunday 4 Jan 2026, and
		// Wednesday 1 Jan 2025 begins on Monday 30 Dec 2024.
		assertEquals(d(2026, 1, 4), DateTransformer.getEndOfWeek(d(2025, 12, 31), true));
		assertEquals(d(2024, 12, 30), DateTransformer.getBeginOfWeek(d(2025, 1, 1), true));
	}

	@Test
	void weeksAreKeyedAndComparedByTheirOwnYear() {
		// Week keys use the week's own year: Monday 30 Dec 2024 is week 1 of 2025 and Monday 1 Jan
		// 2024 is week 1 of 2024, so those two dates are in different weeks although the calendar
		// year is the same.
		assertEquals(202501, DateTransformer.getWeeklyUniqueKey(d(2024, 12, 30)));
		assertEquals(202401, DateTransformer.getWeeklyUniqueKey(d(2024, 1, 1)));
		assertTrue(DateTransformer.isSameWeek(d(2024, 12, 30), d(2025, 1, 1)));
		assertFalse(DateTransformer.isSameWeek(d(2024, 1, 1), d(2024, 12, 30)));
		// 31 Dec 2024 and 1 Jan 2025 lie in the same week, so their interval is 0 weeks.
		assertEquals(0, DateTransformer.getIntervalWeek(d(2024, 12, 31), d(2025, 1, 1)));
	}

	@Test
	void countsTheDaysOfAMonthAndAQuarter() {
		assertEquals(31, DateTransformer.getDaysInMonth(d(2025, 1, 15)));
		assertEquals(29, DateTransformer.getDaysInMonth(d(2024, 2, 15)));
		// Q1 2025 has 31 + 28 + 31 = 90 days and Q3 2023 has 31 + 31 + 30 = 92; the time part of
		// the input must not change the count.
		assertEquals(90, DateTransformer.getDaysInQuarter(d(2025, 2, 15)));
		assertEquals(92, DateTransformer.getDaysInQuarter(at(d(2023, 8, 18), 14, 20)));
	}

	@Test
	void settingTheTimeKeepsTheExplanation() {
		Date next = DateTransformer.instanceDateTemplate("08.01", d(2024, 3, 5));
		Date evening = DateTransformer.SetTime(next, "18h00");
		assertEquals(at(d(2024, 8, 1), 18, 0), evening);
		assertEquals(((CalculatedDate) next).getExplain(), ((CalculatedDate) evening).getExplain());
	}

	@Test
	void aMonthOnlyTemplateTakesTheLastDayOfTheYearItRollsTo() {
		// A month-only template "02" from 10 Nov 2023 rolls to February 2024 and takes its last
		// day, 29 in the leap year.
		assertEquals(d(2024, 2, 29), DateTransformer.instanceDateTemplate("02", d(2023, 11, 10)));
	}
}
