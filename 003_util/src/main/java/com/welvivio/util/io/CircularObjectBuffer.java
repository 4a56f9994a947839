/*
 * Bounded blocking ring buffer that hands objects from a producer thread to a consumer reading
 * through getIterator. Producers block in put, putAll and raise while the ring is full, and the
 * consumer's get frees a slot and notifies them. close lets the consumer drain what is left and
 * then end. A raised Throwable travels through the ring in order with the data and is rethrown by
 * the iterator.
 */
package com.welvivio.util.io;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CircularObjectBuffer implements IObjectBuffer
{
	/**
	 * One slot always stays empty so that _start == _end means empty; a size of 4 holds 3 items.
	 */
	private Object [] _buffer;
	private boolean _started;
	private boolean _over;
	private boolean _aborted;
	private int _start;
	private int _end;

	public CircularObjectBuffer(int size)
	{
		// Clamped so that at least one item fits.
		if (size <= 1) size = 2;
		_buffer = new Object[size];
	}

	private int nextSlot(int slot) {
		if (slot == _buffer.length - 1) {
			return 0;
		}
		return slot + 1;
	}

	public void put(Object object) {
		put(object, _remaining < 0 ? -1 : _remaining - 1);
	}

	public void putAll(Collection objects) {
		putAll(objects, _remaining < 0 ? -1 : _remaining - objects.size());
	}

	public synchronized void putAll(Collection objects, int newRemaining) {
		if (!_started && newRemaining >= 0 && objects.size() == 0) {
			_started = true;
			_size = newRemaining;
		}
		for (Iterator iter = objects.iterator(); iter.hasNext();) {
			// end of the contiguous free run starting at _end
			int easyend = _start - 1;
			// If _start is 0, the last slot is kept free, since filling it would wrap _end onto
			// _start. If _start is at or before _end, the run reaches the array end. For example,
			// length 5, _start 3 and _end 1 give avail 1.
			if (easyend < 0) {
				easyend = _buffer.length - 1;
			}
			else if (easyend < _end) {
				easyend = _buffer.length;
			}
			int avail = easyend - _end;
			if (avail > 0) {
				while (iter.hasNext() && avail-- > 0) {
					_buffer[_end++] = iter.next();
				}
				if (_end == _buffer.length) {
					_end = 0;
				}
				notify();
			}
			else {
				try {
					wait();
				}
				catch (InterruptedException e) {
				}
			}
		}
	}

	public synchronized void put(Object object, int newRemaining) {
		while (true) {
			if (_over) {
				throw new IllegalStateException();
			}
			if (_aborted) {
				throw new ISink.ClientAbortException();
			}
			int next;
			// The ring is full when advancing _end would land on _start.
			if ((next = nextSlot(_end)) != _start) {
				if (newRemaining >= 0) {
					_remaining = newRemaining;
				}
				else if (_remaining > 0) {
					_remaining--;
				}
				if (!_started) {
					_started = true;
					// The first put fixes the total: newRemaining 9 gives _size 10.
					_size = newRemaining + 1;
				}
				_buffer[_end] = object;
				_end = next;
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

	public synchronized Throwable raise(Throwable t) {
		t.printStackTrace();
		while (true) {
			int next;
			if ((next = nextSlot(_end)) != _start) {
				_buffer[_end] = t;
				_end = next;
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

	public void flush() {
	}

	public synchronized void close() {
		_over = true;
		notify();
	}

	private int _size = -1;

	public int getSize() {
		return _size;
	}

	protected int _remaining;

	private synchronized Object get(boolean leave) {
		while (true) {
			if (_aborted) {
				throw new IllegalStateException();
			}
			if (_start != _end) {
				Object result = _buffer[_start];
				if (!leave) {
					_buffer[_start] = null;
					_start = nextSlot(_start);
					notify();
				}
				return result;
			}
			if (_over) {
				return null;
			}
			try {
				// The timed wait rechecks state every two seconds even without a notify.
				wait(2000);
			}
			catch (InterruptedException e) {
			}
		}
	}

	public Iterator getIterator() {
		return new Iterator()
		{
			private Object _item;

			public void remove() {}

			public boolean hasNext() {
				while (_item == null) {
					// Peeks without removing, so a Throwable is told apart from data first; null
					// means closed and drained.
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
					_item = get(false);
				}
				return true;
			}

			public Object next() {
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
