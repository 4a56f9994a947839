package com.welvivio.util.segment;

import java.util.Comparator;

/**
 * Orders segments by their lower bound.
 */
public class SegmentComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        // Double.compare puts NaN after every number and -0.0 before 0.0.
        return Double.compare(((Segment) o1).getInf(), ((Segment) o2).getInf());
    }
}
