package com.welvivio.util.key;

import com.welvivio.util.object.IDuplicatable;
import com.welvivio.util.object.IObject;

import java.io.Serializable;

/**
 * Two-part key; either part may be null, and the parts are public, so changing them after
 * insertion into a hash map loses the entry.
 */
public class DoubleKey implements Comparable, Serializable, Cloneable, IDuplicatable {
  public Object key1;

  public Object key2;

  public DoubleKey() {
  }

  /**
   * @param o1 the first sub key
   * @param o2 the second sub key
   */
  public DoubleKey(Object o1, Object o2) {
    set(o1, o2);
  }

  /**
   * sets both subkeys
   * @param o1 the first sub key
   * @param o2 the second sub key
   * @return the DoubleKey itself
   */
  public DoubleKey set(Object o1, Object o2) {
    key1 = o1;
    key2 = o2;
    return this;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (obj == null || (!(obj instanceof DoubleKey))) {
      return false;
    }
    DoubleKey dk = (DoubleKey) obj;
    if (key1 == null ? dk.key1 != null : !key1.equals(dk.key1)) {
      return false;
    }
    if (key2 == null && dk.key2 == null) {
      return true;
    }
    if (key2 == null || dk.key2 == null) {
      return false;
    }
    return key2.equals(dk.key2);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // XOR of both hashes, so keys with swapped parts collide, e.g. (a,b) and (b,a) get the same
    // hash.
    return
        (key1 != null ? (
            key2 != null ? key1.hashCode() ^ key2.hashCode() : key1.hashCode()
        ) : (
            key2 != null ? key2.hashCode() : 0
        ));
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {
    DoubleKey dk = (DoubleKey) o;
    // A null key1 sorts after any non-null key1.
    if (key1 == null && dk.key1 != null) {
      return 1;
    }
    if (key1 != null && dk.key1 == null) {
      return -1;
    }
    // With both key1 null, key2 decides; it must be non-null and Comparable unless both are
    // IObject, which compare by usual name.
    if (key1 == null && dk.key1 == null) {
      // Por convenção se for IObject compara por nome se não for usa o default.
      if (key2 instanceof IObject && dk.key2 instanceof IObject) {
        return ((IObject) key2).getUsualName().compareTo(((IObject) dk.key2).getUsualName());
      } else {
        return ((Comparable) key2).compareTo(dk.key2);
      }
    } else {
      if (!key1.equals(dk.key1)) {
        return ((Comparable) key1).compareTo(dk.key1);
      } else {
        // Equal key1 values fall through to key2, which must then be Comparable and non-null.
        return ((Comparable) key2).compareTo(dk.key2);
      }
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return marshall(this, new StringBuffer()).toString();
  }

  /**
   * Nested DoubleKeys print recursively joined by '/', e.g. ((a,b),c) gives "a/b/c"; null parts
   * print as "(null)".
   */
  private StringBuffer marshall(Object o1, StringBuffer sb) {
    if (o1 instanceof DoubleKey) {
      marshall(((DoubleKey) o1).key1, sb).append('/');
      marshall(((DoubleKey) o1).key2, sb);
    } else {
      if (o1 != null) {
        sb.append(o1.toString());
      } else {
        sb.append("(null)");
      }
    }
    return sb;
  }

  /**
   * @see com.welvivio.util.object.IDuplicatable#duplicate()
   */
  public Object duplicate() {
    // Shallow copy: the new key shares the same part objects.
    return new DoubleKey(key1, key2);
  }

  /**
   * @see java.lang.Object#clone()
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }
}
