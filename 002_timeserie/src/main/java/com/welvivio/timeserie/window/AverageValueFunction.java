/*
 * Window function keyed "A" that averages the whole serie through getAverage with both arguments
 * null and dates the result at the serie's stop date.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

public final class AverageValueFunction implements IWindowAnalysisFunction{
	
	public static final String KEY = "A";

	public Object getKey() {
		return KEY;
	}

	public String toString() {
		return getUsualName();
	}

	public String getUsualName() {
		return "Return average value";
	}

	public TimeSerieValue process(TimeSerie ts) {
		return new TimeSerieValue(ts.getAverage(null, null), ts.getStopDate());
	}
	
}
