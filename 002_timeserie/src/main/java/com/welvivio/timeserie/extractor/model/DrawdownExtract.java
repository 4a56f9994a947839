package com.welvivio.timeserie.extractor.model;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.number.NumberComparison;
import com.welvivio.util.number.NumberTransformer;

/**
 * Drawdown Extract implementation.
 */
public final class DrawdownExtract extends Extract {

    /**
     * Constructor with time serie as parameter.
     * @param ts, Time serie underlying this drawdown
     */
    public DrawdownExtract(TimeSerie ts) {
        super(ts);
    }
    
    /**
     * Constructor with arguments.
     * Calls {@link #DrawdownExtract(TimeSerie ts, double depth, TimeSerieValue peak, TimeSerieValue valley, int length, int recovery, boolean hasRecovered)} 
     * with hasRecovered = true;
     * @param ts, TimeSerie
     * @param depth, Depth of this drawdown
     * @param peak, Last peak before the Draw Down
     * @param valley, Lowest Valley under peak
     * @param length, Length of the draw down between peak and valley
     * @param recovery, Total time elapsed between valley and recovery point
     */
    public DrawdownExtract(TimeSerie ts, double depth, TimeSerieValue peak, 
            TimeSerieValue valley, int length, int recovery) {
        // The shorter constructor always marks the drawdown as recovered.
        this(ts, depth, peak, valley, length, recovery, true);
    }

    /**
     * Constructor with arguments.
     * @param ts, Time Serie
     * @param depth, Depth of this draw down   
     * @param peak, Last peak before the Draw Down
     * @param valley, Lowest Valley under peak
     * @param length, Length of the draw down between peak and valley
     * @param recovery, Total time elapsed between valley and recovery point
     * @param hasRecovered boolean indicating if this draw down has completely recovered or not
     */
    public DrawdownExtract(TimeSerie ts, double depth, TimeSerieValue peak, 
            TimeSerieValue valley, int length, int recovery, boolean hasRecovered) {
        super(ts);
        this._depth = depth;
        // Relative depth: a peak of 100 and a valley of 80 give (80 - 100) / 100 = -0.2. When the
        // peak is zero the absolute difference is stored instead, so the value is not on the same
        // scale as the others.
        if (!NumberComparison.isZero(peak._value))
            this._value = (valley._value - peak._value) / peak._value;
        else
            this._value = valley._value - peak._value;
        this._peak = peak; 
        this._valley = valley;
        this._length = length;
        this._recovery = recovery;
        this._hasRecovered =  hasRecovered;
    }

    /**
     * @return Returns the depth.
     */
    public double getDepth() {
        return _depth;
    }
    
    /**
     * Set the depth of this draw down 
     */
    public void setDepth(double depth){
        // Setting the depth does not update the value, and the value does not update the depth.
        this._depth = depth;
    }

    /**
     * @return Returns the value (or Relative depth), (Valley - Peak) / Peak.
     */
    public double getValue() {
        return _value;
    }
    
    /**
     * Set the value of this draw down 
     */
    public void setValue(double value){
        // The value is not recomputed when the peak or valley changes, so callers must keep the
        // two consistent.
        this._value = value;
    }

    
    /**
     * @return Returns the peak.
     */
    public TimeSerieValue getPeak() {
        return _peak;
    }

    /**
     * Set the peak of this draw down 
     */
    public void setPeak(TimeSerieValue peak){
        this._peak = peak;
    }
    
    /**
     * @return Returns the valley.
     */
    public TimeSerieValue getValley() {
        return _valley;
    }
    
    /**
     * Set the valley of this draw down 
     */
    public void setValley(TimeSerieValue valley){
        this._valley = valley;
    }
    
    /**
     * @return Returns the draw down length.
     */
    public int getLength() {
        return _length;
    }
    
    /**
     * Set the length of this draw down 
     */
    public void setLength(int length){
        this._length = length;
    }
    
    /**
     * @return Returns the draw down recovery.
     */
    public int getRecovery() {
        return _recovery;
    }
    
    /**
     * Set the recovery of this draw down 
     */
    public void setRecovery(int recovery){
        this._recovery = recovery;
    }

    /**
     * @return Returns the time under water, length + recovery.
     */
    public int getTimeUnderWater() {
        // Time under water: a length of 3 with a recovery of 5 gives 8.
        return _length + _recovery;
    }
    
    /**
     * @return Returns true if the drawdown has recovered
     */
    public boolean hasRecovered() {
        return _hasRecovered;
    }
    
    /**
     * set whether the drawdown has recovered 
     */
    public void hasRecovered(boolean hasRecovered){
        this._hasRecovered = hasRecovered;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("From ");
        // A missing peak or valley prints as "null" instead of throwing.
        sb.append(_peak == null ? null : DateTransformer.dateToShortString(_peak._date));
        sb.append(" To ");
        sb.append(_valley == null? null : DateTransformer.dateToShortString(_valley._date));
        sb.append(" # ");
        sb.append("Length: ");
        sb.append(_length);
        sb.append(" # Has Recovered? ");
        sb.append(_hasRecovered);
        sb.append(" # Recovery: ");
        sb.append(_recovery);
        sb.append(" # Depth: ");
        sb.append(NumberTransformer.formatPerformance(_depth));
        sb.append(" # Value: ");
        sb.append(NumberTransformer.formatPerformance(_value));
        return sb.toString(); 
    }
    
    /**
     * Returns a String with extended information about this draw down
     */
    public String extendedInfo(String format) {
        // Unlike toString, this throws NullPointerException when the peak or valley is null.
        StringBuffer sb = new StringBuffer();
        sb.append("Peak [");
        sb.append(NumberTransformer.format(_peak._value, format)+", ");
        sb.append(_peak._date+"]\n");
        sb.append("Valley [");
        sb.append(NumberTransformer.format(_valley._value, format)+", ");
        sb.append(_valley._date+"]\n");
        sb.append("Depth : ");
        sb.append(NumberTransformer.format(_depth, format)+"\n");
        sb.append(" Length : ");
        sb.append(_length+"\n");
        sb.append(" Has Recovered ? ");
        sb.append(_hasRecovered + "\n");
        sb.append(" Recovery : ");
        sb.append(_recovery + "\n");
        return sb.toString();
    }
    
    /**
     * Drawdown Value (or relative depth), (Valley - Peak) / Peak
     */
    private double _value;
    /**
     * Depth, Lowest Valley -> Highest Peak 
     */
    private double _depth;
    /**
     * Maximal peak before Draw down
     */
    private TimeSerieValue _peak;
    /**
     * Lowest valley of the draw down
     */
    private TimeSerieValue _valley;
    /**
     * Derived characteristic of the draw down
     */
    private int _length; 
    /**
     * Derived characteristic of the draw down
     */
    private int _recovery;
    /**
     * Derived characteristic of the draw down
     */
    private boolean _hasRecovered = true;
}
