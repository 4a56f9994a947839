/*
 * Checked exception base for the model's entity and name errors.
 */
package com.welvivio.util.holiday;

public class ModelException extends Exception
{
	public ModelException(String description)
	{
		super(description);
	}
}
