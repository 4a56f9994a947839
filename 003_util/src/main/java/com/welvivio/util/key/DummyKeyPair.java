/*
 * Key-and-name holder implementing IObject: getKey returns the key, and both getUsualName and
 * toString return the name, so lists of these display and sort by name.
 */
package com.welvivio.util.key;

import com.welvivio.util.object.IObject;

import java.io.Serializable;

public final class DummyKeyPair implements IObject, Serializable {
  public Object key;
  public String name;

  public DummyKeyPair() {
    super();
  }

  public DummyKeyPair(Object pk, String s) {
    super();
    key = pk;
    name = s;
  }

  /**
   * @see com.welvivio.util.object.IObject#getKey()
   */
  public Object getKey() {
    return key;
  }

  /**
   * @see com.welvivio.util.object.IObject#getUsualName()
   */
  public String getUsualName() {
    return name;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return name;
  }
}
