/*
 * Lets an object produce a copy of itself through one method.
 */
package com.welvivio.util.object;

public interface IDuplicatable {
	Object duplicate();
}
