package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.interpolator.IInterpolator;

import java.util.Collection;
import java.util.Date;

public class WindowAnalysis {

	/**
	 * Calculate a window analysis for 1 time serie
	 * @param returns
	 * @param months
	 * @param callingIndicator : indicator use for calculate sub time series
	 * @param resultIndicator : indicator of the result time serie
	 * @param isLogBased
	 * @param upperFunction : function (exemple: ConsecutivePositiveRun, ConsecutiveNegativeRun) apply on result
	 * @param lowerFunction : function apply on windows of time serie
	 * @return
	 */
	public static TimeSerie Calculate(TimeSerie returns, int months, 
			int callingIndicator, int resultIndicator, boolean isLogBased, 
			IWindowAnalysisFunction upperFunction,
			IWindowAnalysisFunction lowerFunction) {
		
		if (returns == null)
			return null;
		
		TimeSerie cr = new TimeSerie(resultIndicator);
		cr.setOwner(returns.getOwnerClassId(), returns.getOwnerKey(), returns
				.getOwnerName());
		
		// Windows slide over month-end values only, so months counts samples, not calendar months.
		Collection c = returns.getEndOfMonthValues().getValuesAsList();
		Object[] values = c.toArray();

		// One window per start position: with 12 values and months 3 this gives 10 windows; if
		// months exceeds the value count no window is built.
		for (int i = 0; i < values.length - months + 1; i++) {
			TimeSerie window = new TimeSerie(returns.getCode());
			for (int j = i; j < i + months; j++) {
				window.addValueWithoutReindex((TimeSerieValue) values[j]);
			}
			// Values were added without reindexing for speed; one reindex after filling the window
			// is required before it is used.
			window.reIndex();
			TimeSeries tmp = new TimeSeries();
			tmp.isLogBased(isLogBased);
			tmp.addTimeSerie(window);
			TimeSerie b = tmp.calcTimeSerie(callingIndicator);
			if(b != null){
				TimeSerieValue v = lowerFunction.process(b);
				// The result is re-dated to the window's computed stop date so every output point
				// sits at the window end.
				if (v != null)
					v = new TimeSerieValue(v.getValue(), b.getStopDate());
				// A null from the lower function is still added; the cr series then decides how it
				// handles null.
				cr.addValueWithoutReindex(v);
			}
		}
		// The upper function is applied cumulatively to the window results, e.g. to track a
		// consecutive positive run.
		return Calculate(cr.reIndex(), upperFunction);
	}
	
	/**
	 * Calculate a window analysis for 2 time serie
	 * @param pr
     * @param ir
	 * @param months
	 * @param callingIndicator : indicator use for calculate sub time series
	 * @param resultIndicator : indicator of the result time serie
	 * @param function
	 * @return
	 */
	public static TimeSerie Calculate(TimeSerie pr, TimeSerie ir, int months, 
			int callingIndicator, int resultIndicator, IInterpolator interpolator,
			IWindowAnalysisFunction function){
		if (pr == null)
           return null;

		TimeSerie result = new TimeSerie(resultIndicator);
		result.setOwner(pr.getOwnerClassId(), pr.getOwnerKey(), pr
				.getOwnerName());

		if (pr == null || ir == null)
			return null;

		pr = pr.getEndOfMonthValues();
		ir = ir.getEndOfMonthValues();

		// Only months present in both series are compared, so portfolio and index windows stay
		// aligned by date.
		Date[] dates = TimeSerie.getSameMonths(pr, ir);
		
		if(dates != null && dates.length >= 1){
			double[] p_values = pr.getValuesAsdoubles(dates, interpolator);
	        double[] i_values = ir.getValuesAsdoubles(dates, interpolator);
	        
	        // Same sliding rule as the single-series case; p_values and i_values share the dates
	        // array so indexes match.
	        for (int i = 0; i < p_values.length- months + 1; i++) {
		        TimeSerie tmpserie_p = new TimeSerie(20);
		        TimeSerie tmpserie_i = new TimeSerie(20);
		        for (int j = i; j < i + months; j++) {
			        tmpserie_p.addValue(new TimeSerieValue(p_values[j],
	                dates[j]));
			        tmpserie_i.addValue(new TimeSerieValue(i_values[j],
	                dates[j]));
		        }
		        tmpserie_p.reIndex();
		        tmpserie_i.reIndex();
		          
		        TimeSeries portfolio = new TimeSeries();
	            TimeSeries index = new TimeSeries();
    		    portfolio.addTimeSerie(tmpserie_p);
	    		index.addTimeSerie(tmpserie_i);
	    		// The indicator is computed for the portfolio window against the index window of
	    		// the same dates.
	    		TimeSerie r = portfolio.calcBenchTimeSerie(callingIndicator, index, interpolator);
	            TimeSerieValue v = function.process(r);
	            if(v != null)
	        	   v = new TimeSerieValue(v.getValue(), r.getStopDate());
	            result.addValueWithoutReindex(v);
	        }
			return result.reIndex();
		}
		else return result;

	}
	
	/**
	 * Calculate a window analysis for 1 time serie
	 * @param pr
	 * @param rfr : risk free rate value
	 * @param months
	 * @param callingIndicator : indicator use for calculate sub time series
	 * @param resultIndicator : indicator of the result time serie
	 * @param function
	 * @return
	 */
	public static TimeSerie Calculate(TimeSerie pr, double rfr, int months, 
			int callingIndicator, int resultIndicator, IInterpolator interpolator,
			IWindowAnalysisFunction function){
		if (pr == null)
            return null;

		TimeSerie result = new TimeSerie(resultIndicator);
		result.setOwner(pr.getOwnerClassId(), pr.getOwnerKey(), pr
				.getOwnerName());

		if (pr == null)
			return null;

		pr = pr.getEndOfMonthValues();

		// All month-end dates of the series are used, so the interpolator only fills values at
		// existing dates.
		Date[] dates = pr.getDatesAsArray();

		if(dates != null && dates.length >= 1){
			double[] p_values = pr.getValuesAsdoubles(dates, interpolator);

	        for (int i = 0; i < p_values.length- months + 1; i++) {
		        TimeSerie tmpserie_p = new TimeSerie(20);

		        for (int j = i; j < i + months; j++) {
			        tmpserie_p.addValue(new TimeSerieValue(p_values[j],
	                dates[j]));
		        }
		        tmpserie_p.reIndex();

		          
		        TimeSeries portfolio = new TimeSeries();
	    		portfolio.addTimeSerie(tmpserie_p);
	    		// The ratio indicator takes the fixed risk free rate for every window.
	    		TimeSerie r = portfolio.calcRatioTimeSerie(callingIndicator, rfr);
	    		TimeSerieValue v = function.process(r);
	            if(v != null)
	            	v = new TimeSerieValue(v.getValue(), r.getStopDate());
	            result.addValueWithoutReindex(v);
	        }
	        return result.reIndex();
		}
		else return result;
	}

	/**
	 * Calculate for 1 return time serie
	 * @param returns
	 * @param callingIndicator : indicator use for calculate sub time series
	 * @param function
	 * @return
	 */
	public static TimeSerie Calculate(TimeSerie returns,
			int callingIndicator, IWindowAnalysisFunction function) {
		
		if (returns == null)
			return null;

		// The result series takes indicator code -1.
		TimeSerie cr = new TimeSerie(-1);
		cr.setOwner(returns.getOwnerClassId(), returns.getOwnerKey(), returns
				.getOwnerName());

		if (returns == null)
			return null;

		Collection c = returns.getEndOfMonthValues().getValuesAsList();
		Object[] values = c.toArray();
		// track grows by one value each pass, so each step uses all values from the start up to
		// that point, not a fixed-width window.
		TimeSerie track = new TimeSerie(returns.getCode());

		for (int i = 0; i < values.length; i++) {
			track.addValueWithoutReindex((TimeSerieValue) values[i]);
			track.reIndex();
			TimeSeries series = new TimeSeries();
			series.addTimeSerie(track);
			TimeSerie b = series.calcTimeSerie(callingIndicator);
			if(b != null){
				TimeSerieValue v = function.process(b);
				// Unlike the windowed variants, null results are skipped here, so the output can
				// have fewer points than the input.
				if (v != null) {
					v = new TimeSerieValue(v.getValue(), b.getStopDate());
					cr.addValueWithoutReindex(v);
				}
			}	
		}
		return cr.reIndex();
	}

	/**
	 * Classical windows analysis for return time series
	 * 
	 * @param returns
	 * @param function
	 * @return
	 */
	private static TimeSerie Calculate(TimeSerie returns, IWindowAnalysisFunction function) {

		if (returns == null)
			return null;

		TimeSerie cr = new TimeSerie(returns.getCode());
		cr.setOwner(returns.getOwnerClassId(), returns.getOwnerKey(), returns
				.getOwnerName());

		if (returns == null)
			return null;

		Object[] values = returns.getValuesAsList().toArray();
		TimeSerie window = new TimeSerie(returns.getCode());

		for (int i = 0; i < values.length; i++) {
			window.addValueWithoutReindex((TimeSerieValue) values[i]);
			// Reindex after each add because the function reads the window immediately.
			window.reIndex();
			TimeSerieValue v = function.process(window);
			if(v != null){
				v = new TimeSerieValue(v.getValue(), window.getStopDate());
				cr.addValueWithoutReindex(v);
			}
		}
		return cr.reIndex();
	}

}
