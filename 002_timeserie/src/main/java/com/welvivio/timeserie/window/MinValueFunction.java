/*
 * Window function keyed "MIN" that returns the serie's getMin value as is; the WindowAnalysis
 * callers rebuild it at the window's stop date.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

public class MinValueFunction implements
		IWindowAnalysisFunction {
	
	public static final String KEY = "MIN";

	public Object getKey() {
		return KEY;
	}

	public String toString() {
		return getUsualName();
	}

	public String getUsualName() {
		return "Return minimum value";
	}

	public TimeSerieValue process(TimeSerie ts) {
		return ts.getMin();
	}

}
