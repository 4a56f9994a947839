/*
 * Predicate deciding whether an object passes, as CollectionTools.filter uses it.
 */
package com.welvivio.util.collection;

public interface IFilter {

	public boolean eligible(Object o);
	
}
