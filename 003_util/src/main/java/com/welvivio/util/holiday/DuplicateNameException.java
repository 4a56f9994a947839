/*
 * ModelException signalling that an entity name is already in use.
 */
package com.welvivio.util.holiday;

public class DuplicateNameException extends ModelException
{
	public DuplicateNameException(String message)
	{
		super(message);
	}
}
