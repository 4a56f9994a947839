package com.welvivio.timeserie.formula;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.util.number.NumberComparison;

import java.util.Arrays;

/**
 * Omega serie: omega values at specified thresholds. Omega ratio equals the ratio of gain to loss at a given threshold
 */
public class OmegaFormula implements IFormula {

  /**
   * Get an omega serie with specified thresholds
   * @param x
   *          time serie
   * @param thresholds
   *          values (one omega is computed for each value)
   * @return pairs array (threshold, omega) or null if no returns data or empty thresholds
   */
  public double[][] getOmegaSerie(final TimeSeries x, final double[] thresholds) {
    final TimeSerie mcr = x.getMonthlyReturn(); // Use monthly returns
    // x must not be null; a missing return serie or empty thresholds yields null.
    if ((mcr == null) || (thresholds == null) || (thresholds.length == 0)) {
      return null;
    }

    final double[] values = mcr.getEndOfMonthValues().getValuesAsdoubles(false);
    if ((values == null) || (values.length == 0)) {
      return null;
    }
    // getOmega relies on ascending order to walk the cumulative distribution.
    Arrays.sort(values); // Sort by value asc

    return getOmegaSerie(thresholds, values);
  }

  /**
   * Get an omega serie with regular distribution of thresholds between lowest and highest return values
   * @param x
   *          time serie
   * @param thresholdsNumber
   *          number of equidistants thresholds to be computed
   * @return pairs array (threshold, omega) or null if no returns data
   */
  public double[][] getOmegaSerie(final TimeSeries x, final int thresholdsNumber) {
    final TimeSerie mcr = x.getMonthlyReturn(); // Use monthly returns
    if (mcr == null) {
      return null;
    }
    final TimeSerie returns = mcr.getEndOfMonthValues();
    if (returns == null) {
      return null;
    }

    // Find regular threshold values
    final TimeSerieValue tsvmax = returns.getMax();
    final TimeSerieValue tsvmin = returns.getMin();
    if ((tsvmax == null) || Double.isNaN(tsvmax.getValue()) || (tsvmin == null) || Double.isNaN(tsvmin.getValue())
        || (thresholdsNumber <= 0)) {
      return null;
    }
    final double[] thresholds = new double[thresholdsNumber];
    final double max = tsvmax.getValue();
    final double min = tsvmin.getValue();
    // Dividing by n + 1 keeps every threshold strictly inside [min, max], e.g. min -0.04, max
    // 0.06, n = 4 gives step 0.02 and thresholds -0.02, 0, 0.02, 0.04.
    final double step = (max - min) / (thresholdsNumber + 1);
    for (int i = 0; i < thresholdsNumber; i++) {
      thresholds[i] = min + (i + 1) * step;
    }

    final double[] values = returns.getValuesAsdoubles(false);
    Arrays.sort(values); // Sort by value asc

    return getOmegaSerie(thresholds, values);
  }

  /**
   * Get threshold / omega in a array: thresholds array + values array
   * @param thresholds
   *          as simple values array
   * @param values
   *          serie values sorted asc. (as return of {@link TimeSerie#getValuesAsdoubles(boolean)}, param=false)
   * @return pairs array {threshold, omega}
   */
  public static double[][] getOmegaSerie(double[] thresholds, double[] values) {
    if ((thresholds == null) || (thresholds.length == 0) || (values == null) || (values.length == 0)) {
      return null;
    }

    // Compute omega - return pairs
    final double[][] result = new double[thresholds.length][2]; // threshold : omega
    for (int i = 0; i < thresholds.length; i++) {
      result[i][0] = thresholds[i];
      result[i][1] = getOmega(thresholds[i], values);
    }
    return result;
  }

  /**
   * Get omega for a given value threshold
   * @param threshold
   *          value
   * @param values
   *          serie values sorted asc. (as return of {@link TimeSerie#getValuesAsdoubles(boolean)}, param=false)
   * @return omega
   */
  public static double getOmega(double threshold, double[] values) {
    if (Double.isNaN(threshold) || (values == null) || (values.length == 0)) {
      return Double.NaN; // No gain, no loss
    }
    final int N = values.length;
    double dbN = N;
    // Outside the observed range one side of the ratio is empty, so omega is undefined.
    if ((threshold < values[0]) || (threshold > values[N - 1])) {
      return Double.NaN; // no gain or loss above or below all values
    }

    // Loss and gain are areas under the empirical CDF below the threshold and under 1 - CDF above
    // it, taking the CDF as (i+1)/N between values i and i+1.
    double sum2 = 0, sum1 = 0; // Loss, gain
    int i = 0;
    // L_C loss
    for (i = 0; i < N - 1; i++) {
      if (NumberComparison.superiorEquals(threshold, values[i + 1])) {
        sum2 = sum2 + (values[i + 1] - values[i]) * ((i + 1) / dbN);
      } else {
        break;
      }

    }
    // Adds the partial segment from the last value at or below the threshold up to the threshold
    // itself.
    sum2 = sum2 + (threshold - values[i]) * ((i + 1) / dbN);
    // A threshold equal to the lowest value gives zero loss, and NaN avoids dividing by zero.
    if (NumberComparison.isZero(sum2)) {
      return Double.NaN; // No loss
    }

    // U_C gain
    i++;
    // A threshold at the top value leaves no gain segment.
    if (i >= values.length) {
      return Double.NaN;
    }
    // Partial gain segment from the threshold up to the next value, weighted by 1 - i/N.
    sum1 = (values[i] - threshold) * (1 - i / dbN);
    for (int j = i; j < N - 1; j++) {
      sum1 = sum1 + (values[j + 1] - values[j]) * (1 - (j + 1) / dbN);
    }

    return sum1 / sum2;
  }

}
