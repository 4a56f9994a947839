/*
 * AbstractionException signalling that a sub-entity id is already in use.
 */
package com.welvivio.util.holiday;

public class DuplicateSubEntityIdException extends AbstractionException
{
	public DuplicateSubEntityIdException(String message)
	{
		super(message);
	}
}
