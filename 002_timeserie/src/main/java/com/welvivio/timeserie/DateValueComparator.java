package com.welvivio.timeserie;

import java.util.Comparator;
import java.util.Date;

/**
 * DateValueComparator class.
 * 
 */
public class DateValueComparator implements Comparator {
    
    /* ************************************************************************
     * Public static members
     * ********************************************************************** */
    
    static public final DateValueComparator COMPARATOR = new DateValueComparator();
    
    
    /* ************************************************************************
     * Private constructor
     * ********************************************************************** */
    
    // Constructor
    private DateValueComparator() {
    }

    
    /* ************************************************************************
     * Public method
     * ********************************************************************** */
    
    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second. 
     */
    public int compare(Object object1, Object object2) {
        // Non-TimeSerieValue arguments sort first; if neither argument qualifies the result is -1
        // both ways, so the order is not symmetric for such input.
        if (!(object1 instanceof TimeSerieValue)) {
            return -1;
        }
        if (!(object2 instanceof TimeSerieValue)) {
            return +1;
        }
        Date date1 = ((TimeSerieValue) object1).getDate();
        Date date2 = ((TimeSerieValue) object2).getDate();
        // Throws NullPointerException when either value has no date.
        return date1.compareTo(date2);
    }
}
