package com.welvivio.timeserie.formula;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieMarketEvent;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.util.date.DateTransformer;

import java.util.Date;

/**
 * Composite formula: performance of a serie chained with the performance of a subjacent serie
 */
public class CompositeFormula implements IFormula {

  /**
   * Compose a time serie with a subjacent index by chaining their monthly returns
   * @param x
   *          time series: lead serie (typically a SICAV)
   * @param index
   *          index series (typically an FX)
   * @param interpolator
   *          to use if alignment needed
   * @return the composed time series
   */
  public TimeSeries compose(final TimeSeries x, final TimeSeries index, final IInterpolator interpolator) {
    if ((x == null) || (index == null)) {
      return null;
    }

    // --- Build monthly return serie
    TimeSerie mrLead = x.getMonthlyReturn();
    TimeSerie mrSlave = index.getMonthlyReturn();
    if ((mrLead == null) || (mrSlave == null)) {
      return null;
    }
    mrLead = mrLead.getEndOfMonthValues();
    mrSlave = mrSlave.getEndOfMonthValues();

    // --- Compose
    final TimeSeries comp = new TimeSeries();
    // Market events of the lead serie are carried over so that the composed serie keeps its
    // history annotations.
    comp.addMarketEvents(x.getMarketEventsAsList());
    final TimeSerie composedMR = new TimeSerie(20);
    comp.setOwner(x.getOwnerClassId(), x.getOwnerKey(), new StringBuffer(String.valueOf(x.getOwnerName())).append(" [ ").append(index.getOwnerName())
        .append(" ]").toString());

    // Lead dates drive the whole composition; the index is only sampled at these dates.
    final Date[] dates = mrLead.getDatesAsArray(); // Lead dates
    if ((dates == null) || (dates.length < 1)) {
      return null;
    }
    final double[] lead_values = mrLead.getValuesAsdoubles(dates, interpolator);
    // The slave array may be shorter than the lead or contain NaN where the index has no usable
    // value, and both cases are handled below.
    final double[] slave_values = mrSlave.getValuesAsdoubles(dates, interpolator);

    boolean prevHasNoSlave = false;
    Date noSlaveFrom = null;
    Date noSlaveTo = null;

    for (int i = 0; i < lead_values.length; i++) {
      // With no index value, the lead return is used unchanged and the gap is extended so that one
      // event covers a whole run of missing months.
      if ((i > (slave_values.length - 1)) || (Double.isNaN(slave_values[i]))) {
        // No slave value
        if (!prevHasNoSlave) {
          // First no slave value
          noSlaveFrom = dates[i];
        }
        noSlaveTo = dates[i];
        composedMR.addValueWithoutReindex(new TimeSerieValue(lead_values[i], dates[i]));
        prevHasNoSlave = true;
        continue;

      }

      // The gap event is only written when an index value reappears, dated at that month; a gap
      // that runs to the end produces no event.
      if (prevHasNoSlave) {
        // A gap of a single day is reported as "at" rather than "from ... to".
        if ((noSlaveFrom != null) && (noSlaveTo != null)
            && DateTransformer.getBeginOfDay(noSlaveFrom).equals(DateTransformer.getBeginOfDay(noSlaveTo))) {
          comp.addMarketEvent(new TimeSerieMarketEvent((byte) 3,
              new StringBuffer("No index value at ").append(DateTransformer.dateToShortString(noSlaveFrom)).toString(), dates[i], 0.0));

        } else {

          comp.addMarketEvent(new TimeSerieMarketEvent((byte) 3,
              new StringBuffer("No index value from ").append(DateTransformer.dateToShortString(noSlaveFrom)).append(" to ")
                  .append(DateTransformer.dateToShortString(noSlaveTo)).toString(),
              dates[i], 0.0));

        }
        // Reset so that the next gap starts its own range.
        noSlaveTo = null;
        noSlaveFrom = null;
      }

      // -- Compute composed value with chain rule
      composedMR.addValueWithoutReindex(new TimeSerieValue(
          (1.0 + lead_values[i]) * (1.0 + slave_values[i]) - 1.0, dates[i]));
      prevHasNoSlave = false;
    }

    // --- Save serie
    comp.addTimeSerie(composedMR.reIndex());

    return comp;
  }

}
