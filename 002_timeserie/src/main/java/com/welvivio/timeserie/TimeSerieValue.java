/*
 * Holds one dated value of a series together with flags saying whether it is final or estimated.
 * Constructors and setDate pass dates through DateTransformer.TruncateTime, and deserialisation
 * repeats that step, so stored dates get the same normalisation; code that writes the public _date
 * field directly skips it. Copies made by the copy constructor or by clone share the same Date
 * object with the source.
 */
package com.welvivio.timeserie;

import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.number.NumberTransformer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * TimeSerieValue class.
 * 
 */
public final class TimeSerieValue implements Serializable, Cloneable {

    /* ************************************************************************
     * Public constructors
     * ********************************************************************** */

    /**
     * Constructor
     */
    public TimeSerieValue() {
    }

    /**
     * Constructor
     */
    public TimeSerieValue(TimeSerieValue v) {
        // Rejects null up front, so the failure names the copy constructor instead of surfacing as
        // a NullPointerException on the field reads.
        if (v == null) {
            throw new IllegalArgumentException("Null parameter for TimeSerieValue copy constructor");
        }
        this._value = v._value;
        this._date = v._date;
        this._isFinalStatus = v._isFinalStatus;
        this._isFromFinal = v._isFromFinal;
        this._isToFinal = v._isToFinal;
    }
    
    /**
     * Constructor
     */
    public TimeSerieValue(double value, Date date) {
        // A value built from a plain value and date counts as final for all three flags.
        this._value = value;
        this._isFinalStatus = true;
        this._isFromFinal = true;
        this._isToFinal = true;
        this.setDate(date);
    }

    /**
     * Constructor
     */
    public TimeSerieValue(double value, Calendar date) {
        this._value = value;
        this._isFinalStatus = true;
        this._isFromFinal = true;
        this._isToFinal = true;
        // A null Calendar fails here with NullPointerException.
        this.setDate(date.getTime());
    }

    /**
     * Constructor
     */
    public TimeSerieValue(double value, Date date, boolean isFinal) {
        this._value = value;
        // isFinal sets all three flags at once; false marks the value as estimated, and toString
        // reports that.
        this.setDate(date);
        this._isFinalStatus = isFinal;
        this._isFromFinal = isFinal;
        this._isToFinal = isFinal;
    }    
    
    /* ************************************************************************
     * Private methods
     * ********************************************************************** */

	/**
	 * readObject (custom serialization)
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Fields are restored by default first; the date is then re-run through setDate when
		// DateTransformer.isTime reports it, so serialised dates match what the constructors
		// store.
		in.defaultReadObject();
		if (_date != null && DateTransformer.isTime(_date)) {
			setDate(_date);
		}
	}
    
    
    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

    /**
     * Method getValue.
     */
    public final double getValue() {
        return _value;
    }

    /**
     * Method getDate.
     */
    public final Date getDate() {
        return _date;
    }

    /**
     * Return final status
     */
    public final boolean isFinalStatus() {
        return _isFinalStatus;
    }

    /**
     * Method setValue.
     */
    public final void setValue(double value) {
        this._value = value;
    }

    /**
     * Method setDate.
     */
    final void setDate(Date date) {
        // Package-private, so only code in this package can reset the date through truncation.
        this._date = DateTransformer.TruncateTime(date);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(DateTransformer.dateToString(_date));
        sb.append(" = ");
        sb.append(NumberTransformer.format(this._value, "#,##0.000000"));
        if (!_isFinalStatus) {
            sb.append(" (Estimated)");
        }
        return sb.toString();
    }
    
    public Object clone() {
        // Built from the no-arg constructor instead of super.clone, copying each field in turn;
        // the Date reference is shared, not duplicated.
        TimeSerieValue copy= new TimeSerieValue();
        copy._value = _value;
        copy._date = _date;
        copy._isFinalStatus = _isFinalStatus;
        copy._isFromFinal = _isFromFinal;
        copy._isToFinal = _isToFinal;
        return copy;
    }

    /* ************************************************************************
     * Public members
     * ********************************************************************** */
    
    public double _value;
    public Date _date;
    public boolean _isFinalStatus;
    public boolean _isFromFinal;
    public boolean _isToFinal;
}
