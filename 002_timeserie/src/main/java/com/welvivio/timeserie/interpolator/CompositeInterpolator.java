package com.welvivio.timeserie.interpolator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Date;

/**
 * Chain of responsibility with a collection of interpolators
 */
public final class CompositeInterpolator implements IInterpolator {

  /**
   * The array may be null; interpolation then returns NaN instead of failing.
   */
  private Object[] _interpolators;

  /**
   * Constructor
   * @param interpolators
   *          array of interpolators to chain
   */
  public CompositeInterpolator(final IInterpolator[] interpolators) {
    super();
    this._interpolators = interpolators;
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d) {
    return interpolate(ts, d, (String) null);
  }

  public TimeSerieValue interpolate(final TimeSerie ts, final Date d, final String fiscalYear) {
    // Put a NaN value in initial value
    TimeSerieValue tsv = new TimeSerieValue(Double.NaN, d);
    if (this._interpolators == null) {
      return tsv;
    }

    // The first interpolator giving a non-null, non-NaN value wins; otherwise the result of the
    // last one is returned, which may be null.
    for (int i = 0; i < this._interpolators.length; i++) {
      tsv = ((IInterpolator) this._interpolators[i]).interpolate(ts, d, fiscalYear);
      if ((tsv != null) && !Double.isNaN(tsv._value)) {
        return tsv;
      }
    }

    return tsv;
  }

}
