/*
 * Window function keyed "CNR" that counts how many of the serie's latest values are strictly
 * negative, scanning the reversed list and returning the count dated at the serie's stop date.
 */
package com.welvivio.timeserie.window;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ConsecutiveNegativeRunFunction implements
		IWindowAnalysisFunction {
	
	public static final String KEY = "CNR";

	public Object getKey() {
		return KEY;
	}

	public String toString() {
		return getUsualName();
	}

	public String getUsualName() {
		return "Return consecutive negative run";
	}

	public TimeSerieValue process(TimeSerie ts) {
			int n=0;
			ArrayList all = ts.getValuesAsList(false);
			Collections.reverse(all);
			for(Iterator it = all.iterator(); it.hasNext();){
				TimeSerieValue tsv = (TimeSerieValue)it.next();
				// Zero ends the run: values 1, -2, -3 reverse to -3, -2, 1 and give 2, while an
				// empty serie gives 0.
				if(tsv.getValue()<0.0)
					n++;
				else return new TimeSerieValue(n, ts.getStopDate()); 
			}
			return new TimeSerieValue(n, ts.getStopDate());
	}

}
