package com.welvivio.timeserie.interpolator;

/**
 * Interpolators factory
 */
public class InterpolatorFactory {

  /**
   * Shared stateless instances; the getters return the same objects as these public fields.
   */
  public static final IInterpolator NULL_INTERPOLATOR = new NullInterpolator();

  /**
   * @return interpolator who always return a null timeseries value
   */
  public static final IInterpolator getNullInterpolator() {
    return NULL_INTERPOLATOR;
  }

  /**
   * NaN result is a value at the requested date, unlike the null interpolator, so callers that
   * test only for null still receive a point.
   */
  public static final IInterpolator NAN_INTERPOLATOR = new NaNInterpolator();

  /**
   * @return interpolator who always return a NaN timeseries value
   */
  public static final IInterpolator getNaNInterpolator() {
    return NAN_INTERPOLATOR;
  }

  /**
   * Linear here means the mean of the two neighbours, not weighted by date distance.
   */
  public static final IInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

  /**
   * @return linear interpolator
   */
  public static final IInterpolator getLinearInterpolator() {
    return LINEAR_INTERPOLATOR;
  }

  /**
   * Last value is restricted to the same period for month, quarter, year, half-month and week
   * codes.
   */
  public static final IInterpolator LASTVALUE_INTERPOLATOR = new LastValueInterpolator();

  /**
   *
   * @return last value interpolator
   */
  public static final IInterpolator getLastValueInterpolator() {
    return LASTVALUE_INTERPOLATOR;
  }

  /**
   * Next value checks only the month, quarter and year codes, unlike the last value interpolator.
   */
  public static final IInterpolator NEXTVALUE_INTERPOLATOR = new NextValueInterpolator();

  /**
   * @return next value interpolator
   */
  public static final IInterpolator getNextValueInterpolator() {
    return NEXTVALUE_INTERPOLATOR;
  }

  /**
   * Takes the value before first, then the value after, and only within the requested month.
   */
  public static final IInterpolator SAMEMONTH_INTERPOLATOR = new SameMonthInterpolator();

  /**
   * @return same month interpolator
   */
  public static final IInterpolator getSameMonthInterpolator() {
    return SAMEMONTH_INTERPOLATOR;
  }


}
