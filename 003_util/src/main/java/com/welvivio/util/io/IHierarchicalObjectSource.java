/*
 * Object source that can also report the parent of an item.
 */
package com.welvivio.util.io;

public interface IHierarchicalObjectSource extends IObjectSource
{
	public boolean hasParent(Object child);

	public Object getParent(Object child);
}
