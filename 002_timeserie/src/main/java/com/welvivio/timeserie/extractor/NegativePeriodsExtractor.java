package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;

/**
 * Extracteur des plus longues periodes de variation négative de performance.
 *
 */
public final class NegativePeriodsExtractor extends PeriodsExtractor {
    
	   protected boolean accepts(double delta) {
	        if (delta < 0.0) return(true);
	        return(false);
	    }

    /**
     * Tests the performance series derived from the returns, not the returns.
     */
    protected TimeSerie getMeasure(TimeSerie ts) {
        return (ts.getPerfs());
    }
}
