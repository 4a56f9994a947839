package com.welvivio.util.key;

import java.io.Serializable;

/**
 * Classe utilitária para a construção de chaves compostas por N partes.
 * Já tem equals, hashCode, compareTo
 * e toString() implementados.
 */
public abstract class MultiPartKey implements Serializable, Comparable {

  /**
   * Compara dois objetos quanto à igualdade. Trata null como
   * qualquer outra coisa.
   * 
   * @param o1 parâmetro genérico
   * @param o2 idem
   * @return true se forem iguais
   */
  public static boolean equal(Object o1, Object o2) {
    // True for two nulls; a null against a non-null is false.
    return (o1 == o2) || (o1 != null && o1.equals(o2));
  }

  /**
   * Idem compareTo, for arbitrary objects
   */
  public static int compare(Object o1, Object o2) {
    // Mixed types fall back to comparing from whichever side is Comparable, and a failed compareTo
    // is treated as 1 or -1 instead of throwing.
    if (equal(o1, o2)) {
      return 0;
    } else if (o1 instanceof Comparable) {
      try {
        return ((Comparable) o1).compareTo(o2);
      } catch (Throwable t) {
        return 1;
      }
    } else if (o2 instanceof Comparable) {
      try {
        return ((Comparable) o2).compareTo(o1);
      } catch (Throwable t) {
        return -1;
      }
    } else if (o1 != null && o2 != null) {
      return o1.toString().compareTo(o2.toString());
    } else {
      // Neither object is Comparable and one is null: null sorts first.
      return (o1 == null) ? -1 : 1;
    }
  }

  /**
   * Returns a lousy hash code
   */
  public static int hash(Object[] o) {
    if (o == null) {
      return 0;
    }
    // Seeded with the length, so all-null arrays of different sizes still differ, e.g. two nulls
    // give 2.
    int rv = o.length;
    for (int i = 0; i < o.length; i++) {
      if (o[i] != null) {
        rv ^= o[i].hashCode();
      }
    }
    return rv;
  }

  public static class Imp extends MultiPartKey {

    private Object[] _parts;

    /**
     * Constructor
     */
    public Imp(Object[] pts) {
      // Keeps the array itself, so later changes to it alter this key and its hash.
      _parts = pts;
    }

    /**
     * @see com.welvivio.util.key.MultiPartKey#count()
     */
    public int count() {
      return _parts == null ? 0 : _parts.length;
    }

    /**
     * @see com.welvivio.util.key.MultiPartKey#part(int)
     */
    public Object part(int at) {
      if (at < 0 || at >= count()) {
        return null;
      }
      return _parts[at];
    }

    /**
     * @see com.welvivio.util.key.MultiPartKey#parts()
     */
    public Object[] parts() {
      // Hands out the internal array, not a copy as the base method does.
      return _parts;
    }
  }

  /**
   * Static creator
   */
  public static MultiPartKey newKey(Object[] parts) {
    return new Imp(parts);
  }

  /**
   * The number of parts in this key
   * @return the number of parts in this key
   */
  public abstract int count();

  /**
   * Returns a given part by index
   */
  public abstract Object part(int at);

  /**
   * Returns a copy of all parts
   */
  public Object[] parts() {
    Object[] rv = new Object[count()];
    for (int i = 0; i < count(); i++) {
      rv[i] = part(i);
    }
    return rv;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (obj == null || ! (obj instanceof MultiPartKey)) {
      return false;
    }
    MultiPartKey it = (MultiPartKey) obj;
    if (count() != it.count()) {
      return false;
    }
    for (int i = 0; i < count(); i++) {
      if (!equal(part(i), it.part(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return hash(parts());
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {
    if (o == null) {
      return 1;
    }
    if (! (o instanceof MultiPartKey)) {
      return -1;
    }
    MultiPartKey it = (MultiPartKey) o;
    int mec = count();
    int itc = it.count();
    // Compares the common prefix; if that ties, the shorter key sorts first, e.g. a/b comes before
    // a/b/c.
    int to = mec > itc ? itc : mec;
    int rv;
    for (int i = 0; i < to; i++) {
      if ((rv = compare(part(i), it.part(i))) != 0) {
        return rv;
      }
    }
    return mec < itc ? - 1 : mec > itc ? 1 : 0;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (count() > 0) {
      sb.append(part(0));
      for (int i = 1; i < count(); i++) {
        sb.append("/").append(part(i));
      }
    }
    return sb.toString();
  }
}
