/*
 * Two-level lookup: an outer Hashtable maps a first key to an inner Hashtable, which maps a second
 * key to a value, and getAllValues flattens every inner table into one list.
 */
package com.welvivio.util.twinhashtable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class TwinHashtable implements java.io.Serializable {
	private Hashtable _main;

	public TwinHashtable() {
		_main = new Hashtable();
	}

	/**
	 * Stores the given table itself, replacing any inner table already held under key.
	 */
	public void addReferential(Object key, Hashtable values) {
		_main.put(key, values);
	}

	public void flushReferential(Object key) {
		if (_main.containsKey(key))
			_main.remove(key);
	}

	public Hashtable getReferential(Object key) {
		return (Hashtable) _main.get(key);
	}

	public ArrayList getReferentialKeys() {
		ArrayList keys = new ArrayList();
		Enumeration e = _main.keys();
		while (e.hasMoreElements())
			keys.add(e.nextElement());
		return keys;
	}

	/**
	 * Looks up key2 as addReferentialValue stores it; a null key2 throws.
	 */
	public Object getReferentialValue(Object key1, Object key2) {
		Hashtable ref = getReferential(key1);
		if (ref == null)
			return null;
		return ref.get(key2);
	}

	/**
	 * The inner table is made on first use, so addReferential need not come first, and Hashtable
	 * rejects null keys and values.
	 */
	public void addReferentialValue(Object key1, Object key2, Object value) {
		Hashtable ref = getReferential(key1);
		if (ref == null) {
			ref = new Hashtable();
			_main.put(key1, ref);
		}
		ref.put(key2, value);
	}

	public ArrayList getAllValues() {
		ArrayList v = new ArrayList();

		Iterator it = _main.values().iterator();
		while (it.hasNext()) {
			Hashtable H = (Hashtable) it.next();
			v.addAll(H.values());
		}

		return v;
	}
}
