package com.welvivio.util.object;

import com.welvivio.util.number.IDoubleValue;
import com.welvivio.util.number.NumberComparison;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Checker  {
	
	/**
	 * Alias method of isDummy()
	 * @param object
	 * @return true when parameter is null or equivalent to void or 0 or empty.
	 */
	public static boolean nothing(Object object) { return isDummy(object); }
	
	/**
	 * Returns true for null, empty strings, buffers, arrays, collections and maps, and for numbers
	 * that are NaN or zero by NumberComparison.isZero; any other object is never dummy.
	 */
	public static boolean isDummy(Object object) {
		if (object==null)  return true;
		if (object instanceof String) {
			return ((String)object).length() <= 0;
		}
		if (object instanceof StringBuffer) {
			return ((StringBuffer)object).length() <= 0;
		}
		// A non-null component type means an array of any element type, including primitive
		// arrays, which the Object[] overload cannot catch.
		if (object.getClass().getComponentType()!= null) return Array.getLength(object)==0;
		if (object instanceof Collection) return ((Collection)object).isEmpty();
		if (object instanceof Map) return ((Map)object).isEmpty();
		
		if (object instanceof Number) {
			double value = ((Number)object).doubleValue();
			return (Double.isNaN(value) || NumberComparison.isZero(value));
		}
		if (object instanceof IDoubleValue) {
			double value = ((IDoubleValue)object).getValue();
			return (Double.isNaN(value) || NumberComparison.isZero(value));
		}
		return false;
	}
	/**
	 * Overloads are picked at compile time, so a value typed as Object always goes through
	 * isDummy(Object) instead.
	 */
	public static boolean isDummy(Object []object){
		if (object != null) {
			if (object.length == 0) return true;
			else return false;
		}
		else return true;
	}
	public static boolean isDummy(Map object){
		if (object != null) {
			if (object.isEmpty()) return true;
			else return false;
		}
		else return true;
	}
	public static boolean isDummy(Collection object){
		if (object != null) {
			if (object.isEmpty()) return true;
			else return false;
		}
		else return true;
	}
		public static boolean isDummy(String object){
			if (object != null) {
				if (object.length()==0) return true;
				else return false;
			}
			else return true;
		}

		/**
		 * With bTrim, a string of only whitespace also counts as dummy, e.g. "  " gives true while
		 * isDummy(String) gives false.
		 */
		public static boolean isDummy(String obj, boolean bTrim){
			if (obj!=null) {
				
				if (obj.length()==0) return true;
				if (bTrim && obj.trim().length()==0) return true;
				
				return false;
			}
			else return true;
		}
		
		public static boolean isDummy(StringBuffer object){
			if (object != null) {
				if (object.length()==0) return true;
				else return false;
			}
			else return true;
		}
	
	public static boolean isDummy(Number object){
		if (object == null) return true;
		else return isDummy(object.doubleValue());
	} 
	/**
	 * NaN counts as dummy as well as zero, so an undefined result is treated like no value.
	 */
	public static boolean isDummy(double object){
		return (Double.isNaN(object)) || (NumberComparison.isZero(object));
	} 
	/**
	 * Null-safe equality: two nulls are equal, a single null never is.
	 */
	public static boolean equal(Object o1, Object o2) {
		if (o1==o2) return true;
		if (o1!=null) return o1.equals(o2);
		return false;
	}
	/**
	 * Return if both Ojbectes are
	 * - both null
	 * - equal
	 * - literally equal
	 * @param o1
	 * @param o2
	 * @return
	 */
	public static boolean literalEqual(Object o1, Object o2) { return literalEqual(o1,o2, true); }
	
	/**
	 * Falls back to comparing toString() results, so the Integer 5 and the String "5" are
	 * literally equal.
	 */
	public static boolean literalEqual(Object o1, Object o2, boolean bCaseSensible) {
		if (equal(o1, o2)) return true;
		if (o1== null || o2== null) return false;
		if (bCaseSensible) return o1.toString().equals(o2.toString());
		return o1.toString().equalsIgnoreCase(o2.toString());
	}
	
	public static int compare(Object o1, Object o2) {
		return compare(o1, o2, true);
	}
	/**
	 * Whichever side is Comparable decides; if compareTo throws, that side is ranked greater.
	 * Nulls are ordered by bNullisSmall only when neither side is Comparable.
	 */
	public static int compare(Object o1, Object o2, boolean bNullisSmall) {
		if (equal(o1,o2)) return 0;
		if (o1 instanceof Comparable) {
			try {
				return ((Comparable)o1).compareTo(o2);
			}
			catch (Throwable t) {
				return 1;
			}
		}
		if (o2 instanceof Comparable) {
			try {
				// The result comes from o2's point of view and is not negated, so the sign here is
				// the reverse of compare(o1, o2).
				return ((Comparable)o2).compareTo(o1);
			}
			catch (Throwable t) {
				return -1;
			}
		}
		if (o1==null || o2==null) {
			if (o1==null) return bNullisSmall ? -1 : 1;
			return bNullisSmall ? 1 : -1;
		}
		return o1.toString().compareTo(o2.toString());
	}
	public static int length(Map m) {
		if (m==null) return 0;
		return m.size();
	}
	public static int length(Collection m) {
		if (m==null) return 0;
		return m.size();
	}
	public static int length(String m) {
		if (m==null) return 0;
		return m.length();
	}
	public static int length(StringBuffer m) {
		if (m==null) return 0;
		return m.length();
	}
	/**
	 * Any non-null object that is not a container or array counts as length 1.
	 */
	public static int length(Object m) {
		if (m==null) return 0;
		
		if (m instanceof Collection) return ((Collection)m).size();
		if (m instanceof Map) return ((Map)m).size();
		if (m instanceof String) return ((String)m).length();
		if (m instanceof StringBuffer) return ((StringBuffer)m).length();
		
		try {
			return Array.getLength(m);
		}
		catch (IllegalArgumentException e) {
			return 1;
		}
	}
	
	/**
	 * To sort a Collection
	 * @param l - Collection is assumed to be fixed. Do not remove or add elements during sorting
	 * @param c - compares two element is part of the array. Nothing is done if null
	 */
	public static void sort(Collection l, Comparator c) {
		// Insertion sort into a new list, then the source is refilled in order; l must support
		// clear() and addAll().
		if (c==null || isDummy(l)) return;
		List l2 = new ArrayList();
		for (Iterator it= l.iterator(); it.hasNext(); ) {
			Object e = it.next();
			// Passing upper = size-1 gives -1 for the first element, which getInsertAt reads as
			// the last index.
			int at = getInsertAt(l2, e, 0, l2.size()-1, c);
			if (at<l2.size()) l2.add(at, e);
			else l2.add(e);
		}
		l.clear();
		l.addAll(l2);
	}
	
	/**
	 * Called by sort to tell where in the sorted list (l2) the element (e) should be inserted
	 * <br/>RETURNS the position where element (e) should be
	 * @param l2
	 * @param e
	 * @param lower - MUST be linkable to upper i.e. lower<=upper+1
	 * @param upper - is allowed to be -1 that means: take the last index of l2
	 * @param c
	 * @return the position in l2 where e should be inserted
	 */
	
	public static int getInsertAt(List l2, Object e, int lower, int upper, Comparator c) {
		if (l2==null || lower>=l2.size()) return lower;
		int how = c.compare(l2.get(lower), e);
		if (how==0) {
			// Walks past equal elements one step at a time instead of bisecting.
			if (lower>=upper) return lower+1;
			return getInsertAt(l2, e, lower+1, upper, c);
		}
		if (how>=0) return lower; // element is greater than e
		if (upper<0) upper=l2.size()-1;
		if (lower>=upper) return lower+1; // no room left: e goes after lower
		how = c.compare(l2.get(upper), e);
		if (how<=0) return upper+1; // e is equal or bigger than the upper element
		if (lower+1==upper) return upper;
		
		// Worked case: lower 0, upper 4 gives mid 2; the ends were already compared, so the next
		// range skips them.
		int mid = (lower+upper)/2;
		how = c.compare(l2.get(mid), e);
		if (how>0) return getInsertAt(l2, e, lower+1, mid-1, c); // get better (e is smaller than mid element)
		return getInsertAt(l2, e, mid+1, upper-1, c); // get better (e is bigger than mid element)
	}
}
