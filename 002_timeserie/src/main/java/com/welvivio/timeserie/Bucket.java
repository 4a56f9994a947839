/*
 * Holds one histogram-style slot: a numeric size, a count of items and an optional range, _from
 * and _to, that getInterval turns into a label. Buckets sort by size through compareTo. All four
 * fields are public, so callers fill in the range after construction; until then both ends are
 * NaN.
 */
package com.welvivio.timeserie;

import com.welvivio.util.number.NumberTransformer;

/**
 * Bucket
 * 
 */
public final class Bucket implements Comparable {
    /* ************************************************************************
     * Constructors
     * ********************************************************************** */

    /**
     * Constructor
     */
    public Bucket(double size, int count) {
        this.size = size;
        this.count = count;
    }


    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

    public String toString() {
        return new StringBuffer("Slot: ").append(this.size)
                                         .append(" Count : ")
                                         .append(this.count)
                                         .toString();
    }


    /**
     * Method compareTo.
     */
    public int compareTo(Object x) {
        // Orders by size only, via Double.compare, so a NaN size sorts after all others and -0.0
        // before 0.0; a non-Bucket argument fails the cast with ClassCastException.
        return Double.compare(this.size, ((Bucket) x).size);
    }

    
    public String getInterval(String format) {
        // With both ends unset the label is the wildcard. With one end infinite and the other a
        // number, the label is open-ended: _from=-Infinity, _to=5 gives "<" followed by 5 in the
        // given format.
        if (Double.isNaN(_from) && Double.isNaN(_to)) {
            return "*";
        }
        
        StringBuffer buf = new StringBuffer();
        if (Double.isInfinite(_from) && !Double.isInfinite(_to) && !Double.isNaN(_to)) {
            buf.append("<");
            buf.append(NumberTransformer.format(_to, format));
        } else if (Double.isInfinite(_to) && !Double.isInfinite(_from) && !Double.isNaN(_from)) {
            buf.append(">");
            buf.append(NumberTransformer.format(_from, format));
        } else {
            // Remaining cases: both ends finite gives "A to B", only _from gives "A", and only _to
            // gives "to B"; both ends infinite also land here.
            if (!Double.isNaN(_from)) {
                buf.append(NumberTransformer.format(_from, format));
                if (!Double.isNaN(_to)) {
                    buf.append(' ');                    
                }
            }
            if (!Double.isNaN(_to)) {
                buf.append("to ");
                buf.append(NumberTransformer.format(_to, format));
            }
        }
        return buf.toString();
    }
    
    /* ************************************************************************
     * Public members
     * ********************************************************************** */

    public double size = 0.0;
    public int count = 0;
    public double _from = Double.NaN;
    public double _to = Double.NaN;
}
