/*
 * Describes a dated market event such as a split or dividend, carrying a byte type code, a name
 * and a ratio. Events have no setters and sort by date through compareTo. The no-arg constructor
 * leaves type 0, which matches none of the declared codes, and leaves the name and date null.
 */
package com.welvivio.timeserie;

import java.io.Serializable;
import java.util.Date;

/**
 * TimeSerieMarketEvent class.
 * 
 */
public final class TimeSerieMarketEvent implements Serializable, Comparable {

    /* ************************************************************************
     * Public constants
     * ********************************************************************** */

    static public final byte SPLIT = 1;
    static public final byte DIVIDEND = 2;
    static public final byte COMMENTS = 3;
    static public final byte SWITCHTOLEAD = 4;

    /* ************************************************************************
     * Public constructors
     * ********************************************************************** */

    public TimeSerieMarketEvent() {
    }

    public TimeSerieMarketEvent(byte type, String name, Date date, double ratio) {
        _type = type;
        _name = name;
        _date = date;
        _ratio = ratio;
    }

    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

    public String getName() {
        return _name;
    }

    public byte getType() {
        return _type;
    }

    public Date getDate() {
        return _date;
    }

    public double getRatio() {
        return _ratio;
    }

    /**
     * Sort TimeSerieMarketEvents by date
     */
    public int compareTo(Object object) {
        // An event without a date ranks below any argument, even another undated event, and this
        // check comes before the argument's type is checked; a non-event argument ranks below this
        // one.
        if(_date == null) {
            return -1;
        }
        if(!(object instanceof TimeSerieMarketEvent)) {
            return +1;
        }
        // If the other event's date is null, Date.compareTo throws NullPointerException.
        return _date.compareTo(((TimeSerieMarketEvent)object).getDate());
    }
    
    /* ************************************************************************
     * Private members
     * ********************************************************************** */

    private byte _type;
    private String _name;
    private Date _date;
    private double _ratio;
}
