/*
 * ModelException signalling that a supplied name was not accepted.
 */
package com.welvivio.util.holiday;

public class InvalidNameException extends ModelException
{
	public InvalidNameException(String message)
	{
		super(message);
	}
}
