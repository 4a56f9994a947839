/*
 * AbstractionException signalling that a sub-entity name is already in use.
 */
package com.welvivio.util.holiday;

public class DuplicateSubNameException extends AbstractionException
{
	public DuplicateSubNameException(String message)
	{
		super(message);
	}
}
