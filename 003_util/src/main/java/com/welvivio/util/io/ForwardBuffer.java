/*
 * Wraps a caller-supplied collection as a buffer: puts add to it, reads iterate it directly, and
 * count hints and raised throwables are ignored. With a null collection, writes are dropped, size
 * is 0 and iteration is empty.
 */
package com.welvivio.util.io;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ForwardBuffer implements IObjectBuffer
{
	private Collection _buff;

	public ForwardBuffer(Collection forward)
	{
		_buff = forward;
	}

	public void put(Object object)
	{
		if (_buff != null)
		{
			_buff.add(object);
		}
	}

	public void putAll(Collection objects)
	{
		if (_buff != null)
		{
			_buff.addAll(objects);
		}
	}
	
	public void put(Object object, int newRemaining) {
		put(object);
	}

	public void putAll(Collection objects, int newRemaining) {
		putAll(objects);
	}
	
	public void flush()
	{
		if (_buff != null)
		{
			// Flush empties the wrapped collection rather than passing data on.
			_buff.clear();
		}
	}

	public void close()
	{}
	
	public Throwable raise(Throwable t) {
		return null;
	}

	public int getSize()
	{
		if (_buff != null)
			return _buff.size();
		return 0;
	}

	public Iterator getIterator()
	{
		if (_buff != null)
		{
			return _buff.iterator();
		}
		return Collections.EMPTY_LIST.iterator();
	}

}
