/*
 * Supplies comparison operator symbols as string constants and lazily builds one shared collection
 * holding six of them, leaving out NONE.
 */
package com.welvivio.util.operators;

import java.util.ArrayList;
import java.util.Collection;

/** Collection of operators.
 */
public class Operators {
	public final static String NONE = "";
	public final static String SUP = ">";
	public final static String SUPEQUAL = ">=";
	public final static String INF = "<";
	public final static String INFEQUAL = "<=";
	public final static String EQUALS = "=";
	public final static String DIFFERENT = "<>";
	
	private Operators() {
	}
	
	/**
	 * Written once under the lock in init; volatile so that a thread reading it without the lock
	 * in getAll sees the filled list.
	 */
	private static volatile ArrayList _list = null;
	
	// lazy initialization
	private static synchronized Collection init() {
		if (_list == null) {
			ArrayList list = new ArrayList(6);
			list.add(SUP);
			list.add(SUPEQUAL);
			list.add(INF);
			list.add(INFEQUAL);
			list.add(EQUALS);
			list.add(DIFFERENT);
			_list = list;
		}
		return _list;
	}

	/** Returns a aggregation of all supported operators
	 * 
	 * @return collection (String)
	 */
	public static Collection getAll() {
		return (_list == null) ? init() : _list;
	}
}
