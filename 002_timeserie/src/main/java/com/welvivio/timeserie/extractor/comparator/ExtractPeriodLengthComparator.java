package com.welvivio.timeserie.extractor.comparator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.extractor.model.Extract;

import java.util.Comparator;

/**
 * A {@link Comparator} to sort {@link Extract}s by the length of their period, longest first.
 */
public final class ExtractPeriodLengthComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        // Nulls sort first; equal lengths return 0 and keep their order in a stable sort.
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        TimeSerie ts1 = ((Extract)o1).getPeriod();
        TimeSerie ts2 = ((Extract)o2).getPeriod();
        int l1 = ts1 == null ? 0 : ts1.getTrackLength();
        int l2 = ts2 == null ? 0 : ts2.getTrackLength();
        // A longer period gives a negative result and sorts first: lengths 12 and 3 give 3 - 12 =
        // -9. A null period counts as length 0.
        return l2 - l1;
    }

}
