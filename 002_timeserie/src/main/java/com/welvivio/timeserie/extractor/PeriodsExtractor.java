/*
 * Splits a series of period returns into maximal runs of consecutive values that the subclass's
 * accepts test admits, then sorts those runs with the given comparator. Subclasses choose the sign
 * test and, through getMeasure, whether runs are read from the returns themselves or from getPerfs
 * of them.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.extractor.model.Extract;
import com.welvivio.util.date.DateTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Classe generique d'extraction de periodes favorables (n+1 > n),
 * defavorables (n+1 < n), ... et tri selon la longueur de la periode.
 *
 */
public abstract class PeriodsExtractor extends AbstractExtractor {

    protected abstract boolean accepts(double delta);

    protected TimeSerie getMeasure(TimeSerie ts) {
        return (ts.getPerfs());
    }

    public final Collection extract(TimeSeries tss, double dbValue, Date from, Date to, Comparator comparator) {
        if (tss == null) return(null);

        TimeSerie ts = tss.getPeriodReturns();
        if (ts == null) return(null);
        
        _extracts = new ArrayList();

        TimeSerie period = null;
        double delta;
        TimeSerie measure = getMeasure(ts);
        
        for (Iterator it = measure.getValuesAsList().iterator(); it.hasNext();) {
            TimeSerieValue tsv = (TimeSerieValue) it.next();
            
            // Points outside the window are skipped without closing the current run, so an
            // accepted run can span the excluded dates.
            if (
                   (from != null && DateTransformer.Before(tsv.getDate(), from))
                 ||(to != null && DateTransformer.After(tsv.getDate(), to))
            ) {
                continue;
            }
            
            // The threshold shifts each value before the test. With dbValue 0 and values 1, -2,
            // -3, 4, -1 under a below-zero test, the runs are [-2, -3] and [-1]. A NaN value fails
            // both sign tests and ends a run.
            delta = tsv.getValue() - dbValue;
            if (accepts(delta)) {
                if (period == null) period = new TimeSerie();
                period.addValueWithoutReindex(tsv);
            } else {
                if (period != null) {
                	_extracts.add(new Extract(period.reIndex()));
                }
                period = null;
            }
        }
        
        if (period != null) {
        	_extracts.add(new Extract(period.reIndex()));
        }
        Collections.sort(_extracts, comparator);
        return(_extracts);
    }

}
