/*
 * Exposes a collection as an object source. Size and iterator read the live collection, while
 * getSourceAsArrayList returns a copy.
 */
package com.welvivio.util.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionObjectSource implements IObjectSource
{
	private Collection _list;

	public CollectionObjectSource(Collection list)
	{
		_list = list;
	}

	public int getSize()
	{
		return _list.size();
	}

	public Iterator getIterator()
	{
		return _list.iterator();
	}
	
	public ArrayList getSourceAsArrayList() {
		return new ArrayList(_list);
	}
}
