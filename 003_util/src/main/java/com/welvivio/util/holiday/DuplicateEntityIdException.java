/*
 * ModelException signalling that an entity id is already in use.
 */
package com.welvivio.util.holiday;

public class DuplicateEntityIdException extends ModelException
{
	public DuplicateEntityIdException(String message)
	{
		super(message);
	}
}
