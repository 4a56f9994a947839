/*
 * Write side of object streaming: single or batch puts, optionally with a count of items still to
 * come, plus flush and a packet-size key with default 5.
 */
package com.welvivio.util.io;

import java.util.Collection;

public interface IObjectSink extends ISink
{
	public static final String PACKET_SIZE_PROPERTY = "packet.size";
	public static final int DEFAULT_PACKET_SIZE = 5;

	public void put(Object object);

	public void putAll(Collection objects);

	public void put(Object object, int newRemaining);

	public void putAll(Collection objects, int newRemaining);

	public void flush();
}
