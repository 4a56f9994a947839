/*
 * Deferred value source; LazyHashtable calls getValue when an entry is read.
 */
package com.welvivio.util.lazy;

import java.io.Serializable;

public interface IComputable extends Serializable {
	public Object getValue();
}
