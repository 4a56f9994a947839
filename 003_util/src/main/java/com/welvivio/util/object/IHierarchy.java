package com.welvivio.util.object;

/**
 * Parent of this object in a tree; a root returns null.
 */
public interface IHierarchy {
	/**
	 * getTreeParent() is a read-only property.
	 * An object can be at the same time Child and Parent of other objects of its Collection
	 */
	public Object getTreeParent();
}
