/*
 * Keeps runs where getPerfs of the period returns is strictly above the threshold; a value equal
 * to it ends a run.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;

public final class PositivePeriodsExtractor extends PeriodsExtractor {
	
	   protected boolean accepts(double delta) {
	        if (delta > 0.0) return(true);
	        return(false);
	    }

    protected TimeSerie getMeasure(TimeSerie ts) {
        return (ts.getPerfs());
    }
}
