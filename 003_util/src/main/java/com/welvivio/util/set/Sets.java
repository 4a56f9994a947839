package com.welvivio.util.set;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Sets {
    /**
     * Returns the non-null intersection of the 2 collections, ie
     * all elements of the collection1 which are also present in collection2
     * Not very efficient !
     *
     * @return the non-null intersection
     */
    public static Collection Intersection(Collection collection1, Collection collection2) {
        // Elements keep the iteration order of collection1, and duplicates in collection1 appear
        // once per occurrence; membership uses collection2.contains, so a list costs a linear scan
        // per element.
        ArrayList result = new ArrayList();

        for (Iterator iter = collection1.iterator(); iter.hasNext(); ) {
            Object o = iter.next();
            if (collection2.contains(o))
                result.add(o);
        }
        return result;
    }

    /**
     * Returns true if collection2 contains at least all elements of collection1
     */
    public static boolean IsIncludedIn(Collection collection1, Collection collection2) {
        // An empty collection1 is always included; duplicates in collection1 need only one match
        // in collection2.
        for (Iterator iter = collection1.iterator(); iter.hasNext(); ) {
            Object o = iter.next();
            if (!collection2.contains(o)) {
                return false;
            }
        }
        return true;
    }
}
