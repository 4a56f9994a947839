/*
 * Window function keyed "L" that hands back the serie's own getLastValue object, without
 * restamping its date as the average function does.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

public final class LastValueFunction implements IWindowAnalysisFunction{
	
	public static final String KEY = "L";

	public Object getKey() {
		return KEY;
	}

	public String toString() {
		return getUsualName();
	}

	public String getUsualName() {
		return "Return last value available";
	}

	public TimeSerieValue process(TimeSerie ts) {
		return ts.getLastValue();
	}
	
	
}
