package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Date;

/**
 * <p>
 * Interpolators are "signal correction" techniques: they return an interpolated value for a given date.
 * <p>
 */
public interface IInterpolator {

  /**
   * Get an interpolated value for a given date
   * @param ts
   *          a timeserie
   * @param d
   *          a date
   * @return interpolated value or null if value cant be computed
   */
  TimeSerieValue interpolate(TimeSerie ts, Date d);

  /**
   * Get an interpolated value for a given date
   * @param ts
   *          a timeserie
   * @param d
   *          a date
   * @param fiscalYear
   *          optional fiscal year origin
   * @return interpolated value or null if value can't be computed
   */
  TimeSerieValue interpolate(TimeSerie ts, Date d, String fiscalYear);

}
