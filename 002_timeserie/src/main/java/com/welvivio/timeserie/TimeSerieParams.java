/*
 * Carries the common inputs for a time-series request: a date range, an indicator id and a
 * log-returns flag. Every field can be changed through setters, and equality and hashing cover the
 * date range and the indicator only.
 */
package com.welvivio.timeserie;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * TimeSerieParams class
 * A TimeSerieParams is an object containing some common parameters for Timeserie
 * 
 */
public class TimeSerieParams implements Serializable {

    /* ************************************************************************
     * Public constructors
     * ********************************************************************** */

    /**
     * Constructor
     */
    public TimeSerieParams() {
    }

    /**
     * Constructor
     */
    public TimeSerieParams(Date from, Date to) {
        // The two-argument form leaves logReturns false and indicator 0.
        _from = from;
        _to = to;
    }

    /**
     * Constructor
     */
    public TimeSerieParams(Date from, Date to, boolean logReturns) {
        _from = from;
        _to = to;
        _logReturns = logReturns;
    }
    
    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TimeSerieParams))
			return false;
		TimeSerieParams that = (TimeSerieParams) obj;
		// logReturns is left out, so params that differ only in that flag are equal; EqualsBuilder
		// treats two null dates as equal.
		return new EqualsBuilder().append(_from, that._from).append(_to, that._to).append(_indicator, that._indicator).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal params always get equal hash
		// codes.
		return new HashCodeBuilder().append(_from).append(_to).append(_indicator).toHashCode();
	}
	
	public Date getFrom() {
        return _from;
    }

    public Date getTo() {
        return _to;
    }

    public int getIndicator() {
        return _indicator;
    }
    
    public boolean isLogReturns() {
        return _logReturns;
    }

    public void setFrom(Date date) {
        _from = date;
    }

    public void setTo(Date date) {
        _to = date;
    }

    public void setIndicator(int indicator) {
        _indicator = indicator;
    }
    
    /**
     * Setter for the log-returns flag; apart from the three-argument constructor, it is the only
     * way to set the flag.
     */
    public void isLogReturns(boolean logReturns) {
        _logReturns = logReturns;
    }
    
    /* ************************************************************************
     * Private members
     * ********************************************************************** */

    private Date _from;
    private Date _to;
    private int _indicator;
    private boolean _logReturns; 
}
