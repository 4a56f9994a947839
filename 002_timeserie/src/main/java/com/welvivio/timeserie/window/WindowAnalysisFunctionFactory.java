/*
 * Registry built once at class load that maps the key of each of the six window functions to one
 * shared instance, which can be looked up by key or listed whole.
 */
package com.welvivio.timeserie.window;

import java.util.Collection;
import java.util.Hashtable;

public class WindowAnalysisFunctionFactory {
	
	private static WindowAnalysisFunctionFactory singleton;
	
	public static WindowAnalysisFunctionFactory getSingleton(){
		return singleton;
	}
	
	private WindowAnalysisFunctionFactory(){}
	
	static{
		singleton = new WindowAnalysisFunctionFactory();
		// The constructor's field initializer already made a table; this replaces it before any
		// function is registered, and the keys are distinct, so no entry overwrites another.
		singleton.H = new Hashtable();
		IWindowAnalysisFunction i = null;
		
		i = new AverageValueFunction();
		singleton.H.put(i.getKey(), i);
		
		i = new LastValueFunction();
		singleton.H.put(i.getKey(), i);
		
		i = new MaxValueFunction();
		singleton.H.put(i.getKey(), i);
		
		i = new MinValueFunction();
		singleton.H.put(i.getKey(), i);
		
		i = new ConsecutivePositiveRunFunction();
		singleton.H.put(i.getKey(), i);
		
		i = new ConsecutiveNegativeRunFunction();
		singleton.H.put(i.getKey(), i);
	}
	
	private Hashtable H = new Hashtable();
	
	public IWindowAnalysisFunction getFunction(String key){
		// The null check comes first because Hashtable rejects null keys; unknown keys also give
		// null.
		if(key != null && H.containsKey(key))
			return (IWindowAnalysisFunction)H.get(key);
		else return null;
	}

	public Collection getAll(){
		return H.values();
	}

}
