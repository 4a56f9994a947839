package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.extractor.model.DrawdownExtract;
import com.welvivio.util.date.DateTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Extracteur de drawdown d'une serie.
 *
 */
public class DrawdownExtractor extends AbstractExtractor {

    /**
     * Extrait de la serie les plus grands drawdown.
     */
    public Collection extract(TimeSeries tss, double dbValue, Date from, Date to, Comparator comparator) {
        // A null input gives null, while an empty month-end series gives an empty list.
        if (tss == null) return(null);
        
        int nominal = 1000;
        
        // Works on a value-added index started at 1000, so depths divided by nominal are
        // fractions: peak 1200, valley 900 gives 0.3.
        TimeSerie vami = tss.getVAMI(nominal);
       
        if (vami == null) return(null);
        
        // Only month-end points are scanned, so the month counts below are whole months.
        vami = vami.getEndOfMonthValues();
        
        _extracts = new ArrayList();

        ArrayList al = vami.getValuesAsList();
        if (al.isEmpty()) return(_extracts);
        
        TimeSerie period = null;                
        TimeSerieValue tsv = null; 
        // Peak and valley start as copies of the first point in the window, so later reassignment
        // never touches the series values.
        TimeSerieValue peak_tsv = null;
        TimeSerieValue valley_tsv = null;
      
        int n = al.size();
        
        for (int i = 0; i < n; i ++ ) {
        	
        	
            tsv = (TimeSerieValue) al.get(i);
                       
            if (
                  (from != null && DateTransformer.Before(tsv._date, from))
                ||(to != null && DateTransformer.After(tsv._date, to))
            ){
            	// Points outside the bounds are skipped but do not close an open drawdown.
            	continue;
            }

            if (peak_tsv == null) {
                peak_tsv = new TimeSerieValue(tsv);
                valley_tsv = new TimeSerieValue(peak_tsv);
            }

            // A NaN or infinite point stops the scan: one extract with NaN depth and -1 durations
            // is added, and later drawdowns are dropped.
            if (Double.isNaN(tsv._value) || Double.isInfinite(tsv._value)) {
                if (period == null) {
                    period = new TimeSerie(30);
                }
                
                period.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date));
                
                _extracts.add(new DrawdownExtract(period.reIndex(), Double.NaN, peak_tsv, valley_tsv, - 1, -1, false));
            
                Collections.sort(_extracts, comparator);
                return(_extracts);
            }
            
            
            // Only a strict fall below the peak opens or extends a drawdown; the peak itself is
            // its first point.
            if (tsv._value < peak_tsv._value) {
                if (period == null) {
                    period = new TimeSerie(30);
                    period.addValueWithoutReindex(peak_tsv);
                }
                if (valley_tsv._value > tsv._value) {
                    valley_tsv = new TimeSerieValue(tsv);
                } 
                period.addValueWithoutReindex(tsv);
            }
                        	
            // Reaching or passing the peak closes the drawdown with this recovery point and makes
            // it the new peak.
            if (tsv._value >= peak_tsv._value) {
                if (period != null && period.getTrackLength() > 1) {
                    period.addValueWithoutReindex(tsv);
                    // Durations: months peak to valley, then valley to recovery.
                    _extracts.add(new DrawdownExtract(period.reIndex(), (peak_tsv._value - valley_tsv._value) / nominal, peak_tsv, valley_tsv, DateTransformer.getIntervalMonth(peak_tsv._date, valley_tsv._date), DateTransformer.getIntervalMonth(valley_tsv._date, tsv._date)));
                    period = null;
                }
                peak_tsv = new TimeSerieValue(tsv);
                valley_tsv = new TimeSerieValue(peak_tsv);
            }
        }
               
        if (period != null) {
            // A drawdown still open at the end is added with the false flag; its recovery months
            // are measured to its last point, the last one read inside the bounds.
            _extracts.add(new DrawdownExtract(period.reIndex(), (peak_tsv._value - valley_tsv._value) / nominal, peak_tsv, valley_tsv, DateTransformer.getIntervalMonth(peak_tsv._date, valley_tsv._date), DateTransformer.getIntervalMonth(valley_tsv._date, period.getLastValue()._date), false));
        }
        
        Collections.sort(_extracts, comparator);
        return(_extracts);
    }
    
}
