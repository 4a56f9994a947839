/*
 * AbstractionException signalling that a requested sub-entity could not be found.
 */
package com.welvivio.util.holiday;

public class SubEntityNotFoundException extends AbstractionException
{
	public SubEntityNotFoundException(String message)
	{
		super(message);
	}
}
