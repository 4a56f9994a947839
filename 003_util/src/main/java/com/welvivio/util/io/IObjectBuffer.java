/*
 * Combines sink and source, so one object is written and read.
 */
package com.welvivio.util.io;

public interface IObjectBuffer extends IObjectSink, IObjectSource
{

}
