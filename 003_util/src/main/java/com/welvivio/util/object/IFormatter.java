/*
 * Turns any value into text through a single format method.
 */
package com.welvivio.util.object;

public interface IFormatter {
	String format(Object value);
}
