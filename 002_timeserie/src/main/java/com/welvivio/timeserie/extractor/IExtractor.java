/*
 * Declares the extraction contract: five overloads that differ only in which of threshold, date
 * window and comparator the caller supplies.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.extractor.comparator.ExtractPeriodLengthComparator;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

/**
 * Extracteur de TimeSeries
 *
 */
public interface IExtractor {
	
	/**
	 * A single comparator instance shared by the shorter overloads to order the extracts they
	 * return.
	 */
	Comparator DEFAULT_COMPARATOR = new ExtractPeriodLengthComparator();
    
    public Collection extract(TimeSeries tss);
    public Collection extract(TimeSeries tss, double dbValue );
    public Collection extract(TimeSeries tss, Date from, Date to);
    public Collection extract(TimeSeries tss, double dbValue, Date from, Date to);
    public Collection extract(TimeSeries tss, double dbValue, Date from, Date to, Comparator comparator);
    
}
