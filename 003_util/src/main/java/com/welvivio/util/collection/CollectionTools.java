/*
 * Static helpers that turn collections into arrays and strings, turn delimited text back into
 * lists or sets, filter with IFilter, and give a reversed view of a list. The toString overloads
 * all funnel into the six-argument version. The toCollection and toSet overloads all funnel into
 * one four-argument version that fills a destination collection, with newline as the default
 * separator and the identity parser as the default parser. The reversed view maps each index i to
 * size-1-i of the wrapped list and forwards mutations to it unchanged.
 */
package com.welvivio.util.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class CollectionTools {

    /**
     * Default separator for both the toString overloads and the toCollection/toSet overloads, so
     * their default text output and input use the same one-element-per-line form.
     */
    public static final String NEW_LINE = "\n";
    public static final String NEXT_COL = "\t";

    /**
	 * Null safe ArrayList creator
	 */
    public static ArrayList newArrayList(Collection c) {
        // A null argument yields an empty list instead of the NullPointerException the ArrayList
        // copy constructor would throw.
        if (c == null) return new ArrayList();
        return new ArrayList(c);
    }

    /**
     * Synchronized on a static method locks CollectionTools.class, so concurrent calls to these
     * three converters run one at a time; a null element makes toString() throw
     * NullPointerException.
     */
    public static final synchronized String[] toStringArray(Collection c) {
        if (c == null) return null;
        Iterator it = c.iterator();
        String[] r = new String[c.size()];
        for (int i = 0; it.hasNext(); i++) {
            // Fills slots in iteration order; the array was sized from size() before iterating, so
            // the collection must not change while this runs.
            r[i] = it.next().toString();
        }
        return r;
    }

    public static final synchronized Class[] toClassArray(Collection c) {
        if (c == null) return null;
        Iterator it = c.iterator();
        Class[] r = new Class[c.size()];
        for (int i = 0; it.hasNext(); i++) {
            // Each element must be a Class, otherwise the cast throws ClassCastException.
            r[i] = (Class) it.next();
        }
        return r;
    }

    public static final synchronized Collection toStringList(Collection c) {
        if (c == null) return null;
        Iterator it = c.iterator();
        ArrayList result = new ArrayList(c.size());
        while (it.hasNext()) {
            result.add(it.next().toString());
        }
        return result;
    }

    public static final ArrayList toArrayList(Collection c) {
        // An ArrayList comes back as the same instance, not a copy, so later changes through the
        // result reach the caller's collection; null throws NullPointerException from the
        // ArrayList constructor.
        if (c instanceof ArrayList) return (ArrayList) c;
        return new ArrayList(c);
    }

    public static final String toString(Collection c) {
        return toString(c, true);
    }

    public static final String toString(Collection c, boolean counter) {
        return toString(c, NEW_LINE, counter, false);
    }

    public static final String toString(Collection c, String separator, boolean counter, boolean sort) {
        return toString(c, separator, counter, sort, -1, null);
    }

    /**
     * Joins elements with separator, optionally sorting a copy first and prefixing a 1-based
     * counter; max limits how many are written. Example: [c, a, b], separator ", ", counter and
     * sort on, max 2, ifMaxReached "..." gives " 1 a,  2 b, ...".
     */
    public static final String toString(Collection c, String separator, boolean counter, boolean sort, int max,
            String ifMaxReached) {
        // Null and empty collections both give an empty string, and no ifMaxReached marker is
        // added for them.
        if ((c == null) || (c.isEmpty())) return "";
        StringBuffer sb = new StringBuffer();
        Collection newList = c;
        if (sort) {
            newList = new ArrayList(c);
            // Sorting a copy keeps the caller's order intact; elements must be mutually Comparable
            // or the sort throws ClassCastException.
            java.util.Collections.sort((ArrayList) newList);
        }
        int i = 0;
        // Any negative max means no limit; max 0 writes no elements, so only the separator plus
        // ifMaxReached can appear.
        int localMax = ((max > -1) ? max : newList.size());
        for (Iterator it = newList.iterator(); it.hasNext() && (i < localMax);) {
            i++;
            if (i > 1) sb.append(separator);
            if (counter) {
                // Pads counters below 10 with a leading space so one- and two-digit counters line
                // up: 3 gives " 3 ", 12 gives "12 ".
                if (i < 10) sb.append(" ");
                sb.append(i);
                sb.append(" ");
            }
            sb.append(it.next().toString());
        }
        // The marker is added only when max actually cut the output short; a max equal to or above
        // the size adds nothing.
        if ((max > -1) && (ifMaxReached != null) && (localMax < newList.size())) {
            sb.append(separator);
            sb.append(ifMaxReached);
        }
        return sb.toString();
    }

    /**
     * Returns only the first element's text, the smallest one when sort is true; separator and
     * counter play no part in the result.
     */
    public static final String toStringFirstElement(Collection c, String separator, boolean counter, boolean sort) {
        if ((c == null) || (c.isEmpty())) return "";
        StringBuffer sb = new StringBuffer();
        Collection newList = c;
        if (sort) {
            newList = new ArrayList(c);
            java.util.Collections.sort((ArrayList) newList);
        }
        if (newList.isEmpty()) return "";
        Iterator it = newList.iterator();
        sb.append(it.next().toString());
        return sb.toString();
    }

    /**
     * Writes one key, tab, value line per entry in the Hashtable's enumeration order, which is
     * unsorted; a null table throws NullPointerException.
     */
    public static final String toString(Hashtable h) {
        StringBuffer sb = new StringBuffer();
        Enumeration e = h.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            sb.append(key.toString());
            sb.append(NEXT_COL);
            sb.append(h.get(key));
            sb.append(NEW_LINE);
        }
        return sb.toString();
    }

    /**
     * Turns one token into a value for toCollection; the numeric parsers return null for text they
     * cannot parse instead of throwing, so results may hold nulls.
     */
    public interface IParser {

        public Object parse(String s);

        public static IParser StringParser = new IParser() {

            public Object parse(String s) {
                return s;
            }
        };

        public static IParser ShortParser = new IParser() {

            public Object parse(String s) {
                try {
                    return new Short(s);
                } catch (Exception e) {
                    return null;
                }
            }
        };

        public static IParser IntParser = new IParser() {

            public Object parse(String s) {
                try {
                    return new Integer(s);
                } catch (Exception e) {
                    return null;
                }
            }
        };

        public static IParser LongParser = new IParser() {

            public Object parse(String s) {
                try {
                    return new Long(s);
                } catch (Exception e) {
                    return null;
                }
            }
        };

        public static IParser FloatParser = new IParser() {

            public Object parse(String s) {
                try {
                    return new Float(s);
                } catch (Exception e) {
                    return null;
                }
            }
        };

        public static IParser DoubleParser = new IParser() {

            public Object parse(String s) {
                try {
                    return new Double(s);
                } catch (Exception e) {
                    return null;
                }
            }
        };

    }

    public static final Collection toCollection(String src) {
        return toCollection(src, NEW_LINE, null, null);
    }

    public static final Collection toCollection(String src, String sparator) {
        return toCollection(src, sparator, null, null);
    }

    public static final Collection toCollection(String src, IParser parser) {
        return toCollection(src, NEW_LINE, parser, null);
    }

    public static final Collection toCollection(String src, String sparator, IParser parser) {
        return toCollection(src, sparator, parser, null);
    }

    public static final Collection toSet(String src) {
        return toCollection(src, NEW_LINE, null, new HashSet());
    }

    public static final Collection toSet(String src, String sparator) {
        return toCollection(src, sparator, null, new HashSet());
    }

    public static final Collection toSet(String src, IParser parser) {
        return toCollection(src, NEW_LINE, parser, new HashSet());
    }

    public static final Collection toSet(String src, String sparator, IParser parser) {
        return toCollection(src, sparator, parser, new HashSet());
    }

    /**
     * Adds each token's parsed value to dest and returns dest, so a caller-supplied collection is
     * filled in place; a null dest becomes a new ArrayList, and a null src returns dest unchanged.
     */
    public static final Collection toCollection(String src, String sparator, IParser parser, Collection dest) {
        if (dest == null) dest = new ArrayList();
        if (sparator == null) sparator = NEW_LINE;
        if (parser == null) parser = IParser.StringParser;
        if (src != null) {
            // StringTokenizer treats every character of the separator as a delimiter and skips
            // empty tokens: "a,,b" with separator "," gives [a, b], and separator ", " splits on
            // commas and on spaces alike.
            StringTokenizer token = new StringTokenizer(src, sparator);
            while (token.hasMoreTokens()) {
                // With a HashSet as dest, duplicate values collapse, and all unparseable tokens
                // end up as one null entry.
                dest.add(parser.parse(token.nextToken()));
            }
            return dest;
        }
        return dest;
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection c) {
        if ((c == null) || (c.isEmpty())) return true;
        return false;
    }

    /**
     * Keeps the accepted elements, in input order, in a new ArrayList; input and filter must both
     * be non-null.
     */
    public static Collection filter(Collection input, IFilter filter) {
        Collection output = new ArrayList(input.size());
        for (Iterator it = input.iterator(); it.hasNext();) {
            Object o = it.next();
            if (filter.eligible(o)) output.add(o);
        }
        return output;
    }

    /**
     * List view presenting another list in reverse order: index i reads index (size-1-i) of the
     * wrapped list, using the size cached at construction.
     */
    private static class ReversedUnmodifiableList implements List, Serializable {

        private List _list;
        private int _size;

        public ReversedUnmodifiableList(List list) {
            _list = list;
            // The size is read once here, and every index translation below uses this cached
            // value.
            _size = _list.size();
        }

        /**
    	 * @see java.util.List#equals(java.lang.Object)
    	 */
        public boolean equals(Object o) {
            // Copying into an ArrayList applies List equality to the reversed order, so this
            // equals any list holding the same elements in that sequence.
            return new ArrayList(this).equals(o);
        }

        /**
    	 * @see java.util.List#get(int)
    	 */
        public Object get(int index) {
            // With size 4, get(0) reads wrapped element 3 and get(3) reads element 0.
            return _list.get((_size - 1) - index);
        }

        /**
    	 * @see java.util.List#indexOf(java.lang.Object)
    	 */
        public int indexOf(Object o) {
            // The first match in reversed order is the last match in the wrapped list: in [a, b,
            // b], lastIndexOf(b) is 2, which maps to 0 in the reversed [b, b, a].
            int found = _list.lastIndexOf(o);
            if (found < 0) return -1;
            return (_size - 1) - found;
        }

        /**
    	 * @see java.util.List#lastIndexOf(java.lang.Object)
    	 */
        public int lastIndexOf(Object o) {
            // Mirror of indexOf: in [a, b, b], indexOf(b) is 1, which maps to 1, the last b in the
            // reversed [b, b, a].
            int found = _list.indexOf(o);
            if (found < 0) return -1;
            return (_size - 1) - found;
        }

        /**
         * Walks the wrapped iterator backwards, swapping next with previous and hasNext with
         * hasPrevious, and mirroring indexes against the size.
         */
        private static class ReversedIterator implements ListIterator, Serializable {

            private ListIterator _base;
            private int _size;

            public ReversedIterator(ListIterator base, int size) {
                _base = base;
                _size = size;
            }

            /* (non-Javadoc)
			 * @see java.util.Iterator#hasNext()
			 */
            public boolean hasNext() {
                return _base.hasPrevious();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#hasPrevious()
			 */
            public boolean hasPrevious() {
                return _base.hasNext();
            }

            /* (non-Javadoc)
			 * @see java.util.Iterator#next()
			 */
            public Object next() {
                return _base.previous();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#nextIndex()
			 */
            public int nextIndex() {
                // With size 4 and the wrapped cursor at the end, previousIndex is 3, so nextIndex
                // reports 0.
                return (_size - 1) - _base.previousIndex();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#previous()
			 */
            public Object previous() {
                return _base.next();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#previousIndex()
			 */
            public int previousIndex() {
                // At the reversed start the wrapped nextIndex is 4 for size 4, giving -1, which is
                // what ListIterator expects at the front.
                return (_size - 1) - _base.nextIndex();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#add(java.lang.Object)
			 */
            public void add(Object o) {
                // Add, remove and set act on the wrapped iterator; for a
                // Collections.unmodifiableList they throw UnsupportedOperationException.
                _base.add(o);
            }

            /* (non-Javadoc)
			 * @see java.util.Iterator#remove()
			 */
            public void remove() {
                _base.remove();
            }

            /* (non-Javadoc)
			 * @see java.util.ListIterator#set(java.lang.Object)
			 */
            public void set(Object o) {
                _base.set(o);
            }

        }

        /**
    	 * @see java.util.List#listIterator(int)
    	 */
        public ListIterator listIterator(int index) {
            // Reversed position index lies between wrapped elements size-index-1 and size-index,
            // so the wrapped cursor starts at size-index: index 0 with size 4 starts at 4, and the
            // first next() returns element 3.
            ListIterator base = _list.listIterator(_size - index);
            return new ReversedIterator(base, _size);
        }

        /**
    	 * @see java.util.List#subList(int, int)
    	 */
        public List subList(int fromIndex, int toIndex) {
            // Reversed range [from, to) covers wrapped range [size-to, size-from): with size 4,
            // subList(0, 1) wraps subList(3, 4), which is the last element.
            List sub = _list.subList(_size - toIndex, _size - fromIndex);
            return new ReversedUnmodifiableList(sub);
        }

        /**
    	 * @see java.util.Collection#toArray(java.lang.Object[])
    	 */
        public Object[] toArray(Object[] a) {
            // An array shorter than the size is replaced by a new one of the same component type
            // and exactly that length; otherwise the given array is filled from index 0 in
            // reversed order.
            int n = a.length;
            if (n < _size) {
                a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), _size);
                n = _size;
            }
            int i = 0;
            for (int j = _size - 1; j >= 0; j--, i++) {
                a[i] = _list.get(j);
            }
            return a;
        }

        /**
    	 * @see java.util.Collection#isEmpty()
    	 */
        public boolean isEmpty() {
            // Uses the cached size, not the wrapped list's current size.
            if (_size == 0) return true;
            return false;
        }

        /**
    	 * @see java.util.Collection#size()
    	 */
        public int size() {
            return _size;
        }

        /**
    	 * @see java.util.Collection#iterator()
    	 */
        public Iterator iterator() {
            // Iteration goes through the reversed ListIterator starting at index 0, so plain
            // iteration also runs from the wrapped list's last element to its first.
            return listIterator();
        }

        /**
    	 * @see java.util.List#listIterator()
    	 */
        public ListIterator listIterator() {
            return listIterator(0);
        }

        /**
    	 * @see java.util.Collection#toArray()
    	 */
        public Object[] toArray() {
            return toArray(new Object[_size]);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#contains(java.lang.Object)
    	 */
        public boolean contains(Object o) {
            // Membership does not depend on order, so containment checks go straight to the
            // wrapped list.
            return _list.contains(o);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#containsAll(java.util.Collection)
    	 */
        public boolean containsAll(Collection c) {
            return _list.containsAll(c);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#hashCode()
    	 */
        public int hashCode() {
            // Hashes the reversed order through ArrayList, which keeps hashCode consistent with
            // equals.
            return new ArrayList(this).hashCode();
        }

        /* (non-Javadoc)
    	 * @see java.util.List#add(int, java.lang.Object)
    	 */
        public void add(int index, Object element) {
            // Mutators forward to the wrapped list with unreversed arguments; through
            // unmodifiableReversedList that list is a Collections.unmodifiableList, so they throw
            // UnsupportedOperationException.
            _list.add(index, element);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#add(java.lang.Object)
    	 */
        public boolean add(Object o) {
            return _list.add(o);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#addAll(java.util.Collection)
    	 */
        public boolean addAll(Collection c) {
            return _list.addAll(c);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#addAll(int, java.util.Collection)
    	 */
        public boolean addAll(int index, Collection c) {
            return _list.addAll(index, c);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#clear()
    	 */
        public void clear() {
            _list.clear();
        }

        /* (non-Javadoc)
    	 * @see java.util.List#remove(int)
    	 */
        public Object remove(int index) {
            return _list.remove(index);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#remove(java.lang.Object)
    	 */
        public boolean remove(Object o) {
            return _list.remove(o);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#removeAll(java.util.Collection)
    	 */
        public boolean removeAll(Collection c) {
            return _list.removeAll(c);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#retainAll(java.util.Collection)
    	 */
        public boolean retainAll(Collection c) {
            return _list.retainAll(c);
        }

        /* (non-Javadoc)
    	 * @see java.util.List#set(int, java.lang.Object)
    	 */
        public Object set(int index, Object element) {
            return _list.set(index, element);
        }

    }

    /**
     * Wraps list in Collections.unmodifiableList before reversing it; a null list throws
     * NullPointerException there.
     */
    public static List unmodifiableReversedList(List list) {
        List ulist = Collections.unmodifiableList(list);
        // Lists of zero or one element come back only unmodifiable, since reversing them changes
        // nothing.
        if (ulist.size() > 1) return new ReversedUnmodifiableList(ulist);
        return ulist;
    }
}
