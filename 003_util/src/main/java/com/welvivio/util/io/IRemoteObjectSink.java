/*
 * Marker sink type that adds nothing to IObjectSink's methods.
 */
package com.welvivio.util.io;

public interface IRemoteObjectSink extends IObjectSink
{
}
