/*
 * Readable source of objects: a size plus an iterator over them.
 */
package com.welvivio.util.io;

import java.util.Iterator;

public interface IObjectSource
{
	public int getSize();

	public Iterator getIterator();
}
