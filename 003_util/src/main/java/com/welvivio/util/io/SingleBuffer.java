/*
 * One-slot blocking handoff: put waits until the consumer has taken the previous object, and get
 * waits until one arrives. putAll feeds items one by one through put, each with its own count of
 * items still to come. The iterator rethrows a raised Throwable, ends on null after close, and
 * passes each data item through transform, which subclasses may override.
 */
package com.welvivio.util.io;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SingleBuffer implements IObjectBuffer {
	private boolean _started;
	private boolean _over;
	private Object _it;

	public void put(Object object) {
		put(object, _remaining < 0 ? -1 : _remaining - 1);
	}

	public void putAll(Collection objects) {
		putAll(objects, _remaining < 0 ? -1 : _remaining - objects.size());
	}

	public void putAll(Collection objects, int newRemaining) {
		if (!_started && newRemaining >= 0 && objects.size() == 0) {
			_started = true;
			_size = newRemaining;
		}
		if (newRemaining >= 0) {
			// Converts the count left after the whole batch into the count left after its first
			// item.
			newRemaining += objects.size() - 1;
		}
		for (Iterator iter = objects.iterator(); iter.hasNext();) {
			Object item = iter.next();
			int itemRemaining;
			// Unknown counts pass -1 so put only decrements _remaining.
			if (newRemaining < 0) {
				itemRemaining = -1;
			}
			else {
				// Each item carries the count left after it, e.g. newRemaining 0 over three items
				// gives 2, 1, 0.
				itemRemaining = newRemaining--;
			}
			put(item, itemRemaining);
		}
	}

	public synchronized void put(Object object, int newRemaining) {
		while (true) {
			// A null _it means the slot is empty; only then may a new object be stored.
			if (_it == null) {
				if (newRemaining >= 0) {
					_remaining = newRemaining;
				}
				else if (_remaining > 0) {
					_remaining--;
				}
				if (!_started) {
					_started = true;
					// newRemaining 9 on the first put gives _size 10; -1 gives 0.
					_size = newRemaining + 1;
				}
				_it = object;
				notify();
				return;
			}
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
	}

	public synchronized Object get(boolean leave) {
		while (true) {
			if (_it != null) {
				Object result = _it;
				if (!leave) {
					_it = null;
					notify();
				}
				return result;
			}
			// The slot is empty and the buffer closed, so this reports end of stream.
			if (_over) return null;
			try {
				wait(2000);
			}
			catch (InterruptedException e) {
			}
		}
	}

	public synchronized Throwable raise(Throwable t) {
		t.printStackTrace();
		while (true) {
			if (_it == null) {
				_it = t;
				notify();
				return null;
			}
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
	}

	public void flush() {}

	public synchronized void close() {
		_over = true;
		notify();
	}

	private int _size = -1;

	public int getSize() {
		return _size;
	}

	protected int _remaining;
	
	/**
	 * Hook applied to each data item before the iterator returns it; Throwables bypass it.
	 */
	protected Object transform(Object in) {
		return in;
	}

	public Iterator getIterator() {
		return new Iterator()
		{
			private Object _item;

			public void remove() {}

			public boolean hasNext() {
				while (_item == null) {
					Object one = get(true);
					if (one instanceof Throwable) {
						Throwable t = (Throwable) get(false);
						if (t instanceof RuntimeException) {
							throw (RuntimeException) t;
						}
						if (t instanceof Error) {
							throw (Error) t;
						}
						throw new UndeclaredThrowableException(t, t.getMessage());
					}
					if (one == null) return false;
					_item = transform(get(false));
				}
				return true;
			}

			public Object next() {
				// Clearing _item in finally makes the next hasNext fetch a fresh object.
				if (!hasNext()) throw new NoSuchElementException();
				try {
					return _item;
				}
				finally {
					_item = null;
				}
			}
		};
	}
}
