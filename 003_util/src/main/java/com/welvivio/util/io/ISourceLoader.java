package com.welvivio.util.io;

/**
 * Load and cache a collection of objects.
 */
public interface ISourceLoader extends IObjectSource
{

}
