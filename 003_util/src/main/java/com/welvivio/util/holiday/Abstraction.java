/*
 * Base for model objects that report completeness; clone delegates to Object.clone.
 */
package com.welvivio.util.holiday;

public abstract class Abstraction implements Cloneable
{
	protected Abstraction()
	{
	}

	public Object clone() throws CloneNotSupportedException
	{
		Object retval = null;
		retval = super.clone();
		return retval;
	}

	abstract public boolean isComplete();
}
