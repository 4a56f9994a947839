/*
 * Declares lookup of a named boolean parameter with a fallback default.
 */
package com.welvivio.util.property;

public interface IBooleanPropertyProvider {

	public boolean getParameterAsboolean(String name, boolean dflt);

}
