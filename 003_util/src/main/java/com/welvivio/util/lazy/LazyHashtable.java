/*
 * Map over a Hashtable whose values may be IComputable placeholders, computed on get and replaced
 * by their result. Other Map calls pass straight through, so values, entrySet and keySet expose
 * placeholders as stored; getSafeCopy gives a snapshot with placeholders either computed or
 * dropped.
 */
package com.welvivio.util.lazy;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LazyHashtable implements Map, Serializable
{
	private Hashtable _underlaying;

	public LazyHashtable()
	{
		_underlaying = new Hashtable();
	}

	public LazyHashtable(int n)
	{
		_underlaying = new Hashtable(n);
	}

	public int size()
	{
		return _underlaying.size();
	}

	public void clear()
	{
		_underlaying.clear();
	}

	public boolean isEmpty()
	{
		return _underlaying.isEmpty();
	}

	public boolean containsKey(Object key)
	{
		return _underlaying.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		throw new IllegalStateException();
	}

	public Collection values()
	{
		return _underlaying.values();
	}

	public void putAll(Map t)
	{
		_underlaying.putAll(t);
	}

	public Set entrySet()
	{
		return _underlaying.entrySet();
	}

	public Set keySet()
	{
		return _underlaying.keySet();
	}

	public Object get(Object key)
	{
		Object val = _underlaying.get(key);
		if (!(val instanceof IComputable))
		{
			return val;
		}
		// A null result removes the key, so later get and containsKey treat it as absent; a
		// non-null result replaces the placeholder, so getValue is not called again unless that
		// result is itself IComputable.
		val = ((IComputable) val).getValue();
		if (val == null)
		{
			_underlaying.remove(key);
		}
		else
		{
			_underlaying.put(key, val);
		}
		return val;
	}

	public Object remove(Object key)
	{
		return _underlaying.remove(key);
	}

	public Object put(Object key, Object value)
	{
		return _underlaying.put(key, value);
	}

	/**
	 * Creates a safe shapshot of this map.
	 * @param compute if true returs a copy of the hashtable with all computable elements computed and inserted inside the hashtable 
	 * @return
	 */
	public Map getSafeCopy(boolean compute)
	{
		Hashtable safemap = new Hashtable();
		Object key;
		Object val;
		for (Iterator keys = _underlaying.keySet().iterator(); keys.hasNext();)
		{
			key = keys.next();
			val = _underlaying.get(key);
			// With compute false, placeholders are left out; with compute true, a null result is
			// left out too. The underlying table is not changed here.
			if ((val instanceof IComputable))
			{
				if (compute)
				{
					val = ((IComputable) val).getValue();
					if (val != null)
					{
						safemap.put(key, val);
					}
				}
			}
			else
			{
				safemap.put(key, val);
			}
		}
		return safemap;
	}
}
