/*
 * ModelException signalling that a requested entity could not be found.
 */
package com.welvivio.util.holiday;

public class EntityNotFoundException extends ModelException
{
	public EntityNotFoundException(String message)
	{
		super(message);
	}
}
