package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.date.DateTransformer;

import java.util.Date;

/**
 * Last value interpolating interpolator. Restricts the value to the same month, quarter, year, half-month or week for series of those
 * frequencies.
 */
public class LastValueInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return interpolate(ts, d, (String) null);
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {

    // Extract framing
    TimeSerieValue v = ts.getValueBefore(d);

    // No date before
    if (v == null) {
      // Can't interpolate
      return new TimeSerieValue(Double.NaN, d);
    }

    // Controle is same month / quarter / annnual / semi-month / week
    if (ts.getCode() == 28) {

      if (DateTransformer.getMonthlyUniqueKey(d) != DateTransformer.getMonthlyUniqueKey(v.getDate())) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 29) {

      // Quarter and year keys depend on the optional fiscal year origin.
      if (DateTransformer.getQuarterUniqueKey(d, fiscalYear) != DateTransformer.getQuarterUniqueKey(v.getDate(), fiscalYear)) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 27) {

      if (DateTransformer.getYear(d, fiscalYear) != DateTransformer.getYear(v.getDate(), fiscalYear)) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 36) {

      if (DateTransformer.getSemiMonthlyUniqueKey(d) != DateTransformer.getSemiMonthlyUniqueKey(v.getDate())) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    } else if (ts.getCode() == 34) {

      if (DateTransformer.getWeeklyUniqueKey(d) != DateTransformer.getWeeklyUniqueKey(v.getDate())) {
        // Can't interpolate
        v = new TimeSerieValue(Double.NaN, d);
      }

    }

    // The returned value keeps the date of the earlier point, not d, unless it was rejected.
    return v;
  }

}
