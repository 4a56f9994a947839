package com.welvivio.timeserie.extractor.model;

import com.welvivio.timeserie.TimeSerie;

/**
 * This class define a dated extraction, to be completed by the implementations. Like
 * Drawdown has added value, recovery time, length, etc ...
 */
public class Extract {

    /**
     * Constructor.
     */
    public Extract() {
        // The no-argument constructor gives an empty period, so getPeriod never returns null
        // unless a subclass assigns null to _period.
        this._period = new TimeSerie();
    }
    
    /**
     * Constructor with parameter.
     * @param ts, Time Serie
     */
    public Extract(TimeSerie ts) {
        // The given series is passed to the TimeSerie constructor, so the extract does not hold
        // the caller's own reference.
        this._period = new TimeSerie(ts);
    }

    /**
     * Set the period of this extraction, from ts.getStartDate() to ts.getStopDate().
     * @param ts, Time serie from there to extract start date and stop date
     */
    public void setPeriod(TimeSerie ts) {
        this._period = new TimeSerie(ts);
    }
    
    /**
     * @return Return the period of this extraction in a time serie.
     */
    public TimeSerie getPeriod() {
        return this._period;
    }
    
    /**
     * Extraction period, from start to stop date
     */
    protected TimeSerie _period;
}
