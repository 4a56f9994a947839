package com.welvivio.util.date;

import com.welvivio.util.maps.LRUTable;
import com.welvivio.util.number.NumberTransformer;
import com.welvivio.util.string.StringTransformer;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utility class for date transformations and date calculations.
 * Provide static methods to easily do date calculations which are missing
 * in the built-in java date framework.
 */
public class DateTransformer implements IDateConstants {
	public static String TIME             = "HH:mm";
	public static String DATE_SHORT       = "dd MMM yy";
	public static String DATE_LONG        = "dd MMM yyyy";
	public static String DATE_CLIPBOARD   = "dd-MM-yyyy";
	public static String DATE_FULL        = "dd MMM yyyy HH:mm z";
	public static String DATETIME_SHORT;
	public static String DATETIME_LONG;
	public static String DATETIME_CLIPBOARD;

	public static final String[] TIME_SEPARATORS = {"h", ".", ":"};
	public static final String[] DATE_SEPARATORS = {"-", "/", ".", " "};

	private static SimpleDateFormat _longFormator;
	private static SimpleDateFormat _shortFormator;
	private static SimpleDateFormat _clipboardFormator;

	private static SimpleDateFormat _longTimeFormator;
	private static SimpleDateFormat _shortTimeFormator;
	private static SimpleDateFormat _clipboardTimeFormator;

	private static SimpleDateFormat _fullFormator;

	private static TimeZone         _currentTimeZone;
	private static boolean _shifted;
	private static boolean _localDisplay;
	private static Locale _currentLocale = Locale.getDefault();

	// shared static calendars
	protected static final Calendar _staticCal = Calendar.getInstance();

	private static Hashtable LOCALES = new Hashtable();

	private static Locale LASTLOCALE;

	private static Map LASTFORMATS;

	private static int MAX_CACHED_FORMATS = 10;

	static Class dateClass;
	
	/**
	 * Protected constructor.
	 */
	protected DateTransformer() {
	}

	/**
	 * Formatters use the configured zone only when it differs from the JVM default and local
	 * display is off. Otherwise they use the JVM default zone.
	 */
	private static void updateTimeZone(DateFormat fmt) {
		if (_shifted && !_localDisplay)
			fmt.setTimeZone(_currentTimeZone);
		else
			fmt.setTimeZone(TimeZone.getDefault());
	}

	static {
		// This builds all shared formatters once at class load, using the default locale and zone.
		init();
	}

	public static void init() {
		DATETIME_SHORT     = DATE_SHORT + " " + TIME;
		DATETIME_LONG      = DATE_LONG + " " + TIME;
		DATETIME_CLIPBOARD = DATE_CLIPBOARD + " " + TIME;

		_longFormator           = (SimpleDateFormat) createSimpleDateFormat(DATE_LONG);
		_shortFormator          = (SimpleDateFormat) createSimpleDateFormat(DATE_SHORT);
		_clipboardFormator      = (SimpleDateFormat) createSimpleLocalDateFormat(DATE_CLIPBOARD);
		_longTimeFormator       = (SimpleDateFormat) createSimpleDateFormat(DATETIME_LONG);
		_shortTimeFormator      = (SimpleDateFormat) createSimpleDateFormat(DATETIME_SHORT);
		_clipboardTimeFormator  = (SimpleDateFormat) createSimpleLocalDateFormat(DATETIME_CLIPBOARD);

		_fullFormator           = (SimpleDateFormat) createSimpleDateFormat(DATE_FULL);

		// Every calendar-week computation on the shared calendar, and getLastDayOfWeek, depends on
		// Monday being the first day of the week.
		_staticCal.setFirstDayOfWeek(Calendar.MONDAY);
	}

	public static Locale getCurrentLocale() {
		return _currentLocale;
	}

	public static TimeZone getCurrentTimeZone() {
		if (_currentTimeZone != null) return _currentTimeZone;
		return TimeZone.getDefault();
	}

	/**
	 * Permet d'indiquer quel TZ utiliser par défaut. Si le TZ est différent
	 * de celui par défaut de la JVM, on indique que l'affichage ne doit
	 * pas s'effectuer en local.
	 *
	 * @param tz Timezone à utiliser
	 */
	synchronized public static void setCurrentTimeZone(TimeZone tz) {
		// Cached per-locale formatters carry the previous zone, so they are dropped before the
		// zone changes.
		resetFormatCaches();
		_currentTimeZone = tz;

		TimeZone dtz = TimeZone.getDefault();
		// A null zone or the JVM default zone means no shift, and getCurrentTimeZone then falls
		// back to the default.
		_shifted = tz != null && !tz.equals(dtz);

		updateTimeZone(_longFormator);
		updateTimeZone(_shortFormator);
		updateTimeZone(_clipboardFormator);
		updateTimeZone(_longTimeFormator);
		updateTimeZone(_shortTimeFormator);
		updateTimeZone(_clipboardTimeFormator);
		updateTimeZone(_fullFormator);
	}

	synchronized public static void setCurrentLocale(String language) {
		// Cached formatters were built for the previous locale and are dropped before it changes.
		resetFormatCaches();

		_currentLocale = new Locale(language);

		// The clipboard formatters are not rebuilt here, so they keep the default locale and their
		// numeric month pattern.
		_longFormator = new SimpleDateFormat(DATE_LONG, _currentLocale);
		_shortFormator = new SimpleDateFormat(DATE_SHORT, _currentLocale);

		_longTimeFormator = new SimpleDateFormat(DATETIME_LONG, _currentLocale);
		_shortTimeFormator = new SimpleDateFormat(DATETIME_SHORT, _currentLocale);

		_fullFormator = new SimpleDateFormat(DATE_FULL, _currentLocale);

		updateTimeZone(_longFormator);
		updateTimeZone(_shortFormator);

		updateTimeZone(_longTimeFormator);
		updateTimeZone(_shortTimeFormator);

		updateTimeZone(_fullFormator);
	}

	public static void setMaxCachedFormats(int maxfmts) {
		// Values of 5 or less are ignored, so each per-locale cache holds at least 6 formats. The
		// change affects only caches created afterwards.
		if (maxfmts > 5) {
			MAX_CACHED_FORMATS = maxfmts;
		}
	}

	/**
	 * Turns a date from a timezone to another
	 *
	 * @param in The input date
	 * @param inputTimeZone A string denoting the TZ of in
	 * @return The date converted
	 */
	public static Date changeTimeZone(Date in, String inputTimeZone) {
		TimeZone inTimeZone = TimeZone.getTimeZone(inputTimeZone);
		// The offset is taken at the instant of `in`, so a date on the other side of a
		// daylight-saving change is shifted by the offset in force at that date.
		int offset = inTimeZone.getOffset(in.getTime());

		// Subtracting the zone offset turns a wall time read in inputTimeZone into the matching
		// instant.
		Date out = new Date(in.getTime() - offset);
		return out;
	}

	public static DateFormat createSimpleLocalDateFormat(String datePattern) {
		SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
		updateTimeZone(fmt					);
		return fmt;
	}

	public static DateFormat createSimpleDateFormat(String datePattern) {
		SimpleDateFormat fmt = _currentLocale == null ?
			new SimpleDateFormat(datePattern) :
				new SimpleDateFormat(datePattern, _currentLocale);

		updateTimeZone(fmt);
		return fmt;
	}

	public static Calendar createCalendar() {
		return Calendar.getInstance(getCurrentTimeZone());
	}

	public static Calendar createCalendar(Date dt) {
		Calendar cal = Calendar.getInstance(getCurrentTimeZone());
		cal.setTime(dt);
		return cal;
	}

	public static Calendar createCalendar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance(getCurrentTimeZone());
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	public static final Date getDate(int year, int month, int day) {
		return createCalendar(year, month, day).getTime();
	}

	/**
	 * Returns a date string formatted with DATE_LONG, or DATETIME_LONG
	 * when the date has a time part.
	 */
	synchronized public static final String dateToLongString(Date date) {
		if (date == null)
			return "";

		try {
			if (isTime(date))
				return _longTimeFormator.format(date);
			else {
				return _longFormator.format(date);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns a date string formatted with DATE_SHORT, or DATETIME_SHORT
	 * when the date has a time part.
	 */
	synchronized public static final String dateToShortString(Date date) {
		if (date == null)
			return "";

		try {
			if (isTime(date)) {
				return _shortTimeFormator.format(date);
			} else {
				return _shortFormator.format(date);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns a date string formatted as 'dd MMM yyyy HH:mm z'.
	 */
	synchronized public static final String dateToFullString(Date date) {
		if (date == null) return "";
		try {
			return _fullFormator.format(date);
		} catch (java.lang.Exception ex) {
			return "";
		}
	}

	/**
	 * Returns 'dd-MM-yyyy', followed by the time when the date has a time part.
	 */
	synchronized public static final String dateToClipboard(Date date) {
		if (date == null)
			return "";

		try {
			if (isTime(date)) {
				return _clipboardTimeFormator.format(date);
			} else {
				return _clipboardFormator.format(date);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Parse a time template
	 */
	public static final TimeTemplate stringToTimeTemplate(String template) {
		TimeTemplate tt = null;
		String lower = template.toLowerCase();

		Iterator it = TimeTemplates.getTemplates().iterator();
		while (it.hasNext()) {
			TimeTemplate t = (TimeTemplate) it.next();
			// Templates are matched by a case-insensitive suffix on their name or code, and the
			// first match in the template list wins.
			if (lower.endsWith(t.Name.toLowerCase()) ||
					lower.endsWith(t.Code.toLowerCase())) {
				tt = t;
				return tt;
			}
		}

		// Not one of the predifined, try to parse the strange stuff
		String s = null;
		// The first separator found in the order "h", ".", ":" is used for splitting.
		for (int i = 0; i < TIME_SEPARATORS.length; i++) {
			if (template.indexOf(TIME_SEPARATORS[i]) != -1) {
				s = TIME_SEPARATORS[i];
				break;
			}
		}
		if (s == null) return null;

		StringTokenizer st = new StringTokenizer(template, s);
		if (st.countTokens() < 2) return null;

		tt = new TimeTemplate();
		tt.Hour = NumberTransformer.getInt(st.nextToken());
		String mm = st.nextToken();
		// The minute token must have at least two characters, so "8h5" is rejected while "8h05" is
		// accepted.
		if (mm.length() < 2) return null;

		tt.Minute = NumberTransformer.getInt(mm);

		// A parsed time equal to a predefined template returns that template instead of the ad hoc
		// one.
		TimeTemplate fixeTime = TimeTemplates.getTemplate(tt);
		if (fixeTime != null) return fixeTime;

		tt.Name = "Parse of " + template;
		return tt;
	}

	public static final DateTemplate getDateFromTemplate(String template) {
		String s = null;
		for (int i = 0; i < DATE_SEPARATORS.length; i++) {
			if (template.indexOf(DATE_SEPARATORS[i]) != -1) {
				s = DATE_SEPARATORS[i];
				break;
			}
		}
		if (s == null) return null;

		StringTokenizer st = new StringTokenizer(template, s);
		// The first two tokens feed the DateTemplate. A template with a separator but only one
		// token makes nextToken throw.
		DateTemplate dt = new DateTemplate(NumberTransformer.getInt(st.nextToken()),
			NumberTransformer.getInt(st.nextToken()));
		return dt;
	}

	synchronized public static final String dateToStringTemplate(Date date) {
		if (date == null)
			return "";

		TimeTemplate t = TimeTemplates.getTemplate(date);
		if (t == null)
			return dateToLongString(date);

		StringBuffer sb = new StringBuffer();

		try {
			sb.append(_longFormator.format(date));
			sb.append(" ");
			sb.append(t.Code);
		} catch (Exception e) {
			return "";
		}

		return sb.toString();
	}

	public static final TimeTemplate dateToTimeTemplate(Date date) {
		if (date == null)
			return null;

		TimeTemplate t = TimeTemplates.getTemplate(date);
		if (t != null)
			return t;

		int h, m;
		// Every user of the shared calendar locks it and resets the zone first, because another
		// method may have left a different zone or time on it.
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			h = _staticCal.get(Calendar.HOUR_OF_DAY);
			m = _staticCal.get(Calendar.MINUTE);
		}

		TimeTemplate tt = new TimeTemplate(h, m, null, null);
		return tt;
	}


	private static synchronized void resetFormatCaches() {
		LOCALES.clear();
		LASTFORMATS = null;
		LASTLOCALE = null;
	}

	/**
	 * Use to parse dates with a localized format.
	 *
	 * @param fmt - A text decribing the format
	 * @param language - as in java.util.Locale constructor
	 * @param country - as in java.util.Locale constructor
	 *
	 * @see java.util.Locale
	 */
	synchronized public static SimpleDateFormat getSimpleFormat(String fmt,
			String language, String country) {

		Locale l;

		// A null language selects the current locale, or the JVM default if none is set. A null
		// country builds a language-only locale.
		if (language == null) {
			l = _currentLocale == null ? Locale.getDefault()
					: _currentLocale;
		} else if (country == null) {
			l = new Locale(language);
		} else {
			if (_currentLocale != null &&
					_currentLocale.getLanguage().equals(language) &&
					_currentLocale.getCountry().equals(country) &&
					_currentLocale.getVariant() == "") {
				l = _currentLocale;
			} else {
				l = new Locale(language, country);
			}
		}

		Map formats;
		// This fast path reuses the map of the last locale used, which skips the hashtable lookup
		// when calls repeat one locale.
		if (LASTLOCALE != null &&
				LASTFORMATS != null &&
				LASTLOCALE.equals(l)) {
			formats = LASTFORMATS;
		} else {
			formats = (Map) LOCALES.get(l);
			if (formats == null) {
				// Each locale gets its own LRU table, holding up to MAX_CACHED_FORMATS patterns.
				formats = new LRUTable(MAX_CACHED_FORMATS);
				LOCALES.put(l, formats);
			}
			LASTLOCALE = l;
			LASTFORMATS = formats;
		}

		SimpleDateFormat localFormatter = (SimpleDateFormat) formats.get(fmt);

		if (localFormatter == null) {
			localFormatter = new SimpleDateFormat(fmt, l);
			updateTimeZone(localFormatter);
			formats.put(fmt, localFormatter);
		}

		// The returned formatter is shared with every caller that asks for the same pattern and
		// locale, so callers that parse lock on it.
		return localFormatter;
	}


	public static final String dateToString(Date date) {
		return dateToLongString(date);
	}

	public static final String dateToString(Date date, String fmt) {
		return dateToString(date, fmt, null, null);
	}

	public static final String dateToString(Date date, String fmt, String language) {
		return dateToString(date, fmt, language, null);
	}

	/**
	 * Parse a date from a string using the current international settings
	 *
	 * @param string The date string to parse
	 */
	public static final Date stringToDate(String string) {
		return stringToDate(string, DATE_LONG);
	}

	public static final Date stringToDate(String string, String fmt) {
		return stringToDate(string, fmt, null, null);
	}

	public static final Date stringToDate(String string, String fmt, String language) {
		return stringToDate(string, fmt, language, null);
	}

	public static final String dateToString(Date date, String fmt, String language, String country) {

		if (date == null)
			return "";

		try {
			DateFormat localFormatter = getSimpleFormat(fmt, language, country);
			synchronized (localFormatter) {
				localFormatter.setLenient(false);
				return localFormatter.format(date);
			}
		} catch (Exception e) {
			// A formatting failure returns the exception text in place of a date string.
			return e.toString();
		}
	}

	public static Date stringToDate(String string, String fmt, String language, String country) {

		// Null, empty and unparsable input all give null.
		if (string == null || string.equals(""))
			return null;

		try {
			DateFormat localFormatter = getSimpleFormat(fmt, language, country);
			// Strict parsing rejects out-of-range fields such as day 32 instead of rolling them
			// over.
			localFormatter.setLenient(false);

			Date date;

			// SimpleDateFormat keeps parse state in the instance, and this formatter is shared
			// through the cache.
			synchronized (localFormatter) {
				date = localFormatter.parse(string);
			}

			return date;
		} catch (Exception e) {
			return null;
		}
	}

	public static Date extractDateTime(String date) {
		try {
			// Patterns are tried in order and the first successful parse wins, so the numeric
			// day-first forms take precedence over year-first ones.
			Date d = stringToDate(date, "dd/MM/yyyy");
			if (d == null) d = stringToDate(date, "dd.MM.yyyy");
			if (d == null) d = stringToDate(date, "dd-MMM-yyyy");
			if (d == null) d = stringToDate(date, "dd MMM yyyy");
			if (d == null) d = stringToDate(date, "dd-MMM-yy");
			if (d == null) d = stringToDate(date, "dd-MMMM-yyyy");
			if (d == null) d = stringToDate(date, "dd MMMM yyyy");
			if (d == null) d = stringToDate(date, "yyyy-MM-dd");
			if (d == null) d = stringToDate(date, "yyyy/MM/dd");
			return d;
		} catch (Exception e) {
			return null;

		}
	}

	/**
	 * Decode a date and time in a string
	 */
	public static final Date stringToTemplate(String string) {
		if (string == null || string.equals(""))
			return null;

		TimeTemplate tt = null;
		String lower = string.toLowerCase();

		Iterator it = TimeTemplates.getTemplates().iterator();
		while (it.hasNext()) {
			TimeTemplate t = (TimeTemplate) it.next();
			if (lower.endsWith(t.Name.toLowerCase()) ||
					lower.endsWith(t.Code.toLowerCase())) {
				tt = t;
				break;
			}
		}
		// Text with no template suffix is parsed as a plain long date with a time.
		if (tt == null)
			return stringToDate(string, DATE_LONG + " " + TIME);

		String date = null;
		// Stripping uses the case-sensitive name or code, so a case-insensitive match with
		// different casing leaves date null and the catch below returns null.
		if (string.endsWith(tt.Name))
			date = string.substring(0, string.length() - tt.Name.length());
		else if (string.endsWith(tt.Code))
			date = string.substring(0, string.length() - tt.Code.length());

		try {
			DateFormat localFormatter = createSimpleDateFormat(DATE_LONG);
			localFormatter.setLenient(false);

			ParsePosition pos = new ParsePosition(0);
			// With a ParsePosition, text after the date part is not an error.
			Date d = localFormatter.parse(date, pos);
			d = SetTime(d, tt);
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the last day of a month.
	 */
	public static final Date getEndOfMonth(Date date) {

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
					getActualMaximum(Calendar.DAY_OF_MONTH));
			tm = _staticCal.getTimeInMillis();
		}

		// A CalculatedDate keeps its explanation trail with this step appended, and plain dates
		// stay plain.
		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).getExplain() +
					"\nTake End of Month");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the end of the week: the last day of the calendar week, or the
	 * next friday.
	 */
	public static final Date getEndOfWeek(Date curDate) {
		return getEndOfWeek(curDate, false);
	}
	public static final Date getEndOfWeek(Date curDate, boolean calendar) {

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(curDate);

			//	TODO: Evaluate differences (as regards internationalisation)
			if (calendar) {
				// A calendar week ends on the day before the configured first day of week (Sunday
				// with the Monday set in init).
				while (_staticCal.get(Calendar.DAY_OF_WEEK) != getLastDayOfWeek())
					_staticCal.add(Calendar.DAY_OF_YEAR, 1);
			} else {
				// Adding one to DAY_OF_MONTH spills into the next month on the lenient calendar.
				// Friday ends a non-calendar week, and a Friday date is returned unchanged.
				while (_staticCal.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
					_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
							get(Calendar.DAY_OF_MONTH) + 1);
			}

			tm = _staticCal.getTimeInMillis();
		}

		if (curDate instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) curDate).
					getExplain() + "\nTake End of Week");
		} else {
			return new Date(tm);
		}
	}

	public static int getLastDayOfWeek() {
		synchronized (_staticCal) {
			int first = _staticCal.getFirstDayOfWeek();
			if (first == Calendar.MONDAY) return Calendar.SUNDAY;
			if (first == Calendar.SUNDAY) return Calendar.SATURDAY;

			// Gives the day before the first day for other first days. This is valid because a
			// first day of SUNDAY (1) is handled above and never reaches first - 1.
			return first-1;
		}
	}

	/**
	 * Get the last day of a quarter.
	 */
	public static final Date getEndOfQuarter(Date date) {
		return getLastDayOfQuarter(date);
	}

	public static final Date getEndOfQuarter(Date date, String fiscalYear) {
		return getLastDayOfQuarter(date, fiscalYear);
	}

	/**
	 * Get the first day of a month.
	 */
	public static final Date getBeginOfMonth(Date curDate) {

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(curDate);
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			tm = _staticCal.getTimeInMillis();
		}
		if (curDate instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) curDate).
					getExplain() + "\nTake Begin of Month");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the beginning of the week: the first day of the calendar week, or
	 * the previous saturday.
	 */
	public static final Date getBeginOfWeek(Date curDate) {
		return getBeginOfWeek(curDate, false);
	}

	public static final Date getBeginOfWeek(Date curDate, boolean calendar) {

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(curDate);

			//	TODO: Evaluate differences (as regards internationalisation)
			if (calendar) {
				while (_staticCal.get(Calendar.DAY_OF_WEEK) !=
					_staticCal.getFirstDayOfWeek())
					_staticCal.add(Calendar.DAY_OF_YEAR, -1);
			} else {
				// Saturday starts a non-calendar week. Stepping below day 1 moves into the
				// previous month, and a Saturday input is returned unchanged.
				while (_staticCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
					_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
							get(Calendar.DAY_OF_MONTH) - 1);
			}

			tm = _staticCal.getTimeInMillis();
		}
		if (curDate instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) curDate).
					getExplain() + "\nTake Begin of Week");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Returns all last days of a month between two dates (including the to date).
	 */
	public static final Collection getEndOfMonths(Date from, Date to) {
		ArrayList a = new ArrayList();
		Date tmp = getEndOfMonth(from);
		while (BeforeOrEquals(tmp, to)) {
			a.add(tmp);
			tmp = getNextEndOfMonth(tmp);
		}

		return a;
	}

	/**
	 * Returns all last days of a month between two dates. The end of the
	 * month of the to date is included if requested
	 */
	public static final Collection getEndOfMonths(Date from, Date to, boolean includeLastEOM) {
		ArrayList a = new ArrayList();
		Date tmp = getEndOfMonth(from);

		while (BeforeOrEquals(tmp, to)) {
			a.add(tmp);
			tmp = getNextEndOfMonth(tmp);
		}

		// The end of month after `to` is added only when it falls in the same month as `to`, that
		// is, when `to` is before its own month end.
		if (includeLastEOM && !a.contains(tmp)) {
			if (isSameMonth(to, tmp)) a.add(tmp);
		}

		return a;
	}

	/**
	 * Get the first day of a year.
	 */
	public static final Date getBeginOfYear(Date date) {
		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);

			_staticCal.set(Calendar.MONTH, 0);
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			_staticCal.set(Calendar.MILLISECOND, 0);
			// HOUR, AM_PM and HOUR_OF_DAY are all zeroed so neither the 12-hour nor the 24-hour
			// field wins with a leftover value.
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			tm = _staticCal.getTimeInMillis();
		}

		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake Begin of Year");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the first day of a fiscal year
	 */
	public static final Date getBeginOfYear(Date date, String fiscalYear) {
		if (fiscalYear == null) return getBeginOfYear(date);

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		if (dt == null) return null;

		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);

			int year = _staticCal.get(Calendar.YEAR);
			int month = _staticCal.get(Calendar.MONTH);

			_staticCal.set(Calendar.MONTH, dt.Month);
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			// A month before the fiscal start month means the fiscal year began in the previous
			// calendar year. Here dt.Month is used as a zero-based month index, unlike the
			// dt.Month - 1 in getEndOfYear.
			if (month < dt.Month) {
				// the fiscal year began in the previous calendar year
				_staticCal.set(Calendar.YEAR, year - 1);
			}

			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);

			tm = _staticCal.getTimeInMillis();
		}


		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake Begin of Fiscal Year");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the last day of a year.
	 */
	public static final Date getEndOfYear(Date date) {
		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			_staticCal.set(Calendar.MONTH, 11);
			_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
					getActualMaximum(Calendar.DAY_OF_MONTH));

			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			tm = _staticCal.getTimeInMillis();
		}
		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake End of Year");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the last day of a fiscal year
	 */
	public static final Date getEndOfYear(Date date, String fiscalYear) {
		if (fiscalYear == null) return getEndOfYear(date);

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		if (dt == null) return null;

		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);

			// l'annee fiscale est 01/06/2002 -> 31/05/2003
			// si on a 01/07/2002, on est a cheval sur les deux annees
			// civiles, donc a def la date d'arretee est 2003
			// si on a 01/04/2002, la date d'arretee d'exercice est
			// egalement en 2002
			if (dt.Month - 1 < _staticCal.get(Calendar.MONTH))
				_staticCal.set(Calendar.YEAR, _staticCal.get(Calendar.YEAR)+1);

			// Forcing day 1 before changing the month stops a day such as the 31st from spilling
			// into the following month when the target month is shorter.
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			_staticCal.set(Calendar.MONTH, dt.Month - 1);
			_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
					getActualMaximum(Calendar.DAY_OF_MONTH));


			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			tm = _staticCal.getTimeInMillis();
		}

		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake End of Fiscal Year");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the last day of the next month.
	 */
	public static final Date getNextEndOfMonth(Date date) {
		long tm;
		synchronized (_staticCal) {

			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);

			_staticCal.add(Calendar.MONTH, 1);
			_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
					getActualMaximum(Calendar.DAY_OF_MONTH));

			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);

			tm = _staticCal.getTimeInMillis();
		}
		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake End of Next Month");
		} else {
			return new Date(tm);
		}
	}

	/**
	 * Get the last day of the previous month.
	 */
	public static final Date getPreviousEndOfMonth(Date date) {
		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			_staticCal.set(Calendar.DAY_OF_MONTH, 1);

			_staticCal.add(Calendar.MONTH, -1);
			_staticCal.set(Calendar.DAY_OF_MONTH, _staticCal.
					getActualMaximum(Calendar.DAY_OF_MONTH));

			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			tm = _staticCal.getTimeInMillis();
		}
		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake End of Previous Month");
		} else {
			return new Date(tm);
		}
	}


	/**
	 * Get the friday of the previous week.
	 */
	public static final Date getEndOfPreviousWeek(Date date) {
		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);

			int currentDay = _staticCal.get(Calendar.DAY_OF_MONTH);
			int days = _staticCal.get(Calendar.DAY_OF_WEEK);

			// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and stepping back days + 1 lands on
			// the previous Friday. For example, Wednesday (4) goes back 5 days, and Sunday (1)
			// goes back 2. Saturday is one day after Friday, so it goes back one. A day number
			// below 1 rolls into the previous month because the calendar is lenient.
			if (days != Calendar.SATURDAY)
				_staticCal.set(Calendar.DAY_OF_MONTH, currentDay - (days + 1));
			else
				_staticCal.set(Calendar.DAY_OF_MONTH, currentDay - 1);

			tm = _staticCal.getTimeInMillis();
		}

		if (date instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) date).
					getExplain() + "\nTake End of Previous Week");
		} else {
			return new Date(tm);
		}

	}


	/**
	 * Return yesterday date.
	 */
	public static final Date getYesterdayDate() {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(new Date());
			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);

			int day = _staticCal.get(Calendar.DAY_OF_MONTH);

			// On the 1st, day 0 rolls leniently to the last day of the previous month.
			_staticCal.set(Calendar.DAY_OF_MONTH, day - 1);

			Date e = _staticCal.getTime();
			return e;
		}

	}

	/**
	 * Add some minutes to a date.
	 */
	public static final Date addMinute(Date startDate, int minutes) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.MINUTE, minutes);
			return _staticCal.getTime();
		}
	}

	public static final Date addHour(Date startDate, int hours) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.HOUR, hours);
			return _staticCal.getTime();
		}
	}

	public static final Date addDay(Date startDate, int nDays) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.DATE, nDays);
			return _staticCal.getTime();
		}
	}

	public static final Date addWeek(Date startDate, int nWeeks) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.DATE, 7*nWeeks);
			return _staticCal.getTime();
		}
	}

	/**
	 * Add some months to a date.
	 */
	public static final Date addMonth(Date startDate, int nMonths) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.MONTH, nMonths);
			return _staticCal.getTime();
		}
	}

	/**
	 * Add some years to a date.
	 */
	public static final Date addYear(Date startDate, int nYears) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(startDate);
			_staticCal.add(Calendar.YEAR, nYears);
			return _staticCal.getTime();
		}
	}

	private static final String standardizeDateTemplate(String template,
																											final String expectedSeparator) {
		for (int i = 0; i < DATE_SEPARATORS.length; i++) {
			if (template.indexOf(DATE_SEPARATORS[i]) != -1 &&
					!DATE_SEPARATORS[i].equals(expectedSeparator)) {

				template = StringTransformer.replace(template,
						DATE_SEPARATORS[i], expectedSeparator);
			}
		}
		return template;
	}


	/**
	 * Generate the date corresponding to a date template like 08.01
	 * (1st of August)
	 *
	 * @param date La date de refèrence
	 * @param model Le modèle de date acceptés. Les modèles acceptés sont
	 *   MM
	 *   MM.dd
	 *
	 * @return La date calculée.
	 */
	public static final Date instanceDateTemplate(String model, Date date) {
		try {
			if (model == null) return null;
			// Any date separator is rewritten to "." so "08/01", "08-01" and "08 01" parse like
			// "08.01".
			model = standardizeDateTemplate(model, ".");

			StringTokenizer st = new StringTokenizer(model, ".");
			String nt = st.nextToken();
			if (!NumberTransformer.isInteger(nt)) return null;

			// The month is 1-based in the model and converted here to Calendar's zero-based index.
			int month = Integer.parseInt(nt)-1;

			nt = st.hasMoreTokens() ? st.nextToken() : null;

			int day = 0;
			if (nt != null) day = Integer.parseInt(nt);

			long tm0;
			int year;

			synchronized (_staticCal) {
				_staticCal.setTimeZone(getCurrentTimeZone());
				_staticCal.setTime(date);

				_staticCal.set(Calendar.MILLISECOND, 0);
				_staticCal.set(Calendar.AM_PM, 0);
				_staticCal.set(Calendar.HOUR, 0);
				_staticCal.set(Calendar.HOUR_OF_DAY, 0);
				_staticCal.set(Calendar.MINUTE, 0);
				_staticCal.set(Calendar.SECOND, 0);

				year = _staticCal.get(Calendar.YEAR);
				tm0 = _staticCal.getTimeInMillis();
			}

			Calendar gc = DateTransformer.createCalendar();
			gc.set(Calendar.DAY_OF_MONTH, 1);
			gc.set(Calendar.YEAR, year);
			gc.set(Calendar.MONTH, month);

			// With only "MM" given, or a day of 0 or less, the day defaults to the last day of
			// that month.
			boolean lastDay = day <= 0;
			if (lastDay)
				day = gc.getActualMaximum(Calendar.DAY_OF_MONTH);

			gc.set(Calendar.DAY_OF_MONTH, day);

			gc.set(Calendar.MILLISECOND, 0);
			gc.set(Calendar.AM_PM, 0);
			gc.set(Calendar.HOUR, 0);
			gc.set(Calendar.HOUR_OF_DAY, 0);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);

			// Both sides are truncated to midnight, so a template equal to today's date counts as
			// not passed.
			long tm = gc.getTimeInMillis();

			// template date already passed this year: take the next year
			if (tm < tm0) {
				// Rolls the template to the same month and day of the next year, leaving the time
				// fields as cleared above. A month-only template takes that month's last day then.
				gc.set(year+1, month, 1);
				gc.set(Calendar.DAY_OF_MONTH, lastDay ? gc.getActualMaximum(Calendar.DAY_OF_MONTH) : day);
				tm = gc.getTimeInMillis();
			}

			return new CalculatedDate(tm,
				"Next instance of Template '" + model + "'");
		} catch (Exception e) {
			// Any parse or calendar error ends with a null result after the stack trace is
			// printed.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Set the time of a date.
	 */
	public static final Date SetTime(Date d, String timeTemplate) {
		if (timeTemplate == null || d == null) return d;

		// The result is a fresh object, so the caller's date is never modified, even when the
		// template is rejected. A CalculatedDate keeps its explanation.
		d = d instanceof CalculatedDate ? new CalculatedDate(d.getTime(), ((CalculatedDate) d).getExplain())
				: new Date(d.getTime());

		// Only the "h" separator is accepted, as in "14h30". Anything other than exactly two
		// integer parts returns the date unchanged.
		StringTokenizer st = new StringTokenizer(timeTemplate, TIME_SEPARATORS[0]);
		if (st.countTokens()!=2) return d;

		String hh = st.nextToken();
		String mm = st.nextToken();

		if (!NumberTransformer.isInteger(hh) || !NumberTransformer.isInteger(mm)) return d;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);

			// Clearing AM_PM and HOUR makes HOUR_OF_DAY take effect instead of the 12-hour fields.
			_staticCal.clear(Calendar.AM_PM);
			_staticCal.clear(Calendar.HOUR);
			_staticCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hh));
			_staticCal.set(Calendar.MINUTE, Integer.parseInt(mm));
			_staticCal.set(Calendar.SECOND, 0);
			_staticCal.set(Calendar.MILLISECOND, 0);

			long tm = _staticCal.getTimeInMillis();

			if (d instanceof CalculatedDate) {
				return new CalculatedDate(tm,
					((CalculatedDate)d).getExplain());
			} else {
				return new Date(tm);
			}
		}
	}

	/**
	 * Set the time of a date.
	 */
	public static final Date SetTime(Date d, TimeTemplate tt) {
		if (d == null) return null;
		// A null template truncates to midnight instead of leaving the time unchanged.
		if (tt == null) return TruncateTime(d);

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);

			_staticCal.clear(Calendar.AM_PM);
			_staticCal.clear(Calendar.HOUR);
			_staticCal.set(Calendar.HOUR_OF_DAY, tt.Hour);
			_staticCal.set(Calendar.MINUTE, tt.Minute);
			_staticCal.set(Calendar.SECOND, 0);
			_staticCal.set(Calendar.MILLISECOND, 0);

			long tm = _staticCal.getTimeInMillis();

			if (d instanceof CalculatedDate) {
				return new CalculatedDate(tm,
					((CalculatedDate)d).getExplain());
			} else {
				return new Date(tm);
			}
		}
	}

	/**
	 * Test if the parameter is a date.
	 */
	public static final boolean isDate(String date) {

		try {
			// This uses a new default-locale formatter, not the shared one, so month names follow
			// the JVM locale.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_LONG);
			sdf.setLenient(false);
			sdf.parse(date);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Test if the parameter is a valid time
	 */
	public static final boolean isHour(String hours) {
		try {
			TimeTemplate tt = stringToTimeTemplate(hours);
			if (tt == null)
				return false;

			// Predefined templates, which carry a code, are valid without range checks. Parsed
			// ones must lie within 0:00 to 23:59.
			if (tt.Code != null) return true;
			if (tt.Hour < 0 || tt.Hour > 23) return false;
			if (tt.Minute < 0 || tt.Minute > 59) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Gives the absolute number of days between two dates.
	 */
	public static final int getIntervalDay(Date startDate, Date endDate) {
		return getIntervalDay(startDate, endDate, false);
	}

	public static final int getIntervalDay(Date startDate, Date endDate, boolean signed) {
		// 86,400,000 ms per day. It is held as a double so the division keeps its fraction before
		// rounding.
		double day = 24 * 3600 * 1000;

		// Rounding absorbs days of 23 or 25 hours at daylight-saving changes, so whole calendar
		// days give exact counts. A half day or more rounds up.
		int d = (int) Math.round((endDate.getTime() - startDate.getTime())/day);

		return signed ? d : Math.abs(d);
	}

	/**
	 * Gives the absolute number of months between two dates.
	 */
	public static final int getIntervalMonth(Date startDate, Date endDate) {
		Calendar gcStart = createCalendar();
		Calendar gcEnd = createCalendar();

		int nbMonths = 0;

		boolean neg;

		// When the start is a Timestamp and the end a plain Date, compareTo is called on the plain
		// Date, so the comparison runs through Date.compareTo rather than the Timestamp override.
		if (startDate instanceof Timestamp &&
				!(endDate instanceof Timestamp)) {

			neg = endDate.compareTo(startDate) < 0;
		} else {
			neg = startDate.compareTo(endDate) > 0;
		}

		if (neg) {
			Date tmp = startDate;
			startDate = endDate;
			endDate = tmp;
		}

		gcStart.setTime(startDate);
		gcEnd.setTime(endDate);

		// This counts month boundaries crossed, not whole months, and the day of month is ignored.
		// For example, the 31st of one month to the 1st of the next gives 1. The loop ends because
		// the earlier date is always advanced.
		while (gcStart.get(Calendar.YEAR) != gcEnd.get(Calendar.YEAR) ||
				gcStart.get(Calendar.MONTH) != gcEnd.get(Calendar.MONTH)) {

			gcStart.add(Calendar.MONTH, 1);
			nbMonths++;
		}

		return nbMonths;
	}

	/**
	 * Gives the absolute number of weeks between two dates.
	 */
	public static final int getIntervalWeek(Date startDate, Date endDate) {
		Calendar gcStart = createCalendar();
		Calendar gcEnd = createCalendar();

		int nbWeeks = 0;

		boolean neg;

		if (startDate instanceof Timestamp &&
				!(endDate instanceof Timestamp)) {

			neg = endDate.compareTo(startDate) < 0;
		} else {
			neg = startDate.compareTo(endDate) > 0;
		}

		if (neg) {
			Date tmp = startDate;
			startDate = endDate;
			endDate = tmp;
		}

		gcStart.setTime(startDate);
		gcEnd.setTime(endDate);

		while (gcStart.getWeekYear() != gcEnd.getWeekYear() ||
				gcStart.get(Calendar.WEEK_OF_YEAR) != gcEnd.get(Calendar.WEEK_OF_YEAR)) {
			gcStart.add(Calendar.WEEK_OF_YEAR, 1);
			nbWeeks++;
		}

		return nbWeeks;
	}


	/**
	 * Gives the absolute number of years between two dates.
	 */
	public static final int getIntervalYear(Date startDate, Date endDate) {
		Calendar gcStart = createCalendar();
		Calendar gcEnd = createCalendar();

		int nbYears = 0;

		boolean neg;

		if (startDate instanceof Timestamp &&
				!(endDate instanceof Timestamp)) {

			neg = endDate.compareTo(startDate) < 0;
		} else {
			neg = startDate.compareTo(endDate) > 0;
		}

		if (neg) {
			Date tmp = startDate;
			startDate = endDate;
			endDate = tmp;
		}

		gcStart.setTime(startDate);
		gcEnd.setTime(endDate);

		while (gcStart.get(Calendar.YEAR) != gcEnd.get(Calendar.YEAR)) {
			gcStart.add(Calendar.YEAR, 1);
			nbYears++;
		}

		return nbYears;
	}

	/**
	 * Return the day of the month from a date.
	 */
	public static final int getDay(Date date) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			return _staticCal.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Return the day of the week from a date (SUNDAY, MONDAY, ..., SATURDAY)
	 */
	public static final int getDayOfWeek(Date date) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			return _staticCal.get(Calendar.DAY_OF_WEEK);
		}
	}

	/**
	 * Extract the month number in a date (values between 0 and 11)
	 */
	public static final int getMonth(Date date) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			return _staticCal.get(Calendar.MONTH);
		}
	}

	/**
	 * Extract the month number in a date (values between 0 and 11) relates
	 * to the specified fiscal year
	 */
	public static final int getMonth(Date date, String fiscalYear) {
		if (fiscalYear == null) return getMonth(date);

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		int m;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			m = _staticCal.get(Calendar.MONTH);
		}

		// Shifts the zero-based month so the fiscal start month becomes 0. For example, dt.Month 3
		// maps month 3 to 0 and month 1 to 10.
		if (m >= dt.Month)
			m -= dt.Month;
		else
			m += (12 - dt.Month);

		return m;
	}

	public static final int getYear(Date date) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			return _staticCal.get(Calendar.YEAR);
		}
	}

	/**
	 * Extract the year number in a date (values relates to the specified fiscal
	 * year.
	 */
	public static final int getYear(Date date, String fiscalYear) {
		int year;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			year = _staticCal.get(Calendar.YEAR);
		}

		if (fiscalYear == null) return year;

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		// -1 signals an unparsable fiscal template.
		if (dt == null) return -1;
		// A fiscal month of 12 lines the fiscal year up with the calendar year.
		if (dt.Month == 12) return year;

		// The pivot is the last day of month dt.Month (1-based) in the date's year. Days strictly
		// after it belong to fiscal year `year`, and days up to and including it belong to year -
		// 1.
		Calendar pivot = DateTransformer.createCalendar();
		pivot.set(Calendar.YEAR, year);
		pivot.set(Calendar.MONTH, dt.Month-1);
		pivot.set(Calendar.DATE, 1);

		pivot.set(Calendar.DAY_OF_MONTH, pivot.getActualMaximum(Calendar.DAY_OF_MONTH));

		pivot.set(Calendar.MILLISECOND, 0);
		pivot.set(Calendar.AM_PM, 0);
		pivot.set(Calendar.HOUR, 0);
		pivot.set(Calendar.HOUR_OF_DAY, 0);
		pivot.set(Calendar.MINUTE, 0);
		pivot.set(Calendar.SECOND, 0);

		if (After(date, pivot.getTime()))
			return year;
		else
			return year-1;
	}

	//
	// Truncate time
	//

	/**
	 * Truncate time part
	 *
	 */
	public static Date TruncateTime(Date d) {
		if (d == null) return null;

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);

			tm = _staticCal.getTimeInMillis();
		}

		if (d instanceof CalculatedDate) {
			return new CalculatedDate(tm, ((CalculatedDate) d).getExplain());
		} else {
			return new Date(tm);
		}
	}

	public static Date TruncateTime(Calendar cal) {
		if (cal == null) return null;

		Calendar gc = createCalendar();
		gc.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		gc.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		gc.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));

		gc.set(Calendar.MILLISECOND, 0);
		gc.set(Calendar.AM_PM, 0);
		gc.set(Calendar.HOUR, 0);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);

		return gc.getTime();
	}

	/**
	 * Truncate milliseconds
	 */
	public static boolean truncateMilliseconds(Date d) {
		if (d == null) return false;

		long tm;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// A zero millisecond part leaves the date untouched and returns false.
			if (_staticCal.get(Calendar.MILLISECOND) == 0) return false;

			_staticCal.set(Calendar.MILLISECOND, 0);
			tm = _staticCal.getTimeInMillis();
		}

		// The argument itself is changed in place. The return value tells whether any milliseconds
		// were removed.
		d.setTime(tm);
		return true;
	}

	/**
	 * Dates date comparisons (takes only year/month/day into account)
	 */

	/**
	 * Check whether the day of d1 is after the day of d2.
	 */
	public static boolean After(Date d1, Date d2) {
		Date d1p = TruncateTime(d1);
		Date d2p = TruncateTime(d2);

		return d1p.after(d2p);
	}

	/**
	 * Check whether the day of d1 is after or the same as the day of d2.
	 */
	public static boolean AfterOrEquals(Date d1, Date d2) {
		Date d1p = TruncateTime(d1);
		Date d2p = TruncateTime(d2);

		return !d1p.before(d2p);
	}

	/**
	 * Check whether the day of d1 is before the day of d2.
	 */
	public static boolean Before(Date d1, Date d2) {
		Date d1p = TruncateTime(d1);
		Date d2p = TruncateTime(d2);

		return d1p.before(d2p);
	}

	/**
	 * Check whether the day of d1 is before or the same as the day of d2.
	 */
	public static boolean BeforeOrEquals(Date d1, Date d2) {
		Date d1p = TruncateTime(d1);
		Date d2p = TruncateTime(d2);

		return !d1p.after(d2p);
	}

	/**
	 * Check whether two dates are in the same day.
	 */
	public static boolean isSameDay(Date d1, Date d2) {

		d1 = DateTransformer.TruncateTime(d1);
		d2 = DateTransformer.TruncateTime(d2);

		return d1.equals(d2);
	}

	/**
	 * Check whether two dates are in the same week.
	 */
	public static boolean isSameWeek(Date d1, Date d2) {
		int w1, w2, y1, y2;
		synchronized (_staticCal) {
			_staticCal.setTime(d1);
			w1 = _staticCal.get(Calendar.WEEK_OF_YEAR);
			y1 = _staticCal.getWeekYear();
			_staticCal.setTime(d2);
			w2 = _staticCal.get(Calendar.WEEK_OF_YEAR);
			y2 = _staticCal.getWeekYear();
		}

		return (y1 == y2 && w1 == w2);
	}

	/**
	 * Check whether two dates are in the same semi month.
	 */
	public static boolean isSameSemiMonth(Date d1, Date d2) {
		int m1, da1, m2, da2;

		synchronized (_staticCal) {
			_staticCal.setTime(d1);
			m1 = _staticCal.get(Calendar.MONTH);
			da1 = _staticCal.get(Calendar.DATE);

			_staticCal.setTime(d2);
			m2 = _staticCal.get(Calendar.MONTH);
			da2 = _staticCal.get(Calendar.DATE);
		}

		int y1 = DateTransformer.getYear(d1);
		int y2 = DateTransformer.getYear(d2);

		return (y1 == y2 && m1 == m2 &&
				((da1 <= 15 && da2 <= 15) ||
				(da1 > 15 && da2 > 15)));
	}

	/**
	 * Check whether two dates are in the same month.
	 */
	public static boolean isSameMonth(Date d1, Date d2) {
		int y1 = getYear(d1);
		int y2 = getYear(d2);

		int m1 = getMonth(d1);
		int m2 = getMonth(d2);

		return (y1 == y2 && m1 == m2);
	}

	/**
	 * Check whether two dates are in the same quater.
	 */
	public static boolean isSameQuater(Date d1, Date d2) {
		int y1 = getYear(d1);
		int y2 = getYear(d2);

		int q1 = getQuarter(d1);
		int q2 = getQuarter(d2);

		return (y1 == y2 && q1 == q2);
	}

	/**
	 * Check whether 2 dates have equals values or two null values
	 */
	public static boolean Equals(Date d1, Date d2) {
		if(d1 == d2) return true;
		if(d1 == null || d2 == null) return false;
		if(d1.getTime() == d2.getTime()) return true;
		return false;
	}

	/**
	 * Check whether date is the end of a month.
	 */
	public static boolean isEndOfMonth(Date d) {
		Date dp = TruncateTime(d);
		return isSameDay(dp, getEndOfMonth(dp));
	}

	/**
	 * Check whether date is the beginning of a month.
	 */
	public static boolean isBeginOfMonth(Date d) {
		Date dp = TruncateTime(d);
		return isSameDay(dp, getBeginOfMonth(dp));
	}

	/**
	 * Get the first day of the standard quarter.
	 */
	public static Date getBeginOfQuarter(Date date) {
		// Only day and month are reset, so the time of day of the input is kept.
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			int month = _staticCal.get(Calendar.MONTH);
			int m = 0;

			switch (month) {
			case Calendar.JANUARY :
			case Calendar.FEBRUARY :
			case Calendar.MARCH :
				m = Calendar.JANUARY;
				break;
			case Calendar.APRIL :
			case Calendar.MAY :
			case Calendar.JUNE :
				m = Calendar.APRIL;
				break;
			case Calendar.JULY :
			case Calendar.AUGUST :
			case Calendar.SEPTEMBER :
				m = Calendar.JULY;
				break;
			case Calendar.OCTOBER :
			case Calendar.NOVEMBER :
			case Calendar.DECEMBER :
				m = Calendar.OCTOBER;
				break;
			}

			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			_staticCal.set(Calendar.MONTH, m);
			return _staticCal.getTime();
		}
	}

	/**
	 * Specifies the first day of a quarter, for a specific fiscal year
	 */
	public static Date getBeginOfQuarter(Date date, String fiscalYear) {
		if (fiscalYear == null) return getBeginOfQuarter(date);
		DateTemplate dt = getDateFromTemplate(fiscalYear);
		if (dt == null) return null;

		// These are the 1-based months in which the four fiscal quarters start, taken as dt.Month
		// + 1 plus steps of 3, wrapping past 12. For example, dt.Month 3 gives {4, 7, 10, 1},
		// which sorts to {1, 4, 7, 10}.
		int[] months = {
			(dt.Month % 12) + 1,
			((dt.Month + 3) % 12) + 1,
			((dt.Month + 6) % 12) + 1,
			((dt.Month + 9) % 12) + 1
		};
		// Sorting lets the chain below find the last quarter start at or before the current month
		// by plain comparisons.
		Arrays.sort(months);

		long tm;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(date);
			int month = _staticCal.get(Calendar.MONTH);

			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			long tm0 = _staticCal.getTimeInMillis();

			int actualMonth = month + 1;
			int m = 0;

			// A month before the earliest start belongs to the quarter that began at the latest
			// start, which falls in the previous calendar year. The year check below moves it
			// back.
			if (actualMonth < months[0])
				m = months[3];
			else if (actualMonth < months[1])
				m = months[0];
			else if (actualMonth < months[2])
				m = months[1];
			else if (actualMonth < months[3])
				m = months[2];
			else
				m = months[3];

			_staticCal.set(Calendar.DAY_OF_MONTH, 1);
			_staticCal.set(Calendar.MONTH, m - 1);

			tm = _staticCal.getTimeInMillis();
			// If the chosen quarter start lies after the reference day, it belongs to the previous
			// calendar year.
			if (tm > tm0) {
				_staticCal.add(Calendar.YEAR, -1);
				tm = _staticCal.getTimeInMillis();
			}
		}

		return new Date(tm);
	}

	/**
	 * Get the last day of the standard quarter.
	 */
	public static Date getLastDayOfQuarter(Date d) {
		int month = 0;
		int day = 0;

		switch (getQuarter(d)) {
		case 1:
			month = Calendar.MARCH;
			day = 31;
			break;
		case 2:
			month = Calendar.JUNE;
			day = 30;
			break;
		case 3:
			month = Calendar.SEPTEMBER;
			day = 30;
			break;
		case 4:
			month = Calendar.DECEMBER;
			day = 31;
			break;
		}

		Calendar gc = createCalendar();
		gc.set(Calendar.YEAR, getYear(d));

		gc.set(Calendar.MONTH, month);
		gc.set(Calendar.DAY_OF_MONTH, day);
		
		gc.set(Calendar.MILLISECOND, 0);
		gc.set(Calendar.AM_PM, 0);
		gc.set(Calendar.HOUR, 0);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		return gc.getTime();
	}

	/**
	 * Get the last day of the quarter (specific to a fiscal year)
	 */
	public static Date getLastDayOfQuarter(Date d, String fiscalYear) {
		if (fiscalYear == null) return getLastDayOfQuarter(d);

		// The last day is the day before the next fiscal quarter begins.
		Date x = getBeginOfQuarter(d, fiscalYear);
		Calendar gc = DateTransformer.createCalendar();
		gc.setTime(x);
		gc.add(Calendar.MONTH, 3);
		gc.add(Calendar.DAY_OF_MONTH, -1);
		
		gc.set(Calendar.MILLISECOND, 0);
		gc.set(Calendar.AM_PM, 0);
		gc.set(Calendar.HOUR, 0);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		return gc.getTime();
	}

	/**
	 * Check whether date is the last day of standard quarter.
	 */
	public static int isEndOfQuarter(Date d) {
		int month, day;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			month = _staticCal.get(Calendar.MONTH);
			day = _staticCal.get(Calendar.DAY_OF_MONTH);
		}

		//31 mars
		if (month == Calendar.MARCH && day == 31)
			return 1;
		//31 decembre
		if (month == Calendar.DECEMBER && day == 31)
			return 4;
		//30 juin
		if (month == Calendar.JUNE && day == 30)
			return 2;
		//30 septembre
		if (month == Calendar.SEPTEMBER && day == 30)
			return 3;

		return 0;
	}

	/**
	 * Check whether date is the first day of standard quarter.
	 */
	public static int isBeginOfQuarter(Date d) {
		int month, day;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			month = _staticCal.get(Calendar.MONTH);
			day = _staticCal.get(Calendar.DAY_OF_MONTH);
		}

		//1 janvier
		if (month == Calendar.JANUARY && day == 1)
			return 1;
		//1 avril
		if (month == Calendar.APRIL && day == 1)
			return 2;
		//1 juillet
		if (month == Calendar.JULY && day == 1)
			return 3;
		//1 octobre
		if (month == Calendar.OCTOBER && day == 1)
			return 4;

		return 0;
	}

	/**
	 * Check whether date is the last day of fiscal quarter.
	 */
	public static int isEndOfQuarter(Date d, String fiscalYear) {
		if (fiscalYear == null) return isEndOfQuarter(d);

		Date x = getLastDayOfQuarter(d, fiscalYear);
		if (!isSameDay(d, x)) return 0;
		return getQuarter(d, fiscalYear);
	}

	/**
	 * Get quarter.
	 */
	public static int getQuarter(Date d) {
		int month;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			month = _staticCal.get(Calendar.MONTH);
		}
		// Zero-based months split into 0-2, 3-5, 6-8 and 9-11. The 0 return cannot occur for valid
		// months.
		if (month <= 2)
			return 1;
		if (month <= 5)
			return 2;
		if (month <= 8)
			return 3;
		if (month <= 11)
			return 4;
		return 0;
	}

	/**
	 * Get quarter (specific to a fiscal year).
	 */
	public static int getQuarter(Date d, String fiscalYear) {
		if (fiscalYear == null) return getQuarter(d);

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		if (dt == null) return 0;

		// These are 0-based quarter boundaries as dt.Month modulo 12. For example, dt.Month 3
		// gives {3, 6, 9, 0}, so April to June is quarter 1 and January to March is quarter 4.
		int[] months = {dt.Month % 12, (dt.Month + 3) % 12, (dt.Month + 6) % 12,
				(dt.Month + 9) % 12};

		int month = getMonth(d);
		if (monthIsBetween(month, months[0], months[1]))
			return 1;

		if (monthIsBetween(month, months[1], months[2]))
			return 2;

		if (monthIsBetween(month, months[2], months[3]))
			return 3;

		// A month that falls in none of the first three ranges is in the last quarter.
		return 4;
	}

	/**
	 * Tests if the specified month in a year is included in the interval
	 * specified by fStart and fEnd
	 */
	private static boolean monthIsBetween(int month, int fStart, int fEnd) {
		// The start is inclusive and the end is exclusive.
		if (fStart <= fEnd) {
			if (month >= fStart && month < fEnd)
				return true;
			else
				return false;
		} else {
			// The range wraps past December. For example, fStart 9 and fEnd 0 accepts months 9 to
			// 11 only, because no month is below 0.
			if ((month >= fStart && month < 12) ||
					(month >= 0 && month < fEnd))
				return true;
			else
				return false;
		}
	}

	/**
	 * Check whether date is the end of a year.
	 */
	public static boolean isEndOfYear(Date d) {
		return isSameDay(d, getEndOfYear(d));
	}

	/**
	 * Check whether date is the end of a fiscal year.
	 */
	public static boolean isEndOfYear(Date d, String fiscalYear) {
		if (fiscalYear == null) return isEndOfYear(d);
		DateTemplate dt = getDateFromTemplate(fiscalYear);
		if (dt == null) return false;

		int month, day, lastDayOfMonth;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			month = _staticCal.get(Calendar.MONTH);
			day = _staticCal.get(Calendar.DAY_OF_MONTH);
			lastDayOfMonth = _staticCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		// The fiscal year ends on the last day of month dt.Month - 1, zero-based.
		if (month == dt.Month-1 && day == lastDayOfMonth)
			return true;
		else
			return false;
	}

	/**
	 * Get the latest date of two.
	 *
	 * @return d1 if > d2, d2 else
	 */
	public static Date Max(Date d1, Date d2) {
		if(d1 == null) return d2;
		if(d2 == null) return d1;
		// On the same day, Max returns d1 and Min returns d2, since only the day is compared.
		return AfterOrEquals(d1, d2) ? d1 : d2;
	}

	/**
	 * Get the smaller date of two.
	 *
	 * @return d1 if < d2, d2 else
	 */
	public static Date Min(Date d1, Date d2) {
		if(d1 == null) return d2;
		if(d2 == null) return d1;
		return AfterOrEquals(d1, d2) ? d2 : d1;
	}

	/**
	 * Codes 1 to 4 select the begin of day, month, quarter and year, and codes 5 to 8 the matching
	 * ends. Any other code returns d unchanged.
	 */
	public static Date alignDate(Date d, int align) {
		switch (align) {
			case 1 :
				return getBeginOfDay(d);
			case 5 :
				return getEndOfDay(d);
			case 2 :
				return getBeginOfMonth(d);
			case 6 :
				return getEndOfMonth(d);
			case 3 :
				return getBeginOfQuarter(d);
			case 7 :
				return getEndOfQuarter(d);
			case 4 :
				return getBeginOfYear(d);
			case 8 :
				return getEndOfYear(d);
		}
		return d;
	}

	/**
	 * Warning with this assignation!
	 * If src = null bNew detemines if a new Date is created
	 */
	public static Date assignDate(Date dst, Date src, boolean bNew) {
		// With no source, a new current-time Date is returned only if dst is null and bNew is set.
		// Otherwise dst is returned as is, possibly null.
		if (src == null)
			return dst == null && bNew ? new Date() : dst;
		if (dst == null)
			return new Date(src.getTime());

		// The caller's dst object is changed in place and returned, so other holders of it see the
		// new value.
		dst.setTime(src.getTime());
		return dst;
	}

	/**
	 * Returns the first hour of the day (00:00:00)
	 */
	public static Date getBeginOfDay(Date d) {
		if (d == null) return null;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			_staticCal.set(Calendar.MILLISECOND, 0);
			_staticCal.set(Calendar.AM_PM, 0);
			_staticCal.set(Calendar.HOUR, 0);
			_staticCal.set(Calendar.HOUR_OF_DAY, 0);
			_staticCal.set(Calendar.MINUTE, 0);
			_staticCal.set(Calendar.SECOND, 0);
			return _staticCal.getTime();
		}
	}

	/**
	 * Returns 23:59:59 of the day specified
	 */
	public static Date getEndOfDay(Date d) {
		if (d == null) return null;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// Clearing the 12-hour fields makes HOUR_OF_DAY 23 stick, giving 23:59:59.000 rather
			// than 11 pm or am ambiguity.
			_staticCal.clear(Calendar.AM_PM);
			_staticCal.clear(Calendar.HOUR);
			_staticCal.set(Calendar.HOUR_OF_DAY, 23);//get hour permet de distinguer les 23 des 11
			_staticCal.set(Calendar.MINUTE, 59);
			_staticCal.set(Calendar.SECOND, 59);
			_staticCal.clear(Calendar.MILLISECOND);
			return _staticCal.getTime();
		}
	}

	/**
	 * Returns the daily unique key for one specific date
	 */
	public static int getDailyUniqueKey(Date d) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// The key reads as YEAR*10000 + MONTH*100 + day, with MONTH zero-based. For example,
			// year 1999, month index 2 and day 5 give 19990205. The key is unique per day but does
			// not match the printed month number.
			return _staticCal.get(Calendar.YEAR)*10000 +
						 _staticCal.get(Calendar.MONTH)*100 +
						 _staticCal.get(Calendar.DAY_OF_MONTH);
		}
	}


	/**
	 * Returns the weekly unique key for one specific date
	 */
	public static int getWeeklyUniqueKey(Date d) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// Week year*100 + WEEK_OF_YEAR, for example 199952. The year is the week's own, so the
			// last days of December in week 1 get the next year's key.
			return _staticCal.getWeekYear()*100 +
						 _staticCal.get(Calendar.WEEK_OF_YEAR);
		}
	}

	/**
	 * Returns the semi-monthly unique key for one specific date
	 */
	public static int getSemiMonthlyUniqueKey(Date d) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// Year*1000 + MONTH*10 + half (1 for days up to 15, else 2). For example, MONTH 11 in
			// its second half gives year*1000 + 112. The digits never collide because MONTH*10 + 2
			// stays below 1000.
			return _staticCal.get(Calendar.YEAR)*1000 +
						 _staticCal.get(Calendar.MONTH)*10 +
						 (_staticCal.get(Calendar.DAY_OF_MONTH) <= 15 ? 1 : 2);
		}
	}

	/**
	 * Returns the monthly unique key for one specific date
	 */
	public static int getMonthlyUniqueKey(Date d) {
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// Year*100 + zero-based month, for example 199900 for the first month of the year.
			return _staticCal.get(Calendar.YEAR)*100 +
						 _staticCal.get(Calendar.MONTH);
		}
	}

	/**
	 * Returns the quarterly unique key for one specific date
	 */
	public static int getQuarterUniqueKey(Date d) {
		int year, month;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			year = _staticCal.get(Calendar.YEAR);
			month = _staticCal.get(Calendar.MONTH);
		}
		int q = 0;

		if (month <= 2)
			q = 1;
		else if (month <= 5)
			q = 2;
		else if (month <= 8)
			q = 3;
		else if (month <= 11)
			q = 4;
		// Year*100 + quarter 1 to 4, for example 199903.
		return year*100 + q;
	}

	public static int getQuarterUniqueKey(Date d, String fiscalYear) {
		if (fiscalYear == null) return getQuarterUniqueKey(d);

		int year, month;
		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			year = _staticCal.get(Calendar.YEAR);
			month = _staticCal.get(Calendar.MONTH);
		}

		DateTemplate dt = getDateFromTemplate(fiscalYear);
		int q = 0;
		// An unparsable fiscal template yields quarter 0, so the key becomes year*100 with no
		// quarter digit.
		if (dt == null) q = 0;
		else {
			// Fiscal quarter is the distance in months from the fiscal start month, taken modulo
			// 12 and split into blocks of three. For example, with dt.Month 3 and month 1: (12 + 1
			// - 3) % 12 = 10, 10 / 3 = 3, and the quarter is 4. Because month - 3 < 0, the year is
			// also decremented, so the key carries the year the fiscal year started in.
			q = ((12 + month - dt.Month) % 12) / 3 + 1;
			if (month - dt.Month%12 < 0)
				year--;
		}
		return year*100 + q;
	}

	/**
	 * Get the difference in number of days, counted as if months had 30 days
	 * everytime and years 360 days.
	 *
	 * @param dtDateFrom Start date
	 * @param dtDateTo End date
	 *
	 * @return Nb of days difference
   */
	public static int getNbDays30_360(Date dtDateFrom, Date dtDateTo) {
		int DayDiff;
		int iDays1;
		int iDays2;

		iDays1 = getDay(dtDateFrom);
		iDays2 = getDay(dtDateTo);
		if(iDays1==31) iDays1=30;
		// This is the 30/360 rule. A 31st start counts as the 30th, and a 31st end counts as the
		// 30th only when the start is already 30 or 31.
		if((iDays2==31) && (iDays1>=30)) iDays2=30;

		{
			// Each year difference counts 360 days and each month difference 30, so a negative
			// result is possible when dtDateTo is earlier.
			DayDiff = (getYear(dtDateTo) - getYear(dtDateFrom)) * 360;
		}
		DayDiff += (getMonth(dtDateTo) - getMonth(dtDateFrom)) * 30;
		DayDiff += (iDays2 - iDays1);

		return(DayDiff);
	}

	/**
	 * Check if the date object is on time, i.e. that it has an hour part (hh:mm:ss.sss) defined
	 */
	public static boolean isTime(Date d) {
		if (d == null)
			return false;

		synchronized (_staticCal) {
			_staticCal.setTimeZone(getCurrentTimeZone());
			_staticCal.setTime(d);
			// Any non-zero time field counts, so a date at exactly midnight in the current zone
			// prints without a time.
			return _staticCal.get(Calendar.HOUR_OF_DAY) != 0 ||
				_staticCal.get(Calendar.MINUTE) != 0 ||
				_staticCal.get(Calendar.SECOND) != 0 ||
				_staticCal.get(Calendar.MILLISECOND) != 0;
		}
	}

	public static ArrayList getDatesBetween(Collection dates, Date from, Date to) {
		ArrayList r = new ArrayList();
		from = TruncateTime(from);
		to = TruncateTime(to);

		Iterator it = dates.iterator();
		while (it.hasNext()) {
			Date d = (Date) it.next();
			Date t = TruncateTime(d);
			// The from day is exclusive and the to day inclusive, and the original untruncated
			// dates are returned.
			if (t.after(from) && !t.after(to) ) r.add(d);
		}
		return r;
	}

	public static Date getDateFromStorage(Object o) {
		Date d = null;
		if (o instanceof java.util.Date)
			d = (Date) o;
		else if (o instanceof Long) {
			d = new Date();
			long time = ((Long)o).longValue();
			d.setTime(time);
		}
		return d;
	}

	public static final String formatDateInterval(Collection dates, String format,
			String separator, String noValue) {

		if (dates == null || format == null) return null;

		Date from = null;
		Date to = null;
		ArrayList all = new ArrayList(dates);
		// Sorting needs mutually comparable elements, which is why the input is copied first.
		Collections.sort(all);

		// A single date fills only `from`, so it prints alone without the separator. An empty
		// collection prints noValue.
		if (all.size() > 0)  {
			from = (Date) all.get(0);
		}
		if (all.size() > 1) {
			to = (Date) all.get(all.size()-1);
		}

		StringBuffer sb = new StringBuffer();
		if (from != null && to != null) {
			sb.append(dateToString(from, format));
			sb.append(separator);
			sb.append(dateToString(to, format));
		}
		else if (from != null) sb.append(dateToString(from, format));
		else if (to != null) sb.append(dateToString(to, format));
		else sb.append(noValue);

		return sb.toString();
	}

	public static boolean between(Date target, Date from, Date to) {
		if (target == null) return false;
		// A null bound is open on that side, and both bounds are inclusive by day.
		if (from == null && to == null) return true;
		if (from == null) return BeforeOrEquals(target, to);
		if (to == null) return AfterOrEquals(target, from);
		if (AfterOrEquals(target, from) && BeforeOrEquals(target,to)) return true;
		return false;
	}

	/**
	 * Test if the provided date is in a leap year
	 */
	public static final boolean isLeapYear(Date d) {
		if (d == null) return false;

		int year = getYear(d);
		if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
			return true;
		else
			return false;
	}

	public static int getDaysInMonth(Date reference) {
		if (reference == null) return 0;
		return getIntervalDay(getBeginOfMonth(reference),
													getEndOfMonth(reference)) + 1;
	}

	public static int getDaysInQuarter(Date reference) {
		if (reference == null) return 0;
		return getIntervalDay(getBeginOfQuarter(TruncateTime(reference)),
													getEndOfQuarter(reference)) + 1;
	}

	/**
	 * This method always return strict java.util.Date instances. It is usefull
	 * when applications deal with Date and sub-type of Date
	 */
	public static final Date getStrictDate(Date d) {
		if (d == null) return null;

		Class c = dateClass;
		if (c == null) {
			try {
				c = Class.forName("java.util.Date");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			dateClass = c;
		}

		// The exact-class test passes a plain Date through unchanged and copies any subclass such
		// as Timestamp into a plain Date.
		if (c == d.getClass()) return d;
		return new Date(d.getTime());
	}
}
