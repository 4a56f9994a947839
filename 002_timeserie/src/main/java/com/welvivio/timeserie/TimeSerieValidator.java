/*
 * Collects the points of a series that fail a comparison against a pivot and returns them as a new
 * series. The public overloads choose the series by indicator group. Outside group 800 the
 * indicator is calculated directly; in group 800 it is calculated relative to a benchmark with
 * last-value interpolation. Each overload then hands off either to a single-series check on the
 * raw values or to a two-series check on the absolute gap between the two series at each date. A
 * null result means the inputs did not fit that overload.
 */
package com.welvivio.timeserie;

import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;

import java.util.ArrayList;

/**
 * TimeSerieValidator class.
 * 
 */
public class TimeSerieValidator {
    
    /* ************************************************************************
     * Public static methods
     * ********************************************************************** */
    
    static public TimeSerie validateTrack(TimeSeries ts, TimeSerieIndicator tsi, double pivot, String op, boolean abs) {
        // Group 800 is left to the overloads that take a benchmark, so here it gives null.
        if (tsi.getGroup() == 800) {
            return null;
        }
        TimeSerie serie = ts.calcTimeSerie(tsi.getId());
        return validateTrack(serie, pivot, op, abs);
    }
    
    static public TimeSerie validateTrack(TimeSeries ts, TimeSerieIndicator tsi, double pivot, TimeSeries bench, String op, boolean abs) {
        if (bench == null) {
            return null;
        }
        
        TimeSerie serie = null;
        // In group 800 the benchmark-relative series is checked on its own values; otherwise the
        // series is compared point by point with the benchmark's series for the same indicator.
        if (tsi.getGroup() == 800) {
            serie = ts.calcBenchTimeSerie(tsi.getId(), bench, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
            return validateTrack(serie, pivot, op, abs);
        } 
         
        serie = ts.calcTimeSerie(tsi.getId());
        TimeSerie index = bench.calcTimeSerie(tsi.getId());
        return validateTrack(serie, index, pivot, op, InterpolatorFactory.LASTVALUE_INTERPOLATOR, abs);
    }
    
    static public TimeSerie validateTrack(TimeSeries ts, TimeSerieIndicator tsi, double pivot, TimeSeries index, TimeSeries bench, String op, boolean abs) {
        // Only group 800 is handled here: ts and index are both made relative to bench, and then
        // the gap between them is checked.
        if (tsi.getGroup() != 800) {
            return null;
        }
        
        TimeSerie serie = ts.calcBenchTimeSerie(tsi.getId(), bench, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        TimeSerie comp = index.calcBenchTimeSerie(tsi.getId(), bench, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        return validateTrack(serie, comp, pivot, op, InterpolatorFactory.LASTVALUE_INTERPOLATOR, abs);
    }
   
    
    
    /* ************************************************************************
     * Private methods
     * ********************************************************************** */
    
    static private TimeSerie validateTrack(TimeSerie ts, double pivot, String op, boolean abs) {
        if ((ts == null) || (op == null)) {
            return null;
        }
        
        ArrayList al = ts.getValuesAsList();
        TimeSerieValue tsv = null;
        double dbValue = Double.NaN;
        TimeSerie r = new TimeSerie();
        
        if (op.equals("")) {
            return r;
        }
        
        for (int i = 0; i< al.size(); i++) {
            tsv = (TimeSerieValue) al.get(i);
            // With abs set, a negative value is checked by its magnitude: -3 against pivot 2 with
            // ">" passes. The point that gets collected is the original one, not the flipped
            // value.
            if (abs && (tsv._value < 0)) {
                dbValue = -tsv._value;
            } else {
                dbValue = tsv._value;
            }
            
            // Each branch collects the points where the condition fails: for ">" with pivot 2, the
            // values 1 and 2 are kept and 3 is not. NaN fails every ordering test and "=", so it
            // is collected under those but never under "<>"; an unknown op collects nothing.
            if (op.equals("<>")) {
                if (dbValue == pivot) {
                    r.addValueWithoutReindex(tsv);
                }
            } else if (op.equals("=")) {
                if (dbValue != pivot) {
                    r.addValueWithoutReindex(tsv);
                }
            } else if (op.equals(">")) {
                if (!(dbValue > pivot)) {
                    r.addValueWithoutReindex(tsv);
                }
            } else if (op.equals("<")) {
                if (!(dbValue < pivot)) {
                    r.addValueWithoutReindex(tsv);                    
                }
            } else if (op.equals(">=")) {
                if (!(dbValue >= pivot)) {
                    r.addValueWithoutReindex(tsv);    
                }
            } else if (op.equals("<=")) {
                if (!(dbValue <= pivot)) {
                    r.addValueWithoutReindex(tsv);                    
                }                
            }
        }
        // Points are appended without reindexing, and the index is rebuilt once here, after the
        // loop.
        return r.reIndex();
    }
    
    
    static private TimeSerie validateTrack(TimeSerie ts1, TimeSerie ts2, double pivot, String op, IInterpolator interpolator, boolean abs) {
        if ((ts1 == null) || (ts2 == null) || (op == null)) {
            return null;
        }
        
        ArrayList al = ts1.getValuesAsList();
        TimeSerieValue tsv1 = null;
        TimeSerieValue tsv2 = null;
        TimeSerie r = new TimeSerie();
        
        if (op.equals("")) {
            return r;
        }
        
        for (int i = 0; i< al.size(); i++) {
            tsv1 = (TimeSerieValue) al.get(i);
            // A date missing from ts2 is filled by the interpolator when one is given; a date that
            // is still unmatched, or matched to NaN, is skipped.
            tsv2 = ts2.getValue(tsv1._date);
            if ((tsv2 == null) && (interpolator != null)) {
                tsv2 = interpolator.interpolate(ts2, tsv1._date);
            }
            if ((tsv2 != null) && (!Double.isNaN(tsv2._value))) {
                // The checked value is the absolute gap between the two series, so 5 and 3.5 give
                // 1.5; collected points carry this gap rather than the original value.
                double dbValue = Math.abs(tsv1._value - tsv2._value);
                
                if (op.equals("<>")) {
                    if (dbValue == pivot) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));
                    }
                } else if (op.equals("=")) {
                    if (dbValue != pivot) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));
                    }
                } else if (op.equals(">")) {
                    if (!(dbValue > pivot)) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));
                    }
                } else if (op.equals("<")) {
                    if (!(dbValue < pivot)) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));                    
                    }
                } else if (op.equals(">=")) {
                    if (!(dbValue >= pivot)) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));    
                    }
                } else if (op.equals("<=")) {
                    if (!(dbValue <= pivot)) {
                        r.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv1._date));                    
                    }                
                }
            }
        }
        // The index is rebuilt once after all appends, as in the single-series check.
        return r.reIndex();
    }
}
