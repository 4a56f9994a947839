/*
 * Answers every date with a new value of NaN dated at that date, ignoring the serie and fiscal
 * year, so callers never receive null.
 */
package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Date;

/**
 * Always NaN interpolator
 */
public class NaNInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return new TimeSerieValue(Double.NaN, d);
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    return new TimeSerieValue(Double.NaN, d);
  }

}
