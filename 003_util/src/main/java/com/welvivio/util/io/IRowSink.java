/*
 * Sink that accepts rows as object arrays, one per call.
 */
package com.welvivio.util.io;

public interface IRowSink extends ISink
{
	public void put(Object[] row);
}
