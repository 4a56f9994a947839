/*
 * Pulls rows as object arrays one at a time; abort stops reading.
 */
package com.welvivio.util.io;

public interface IRowSource
{
	public Object[] nextRow();

	public void abort();
}
