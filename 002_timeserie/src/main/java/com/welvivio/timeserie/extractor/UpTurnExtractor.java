/*
 * Finds upturns in a value-added index, using end-of-month values within the optional date window.
 * An upturn is a rise from a base point to its highest point, lasting until the index falls back
 * to or below that base. Each run becomes an UpTurnExtract holding its points, the gain as a
 * fraction of the 1000 start, its base and summit, and the months from base to summit and from
 * summit to the closing point. The list is sorted by the comparator before it is returned.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.extractor.model.UpTurnExtract;
import com.welvivio.util.date.DateTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Extraction des plus grands upturns d'une serie.
 *
 */
public class UpTurnExtractor extends AbstractExtractor implements IExtractor {

    
    public Collection extract(TimeSeries tss, double dbValue, Date from, Date to, Comparator comparator) {
        if (tss == null) return(null);

        
        // Gains divided by nominal are fractions: base 1000 and summit 1300 give 0.3.
        int nominal = 1000;
        
        TimeSerie vami = tss.getVAMI(nominal);
        if (vami == null) return(null);

        vami = vami.getEndOfMonthValues();
        
        _extracts = new ArrayList();

        ArrayList al = vami.getValuesAsList();
        // With no monthly values, the empty list is returned rather than null.
        if (al.isEmpty()) return(_extracts);
        
        TimeSerie period = null;
        
        TimeSerieValue tsv = null; 
        // Base and summit start as copies of the first point in the window.
        TimeSerieValue base_tsv = null;   //base point
        TimeSerieValue summit_tsv = null;

        for (int i = 0; i < al.size(); i++) {
            
        	tsv = (TimeSerieValue) al.get(i);
            
            if (
                  (from != null && DateTransformer.Before(tsv._date, from))
                ||(to != null && DateTransformer.After(tsv._date, to))
            ){
            	continue;
            }

            if (base_tsv == null) {
                base_tsv = new TimeSerieValue(tsv);
                summit_tsv = new TimeSerieValue(base_tsv);
            }
            
            // A NaN or infinite value ends extraction: it adds one extract with NaN gain and -1
            // durations, keeps the earlier extracts and returns at once.
            if (Double.isNaN(tsv._value) || Double.isInfinite(tsv._value)) {
                if (period == null) {
                    period = new TimeSerie(30);
                }
                
                period.addValueWithoutReindex(new TimeSerieValue(tsv._value, tsv._date));
                
                _extracts.add(new UpTurnExtract(period.reIndex(), Double.NaN, base_tsv, summit_tsv, -1, -1, false));
            
                Collections.sort(_extracts, comparator);
                return(_extracts);
            }
        	
            
            
            // Only a drop to or below the base closes a run. With 1000, 1200, 1050, 980, the 1050
            // stays inside the run, and 980 closes it with gain 0.2; 980 then becomes the new
            // base.
            if (tsv._value <= base_tsv._value) {
                if (period != null && period.getTrackLength() > 1) {
                   
                	_extracts.add(new UpTurnExtract(period.reIndex(), (summit_tsv._value - base_tsv._value) / nominal, base_tsv, summit_tsv, DateTransformer.getIntervalMonth(base_tsv._date, summit_tsv._date), DateTransformer.getIntervalMonth(summit_tsv._date, tsv._date)));
                    period = null;
                }
                base_tsv = new TimeSerieValue(tsv);
                summit_tsv = new TimeSerieValue(base_tsv);
            }
                        
            // Just after a reset, tsv equals the base, so this branch does not run for that point.
            if (tsv._value > base_tsv._value) {
                if (period == null) {
                    period = new TimeSerie(30);
                    period.addValueWithoutReindex(base_tsv);
                }
                // The summit moves only on a strictly higher value, so a tie keeps the earlier
                // summit date.
                if (summit_tsv._value < tsv._value) {
                	summit_tsv = new TimeSerieValue(tsv);
                }
                period.addValueWithoutReindex(tsv);
            }
        }
               
        if (period != null) {
            // An upturn still open at the end gets the false flag, with its second duration taken
            // up to its last point, the last one read inside the bounds.
            _extracts.add(new UpTurnExtract(period.reIndex(), (summit_tsv._value - base_tsv._value) / nominal, base_tsv, summit_tsv, DateTransformer.getIntervalMonth(base_tsv._date, summit_tsv._date), DateTransformer.getIntervalMonth(summit_tsv._date, period.getLastValue()._date), false));
        }
        
        Collections.sort(_extracts, comparator);
        return(_extracts);
    }
    
}
