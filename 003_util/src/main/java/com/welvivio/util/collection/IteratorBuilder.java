/*
 * Composes iterators lazily: a builder is extended with objects, arrays or other builders, forming
 * a tree of singleton, array and chain builders that buildIterator later turns into fresh
 * iterators. A plain IteratorBuilder stands for the empty sequence and builds null. For that
 * reason append drops plain builders and replaces an empty receiver rather than chaining it. The
 * static chain, single and array helpers build iterators directly and return null for empty input.
 * Every iterator here throws UnsupportedOperationException from remove.
 */
package com.welvivio.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Builder of iterators.
 */
public class IteratorBuilder {

    /**
     * Caches the IteratorBuilder Class, looked up on first use by the append methods to test
     * whether a builder is exactly the base type rather than a subclass.
     */
    static Class iteratorBuilderClass;

    /**
     * Shared empty iterator: hasNext is false and next throws NoSuchElementException.
     */
    static class NullIterator implements Iterator {

        public static final Iterator INSTANCE = new NullIterator();

        private NullIterator() {
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#hasNext()
    	 */
        public boolean hasNext() {
            return false;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#next()
    	 */
        public Object next() {
            throw new NoSuchElementException();
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#remove()
    	 */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    static class SingletonIterator implements Iterator {

        final Object _single;
        /**
         * Becomes true on the one successful next() call; after that hasNext is false and next
         * throws.
         */
        boolean _over;

        public SingletonIterator(Object single) {
            _single = single;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#hasNext()
    	 */
        public boolean hasNext() {
            return !_over;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#next()
    	 */
        public Object next() {
            if (!_over) {
                _over = true;
                return _single;
            }
            throw new NoSuchElementException();
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#remove()
    	 */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    static class ArrayIterator implements Iterator {

        final Object[] _items;
        int _i;
        /**
         * _i is the next index to hand out; _n is the length read at construction, while elements
         * are read from the array at each next(), so element changes made after construction are
         * seen.
         */
        int _n;

        public ArrayIterator(Object[] items) {
            _items = items;
            _n = items.length;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#hasNext()
    	 */
        public boolean hasNext() {
            if (_i < _n) {
                return true;
            }
            return false;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#next()
    	 */
        public Object next() {
            if (hasNext()) return _items[_i++];
            throw new NoSuchElementException();
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#remove()
    	 */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    static class ChainedIterator implements Iterator {

        final Iterator _head;
        final Iterator _tail;
        /**
         * Flips to true once the head reports no more elements and never flips back, so later
         * calls consult only the tail.
         */
        boolean _intail;

        public ChainedIterator(Iterator head, Iterator tail) {
            _head = head;
            _tail = tail;
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#hasNext()
    	 */
        public boolean hasNext() {
            if (!_intail) {
                if (_head.hasNext()) return true;
                _intail = true;
            }
            return _tail.hasNext();
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#next()
    	 */
        public Object next() {
            // Relies on hasNext to switch to the tail: with head [a] and tail [b], the second
            // next() finds the head drained, sets _intail and returns b.
            if (hasNext()) {
                if (_intail) return _tail.next();
                else return _head.next();
            }
            throw new NoSuchElementException();
        }

        /* (non-Javadoc)
    	 * @see java.util.Iterator#remove()
    	 */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * A null side counts as empty, so the other iterator is returned as it is; two nulls give
     * null.
     */
    public static Iterator chain(Iterator head, Iterator tail) {
        if (head == null) return tail;
        else if (tail == null) return head;
        return new ChainedIterator(head, tail);
    }

    /**
     * A null object gives a null iterator here, unlike append(Object), which wraps null as a
     * one-element sequence.
     */
    public static Iterator single(Object single) {
        if (single == null) return null;
        return new SingletonIterator(single);
    }

    /**
     * Null or zero-length arrays give null, not an empty iterator, so callers must treat null as
     * empty.
     */
    public static Iterator array(Object[] items) {
        if (items == null || items.length == 0) return null;
        else return new ArrayIterator(items);
    }

    /**
     * Build an iterator.
     * 
     * @return iterator
     */
    public Iterator buildIterator() {
        // The base builder represents no elements; subclasses override this to build real
        // iterators.
        return null;
    }

    /**
     * Appends objects of another iterator(builder) to this
     * iterator(builder).
     * 
     * @param other other iterator(builder)
     * @return appended iterator(builder)
     */
    public IteratorBuilder append(IteratorBuilder other) {
        // Appending null or a plain IteratorBuilder adds nothing, so this is returned; the class
        // test is exact, so subclasses are not dropped.
        if (other == null || other.getClass() == ((iteratorBuilderClass == null) ? (iteratorBuilderClass = lookupIteratorBuilderClass())
                : iteratorBuilderClass)) {
            return this;
        }
        // An empty receiver is replaced by other itself rather than chained, so a chain built here
        // never holds a plain builder that would build null.
        if (getClass() == ((iteratorBuilderClass == null) ? (iteratorBuilderClass = lookupIteratorBuilderClass())
                : iteratorBuilderClass)) {
            return other;
        }
        return new ChainIteratorBuilder(this, other);
    }

    /**
     * Appends the object to this iterator(builder).
     * 
     * @param object object to append
     * @return appended iterator(builder)
     */
    public IteratorBuilder append(Object object) {
        // On an empty receiver the object becomes the whole sequence; a null object is kept and
        // later returned once by next().
        if (getClass() == ((iteratorBuilderClass == null) ? (iteratorBuilderClass = lookupIteratorBuilderClass())
                : iteratorBuilderClass)) {
            return new SingletonIteratorBuilder(object);
        }
        return new ChainIteratorBuilder(this, new SingletonIteratorBuilder(object));
    }

    /**
     * Appends objects of an array to this iterator(builder).
     * 
     * @param objects objects to append
     * @return appended iterator(builder)
     */
    public IteratorBuilder append(Object[] objects) {
        // Null or empty arrays leave the builder unchanged; the array itself is held, so its
        // contents are read when buildIterator runs.
        if (objects == null || objects.length == 0) {
            return this;
        }
        if (getClass() == ((iteratorBuilderClass == null) ? (iteratorBuilderClass = lookupIteratorBuilderClass())
                : iteratorBuilderClass)) {
            return new ArrayIteratorBuilder(objects);
        }
        return new ChainIteratorBuilder(this, new ArrayIteratorBuilder(objects));
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers see an unchecked
     * error.
     */
    private static Class lookupIteratorBuilderClass() {
        try {
            return Class.forName("com.welvivio.util.collection.IteratorBuilder");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Each buildIterator call returns a new iterator, so the same builder can be iterated
     * repeatedly.
     */
    private static class SingletonIteratorBuilder extends IteratorBuilder {

        private Object _single;

        public SingletonIteratorBuilder(Object single) {
            _single = single;
        }

        /* (non-Javadoc)
    	 * @see com.welvivio.util.collection.IteratorBuilder#buildIterator()
    	 */
        public Iterator buildIterator() {
            return new SingletonIterator(_single);
        }

    }

    /**
     * Holds the array reference given to append; each build starts a new ArrayIterator at index 0.
     */
    private static class ArrayIteratorBuilder extends IteratorBuilder {

        private Object[] _items;

        public ArrayIteratorBuilder(Object[] items) {
            _items = items;
        }

        /* (non-Javadoc)
    	 * @see com.welvivio.util.collection.IteratorBuilder#buildIterator()
    	 */
        public Iterator buildIterator() {
            return new ArrayIterator(_items);
        }

    }

    private static class ChainIteratorBuilder extends IteratorBuilder {

        IteratorBuilder _head;
        IteratorBuilder _tail;

        public ChainIteratorBuilder(IteratorBuilder head, IteratorBuilder tail) {
            _head = head;
            _tail = tail;
        }

        /* (non-Javadoc)
    	 * @see com.welvivio.util.collection.IteratorBuilder#buildIterator()
    	 */
        public Iterator buildIterator() {
            // Builds both sides afresh and chains them in order; when created through append,
            // neither side is a plain builder, so neither built iterator is null.
            return new ChainedIterator(_head.buildIterator(), _tail.buildIterator());
        }
    }

}
