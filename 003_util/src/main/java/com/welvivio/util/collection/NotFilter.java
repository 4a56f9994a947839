/*
 * Inverts another filter, accepting exactly the objects it rejects; the wrapped filter must be
 * non-null when eligible runs.
 */
package com.welvivio.util.collection;

public class NotFilter implements IFilter {

    private final IFilter _filter;

    public NotFilter(IFilter filter) {
        _filter = filter;
    }

    /**
     * @see com.welvivio.util.collection.IFilter#eligible(java.lang.Object)
     */
    public boolean eligible(Object o) {
        return !_filter.eligible(o);
    }

}
