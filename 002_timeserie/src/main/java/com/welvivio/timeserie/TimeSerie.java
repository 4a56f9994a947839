package com.welvivio.timeserie;

import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;
import com.welvivio.util.comparators.DateComparator;
import com.welvivio.util.date.DateTemplate;
import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.number.NumberComparison;
import com.welvivio.util.number.NumberTransformer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public final class TimeSerie implements Serializable {

	/**
	 * Optional code attached to the track
	 */
	private int _code;
	// Attached object Key
	private Object _ownerKey;
	//Indicator key
	private Object _indicatorKey;
	// Owner object classId
	private long _ownerClassId;
	// Owner name if not linked to a real object
	private String _ownerName;
	/**
	 * Additional comments
	 */
	private String _comments;
	// table of dates

	private transient Date[] _dates;
	// table of TimeSerieValues
	private Hashtable _values;
	//
	// This flag tells if the first value must be considered as a starting point
	// or not
	private boolean _firstValueIsStartingPoint;
	/**
	 *Constructor
	 */
	public TimeSerie() {
		_values = new Hashtable();
		_firstValueIsStartingPoint = false;
	}
	/**
	 *Constructor: with code param
	 */
	public TimeSerie(int code) {
		_values = new Hashtable();
		_code = code;
		_firstValueIsStartingPoint = false;
	}
	/**
	 *Constructor : copy constructor
	 */
	public TimeSerie(TimeSerie ts) {
		_values = new Hashtable(ts._values);
		if (ts._dates != null) {
			_dates = new Date[ts._dates.length];
			System.arraycopy(ts._dates, 0, _dates, 0, ts._dates.length);
		}
		_firstValueIsStartingPoint = ts._firstValueIsStartingPoint;
		_code = ts._code;
		setOwner(ts._ownerClassId, ts._ownerKey, ts._ownerName);
		_indicatorKey = ts._indicatorKey;
	}
	
	/**
	 * Predicate: returns true if the first value of the track
	 * is considered as a starting point
	 * @return boolean
	 */
	public boolean isFirstValueStartingPoint() {
		return _firstValueIsStartingPoint;
	}
	/**
	 * Gets owner key
	 * @return Object
	 */
	public Object getOwnerKey() {
		return _ownerKey;
	}
	/**
	 * Gets owner name
	 * @return String
	 */
	public String getOwnerName() {
		return _ownerName;
	}
	/**
	 * Gets owner object classId
	 * @return long
	 */
	public long getOwnerClassId() {
		return _ownerClassId;
	}
	/**
	 * Gets the optional code attached to the track
	 * @return int
	 */
	public final int getCode() {
		return _code;
	}
	/**
	 * Returns the comments
	 * @return String
	 */
	public final String getComments() {
		return _comments;
	}
	/**
	 * Returns the track lentgh
	 * @return int
	 */
	public final int getTrackLength() {
		return _values == null ? 0 : _values.size();
	}
	/**
	 * Returns the real engaged track lentgh
	 * Starting point substracted
	 * @return int
	 */
	public final int getRealTrackLength() {
		return _values == null ? 0 : _values.size() + (_firstValueIsStartingPoint ? -1 : 0);
	}
	/**
	 * Sets the optional attached code
	 * @param code int
	 */
	public final void setCode(int code) {
		_code = code;
	}
	/**
	 * Sets the optional attached comments
	 * @param s String
	 */
	public final void setComments(String s) {
		_comments = s;
	}
	/**
	 * Sets the flag _firstValueIsStartingPoint
	 * @param b boolean
	 */
	public void isFirstValueStartingPoint(boolean b) {
		_firstValueIsStartingPoint = b;
	}
	/**
	 * Sets the owner classId, key and name
	 * @param classid long
	 * @param key Object
	 * @param name String
	 */
	public void setOwner(long classid, Object key, String name) {
		_ownerClassId = classid;
		_ownerKey = key;
		_ownerName = name;
	}
	/**
	 * Gets the sorted dates in a an Arraylist
	 * @return ArrayList
	 */
	public ArrayList getDatesAsList() {
		ArrayList a = new ArrayList(_values.keySet());
		Collections.sort(a);
		return a;
	}
	/**
	 * Gets the sorted dates in a table
	 * @return 	Date[]
	 */
	public Date[] getDatesAsArray() {
		return _dates;
	}
	/**
	 * Gets the sorted dates in a table
	 * @return 	Date[]
	 */
	public Date[] getDatesAsArray(boolean includeStartingPoint) {
		if (includeStartingPoint)
			return _dates;
		ArrayList all = getValuesAsList(false);
		Date[] dates = new Date[all.size()];
		int i = 0;
		for (Iterator it = all.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			dates[i++] = tsv.getDate();
		}
		return dates;
	}
	/**
	 * Gets the starting date of the track
	 * @return 	Date
	 */
	public Date getStartDate() {
		// Throws if reIndex has never run, since _dates is then null.
		return (_dates.length == 0) ? null : _dates[0];
	}
	/**
	 * Gets the stop date of the track
	 * @return 	Date
	 */
	public Date getStopDate() {
		return (_dates.length == 0) ? null : _dates[_dates.length - 1];
	}
	/**
	 * Gets the monthly dates
	 * @return ArrayList
	 */
	public ArrayList getMonthlyDatesAsList() {
		if (_dates == null)
			return new ArrayList();
		Hashtable monthlyDates = new Hashtable(_dates.length);
		int key = 0;
		for (int i = 0; i < _dates.length; i++) {
			key = DateTransformer.getMonthlyUniqueKey(_dates[i]);
			Integer Key = new Integer(key);
			if (!monthlyDates.containsKey(Key))
				monthlyDates.put(Key, _dates[i]);
			else {
				Date prev = (Date) monthlyDates.get(Key);
				if (_dates[i].after(prev))
					monthlyDates.put(Key, _dates[i]);
			}
		}
		ArrayList b = new ArrayList(monthlyDates.size());
		Enumeration e = monthlyDates.elements();
		while (e.hasMoreElements())
			b.add(e.nextElement());
		Collections.sort(b, new DateComparator());
		return b;
	}
	/**
	 * Gets the monthly dates
	 * @return ArrayList
	 */
	public ArrayList getMonthlyDatesAsList(boolean includeStarting) {
		if (includeStarting)
			return getMonthlyDatesAsList();
		if (_dates == null)
			return new ArrayList();
		Hashtable monthlyDates = new Hashtable(_dates.length);
		int key = 0;
		Date[] dates = getDatesAsArray(false);
		for (int i = 0; i < dates.length; i++) {
			key = DateTransformer.getMonthlyUniqueKey(dates[i]);
			Integer Key = new Integer(key);
			if (!monthlyDates.containsKey(Key))
				monthlyDates.put(Key, dates[i]);
			else {
				Date prev = (Date) monthlyDates.get(Key);
				if (dates[i].after(prev))
					monthlyDates.put(Key, dates[i]);
			}
		}
		ArrayList b = new ArrayList(monthlyDates.size());
		Enumeration e = monthlyDates.elements();
		while (e.hasMoreElements())
			b.add(e.nextElement());
		Collections.sort(b, new DateComparator());
		return b;
	}
	/**
	 * Gets the weekly dates
	 * @return ArrayList
	 */
	public ArrayList getWeeklyDatesAsList() {
		if (_dates == null)
			return new ArrayList();
		Hashtable dates = new Hashtable(_dates.length);
		int key = 0;
		for (int i = 0; i < _dates.length; i++) {
			key = DateTransformer.getWeeklyUniqueKey(_dates[i]);
			Integer Key = new Integer(key);
			if (!dates.containsKey(Key))
				dates.put(Key, _dates[i]);
			else {
				Date prev = (Date) dates.get(Key);
				if (_dates[i].after(prev))
					dates.put(Key, _dates[i]);
			}
		}
		ArrayList b = new ArrayList(dates.size());
		Enumeration e = dates.elements();
		while (e.hasMoreElements())
			b.add(e.nextElement());
		Collections.sort(b, new DateComparator());
		return b;
	}
	/**
	 *Gets the sorted list of the last dates of each semi month
	 */
	public ArrayList getSemiMonthDatesAsList() {
		if (_dates == null)
			return new ArrayList();
		Hashtable dates = new Hashtable(_dates.length);
		int key = 0;
		for (int i = 0; i < _dates.length; i++) {
			key = DateTransformer.getSemiMonthlyUniqueKey(_dates[i]);
			Integer Key = new Integer(key);
			if (!dates.containsKey(Key))
				dates.put(Key, _dates[i]);
			else {
				Date prev = (Date) dates.get(Key);
				if (_dates[i].after(prev))
					dates.put(Key, _dates[i]);
			}
		}
		ArrayList b = new ArrayList(dates.size());
		Enumeration e = dates.elements();
		while (e.hasMoreElements())
			b.add(e.nextElement());
		Collections.sort(b, new DateComparator());
		return b;
	}
	/**
	 * Gets the dates that are in both TimeSeries
	 * @param t1 TimeSerie
	 * @param t2 TimeSerie
	 * @return Collection
	 */
	public final static Collection getSameDates(TimeSerie t1, TimeSerie t2) {
		ArrayList t1d = t1.getDatesAsList();
		ArrayList t2d = t2.getDatesAsList();
		ArrayList r = new ArrayList();
		Iterator it = t1d.iterator();
		while (it.hasNext()) {
			Date d = (Date) it.next();
			if (t2d.contains(d))
				r.add(d);
		}
		return r;
	}
	/**
	 * Gets the dates that are in one of both TimeSeries
	 * @param t1 TimeSerie
	 * @param t2 TimeSerie
	 * @return Collection
	 */
	public final static Collection getAllDates(TimeSerie t1, TimeSerie t2) {
		ArrayList t1d = t1.getDatesAsList();
		ArrayList t2d = t2.getDatesAsList();
		ArrayList r = new ArrayList();
		Iterator it = t1d.iterator();
		while (it.hasNext()) {
			Date d = (Date) it.next();
			r.add(d);
		}
		it = t2d.iterator();
		while (it.hasNext()) {
			Date d = (Date) it.next();
			if (!r.contains(d))
				r.add(d);
		}
		Collections.sort(r);
		return r;
	}
	/**
	 * Returns the dates of any month that are common between two EndofmonthTimeSeries
	 * @param eom1 EndOfMonthTimeSerie
	 * @param eom2 EndOfMonthTimeSerie
	 * @return Date[]
	 */
	public final static Date[] getSameMonths(TimeSerie eom1, TimeSerie eom2) {
		return getSameMonths(eom1, eom2, true);
	}
	/**
	 * Returns the dates of any month that are common between two EndofmonthTimeSeries
	 * @param eom1 EndOfMonthTimeSerie
	 * @param eom2 EndOfMonthTimeSerie
	 * @return Date[]
	 */
	public final static Date[] getSameMonths(TimeSerie eom1, TimeSerie eom2, boolean includeStartingPoint) {
		if (eom1 == null || eom2 == null)
			return null;
		return getSameMonths(eom1.getDatesAsArray(includeStartingPoint), eom2.getDatesAsArray(includeStartingPoint));
	}
	/**
	 * Compares against the full indexed dates of eom2, starting point included.
	 */
	public final static Date[] getSameMonths(Date[] dates, TimeSerie eom2) {
		if (dates == null || eom2 == null)
			return null;
		return getSameMonths(dates, eom2.getDatesAsArray());
	}
	/**
	 * Returns the dates of any month that are common between two EndofmonthTimeSeries
	 * Important: the dates of the given series must be supplied as end of month
	 * values. If not, the dates will be harmonized to EOM, which can result to
	 * wrong results if your series is not continously dated.
	 *
	 * @param dates Date[]
	 * @param dates2 Date[]
	 * @return Date[]
	 */
	public final static Date[] getSameMonths(Date[] dates, Date[] dates2) {
		ArrayList same = new ArrayList();
		Date d1 = null;
		int j = 0;
		// Transforms all the dates to end of month to believe only in end of months values
		Date[] endOfMonth2 = new Date[dates2.length];
		for (j = 0; j < dates2.length; j++)
			endOfMonth2[j] = DateTransformer.getEndOfMonth(dates2[j]);
		for (int i = 0; i < dates.length; i++) {
			d1 = DateTransformer.getEndOfMonth(dates[i]);
			for (j = 0; j < dates2.length; j++) {
				if (d1.equals(endOfMonth2[j])) // match!
					if (same.contains(d1) == false) {
						same.add(d1);
						break;
					}
			}
		}
		return (Date[]) same.toArray(new Date[same.size()]);
	}
	/**
	 * Gets the value of specified date
	 * @param Date d
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValue(Date d) {
		return (TimeSerieValue) _values.get(DateTransformer.TruncateTime(d));
	}
	/**
	 * Gets the value of specified date
	 * @param d Date
	 * @param interpolator IInterpolator
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValue(Date d, IInterpolator interpolator) {
		TimeSerieValue v = (TimeSerieValue) _values.get(DateTransformer.TruncateTime(d));
		if (v == null && interpolator != null) {
			return interpolator.interpolate(this, d);
		}
		return v;
	}
	/**
	 * Gets the value of specified date; if the found value is the starting point
	 * and firstValueAccepted is false, the value is ignored.
	 * When no value is kept, the interpolator (if any) is used.
	 * @param d Date
	 * @param interpolator IInterpolator
	 * @param firstValueAccepted  boolean
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValue(Date d, IInterpolator interpolator, boolean firstValueAccepted) {
		TimeSerieValue v = (TimeSerieValue) _values.get(DateTransformer.TruncateTime(d));
		if (!firstValueAccepted && this.isFirstValueStartingPoint() && v != null && this.getFirstValue() == v) {
			v = null;
		}
		if (v == null && interpolator != null) {
			return interpolator.interpolate(this, d);
		}
		return v;
	}
	/**
	 * Gets the value of specified date
	 * @param d Date
	 * @param interpolator IInterpolator
	 * @param fiscalYear String
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValue(Date d, IInterpolator interpolator, String fiscalYear) {
		TimeSerieValue v = (TimeSerieValue) _values.get(DateTransformer.TruncateTime(d));
		if (v == null && interpolator != null) {
			return interpolator.interpolate(this, d, fiscalYear);
		}
		return v;
	}
	/**
	 * Gets the first TimeSerieValue found after the specified date
	 * @param d Date
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValueAfter(Date d) {
		if (_dates == null) {
			return null;
		}
		d = DateTransformer.TruncateTime(d);
		for (int i = 0; i < _dates.length; i++) {
			if (_dates[i].after(d)) {
				return getValue(_dates[i]);
			}
		}
		return null;
	}
	/**
	 * Gets the first TimeSerieValue found before the specified date
	 * @param Date d
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getValueBefore(Date d) {
		if (_dates == null) {
			return null;
		}
		d = DateTransformer.TruncateTime(d);
		for (int i = _dates.length - 1; i >= 0; i--) {
			if (_dates[i].before(d)) {
				return getValue(_dates[i]);
			}
		}
		return null;
	}
	/**
	 * Gets the last TimeSerieValue
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getLastValue() {
		ArrayList c = getValuesAsList();
		if (c == null || c.size() == 0) {
			return null;
		}
		return (TimeSerieValue) c.get(c.size() - 1);
	}
	/**
	 * Gets the first TimeSerieValue
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getFirstValue() {
		ArrayList c = getValuesAsList();
		if (c == null || c.size() == 0) {
			return null;
		}
		return (TimeSerieValue) c.get(0);
	}
	/**
	 * Gets the end of year value for the asked year
	 * @param year int
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getEndOfYearValue(int year) {
		if (_dates == null || _dates.length == 0) {
			return null;
		}
		for (int i = _dates.length - 1; i >= 0; i--) {
			TimeSerieValue v = getValue(_dates[i]);
			if (DateTransformer.getYear(v._date) == year) {
				return v;
			}
		}
		return null;
	}
	/**
	 * Gets the end of month value for the asked month and year
	 * @param month int
	 * @param year int
	 * @return TimeSerieValue
	 */
	public TimeSerieValue getEndOfMonthValue(int month, int year) {
		if (_dates == null || _dates.length == 0) {
			return null;
		}
		for (int i = _dates.length - 1; i >= 0; i--) {
			TimeSerieValue v = getValue(_dates[i]);
			if (DateTransformer.getYear(v._date) == year && DateTransformer.getMonth(v._date) == month) {
				return v;
			}
		}
		return null;
	}
	/**
	 * Returns the table of TimeSeriesValues
	 * @return Hashtable
	 */
	public Hashtable getValues() {
		return _values;
	}
	/**
	 * @return ArrayList
	 */
	public ArrayList getValuesAsList() {
		return getValuesAsList(true);
	}
	/**
	 *@return ArrayList
	 */
	public ArrayList getValuesAsList(boolean includeStartingPoint) {
		ArrayList a = new ArrayList(_values.values());
		Collections.sort(a, DateValueComparator.COMPARATOR);
		if (!includeStartingPoint && isFirstValueStartingPoint())
			a.remove(0);
		return a;
	}
	/**
	 * Empty the starting point by removing it
	 * from values hashtable and flushing the "_firstValueIsStartingPoint" flag
	 */
	public void flushStartingPoint() {
		if (!_firstValueIsStartingPoint)
			return;
		Date dates[] = getDatesAsArray();
		if (dates == null || dates.length == 0)
			return;
		_firstValueIsStartingPoint = false;
		Date at = dates[0];
		_values.remove(at);
		reIndex();
	}
	/**
	 * Gets the values of the given dates
	 * @param dates Collection
	 * @param interpolator IInterpolator
	 * @return Double[]
	 */
	public Double[] getValuesAsDoubles(Collection dates, IInterpolator interpolator) {
		Iterator it = dates.iterator();
		ArrayList a = new ArrayList(dates.size());
		Date d = null;
		TimeSerieValue tsv = null;
		for (; it.hasNext();) {
			d = (Date) it.next();
			tsv = getValue(d);
			if (tsv != null) {
				a.add(new Double(tsv._value));
			} else {
				TimeSerieValue inter = interpolator.interpolate(this, d);
				if (inter != null)
					a.add(new Double(inter._value));
			}
		}
		Double[] r = new Double[a.size()];
		it = a.iterator();
		Double db;
		for (int i = 0; it.hasNext();) {
			db = (Double) it.next();
			r[i++] = db;
		}
		return r;
	}
	/**
	 * Gets the values of the given dates
	 * @param dates Collection
	 * @param interpolator IInterpolator
	 * @return double[]
	 */
	public double[] getValuesAsdoubles(Collection dates, IInterpolator interpolator) {
		return getValuesAsdoubles(dates, interpolator, true);
	}
	/**
	 * Gets the values of the given dates
	 * @param dates Collection
	 * @param interpolator IInterpolator
	 * @param includeStartingPoint boolean
	 * @return double[]
	 */
	public double[] getValuesAsdoubles(Collection dates, IInterpolator interpolator, boolean includeStartingPoint) {
		Iterator it = dates.iterator();
		Date d = null;
		TimeSerieValue tsv = null;
		int size = dates.size();
		if (!includeStartingPoint && isFirstValueStartingPoint()) {
			if (it.hasNext()) { // skip first date
				size--;
				it.next();
			}
		}
		double[] r = new double[size];
		int r_idx = 0;
		for (; it.hasNext();) {
			d = (Date) it.next();
			tsv = getValue(d);
			if (tsv != null) {
				r[r_idx++] = tsv._value;
			} else {
				tsv = interpolator.interpolate(this, d);
				if (tsv != null)
					r[r_idx++] = tsv._value;
			}
		}
		if (r_idx < size)
			r = Arrays.copyOf(r, r_idx);
		return r;
	}
	/**
	 *Gets the values of the track
	 *@param includeStartingPoint boolean
	 */
	public final double[] getValuesAsdoubles(boolean includeStartingPoint) {
		ArrayList values = getValuesAsList(includeStartingPoint);
		double[] r = new double[values.size()];
		int r_idx = 0;
		TimeSerieValue tsv = null;
		for (Iterator it = values.iterator(); it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			r[r_idx++] = tsv._value;
		}
		return r;
	}
	/**
	 * Gets the values of the given dates
	 * @param dates Date[]
	 * @param interpolator IInterpolator
	 * @return double[]
	 */
	public double[] getValuesAsdoubles(Date dates[], IInterpolator interpolator) {
		return getValuesAsdoubles(dates, interpolator, true);
	}
	/**
	 * Gets the values of the given dates
	 * @param dates Date[]
	 * @param interpolator IInterpolator
	 * @param includeStartingPoint boolean
	 * @return double[]
	 */
	public double[] getValuesAsdoubles(Date[] dates, IInterpolator interpolator, boolean includeStartingPoint) {
		ArrayList a = new ArrayList(dates.length);
		Date d = null;
		TimeSerieValue tsv = null;
		int i = 0;
		for (; i < dates.length; i++) {
			d = dates[i];
			if (i == 0 && !includeStartingPoint && isFirstValueStartingPoint() && DateTransformer.isSameDay((tsv = getFirstValue())._date, d))
				continue;
			tsv = getValue(d);
			if (tsv != null) {
				a.add(new Double(tsv._value));
			} else {
				TimeSerieValue inter = interpolator.interpolate(this, d);
				if (inter != null)
					a.add(new Double(inter._value));
			}
		}
		double[] r = new double[a.size()];
		Iterator it = a.iterator();
		for (int j = 0; it.hasNext(); j++)
			r[j] = ((Double) it.next()).doubleValue();
		return r;
	}
	/**
	 * Gets the values of the given dates
	 * @param start Nullable Date
	 * @param stop Nullable Date
	 * @param includeStartingPoint boolean
	 * @return ArrayList
	 */
	public ArrayList getValuesAsList(Date start, Date stop, boolean includeStartingPoint) {
		if (start != null)
			start = DateTransformer.TruncateTime(start);
		if (stop != null)
			stop = DateTransformer.TruncateTime(stop);
		ArrayList a = new ArrayList();
		Date[] dates = getDatesAsArray();
		for (int i = 0; i < dates.length; i++) {
			if ((start != null && dates[i].before(start)) || (stop != null && dates[i].after(stop)))
				continue;
			if (!includeStartingPoint && i == 0 && isFirstValueStartingPoint())
				continue;
			a.add(getValue(dates[i]));
		}
		return a;
	}
	/**
	 * @return TimeSerie : restituate with end of month dates values
	 */
	public final TimeSerie getEndOfMonthValues() {
		ArrayList dates = getMonthlyDatesAsList();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		for (Iterator it = dates.iterator(); it.hasNext();) {
			Date d = (Date) it.next();
			TimeSerieValue tsv = getValue(d);
			if (tsv == null)
				System.err.println("Date " + d + " not in " + this);
			else
				newts.addValueWithoutReindex(new TimeSerieValue(tsv));
		}
		newts.reIndex();
		if (this.isFirstValueStartingPoint()) {
			Date d1 = this.getStartDate();
			Date d2 = newts.getStartDate();
			if (d1 != null && d2 != null && DateTransformer.isSameDay(d1, d2))
				newts.isFirstValueStartingPoint(true);
		}
		return newts;
	}
	/**
	 * @param includeFirstValue boolean
	 * @return TimeSerie
	 */
	public final TimeSerie getEndOfMonthValues(boolean includeFirstValue) {
		if (includeFirstValue)
			return getEndOfMonthValues();
		ArrayList dates = getMonthlyDatesAsList(false);
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		for (Iterator it = dates.iterator(); it.hasNext();) {
			Date d = (Date) it.next();
			TimeSerieValue tsv = getValue(d);
			if (tsv == null)
				System.err.println("Date " + d + " not in " + this);
			else
				newts.addValueWithoutReindex(new TimeSerieValue(tsv));
		}
		newts.reIndex();
		newts.isFirstValueStartingPoint(false);
		return newts;
	}
	/**
	 * @return TimeSerie : returns week values
	 */
	public final TimeSerie getEndOfWeekValues() {
		ArrayList dates = getWeeklyDatesAsList();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		for (Iterator it = dates.iterator(); it.hasNext();) {
			Date d = (Date) it.next();
			TimeSerieValue tsv = getValue(d);
			if (tsv == null)
				System.err.println("Date " + d + " not in " + this);
			else
				newts.addValueWithoutReindex(new TimeSerieValue(tsv));
		}
		newts.reIndex();
		if (this.isFirstValueStartingPoint()) {
			Date d1 = this.getStartDate();
			Date d2 = newts.getStartDate();
			if (d1 != null && d2 != null && DateTransformer.isSameDay(d1, d2))
				newts.isFirstValueStartingPoint(true);
		}
		return newts;
	}
	/**
	 * @return TimeSerie : returns the last values of the track which have a date
	 * placed at end of semi month
	 */
	public final TimeSerie getEndOfSemiMonthValues() {
		ArrayList dates = getSemiMonthDatesAsList();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		for (Iterator it = dates.iterator(); it.hasNext();) {
			Date d = (Date) it.next();
			TimeSerieValue tsv = getValue(d);
			if (tsv == null)
				System.err.println("Date " + d + " not in " + this);
			else
				newts.addValueWithoutReindex(new TimeSerieValue(tsv));
		}
		newts.reIndex();
		if (this.isFirstValueStartingPoint()) {
			Date d1 = this.getStartDate();
			Date d2 = newts.getStartDate();
			if (d1 != null && d2 != null && DateTransformer.isSameDay(d1, d2))
				newts.isFirstValueStartingPoint(true);
		}
		return newts;
	}
	/**
	 * @param n int : numbers of values (0 for all)
	 * @return TimeSerie : returns the last n values
	 */
	public final TimeSerie getLastnValues(int n) {
		if (_dates == null)
			return null;
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		TimeSerieValue tsv = null;
		int first = 0;
		first = n == 0 ? 0 : _dates.length - n;
		if (first < 0)
			first = 0;
		for (int i = first; i < _dates.length; i++) {
			tsv = getValue(_dates[i]);
			newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, _dates[i], tsv._isFinalStatus));
		}
		newts.reIndex();
		return newts;
	}
	/**
	 * @returns TimeSerie : returns year values
	 *  for each n years
	 */
	public final TimeSerie getEndOfYearValues() {
		return getLastnEndOfYears(0, null);
	}
	/**
	 * @param String fiscalYear : fiscal year template
	 * @returns TimeSerie : returns year values
	 *  for each n years
	 */
	public final TimeSerie getEndOfYearValues(String fiscalYear) {
		return getLastnEndOfYears(0, fiscalYear);
	}
	/**
	 * @param n int : numbers of years
	 * @param fiscalYear String
	 * @returns TimeSerie : returns the end of year values
	 *  for each n years
	 */
	public final TimeSerie getLastnEndOfYears(int n, String fiscalYear) {
		Date[] dates = getDatesAsArray();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		TimeSerieValue tsv = null;
		int lastYear = 0;
		TimeSerieValue old = null;
		int year;
		int startYear = -1;
		int stopYear = -1;
		for (int i = 0; i < dates.length; i++) {
			tsv = getValue(dates[i]);
			year = DateTransformer.getYear(tsv._date, fiscalYear);
			if (startYear < 0)
				startYear = year;
			if (stopYear < 0)
				stopYear = year;
			// lastYear starts at 0, so the first pass never adds a value; the last value is added
			// after the loop.
			if (lastYear != 0) {
				if (lastYear != year) { // new year: keep the last value of the previous one
					if (old != null) {
						newts.addValueWithoutReindex(new TimeSerieValue(old._value, old._date, old._isFinalStatus));
					}
				}
			}
			lastYear = year;
			old = tsv;
			if (year < startYear)
				startYear = year;
			if (year > stopYear)
				stopYear = year;
		}
		if (old != null) {
			newts.addValueWithoutReindex(new TimeSerieValue(old._value, old._date, old._isFinalStatus));
		}
		newts.reIndex();
		Date d;
		Calendar gc;
		for (int i = startYear; i <= stopYear; i++) {
			gc = DateTransformer.createCalendar();
			gc.set(Calendar.YEAR, i);
			gc.set(Calendar.DAY_OF_MONTH, 1);
			if (fiscalYear == null) {
				gc.set(Calendar.MONTH, Calendar.JANUARY);
			} else {
				DateTemplate dt = DateTransformer.getDateFromTemplate(fiscalYear);
				gc.set(Calendar.MONTH, dt.Month - 1);
				// With a fiscal template the calendar is placed one month after its end month,
				// unless that month is December.
				if (dt.Month != 12) {
					gc.add(Calendar.MONTH, 1);
				}
			}
			d = DateTransformer.getEndOfYear(gc.getTime(), fiscalYear);
			tsv = newts.getValue(d, InterpolatorFactory.LASTVALUE_INTERPOLATOR, fiscalYear);
			if (tsv == null) {
				newts.addValueWithoutReindex(new TimeSerieValue(Double.NaN, d));
			} else if (Double.isNaN(tsv._value)) {
				newts.addValueWithoutReindex(tsv);
			}
		}
		newts.reIndex();
		return newts.getLastnValues(n);
	}
	/**
	 * Add a table of dates/values to the track
	 * if dates already exist -> overwrite
	 * @return int number of data overwritten
	 */
	public int addValues(Hashtable values) {
		int nb = 0;
		if (values == null)
			return nb;
		Enumeration e = values.keys();
		Date key = null;
		TimeSerieValue tsv = null;
		while (e.hasMoreElements()) {
			key = (Date) e.nextElement();
			if (_values.containsKey(key))
				nb++;
			tsv = (TimeSerieValue) values.get(key);
			_values.put(key, new TimeSerieValue(tsv)); // safety copy
		}
		reIndex();
		return nb;
	}
	/**
	 * Adds a value to the track
	 * @param tsv TimeSerieValue
	 */
	public void addValueWithoutReindex(TimeSerieValue tsv) {
		if (tsv == null || tsv.getDate() == null) {
			return;
		}
		// Does not truncate the time of the date, so a value carrying a time of day is stored
		// under a key that getValue (which truncates) will not find.
		_values.put(tsv._date, tsv);
		return;
	}
	/**
	 * Adds a value to the track
	 * @param tsv TimeSerieValue
	 */
	public void addValue(TimeSerieValue tsv) {
		if (tsv == null || tsv._date == null) {
			return;
		}
		_values.put(tsv._date, tsv);
		reIndex();
		return;
	}
	/**
	 * Adds a NaN value to the track
	 * @param d Date
	 */
	public void addNullValue(Date d) {
		TimeSerieValue tsv = new TimeSerieValue(Double.NaN, d);
		addValue(tsv);
		return;
	}
	/**
	 * @param d Date
	 * @param db double
	 */
	public void addNullValue(Date d, double db) {
		TimeSerieValue tsv = new TimeSerieValue(db, d);
		addValue(tsv);
		return;
	}
	/**
	 * @param d Date
	 * @param db double
	 */
	public void addNullValueWithoutReindex(Date d, double db) {
		TimeSerieValue tsv = new TimeSerieValue(db, d);
		addValueWithoutReindex(tsv);
	}
	/**
	 * This function reset the "_dates" array
	 * @return TimeSerie
	 */
	public TimeSerie reIndex() {
		// Rebuilds the sorted _dates cache from the map keys. Every *WithoutReindex add leaves
		// _dates stale until this runs, and getStartDate, getValueAfter, getDatesAsArray and the
		// truncation helpers all read _dates.
		ArrayList a = new ArrayList(_values.keySet());
		Collections.sort(a);
		_dates = new Date[a.size()];
		int i = 0;
		for (Iterator it = a.iterator(); it.hasNext();) {
			// Each indexed date is a fresh Date copy, so mutating an element returned by
			// getDatesAsArray does not alter the Hashtable keys.
			_dates[i] = new Date(((Date) it.next()).getTime());
			i++;
		}
		return this;
	}
	/**
	 * Rebase the track to original if not already in this form
	 * This function starts the date on the first available value in the
	 * given time range (or on the complete track)
	 * @return TimeSerie
	 */
	public final TimeSerie rebaseToOrigin(Date start, Date end) {
		ArrayList v;
		if (start != null && end != null) {
			v = getValuesAsList(start, end, true);
		} else
			v = getValuesAsList();
		if (v.size() == 0) {
			return this;
		}
		int v_idx = 0;
		TimeSerie newTS = new TimeSerie(_code);
		newTS.setOwner(_ownerClassId, _ownerKey, _ownerName);
		TimeSerieValue tsv;
		double dbSubstractor = ((TimeSerieValue) v.get(0))._value;
		for (; v_idx < v.size();) {
			tsv = (TimeSerieValue) v.get(v_idx++);
			if (Double.isNaN(dbSubstractor)) {
				dbSubstractor = tsv._value;
			}
			newTS.addValueWithoutReindex(new TimeSerieValue(tsv._value - dbSubstractor, tsv._date, tsv._isFinalStatus));
		}
		return newTS.reIndex();
	}
	/**
	 * Calculates the value minus the benchmark value
	 * on the given time range (or the complete track)
	 * @param benchmark TimeSerie
	 * @param thisInterpolator IInterpolator
	 * @param benchInterpolator IInterpolator
	 * @return TimeSerie
	 */
	public final TimeSerie rebaseTo(TimeSerie benchmark, IInterpolator thisInterpolator, IInterpolator benchInterpolator, Date start, Date end) {
		// Initial checks
		if (benchmark == null) {
			return this;
		}
		ArrayList b;
		ArrayList v;
		if (start != null && end != null) {
			v = getValuesAsList(start, end, true);
			b = benchmark.getValuesAsList(start, end, true);
		} else {
			v = getValuesAsList();
			b = benchmark.getValuesAsList();
		}
		if (v.size() == 0 || b.size() == 0) {
			return this;
		}
		int v_idx = 0;
		int b_idx = 0;
		TimeSerie newTS = new TimeSerie(_code);
		newTS.setOwner(_ownerClassId, _ownerKey, _ownerName);
		TimeSerieValue tsv;
		TimeSerieValue bench_tsv;
		for (; v_idx < v.size() && b_idx < b.size();) {
			tsv = (TimeSerieValue) v.get(v_idx);
			bench_tsv = (TimeSerieValue) b.get(b_idx);
			Date d = tsv._date.before(bench_tsv._date) ? tsv._date : bench_tsv._date;
			if (!tsv._date.equals(bench_tsv._date)) { // diff. dates -> interpolate
				if (tsv._date.before(bench_tsv._date)) { // need to interpolate bench
					// before using it
					bench_tsv = benchInterpolator.interpolate(benchmark, tsv._date);
					v_idx++;
				} else { // need to interpolate value before using it
					tsv = thisInterpolator.interpolate(this, bench_tsv._date);
					b_idx++;
				}
			} else {
				v_idx++;
				b_idx++;
			}
			newTS.addValueWithoutReindex(new TimeSerieValue(tsv._value - bench_tsv._value, d, tsv._isFinalStatus
					&& bench_tsv._isFinalStatus));
		}
		return newTS.reIndex();
	}
	/**
	 * Truncates the track before a passed date
	 * and adds an interpolated value if necessary
	 * @param d Date
	 * @return TimeSerie
	 */
	public TimeSerie truncateBefore(Date d) {
		return truncateBefore(d, true);
	}
	/**
	 * Truncates the track before a passed date
	 * and adds an interpolated value if necessary
	 * @param d Date
	 * @return TimeSerie
	 */
	public TimeSerie truncateBefore(Date d, boolean includeDate) {
		d = DateTransformer.TruncateTime(d);
		ArrayList v = getValuesAsList();
		if (v.size() == 0) {
			return this;
		}
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		TimeSerieValue tsv = null;
		for (Iterator it = v.iterator(); it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			if (includeDate && !tsv._date.before(d)) {
				newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			} else if (!includeDate && !tsv._date.before(d) && !tsv._date.equals(d)) {
				newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			}
		}
		newts.reIndex();
		// This applies only to codes 1 and 11.
		if (_code == 1 || (_code == 11)) { // add value if possible
			TimeSerieValue at = newts.getValue(d, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
			if (at == null || Double.isNaN(at.getValue())) {
				TimeSerieValue old = getValue(d, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
				if (old != null && !Double.isNaN(old.getValue())) {
					newts.addValue(old);
				}
			}
		}
		return newts;
	}
	/**
	 * Truncates the track after a passed date
	 * @param d Date
	 * @return TimeSerie
	 */
	public TimeSerie truncateAfter(Date d) {
		d = DateTransformer.TruncateTime(d);
		ArrayList v = getValuesAsList();
		if (v.size() == 0) {
			return this;
		}
		Iterator it = v.iterator();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			if (!tsv._date.after(d)) {
				newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			}
		}
		newts.reIndex();
		return newts;
	}
	/**
	 * Puts null values for the dates where we have no values
	 * and returns the new track
	 * @return TimeSerie
	 */
	public TimeSerie completeDatesByNull() {
		return completeDatesByNull(null, null, InterpolatorFactory.NAN_INTERPOLATOR, null);
	}
	/**
	 * Puts null values for the dates where we have no values
	 * and returns the new track
	 * @return TimeSerie
	 */
	public TimeSerie completeDatesByNull(Date from, Date to, IInterpolator interpolator, String frequency) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		ArrayList v = getValuesAsList();
		TimeSerieValue tsv;
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		boolean findDates = (from == null);
		for (Iterator it = v.iterator(); it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			if (findDates) {
				if (from == null)
					from = tsv._date;
				else if (tsv._date.before(from))
					from = tsv._date;
				if (to == null)
					to = tsv._date;
				else if (tsv._date.after(to))
					to = tsv._date;
			}
		}
		newts.reIndex();
		Date[] dates = newts.getDatesAsArray();
		Date d = from;
		while (d.before(to)) {
			if (!DateTransformer.isEndOfMonth(d))
				d = DateTransformer.getEndOfMonth(d);
			else
				d = DateTransformer.getNextEndOfMonth(d);
			if (d.after(to))
				d = to;
			// Needs dates sorted for binarySearch, which reIndex just guaranteed.
			if (Arrays.binarySearch(dates, d) < 0) {
				newts.addValueWithoutReindex(interpolator.interpolate(newts, d));
			}
		}
		newts.reIndex();
		return newts;
	}
	/**
	 * Translate this TimeSerie to dates and gets value from this, or NaN
	 * @param dates
	 * @return TimeSerie
	 */
	public TimeSerie translateToDates(Collection dates) {
		return translateToDates(dates, Double.NaN);
	}
	/**
	 * Translate this TimeSerie to dates and gets value from this, or a default value 
	 * @param dates
	 * @param dbDefaultValue
	 * @return TimeSerie
	 */
	public TimeSerie translateToDates(Collection dates, double dbDefaultValue) {
		Iterator it = dates.iterator();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		while (it.hasNext()) {
			Date d = (Date) it.next();
			TimeSerieValue tsv = getValue(d);
			if (tsv != null) {
				newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			} else {
				newts.addNullValueWithoutReindex(d, dbDefaultValue);
			}
		}
		newts.reIndex();
		return newts;
	}
	/**
	 * Translate this TimeSerie to dates; gets value from this or interpolates it
	 * (dates without interpolated value are skipped)
	 * @param Collection dates
	 * @return TimeSerie
	 */
	public TimeSerie translateToDates(Collection dates, IInterpolator interpolator) {
		Iterator it = dates.iterator();
		TimeSerie newts = new TimeSerie(getCode());
		newts.setOwner(getOwnerClassId(), getOwnerKey(), getOwnerName());
		TimeSerieValue tsv;
		TimeSerieValue ntsv;
		while (it.hasNext()) {
			Date d = (Date) it.next();
			tsv = getValue(d);
			if (tsv != null) {
				newts.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date, tsv._isFinalStatus));
			} else {
				ntsv = interpolator.interpolate(this, d);
				if (ntsv != null) {
					// a value of its own: the interpolator may hand back this series' stored one
					newts.addValueWithoutReindex(new TimeSerieValue(ntsv._value, d, ntsv._isFinalStatus));
				}
			}
		}
		newts.reIndex();
		return newts;
	}
	/**
	 * Returns a string representation of the track
	 * @return String
	 */
	public String toString() {
		return dump();
	}
	/**
	 * Returns a string representation of the track
	 * @return String
	 */
	public final String dump() {
		StringBuffer sb = new StringBuffer();
		Collection c = getValuesAsList();
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			String s = DateTransformer.dateToString(tsv._date) + " : " + tsv._value;
			sb.append(s);
			sb.append("\n");
		}
		return sb.toString();
	}
	/**
	 * Returns a newline separated representation of the values of the track
	 * @return String
	 */
	public final String dumpValues() {
		StringBuffer sb = new StringBuffer();
		Collection c = getValuesAsList();
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			sb.append(tsv._value);
			sb.append("\n");
		}
		return sb.toString();
	}
	/**
	 * Prints a string representation of the track
	 */
	public final void dump(String title, String fmt) {
		System.out.println("------------------------------------------");
		System.out.println(title);
		System.out.println("------------------------------------------");
		Collection c = getValuesAsList();
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			System.out.println(DateTransformer.dateToString(tsv._date) + "\t" + NumberTransformer.format(tsv._value, fmt));
		}
	}
	/**
	 * Prints a string representation of the track
	 */
	public final void dump(String title, String fmt, boolean showStatus) {
		System.out.println("------------------------------------------");
		System.out.println(title);
		System.out.println("------------------------------------------");
		Collection c = getValuesAsList();
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			System.out.println(DateTransformer.dateToString(tsv._date) + "\t" + NumberTransformer.format(tsv._value, fmt)
					+ (showStatus ? (tsv._isFinalStatus ? "\t true" : "\t false") : ""));
		}
	}
	/**
	 * Returns the value containing the lowest value reached by the track
	 * in the given range
	 * @param from Nullable Date
	 * @param to Nullable Date
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMin(Date from, Date to) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		Collection c = getValuesAsList();
		Iterator it = c.iterator();
		TimeSerieValue tsv = null;
		TimeSerieValue min = null;
		for (; it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			if (from != null && tsv._date.before(from))
				continue;
			if (to != null && tsv._date.after(to))
				break;
			if (min == null) {
				min = tsv;
				continue;
			}
			if (tsv._value < min._value)
				min = tsv;
		}
		return min;
	}
	/**
	 * Returns the value containing the lowest value reached by the track
	 * in the whole track window
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMin() {
		Collection c = getValuesAsList(false);
		TimeSerieValue tsv = null;
		TimeSerieValue min = null;
		Iterator it = c.iterator();
		while (it.hasNext()) {
			tsv = (TimeSerieValue) it.next();
			if (min == null) {
				min = tsv;
				continue;
			}
			if (tsv._value < min._value)
				min = tsv;
		}
		return min;
	}
	/**
	 * Returns the value containing the lowest negative value reached by the track
	 * in the whole track window
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMinNeg() {
		Collection c = getValuesAsList(false);
		TimeSerieValue tsv = null;
		TimeSerieValue min = null;
		Iterator it = c.iterator();
		while (it.hasNext()) {
			tsv = (TimeSerieValue) it.next();
			if (tsv._value > 0) {
				continue;
			}
			if (min == null) {
				min = tsv;
				continue;
			}
			if (tsv._value < min._value)
				min = tsv;
		}
		return min;
	}
	/**
	 * Returns the value containing the highest value reached by the track
	 * in the given time range
	 * @param from Nullable Date
	 * @param to Nullable Date
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMax(Date from, Date to) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		Collection c = getValuesAsList();
		Iterator it = c.iterator();
		TimeSerieValue max = null;
		TimeSerieValue tsv = null;
		while (it.hasNext()) {
			tsv = (TimeSerieValue) it.next();
			if (from != null && tsv._date.before(from))
				continue;
			if (to != null && tsv._date.after(to))
				break;
			if (max == null) {
				max = tsv;
				continue;
			}
			if (tsv._value > max._value)
				max = tsv;
		}
		return max;
	}
	/**
	 * Returns the value containing the highest value reached by the track
	 * in the complete track time window
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMax() {
		TimeSerieValue max = null;
		Collection c = getValuesAsList(false);
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			if (max == null) {
				max = tsv;
				continue;
			}
			if (tsv._value > max._value)
				max = tsv;
		}
		return max;
	}
	/**
	 * Returns the value containing the highest positive value reached by the track
	 * in the complete track time window
	 * @return TimeSerieValue
	 */
	public final TimeSerieValue getMaxPos() {
		TimeSerieValue max = null;
		Collection c = getValuesAsList(false);
		for (Iterator it = c.iterator(); it.hasNext();) {
			TimeSerieValue tsv = (TimeSerieValue) it.next();
			if (tsv._value < 0) {
				continue;
			}
			if (max == null) {
				max = tsv;
				continue;
			}
			if (tsv._value > max._value)
				max = tsv;
		}
		return max;
	}
	/**
	 * Gets the annualized compounded value of the track
	 * (NaN if fewer than 9 values)
	 * @return double
	 */
	public final double getAnnualizedValue() {
		double db = 0;
		int i = 0;
		Collection c = getValuesAsList();
		if (c != null && !c.isEmpty()) {
			TimeSerieValue tsvf = (TimeSerieValue) (c.iterator().next());
			if (tsvf != null && NumberComparison.isZero(tsvf.getValue())) {
				c.remove(tsvf);
			}
		}
		TimeSerieValue tsv = null;
		for (Iterator it = c.iterator(); it.hasNext();) {
			i++;
			tsv = (TimeSerieValue) it.next();
			db = ((1 + tsv._value) * (1 + db)) - 1;
		}
		if (i >= 12) {
			db = Math.pow(1 + db, (double) 12 / i) - 1;
		} else if (i < 12 && i >= 9) {
			db = Math.pow(1 + db, (double) 12 / i) - 1;
		} else {
			return Double.NaN;
		}
		return db;
	}
	/**
	 * Gets the performance of the given time range
	 * @return double
	 */
	public final double getPerf() {
		return getPerf(null, null);
	}
	/**
	 * Gets the performance of the given time range
	 * @param from Date
	 * @param to Date
	 * @return double
	 */
	public final double getPerf(Date from, Date to) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		Collection c = getValuesAsList();
		Iterator it = c.iterator();
		double dbPerf = 1;
		TimeSerieValue tsv = null;
		for (; it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			if (from != null && tsv._date.before(from))
				continue;
			if (to != null && tsv._date.after(to))
				break;
			dbPerf *= 1 + (tsv._value);
		}
		return dbPerf - 1;
	}
	/**
	 * Gets performances serie of the given time range
	 * @return TimeSerie
	 */
	public final TimeSerie getPerfs() {
		return getPerfs(null, null);
	}
	/**
	 * Gets performance serie of the given time range
	 * @param from Date
	 * @param to Date
	 * @return TimeSerie
	 */
	public final TimeSerie getPerfs(Date from, Date to) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		Collection c = getValuesAsList();
		Iterator it = c.iterator();
		double dbPerf = 1;
		TimeSerie perf = new TimeSerie();
		TimeSerieValue tsv = null;
		boolean is_prev_pref_final = true;
		for (; it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			if (from != null && tsv._date.before(from))
				continue;
			if (to != null && tsv._date.after(to))
				break;
			dbPerf *= 1 + (tsv._value);
			perf.addValueWithoutReindex(new TimeSerieValue(dbPerf - 1, tsv._date, (is_prev_pref_final && tsv._isFinalStatus)));
			is_prev_pref_final = (is_prev_pref_final && tsv._isFinalStatus);
		}
		return perf.reIndex();
	}
	/**
	 * Gets the track average
	 * @return double
	 */
	public final double getAverage() {
		return getAverage(null, null);
	}
	/**
	 * Gets the track average
	 * @return double
	 */
	public final double getAverage(boolean geometric) {
		return getAverage(null, null, geometric);
	}
	/**
	 * Gets the track average
	 * @return double
	 */
	public final double getAverage(Date from, Date to) {
		return getAverage(from, to, false);
	}
	/**
	 * Gets the track average
	 * @return double
	 */
	public final double getAverage(Date from, Date to, boolean geometric) {
		if (from != null)
			from = DateTransformer.TruncateTime(from);
		if (to != null)
			to = DateTransformer.TruncateTime(to);
		ArrayList c = getValuesAsList();
		Iterator it = c.iterator();
		TimeSerieValue tsv = null;
		double dbAverage = 0;
		int i = 0;
		if (!c.isEmpty() && _firstValueIsStartingPoint) {
			if (from == null || DateTransformer.BeforeOrEquals(from, ((TimeSerieValue) c.get(0)).getDate()))
				i--;
		}
		for (; it.hasNext();) {
			tsv = (TimeSerieValue) it.next();
			if (from != null && tsv._date.before(from))
				continue;
			if (to != null && tsv._date.after(to))
				break;
			i++;
			if (geometric)
				dbAverage += Math.log(tsv._value);
			else
				dbAverage += tsv._value;
		}
		if (i != 0) {
			double avg = dbAverage / i;
			if (!geometric)
				return avg;
			else
				return Math.exp(avg);
		} else {
			return Double.NaN;
		}
	}
	/**
	 * Gets the population repartition of the values reached by the track in
	 * packets
	 * @param step double regroup values using this value
	 * @param countOnNext boolean tells if a value falling exactly on a bucket
	 * bound is counted in the upper bucket
	 * @param isCentered if true then Xi = (i * step) + (step / 2)
	 */
	public final ArrayList getProximityBuckets(double step, boolean countOnNext, boolean isCentered) {
		return getProximityBuckets(step, countOnNext, isCentered, Double.NaN, Double.NaN, false);
	}
	/**
	 * Gets the population repartition of the values reached by the track in
	 * packets
	 * @param step double regroup values using this value
	 * @param countOnNext boolean tells if a value falling exactly on a bucket
	 * bound is counted in the upper bucket
	 * @param isCentered boolean
	 * @param min double : min value to take into account (no limit if NaN)
	 * @param max double : max value to take into account (no limit if NaN)
	 * @param complete boolean
	 */
	public final ArrayList getProximityBuckets(
		double step,
		boolean countOnNext,
		boolean isCentered,
		double min,
		double max,
		boolean complete) {
		double dbMinBucketValue = Double.isNaN(min) ? Double.NaN : GetBucketNominal(min, step, countOnNext, isCentered);
		double dbMaxBucketValue = Double.isNaN(max) ? Double.NaN : GetBucketNominal(max, step, countOnNext, isCentered);
		Collection c = getValuesAsList(false);
		ArrayList buckets = new ArrayList();
		Iterator it = c.iterator();
		TimeSerieValue tsv;
		boolean foundOne;
		Bucket b;
		double dbBS;
		Iterator it_b;
		while (it.hasNext()) {
			foundOne = false;
			tsv = (TimeSerieValue) it.next();
			dbBS = GetBucketNominal(tsv._value, step, countOnNext, isCentered, min, max);
			for (it_b = buckets.iterator(); it_b.hasNext();) {
				b = (Bucket) it_b.next();
				if (b.size == dbBS) {
					b.count++;
					foundOne = true;
					break;
				}
			}
			if (!foundOne) {
				if (!Double.isNaN(dbBS)) {
					b = new Bucket(dbBS, 1);
					b._from = isCentered ? (dbBS - (step / 2)) : dbBS;
					b._to = isCentered ? (dbBS + step - (step / 2)) : (dbBS + step);
					if (!Double.isNaN(dbMinBucketValue))
						if (dbMinBucketValue == dbBS)
							b._from = Double.NEGATIVE_INFINITY;
					if (!Double.isNaN(dbMaxBucketValue))
						if (dbMaxBucketValue == dbBS)
							b._to = Double.POSITIVE_INFINITY;
					buckets.add(b);
				}
			}
		}
		if (complete)
			buckets = completeBuckets(buckets, step, countOnNext, isCentered, min, max);
		return buckets;
	}
	/**
	 * Completes the bucket values of the array with the
	 * intermediary missing buckets, from the first value to the last with
	 * buckets of size step
	 *
	 * @param oldBuckets ArrayList
	 * @param step double
	 * @param countOnNext boolean
	 * @return ArrayList
	 */
	private final ArrayList completeBuckets(
		ArrayList oldBuckets,
		double step,
		boolean countOnNext,
		boolean isCentered,
		double min,
		double max) {
		ArrayList buckets = new ArrayList(oldBuckets);
		TimeSerieValue minValue = getMin();
		TimeSerieValue maxValue = getMax();
		if (minValue == null || maxValue == null)
			return new ArrayList();
		double dbMin = Double.isNaN(min) ? minValue._value : min;
		double dbMax = Double.isNaN(max) ? maxValue._value : max;
		double dbMinBucketValue = Double.isNaN(min) ? Double.NaN : GetBucketNominal(min, step, countOnNext, isCentered);
		double dbMaxBucketValue = Double.isNaN(max) ? Double.NaN : GetBucketNominal(max, step, countOnNext, isCentered);
		double dbBucketSize = GetBucketNominal(dbMin, step, countOnNext, isCentered);
		double dbMaxBucketSize = GetBucketNominal(dbMax, step, countOnNext, isCentered);
		if (dbMin < dbBucketSize)
			dbBucketSize = NumberTransformer.Round(dbBucketSize - step, 5);
		if (dbMax > dbMaxBucketSize)
			dbMaxBucketSize = NumberTransformer.Round(dbMaxBucketSize + step, 5);
		boolean bFound;
		Bucket bucket = null;
		while (dbBucketSize <= dbMaxBucketSize) {
			// search for bucket
			bFound = ((bucket = GetBucket(buckets, dbBucketSize)) != null);
			if (bFound) {
				dbBucketSize = NumberTransformer.Round(dbBucketSize + step, 5);
				continue; // already has the bucket
			}
			bucket = new Bucket(dbBucketSize, 0);
			bucket._from = isCentered ? dbBucketSize - (step / 2) : dbBucketSize;
			bucket._to = isCentered ? (dbBucketSize + step - (step / 2)) : (dbBucketSize + step);
			if (!Double.isNaN(dbMinBucketValue))
				if (Math.abs(dbMinBucketValue - dbBucketSize) < 0.00001)
					bucket._from = Double.NEGATIVE_INFINITY;
			if (!Double.isNaN(dbMaxBucketValue))
				if (Math.abs(dbMaxBucketValue - dbBucketSize) < 0.00001)
					bucket._to = Double.POSITIVE_INFINITY;
			buckets.add(bucket);
			dbBucketSize = NumberTransformer.Round(dbBucketSize + step, 5);
		}
		Collections.sort(buckets);
		return buckets;
	}
	/**
	 * Returns the bucket whose size is dbBucketSize
	 * @param all ArrayList
	 * @param dbBucketSize double
	 * @return Bucket
	 */
	public final static Bucket GetBucket(ArrayList all, double dbBucketSize) {
		if (all == null)
			return null;
		Bucket b;
		for (Iterator it = all.iterator(); it.hasNext();) {
			b = (Bucket) it.next();
			if (b.size == dbBucketSize)
				return b;
		}
		return null;
	}
	/**
	 * Gets, for each bucket, the count of values smaller than the bucket value
	 * @param step double regroup values using this value
	 * @param countOnNext boolean
	 * @return ArrayList of Bucket
	 */
	public final ArrayList getSmallerThanBuckets(double step, boolean countOnNext) {
		return getSmallerThanBuckets(step, countOnNext, true);
	}
	/**
	 * Gets, for each bucket, the count of values smaller than the bucket value
	 * @param step double regroup values using this value
	 * @param highOnNext boolean tells if a value equal to the bucket value
	 * is left out of the count
	 * @param isCentered boolean
	 * @return ArrayList of Bucket
	 */
	public final ArrayList getSmallerThanBuckets(double step, boolean highOnNext, boolean isCentered) {
		Collection c = getValuesAsList(false);
		ArrayList buckets = new ArrayList();
		double dbMin = getMin()._value;
		double dbMax = getMax()._value;
		double dbBucketSize = GetBucketNominal(dbMin, step, highOnNext, isCentered);
		double dbMaxBucketSize = GetBucketNominal(dbMax, step, highOnNext, isCentered);
		if (dbMin < dbBucketSize)
			dbBucketSize -= step;
		if (dbMax > dbMaxBucketSize)
			dbMaxBucketSize += step;
		Bucket bucket = null;
		TimeSerieValue tsv = null;
		Iterator it = null;
		while (dbBucketSize <= dbMaxBucketSize) {
			it = c.iterator();
			bucket = new Bucket(dbBucketSize, 0);
			bucket._from = isCentered ? dbBucketSize - (step / 2) : dbBucketSize;
			bucket._to = isCentered ? (dbBucketSize + step - (step / 2)) : (dbBucketSize + step);
			while (it.hasNext()) {
				tsv = (TimeSerieValue) it.next();
				if (tsv._value < dbBucketSize) {
					bucket.count++;
					continue;
				}
				if (tsv._value == dbBucketSize)
					if (!highOnNext)
						bucket.count++;
			}
			buckets.add(bucket);
			dbBucketSize += step;
		}
		return buckets;
	}
	/**
	 * Gets, for each bucket, the count of values greater than the bucket value
	 * @param step double regroup values using this value
	 * @param countOnNext boolean
	 * @return ArrayList of Bucket
	 */
	public final ArrayList getGreaterThanBuckets(double step, boolean countOnNext) {
		return getGreaterThanBuckets(step, countOnNext, true);
	}
	/**
	 * Gets, for each bucket, the count of values greater than the bucket value
	 * @param step double regroup values using this value
	 * @param highOnNext boolean tells if a value equal to the bucket value
	 * is left out of the count
	 * @param isCentered boolean
	 * @return ArrayList of Bucket
	 */
	public final ArrayList getGreaterThanBuckets(double step, boolean highOnNext, boolean isCentered) {
		Collection c = getValuesAsList(false);
		ArrayList buckets = new ArrayList();
		double dbMin = getMin()._value;
		double dbMax = getMax()._value;
		double dbBucketSize = GetBucketNominal(dbMin, step, highOnNext, isCentered);
		double dbMaxBucketSize = GetBucketNominal(dbMax, step, highOnNext, isCentered);
		if (dbMin < dbBucketSize)
			dbBucketSize -= step;
		if (dbMax > dbMaxBucketSize)
			dbMaxBucketSize += step;
		Bucket bucket = null;
		TimeSerieValue tsv = null;
		Iterator it = null;
		while (dbBucketSize <= dbMaxBucketSize) {
			it = c.iterator();
			bucket = new Bucket(dbBucketSize, 0);
			bucket._from = isCentered ? dbBucketSize - (step / 2) : dbBucketSize;
			bucket._to = isCentered ? (dbBucketSize + step - (step / 2)) : (dbBucketSize + step);
			while (it.hasNext()) {
				tsv = (TimeSerieValue) it.next();
				if (tsv._value > dbBucketSize)
					bucket.count++;
				if (tsv._value == dbBucketSize)
					if (!highOnNext)
						bucket.count++;
			}
			buckets.add(bucket);
			dbBucketSize += step;
		}
		return buckets;
	}
	/**
	 * Returns the bucket value if increment is bucketIncr
	 * @param dbValue double
	 * @param bucketIncr double
	 * @param highOnNext boolean
	 * @param isCentered if true then Xi = (i * bucketIncr) + (bucketIncr / 2)
	 * @return double
	 */
	public final static double GetBucketNominal(double dbValue, double bucketIncr, boolean highOnNext, boolean isCentered) {
		return GetBucketNominal(dbValue, bucketIncr, highOnNext, isCentered, Double.NaN, Double.NaN);
	}
	/**
	 * Returns the bucket value if increment is bucketIncr
	 * @param dbValue double
	 * @param bucketIncr double
	 * @param highOnNext boolean
	 * @param isCentered boolean
	 * @param min double (value to min)
	 * @param max double (to max)
	 * @return double
	 */
	public final static double GetBucketNominal(double dbValue, double bucketIncr, boolean highOnNext, boolean isCentered, double min, double max) {
		double db;
		double dbBS;
		double f;
		if (Math.abs(bucketIncr) < 0.00001)
			return Double.NaN;
		db = dbValue / bucketIncr;
		if (isCentered)
			db = db + 0.5;
		f = Math.floor(db);
		boolean exactlow = (f == db);
		if (exactlow)
			if (!highOnNext)
				f--;
		dbBS = f * bucketIncr;
		dbBS = NumberTransformer.Round(dbBS, 5);
		if (!Double.isNaN(min))
			if (dbBS < min)
				dbBS = GetBucketNominal(min, bucketIncr, highOnNext, isCentered);
		// This tests dbBS rather than max; a NaN max compares false, so nothing is clamped in that
		// case.
		if (!Double.isNaN(dbBS))
			if (dbBS > max)
				dbBS = GetBucketNominal(max, bucketIncr, highOnNext, isCentered);
		if (NumberComparison.isZero(dbBS))
			dbBS = 0D;
		return dbBS;
	}
	/**
	 * Serialisation
	 * Executed each time that object is deserialized
	 * @param in ObjectInputStream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialization rebuilds the map so every key is a time-truncated date, matching the
		// lookups in getValue; if two stored keys truncate to the same day, the later one
		// enumerated wins. _dates is transient, so reIndex must run last or every date-array
		// method would see null.
		in.defaultReadObject();
		Hashtable tmp = new Hashtable();
		Enumeration dts = _values.keys();
		while (dts.hasMoreElements()) {
			Date dt = (Date) dts.nextElement(), dt0;
			TimeSerieValue value = (TimeSerieValue) _values.get(dt);
			if (DateTransformer.isTime(dt)) {
				dt0 = DateTransformer.TruncateTime(dt);
				tmp.put(dt0, value);
			} else
				tmp.put(dt, value);
		}
		if (tmp != null)
			_values = tmp;
		reIndex();
	}
	
	/**
	 * Returns the indicatorKey
	 * @return Object
	 */
	public final Object getIndicatorKey() {
		return _indicatorKey;
	}

	/**
	 * Sets the indicatorKey
	 * @param key The indicatorKey to set
	 */
	public final void setIndicatorKey(Object key) {
		_indicatorKey = key;
	}

}
