/*
 * Always answers null, meaning no value can be computed; CompositeInterpolator then skips it and
 * tries its next interpolator.
 */
package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Date;

/**
 * Always null interpolator
 */
public class NullInterpolator implements IInterpolator {

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return null;
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    return null;
  }

}
