/*
 * Records how many items fall into one bucket of a named series, along with the bucket's value, a
 * type code and a total. addCount adjusts the count after construction, and getWeight turns it
 * into a share of the total.
 */
package com.welvivio.timeserie;

import com.welvivio.util.number.NumberTransformer;

/**
 * BucketSeries class
 *
 */
public class BucketSeries {
    
    /* ************************************************************************
     * Public constructor
     * ********************************************************************** */

    /**
     * Constructor
     */
    public BucketSeries(int count, double bucketValue, String serieName, int type, int total) {
        _count = count;
        _bucketValue = bucketValue;
        _serieName = serieName;
        _type = type;
        _total = total;
    }


    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

    public int getCount() {
        return _count;
    }
    
    public void addCount(int delta) {
        _count += delta;
    }
    
    public double getWeight() {
        // Uses double division, so a count of 10 out of a total of 40 gives 0.25; a total of 0
        // yields Infinity, or NaN when the count is also 0.
        return _count / (double) _total;
    }
    
    public String getSerieName() {
        return _serieName;
    }
    
    public double getBucketValue() {
        return _bucketValue;
    }
    
    public String getBucketName() {
        // The value is divided by 100 before percent formatting, so a stored 2.5 is handed to the
        // formatter as 0.025.
        return NumberTransformer.format(_bucketValue / 100, "#,##0.0000%");
    }
    
    public int getType() {
        return _type;
    }
    
    public int getTotal() {
        return _total;
    }
    
    /* ************************************************************************
     * Private members
     * ********************************************************************** */
    
    private double _bucketValue = 0;
    private int _count = 0;
    private String _serieName;
    private int _type;
    private int _total = 1;
}
