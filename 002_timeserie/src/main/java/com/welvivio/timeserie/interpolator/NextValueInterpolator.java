/*
 * Fills a date with the first value after it, kept with its own date. When the serie's code is 28,
 * 29 or 27, that value is accepted only if it falls in the same month, quarter or year as the
 * requested date. Otherwise a NaN value dated at the requested date is returned.
 */
package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.date.DateTransformer;

import java.util.Date;

/**
 * Next value interpolating interpolator
 */
public class NextValueInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return interpolate(ts, d, (String) null);
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    // Extract framing
    TimeSerieValue v = ts.getValueAfter(d);

    // With nothing after the date, the result is a NaN value rather than null, so callers must
    // test for NaN.
    if (v == null) {
      // Can't interpolate
      return new TimeSerieValue(Double.NaN, d);
    }

    // Controle is same month / quarter / annnual
    if (ts.getCode() == 28) {

      if (DateTransformer.getMonthlyUniqueKey(d) != DateTransformer.getMonthlyUniqueKey(v.getDate())) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 29) {

      // fiscalYear only affects the quarter and year checks; the two-argument overload passes
      // null.
      if (DateTransformer.getQuarterUniqueKey(d, fiscalYear) != DateTransformer.getQuarterUniqueKey(v.getDate(), fiscalYear)) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 27) {

      if (DateTransformer.getYear(d, fiscalYear) != DateTransformer.getYear(v.getDate(), fiscalYear)) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }
    }

    // Series with any other code get the next value whatever the gap to it.
    return v;
  }

}
