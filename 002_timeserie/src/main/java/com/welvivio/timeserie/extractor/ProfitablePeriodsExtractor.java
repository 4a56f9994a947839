/*
 * Keeps runs of period returns strictly above the threshold, measured on the returns themselves
 * instead of getPerfs.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;

/**
 * Extracteur des plus longues periodes lucratives.
 *
 */
public final class ProfitablePeriodsExtractor extends PeriodsExtractor {
   
	   protected boolean accepts(double delta) {
	        if (delta > 0.0) return(true);
	        return(false);
	    }

    protected TimeSerie getMeasure(TimeSerie ts) {
        return (ts);
    }
   
}
