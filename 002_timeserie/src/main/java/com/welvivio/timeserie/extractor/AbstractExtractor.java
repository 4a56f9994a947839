/*
 * Funnels the shorter extract overloads into the five-argument one that each subclass supplies.
 * The defaults it fills in are a 0.0 threshold, null dates for an unbounded window, and
 * DEFAULT_COMPARATOR for ordering.
 */
package com.welvivio.timeserie.extractor;

import com.welvivio.timeserie.TimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Classe abstraite des extracteurs.
 *
 */
public abstract class AbstractExtractor implements IExtractor {
	
	/**
	 * Holds the result list of the latest extract call on this instance; subclasses assign a fresh
	 * list on each call and return that same list.
	 */
	protected ArrayList _extracts;
	
    /**
     * Extrait de la serie
     */
    public final Collection extract(TimeSeries tss) {
        return extract(tss, 0.0, null, null);
    }
    
    /**
     * Extrait de la serie 
     */
    public final Collection extract(TimeSeries tss, double dbValue  ) {
        return extract(tss, dbValue, null, null);
    }
    
    public final Collection extract(TimeSeries tss, Date from, Date to) {
    	return extract(tss, 0.0, from, to);
    }
    
    public final Collection extract(TimeSeries tss, double dbValue, Date from, Date to) {
    	return extract(tss, dbValue, from, to, DEFAULT_COMPARATOR);
    }
    
    
    
}
