/*
 * Callback receiving each results batch, or the error that ended it.
 */
package com.welvivio.util.io;

public interface ResultsListener
{
	public void onResults(ResultsEvent event);
	
	public void onError(Throwable error);
}
