/*
 * Records a rise in a time series from a base point up to a summit, the mirror of DrawdownExtract.
 * It holds the height, a relative value, the length of the rise, the fall after it and whether it
 * has fallen through. The full constructor derives the value once from base and summit. Each
 * setter only overwrites its own field, so changing height, base or summit later leaves the value
 * as it was.
 */
package com.welvivio.timeserie.extractor.model;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.number.NumberComparison;

/**
 * UpTurn implementation.
 * Upturn is a simply reverse of TimeSerie.
 */
public final class UpTurnExtract extends Extract {

    public UpTurnExtract(TimeSerie ts) {
        super(ts);
    }
    
    public UpTurnExtract(TimeSerie ts, double height, TimeSerieValue base, TimeSerieValue summit, 
            int length, int fall) {
        // Defaults hasFallenThru to true, as the field initializer does.
        this(ts, height, base, summit, length, fall, true);
    }

    public UpTurnExtract(TimeSerie ts, double height, TimeSerieValue base, TimeSerieValue summit, 
            int length, int fall, boolean hasFallenThru) {
        super(ts);
        this._height = height;
        // The rise is divided by the summit, not the base: base 80 and summit 100 give (100 - 80)
        // / 100 = 0.2. Base and summit must be non-null here, and with a zero summit the value
        // falls back to the given height.
        if (!NumberComparison.isZero(summit._value))
            this._value = (summit._value - base._value) / summit._value;
        else
            this._value = _height;
        this._base = base; 
        this._summit = summit;
        this._length = length;
        this._fall = fall;
        this._hasFallenThru = hasFallenThru;
    }

    public void setHeight(double height) {
        this._height = height;
    }
    
    public void setValue(double value) {
        this._value = value;
    }
    
    public void setBase(TimeSerieValue base) {
        this._base= base;
    }
    
    
    public void setSummit(TimeSerieValue summit) {
        this._summit = summit;
    }

    
    public void setLength(int length) {
        this._length = length;
    }
    
    
    public void setFall(int fall) {
        this._fall = fall;
    }
    
    public void hasFallenThru(boolean hasFallenThru) {
        this._hasFallenThru = hasFallenThru;
    }

    /**
     * @return Returns the height.
     */
    public double getHeight() {
        return _height;
    }
    
    /**
     * @return Returns the height relative to the summit, (Summit - Base) / Summit
     */
    public double getValue() {
        return _value;
    }

    /**
     * @return Returns the base.
     */
    public TimeSerieValue getBase() {
        return _base;
    }
    
    /**
     * @return Returns the summit.
     */
    public TimeSerieValue getSummit() {
        return _summit;
    }
    
    /**
     * @return Returns the upturn length.
     */
    public int getLenght() {
        return _length;
    }
    
    
    /**
     * @return Returns the upturn fall.
     */
    public int getFall() {
        return _fall;
    }
    
    /**
     * @return Returns true if the upturn has already fallen back to the base.
     */
    public boolean hasFallenThru() {
        return this._hasFallenThru;
    }
    
    /**
     * Prints the raw base and summit dates, or null when a point is unset; height and value are
     * left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("From ");
        sb.append(_base == null? null : _base._date);
        sb.append(" To ");
        sb.append(_summit == null? null : _summit._date);
        sb.append(" Length ");
        sb.append(_length);
        sb.append(" Has Fallen Thru ? ");
        sb.append(_hasFallenThru);
        sb.append(" Fall ");
        sb.append(_fall);
        return sb.toString(); 
    }
    
    private double _height;
    
    private double _value;
    
    private TimeSerieValue _base;
    
    private TimeSerieValue _summit;
    
    private int _length; 
    
    private int _fall;
    
    /**
     * Starts as true, so an extract built from a time series alone reports that it has fallen
     * through until hasFallenThru(false) is called.
     */
    private boolean _hasFallenThru = true;
}
