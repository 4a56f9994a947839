/*
 * Extends the formatter with a variant taking a boolean locale flag.
 */
package com.welvivio.util.object;

public interface ILocalizedFormatter extends IFormatter {
	String format(Object value, boolean locale);
}
