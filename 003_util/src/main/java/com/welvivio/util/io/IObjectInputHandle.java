package com.welvivio.util.io;

/**
 * Each IObjectInputHandle handles a unique input stream from a server.
 */
public interface IObjectInputHandle
{
	/**
	 * Add a handler for results from server to notify.
	 * 
	 * @param listener
	 */
	public void addResultsListener(ResultsListener listener);

	/**
	 * Remove a listener
	 * 
	 * @param listener
	 */
	public void removeResultsListener(ResultsListener listener);

	/**
	 * Called by client when finished reading input
	 */
	public void close();
}
