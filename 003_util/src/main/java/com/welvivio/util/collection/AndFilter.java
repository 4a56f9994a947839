/*
 * Combines two filters so an object is eligible only when both accept it; the right filter is not
 * consulted once the left rejects.
 */
package com.welvivio.util.collection;

public class AndFilter implements IFilter {

    private final IFilter _left;
    private final IFilter _right;

    public AndFilter(IFilter left, IFilter right) {
        _left = left;
        _right = right;
    }

    /**
     * @see com.welvivio.util.collection.IFilter#eligible(java.lang.Object)
     */
    public boolean eligible(Object o) {
        if (_left.eligible(o) && _right.eligible(o)) return true;
        return false;
    }
}
