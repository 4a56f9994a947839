/*
 * Collects every put object into an in-memory ArrayList. getList returns that list at once, while
 * getClosedList blocks until close has been called. Count hints only pre-size the list, and raise
 * rethrows immediately instead of storing anything.
 */
package com.welvivio.util.io;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListObjectSink implements IObjectSink
{
	private ArrayList _result;
	private boolean _over;

	public ListObjectSink()
	{
		_result = new ArrayList();
	}

	public ListObjectSink(int n)
	{
		_result = new ArrayList(n);
	}

	public List getList() {
		return _result;
	}
	
	public List getClosedList() {
		if (!_over) {
			synchronized (this) {
				while (!_over) {
					try {
						this.wait(2000);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return _result;
	}

	public void put(Object object)
	{
		_result.add(object);
	}

	public void putAll(Collection objects)
	{
		_result.addAll(objects);
	}
	
	public void put(Object object, int newRemaining) {
		if (newRemaining > 0) {
			// Pre-sizes for this item plus those still to come: size 10 and newRemaining 5 give
			// capacity 16.
			_result.ensureCapacity(_result.size() + 1 + newRemaining);
		}
		put(object);
	}

	public void putAll(Collection objects, int newRemaining) {
		if (newRemaining > 0) {
			_result.ensureCapacity(_result.size() + objects.size() + newRemaining);
		}
		putAll(objects);
	}

	public void flush()
	{}

	public synchronized void close()
	{
		_over = true;
		this.notify();
	}
	
	public Throwable raise(Throwable t) {
		// Unchecked throwables pass through as they are; checked ones are wrapped.
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new UndeclaredThrowableException(t, t.getMessage());
	}

}
