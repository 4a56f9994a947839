/*
 * Holds one batch of results with a flag for whether more follow and a count remaining. Its fields
 * are set only in the constructor.
 */
package com.welvivio.util.io;

import java.util.Collection;

public class ResultsEvent
{
	private Collection _results;
	private boolean _more;
	private int _remaining;

	public ResultsEvent(Collection results, boolean more, int remaining)
	{
		_results = results;
		_more = more;
		_remaining = remaining;
	}

	public Collection getResults()
	{
		return _results;
	}

	public boolean hasMore()
	{
		return _more;
	}

	public int getRemaining()
	{
		return _remaining;
	}
}
