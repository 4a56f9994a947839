/*
 * Collects runs of consecutive period returns strictly below the threshold, read from the returns
 * directly rather than from getPerfs.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;

/**
 * Extracteur des plus longues periodes perdantes.
 *
 */
public final class LosingPeriodsExtractor extends PeriodsExtractor {
    
	 protected boolean accepts(double delta) {
	        if (delta < 0.0) return(true);
	        return(false);
	 }

     protected TimeSerie getMeasure(TimeSerie ts) {
        return (ts);
     }
}
