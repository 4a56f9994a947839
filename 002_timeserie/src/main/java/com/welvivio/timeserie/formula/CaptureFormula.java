package com.welvivio.timeserie.formula;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.interpolator.IInterpolator;

import java.util.Iterator;

/**
 * Capture formulas
 */
public class CaptureFormula implements IFormula {

  /**
   * Get the up-market capture
   * @param x
   *          time series
   * @param benchmark
   *          benchmark time series
   * @param interpolator
   *          to use if alignment needed
   * @return the up-market capture time series
   */
  public TimeSerie getUpCapture(final TimeSeries x, final TimeSeries benchmark, final IInterpolator interpolator) {
    // Build month-end serie - if needed
    if (benchmark == null) {
      return null;
    }
    // x is dereferenced without a null check here, unlike getDownCapture, so a null x throws
    // instead of returning null.
    TimeSerie rr = x.getMonthlyReturn();
    if (rr == null) {
      return null;
    }
    rr = rr.getEndOfMonthValues();
    TimeSerie rr_b = benchmark.getMonthlyReturn();
    if (rr_b != null) {
      rr_b = rr_b.getEndOfMonthValues();
    }
    if (rr_b == null) {
      return null;
    }

    // Throught
    final TimeSerie uc = new TimeSerie(150);
    final Iterator<?> it_ir = rr.getValuesAsList().iterator();
    // Both running products start at 1.0 so that an empty or all-down history leaves dbTD at
    // exactly 1.0 and hits the NaN branch below.
    double dbT = 1.0;
    double dbTD = 1.0;
    TimeSerieValue tsv_ir = null;
    TimeSerieValue tsv_bench = null;
    while (it_ir.hasNext()) {
      tsv_ir = (TimeSerieValue) it_ir.next();
      tsv_bench = rr_b.getValue(tsv_ir._date);
      if (tsv_bench == null && interpolator != null) {
        // Interpolate the missing value
        tsv_bench = interpolator.interpolate(rr_b, tsv_ir._date);
      }

      // Only use periods where the benchmark is up
      if (tsv_bench != null && tsv_bench._value >= 0.0) {
        // Cumulative returns are chained only over up-benchmark months, e.g. fund +4% and +2%
        // gives dbT = 1.04 * 1.02 = 1.0608.
        dbT = dbT * (1.0 + tsv_ir._value);
        dbTD = dbTD * (1.0 + tsv_bench._value);
      }

      // Compute index value
      if (dbTD != 1.0) {
        // Ratio of cumulative fund gain to cumulative benchmark gain, e.g. 0.0608 / 0.0404 gives
        // about 1.505.
        uc.addValueWithoutReindex(new TimeSerieValue((dbT - 1.0) / (dbTD - 1.0), tsv_ir._date));
      } else {
        // reject value
        uc.addValueWithoutReindex(new TimeSerieValue(Double.NaN, tsv_ir._date));
      }
    }

    // Values were appended without reindexing for speed, so the serie must be reindexed once
    // before use.
    return uc.reIndex();
  }

  /**
   * Get the down-market capture
   * @param x
   *          time series
   * @param benchmark
   *          benchmark time series
   * @param interpolator
   *          to use if alignment needed
   * @return the down-market capture time series
   */
  public TimeSerie getDownCapture(final TimeSeries x, final TimeSeries benchmark, final IInterpolator interpolator) {
    if ((benchmark == null) || (x == null)) {
      return null;
    }

    // Build month-end serie - if needed
    TimeSerie rr = x.getMonthlyReturn();
    rr = rr != null ? rr.getEndOfMonthValues() : null;
    TimeSerie rr_b = benchmark.getMonthlyReturn();
    rr_b = rr_b != null ? rr_b.getEndOfMonthValues() : null;
    if ((rr == null) || (rr_b == null)) {
      return null;
    }

    // Throught
    final TimeSerie dc = new TimeSerie(151);

    final Iterator<?> it = rr.getValuesAsList().iterator();
    // Same running-product scheme as the up capture, restricted to months where the benchmark is
    // strictly negative.
    double dbT = 1.0;
    double dbTD = 1.0;
    TimeSerieValue tsv_ir = null;
    TimeSerieValue tsv_bench = null;
    while (it.hasNext()) {
      tsv_ir = (TimeSerieValue) it.next();
      tsv_bench = rr_b.getValue(tsv_ir._date);
      if (tsv_bench == null && interpolator != null) {
        // Interpolate the missing value
        tsv_bench = interpolator.interpolate(rr_b, tsv_ir._date);
      }

      // Only use periods where the benchmark is down
      if (tsv_bench != null && tsv_bench._value < 0.0) {
        dbT = dbT * (1.0 + tsv_ir._value);
        dbTD = dbTD * (1.0 + tsv_bench._value);
      }

      // Compute index value
      if (dbTD != 1.0) {
        dc.addValueWithoutReindex(new TimeSerieValue((dbT - 1.0) / (dbTD - 1.0), tsv_ir._date));
      } else {
        // reject value
        dc.addValueWithoutReindex(new TimeSerieValue(Double.NaN, tsv_ir._date));
      }
    }

    return dc.reIndex();
  }

}
