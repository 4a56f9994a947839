package com.welvivio.util.object;

/**
 * Visitor callback; the returned flag tells the caller whether to continue.
 */
public interface IWalker {
  /**
  * @param p - node of tree to visit (context)
  * @param node - Just called node
  */
  boolean walkOn(Object p, Object node);
}
