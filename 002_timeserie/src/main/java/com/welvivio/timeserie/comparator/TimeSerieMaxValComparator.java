/*
 * Orders time series by their highest value, ascending, for use in sorting; a null series, or one
 * whose getMax gives null, sorts before the other, so unmeasured series come first.
 */
package com.welvivio.timeserie.comparator;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.Comparator;

public final class TimeSerieMaxValComparator implements Comparator{
	
	    public int compare(Object o1, Object o2) {   
	        if (o1 == null) return -1;
	        if (o2 == null) return 1;
	        
	        TimeSerie ts1 = (TimeSerie) o1;
	        TimeSerie ts2 = (TimeSerie) o2;	
	        
	        TimeSerieValue tsv1 = ts1.getMax();
	        TimeSerieValue tsv2 = ts2.getMax();
	        
	        if (tsv1 == null) return -1;
	        if (tsv2 == null) return 1;
	        	
	        if (tsv1._value < tsv2._value) return -1;

	        if (tsv1._value > tsv2._value) return 1;
	                
	        return 0;            
	    }
	}
