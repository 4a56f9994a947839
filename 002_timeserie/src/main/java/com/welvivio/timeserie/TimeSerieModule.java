/*
 * Initialises the time-series module by passing the same configuration Hashtable to
 * TimeSerieIndicator first and then to TimeSeries.
 */
package com.welvivio.timeserie;

import java.util.Hashtable;

/**
 * TimeSerie module.
 * 
 */
public final class TimeSerieModule
{
    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

    /**
     * Setup the timeserie module
     */
    static public void setup(Hashtable ht) {
        TimeSerieIndicator.setup(ht);
        TimeSeries.setup(ht);
    }
}
