package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Date;

/**
 * Linear interpolating interpolator.
 * <p>Interpolated value is the mean of the neighbour values. If only one, interpolated value equals this value</p>
 */
public class LinearInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return interpolate(ts, d, (String) null);
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    // Extract framing
    final TimeSerieValue v1 = ts.getValueBefore(d);
    final TimeSerieValue v2 = ts.getValueAfter(d);

    if ((v1 == null) && (v2 == null)) {
      // Can't interpolate
      return null;
    }

    // With only one neighbour, its value and date are returned unchanged.
    if (v2 == null) {
      // Use last
      return v1;
    }

    // Only a later value exists.
    if (v1 == null) {
      // Use next
      return v2;
    }

    // Interpolate
    return new TimeSerieValue((v1.getValue() + v2.getValue()) / 2, d);
  }

}
