/*
 * Sorts drawdown extracts by getValue, the relative depth that DrawdownExtract sets to (valley -
 * peak) / peak when built, through the shared instance from getSingleton. Nulls go first, and
 * values that NumberComparison finds neither inferior nor superior count as equal.
 */
package com.welvivio.timeserie.extractor.comparator;

import com.welvivio.timeserie.extractor.model.DrawdownExtract;
import com.welvivio.util.number.NumberComparison;

import java.util.Comparator;

/**
 * A {@link Comparator} to sort {@link DrawdownExtract}s depending on their Value (Relative Depth)
 */
public class ValueDDExtractComparator implements Comparator {

    public static final ValueDDExtractComparator getSingleton() {
        return SINGLETON;
    }
    
    private static final ValueDDExtractComparator SINGLETON = new ValueDDExtractComparator();
    
    /* (non-Javadoc)
     * @see Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        
        DrawdownExtract e1 = (DrawdownExtract)o1;
        DrawdownExtract e2 = (DrawdownExtract)o2;
        double d1 = e1.getValue();
        double d2 = e2.getValue();
        // Ascending order puts the steepest losses first: a value of -0.30 sorts before -0.10.
        if (NumberComparison.inferior(d1, d2))
            return -1;
        if (NumberComparison.superior(d1, d2))
            return 1;
        return 0;
    }

}
