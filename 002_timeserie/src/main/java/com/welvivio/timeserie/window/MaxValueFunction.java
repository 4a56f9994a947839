/*
 * Window function keyed "MAX" that returns the serie's getMax value as is; the WindowAnalysis
 * callers rebuild it at the window's stop date.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

public class MaxValueFunction implements
		IWindowAnalysisFunction {
	
	public static final String KEY = "MAX";

	public Object getKey() {
		return KEY;
	}

	public String toString() {
		return getUsualName();
	}

	public String getUsualName() {
		return "Return maximum value";
	}

	public TimeSerieValue process(TimeSerie ts) {
		return ts.getMax();
	}

}
