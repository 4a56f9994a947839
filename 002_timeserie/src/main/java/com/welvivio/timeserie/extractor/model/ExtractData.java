package com.welvivio.timeserie.extractor.model;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.util.date.DateTransformer;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Time Serie Extracted Data, from (peak / valley / upturns).
 */
public class ExtractData {

    /**
     * Constructor with parameter.
     * Maps all extract periods to the extract in a Hashtable.
     * @param extracts, List of extracts.
     */
    public ExtractData(Collection extracts) {
        // The collection is kept by reference, so later changes to it show in iterator and
        // getExtracts but not in the month map.
        _extracts = extracts;
        _dict = new Hashtable();
        Iterator it = extracts.iterator();
        while(it.hasNext()) {
            Extract extract = (Extract) it.next();

            TimeSerie period = extract.getPeriod();
            Date start = period.getStartDate();
            // Both ends are normalised to month ends so that keys match the normalisation done in
            // get. An extract spanning January 10 to March 2 fills the January, February and March
            // month-end keys.
            start = DateTransformer.getEndOfMonth(start);
            Date end = period.getStopDate();
            end = DateTransformer.getEndOfMonth(end);
            // One entry per month end covered by the extract period
            for(Date d = start; !d.after(end); d = DateTransformer.getNextEndOfMonth(d))
                _dict.put(d, extract);
        }
        
    }

    /**
     * @param date, object Date
     * @return Return the extract of certain date.
     */
    public Extract get(Date date) {
        // Any day of a month finds the extract stored for that month, and the result is null when
        // none covers it.
        date = DateTransformer.getEndOfMonth(date);
        return (Extract) _dict.get(date);
    }
    
    /**
     * @return Return an iterator over the extracts
     */
    public Iterator iterator() {
        return _extracts.iterator();
    }

    /**
     * @return Return the extracts list of this extract data
     */
    public Collection getExtracts() {
        return _extracts;
    }
    
    /**
     * Extracts 
     */
    private Collection _extracts;
    /**
     * HashTable to organize the extracts
     */
    private Hashtable _dict;
}
