/*
 * Keeps a list of non-overlapping Segment ranges. Each one is added only after a conflict check
 * against all the others, the list is then re-sorted, and the segments' data objects are returned
 * in that sorted order.
 */
package com.welvivio.util.segment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Segments {

    /**
     * Throws when the new segment overlaps any stored one or has an inf not below its sup. The
     * list is re-sorted with the shared comparator after each insert.
     */
    public void addSegment(Segment s) throws Exception {
        if (s.isInConflictWith(_segments))
            throw new Exception("Segment conflict");
        _segments.add(s);
        Collections.sort(_segments,THECOMP);
    }
    /**
     * Returns the internal list itself, so additions made through it bypass the conflict check.
     */
    public Collection getSegments() {
        return _segments;
    }
    
    public ArrayList getDatas() {
        ArrayList datas = new ArrayList(_segments.size());
        for (Iterator it = _segments.iterator(); it.hasNext();) {
            Segment s = (Segment)it.next();  
            datas.add(s.getData());
        }
        return datas;
    }
    
    private ArrayList _segments = new ArrayList(5);
    private static Comparator THECOMP = new SegmentComparator();
}
