/*
 * Exposes properties by string key with an iterator over the keys.
 */
package com.welvivio.util.tree;

import java.util.Iterator;

public interface ITreeNodeProperties
{
public Object get(String key);
public Iterator getKeys();
}
