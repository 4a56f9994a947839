/*
 * Serializable handle that exposes named properties through getProperty.
 */
package com.welvivio.util.io;

import java.io.Serializable;

public interface IObjectOutputHandle extends Serializable
{
	public Object getProperty(String name);
}
