package com.welvivio.util.object;

/**
 * OPTIONAL INTERFACE
 * An object can be presented outside befor a ICON.
 *
 */
public interface IUserIcon {

	/**
	 * 
	 * @return The Icon for present the Object or null if DEFAULT
	 */
	String getIcon();


}
