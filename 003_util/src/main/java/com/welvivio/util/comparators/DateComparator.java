/*
 * Sorts java.util.Date values ascending with null before every date; a non-Date argument fails
 * with ClassCastException.
 */
package com.welvivio.util.comparators;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders dates ascending, nulls first.
 */
public class DateComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		if (o1 == o2) return 0;
		if (o1 == null) return -1;
		if (o2 == null) return 1;
		return ((Date) o1).compareTo((Date) o2);
	}
}
