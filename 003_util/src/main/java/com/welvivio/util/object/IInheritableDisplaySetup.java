package com.welvivio.util.object;

/**
 * 
 * Inheritable Display Setup Interface
 * Long not NULL if not inherited
 *
 */
public interface IInheritableDisplaySetup {
	/**
	 * ID of Display Setup or null of inheritance from parent object
	 * @return ID of Display Setup
	 */
	Long getDisplaySetup();
}
