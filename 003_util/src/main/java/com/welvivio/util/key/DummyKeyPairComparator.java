/*
 * Singleton comparator for DummyKeyPair that orders by name, falling back to comparing the keys'
 * toString text when either name is null.
 */
package com.welvivio.util.key;

import java.util.Comparator;

public class DummyKeyPairComparator implements Comparator {
  public static final DummyKeyPairComparator INSTANCE = new DummyKeyPairComparator();

  private DummyKeyPairComparator() {
    super();
  }

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(Object o1, Object o2) {
    DummyKeyPair c1 = (DummyKeyPair) o1;
    DummyKeyPair c2 = (DummyKeyPair) o2;
    // In this fallback both keys must be non-null.
    if (c1.name == null || c2.name == null) {
      return c1.key.toString().compareTo(c2.key.toString());
    } else {
      return c1.name.compareTo(c2.name);
    }
  }
}
