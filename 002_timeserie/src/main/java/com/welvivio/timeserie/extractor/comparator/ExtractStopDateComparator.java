/*
 * Sorts extracts by the stop date of their period, handing the two dates to a new DateComparator.
 */
package com.welvivio.timeserie.extractor.comparator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.extractor.model.Extract;
import com.welvivio.util.comparators.DateComparator;

import java.util.Comparator;
import java.util.Date;

public final class ExtractStopDateComparator implements Comparator {

    /**
     * Compare deux extractions selon leurs dates de fin.
     * param o1, Premiere extraction
     * param o2, Deuxieme extraction
     */
    public int compare(Object o1, Object o2) {
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        Extract e1 = (Extract)o1;
        Extract e2 = (Extract)o2;
        TimeSerie ts1 = e1.getPeriod();
        TimeSerie ts2 = e2.getPeriod();
        // A missing period sorts first, as a null extract does; because the first argument is
        // tested first, two missing periods still return -1.
        if (ts1 == null)
            return -1;
        if (ts2 == null)
            return 1;
        Date d1 = ts1.getStopDate();
        Date d2 = ts2.getStopDate();
        DateComparator dc = new DateComparator();
        return dc.compare(d1, d2);
    }

}
