/*
 * Declares access to keyed properties, one at a time or as a whole map.
 */
package com.welvivio.util.property;

import java.util.Map;

public interface IPropertiesHolder {
	public Object getProperty(String key);
	public Map getProperties();
}
