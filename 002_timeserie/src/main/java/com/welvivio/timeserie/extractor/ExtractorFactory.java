/*
 * Maps the integer codes below to extractor instances that are built once, when the class loads.
 * Every caller asking for the same code therefore gets the same shared object, including its
 * _extracts field.
 */
package com.welvivio.timeserie.extractor;

import java.util.Hashtable;

/**
 * Factory de la gestion des extracts.
 *
 */
public final class ExtractorFactory {
	
	/**
	 * Codes 0 to 5 are the keys of the table, and each one maps to exactly one extractor class.
	 */
	public final static int DRAWDOWN_EXTRACTOR = 0;
    public final static int LOSING_PERIODS_EXTRACTOR = 1;
    public final static int NEGATIVE_PERIODS_EXTRACTOR = 2;
    public final static int POSITIVE_PERIODS_EXTRACTOR = 3;
    public final static int PROFITABLE_PERIODS_EXTRACTOR = 4;
    public final static int UPTURN_EXTRACTOR = 5;
   
    
    static Hashtable _extractors = new Hashtable();

    static {
        _extractors.put(new Integer(DRAWDOWN_EXTRACTOR), new DrawdownExtractor());
        _extractors.put(new Integer(LOSING_PERIODS_EXTRACTOR), new LosingPeriodsExtractor());
        _extractors.put(new Integer(NEGATIVE_PERIODS_EXTRACTOR), new NegativePeriodsExtractor());
        _extractors.put(new Integer(POSITIVE_PERIODS_EXTRACTOR), new PositivePeriodsExtractor());
        _extractors.put(new Integer(PROFITABLE_PERIODS_EXTRACTOR), new ProfitablePeriodsExtractor());
        _extractors.put(new Integer(UPTURN_EXTRACTOR), new UpTurnExtractor());
       
    }

    public static IExtractor getExtractor(int indicator) {
        // An unknown code finds no key, so the Hashtable lookup returns null and callers must
        // check the result.
        return((IExtractor) _extractors.get(new Integer(indicator)));
    }
   
}
