/*
 * Sorts drawdown extracts by depth in ascending order, through one shared instance returned by
 * getSingleton. A null argument is placed first. Otherwise the depths are tested with
 * NumberComparison.inferior and then superior, and when neither holds the two extracts count as
 * equal.
 */
package com.welvivio.timeserie.extractor.comparator;

import com.welvivio.timeserie.extractor.model.DrawdownExtract;
import com.welvivio.util.number.NumberComparison;

import java.util.Comparator;

/**
 * A {@link Comparator} to sort {@link DrawdownExtract}s depending on their Depth.
 */
public final class DepthDDExtractComparator implements Comparator {

    public static final DepthDDExtractComparator getSingleton() {
        return SINGLETON;
    }

    /* (non-Javadoc)
     * @see Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        // Any non-null argument that is not a DrawdownExtract makes this cast throw
        // ClassCastException.
        DrawdownExtract e1 = (DrawdownExtract)o1;
        DrawdownExtract e2 = (DrawdownExtract)o2;
        
        double d1 = e1.getDepth();
        double d2 = e2.getDepth();
        
        if (NumberComparison.inferior(d1, d2))
            return -1;
        if (NumberComparison.superior(d1, d2))
            return 1;
        return 0;
    }
    
    private static final DepthDDExtractComparator SINGLETON = new DepthDDExtractComparator();
    
}
