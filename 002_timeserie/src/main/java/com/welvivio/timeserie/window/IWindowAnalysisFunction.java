/*
 * Reduces one time serie to a single value; the factory indexes implementations by getKey.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.util.object.IObject;

public interface IWindowAnalysisFunction extends IObject {
	public TimeSerieValue process(TimeSerie ts);
}
