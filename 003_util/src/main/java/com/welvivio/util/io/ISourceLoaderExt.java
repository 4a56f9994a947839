package com.welvivio.util.io;

/**
 * Load and cache a collection of objects.
 */
public interface ISourceLoaderExt extends ISourceLoader
{
	/**
	 * When finished with this loader ensure that it is closed to free up resources, etc.
	 */
	public void close();
}
