/*
 * Never averages; it returns an existing neighbour value only when that value lies in the same
 * month as the requested date, otherwise a NaN value dated at that date.
 */
package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.date.DateTransformer;

import java.util.Date;

/**
 * No interpolation, return values if date is in the same month (only).
 */
public class SameMonthInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return interpolate(ts, d, (String) null);
  }

  /**
   * fiscalYear is ignored, since only calendar months are compared.
   */
  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    final TimeSerieValue before = ts.getValueBefore(d);
    final TimeSerieValue after = ts.getValueAfter(d);
    TimeSerieValue tsv = new TimeSerieValue(Double.NaN, d);

    if ((before == null) && (after == null)) {
      // Can't interpolate
      return new TimeSerieValue(Double.NaN, d);
    }

    if (before != null) {
      if (DateTransformer.getMonthlyUniqueKey(d) == DateTransformer.getMonthlyUniqueKey(before._date)) {
        tsv = before; // No interpolation
      }
    }

    // The value after is tried only while the result is still NaN, so a same-month earlier value
    // wins: for 15 March with values on 10 and 20 March, the 10 March one is returned.
    if ((after != null) && (Double.isNaN(tsv._value))) {
      if (DateTransformer.getMonthlyUniqueKey(d) == DateTransformer.getMonthlyUniqueKey(after._date)) {
        tsv = after; // No interpolation
      }
    }

    return tsv;
  }

}
