/*
 * Checked exception base for failures reported by sub-entity lookups and additions.
 */
package com.welvivio.util.holiday;

public class AbstractionException extends Exception
{
	public AbstractionException(String message)
	{
		super(message);
	}
}
