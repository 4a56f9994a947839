/*
 * Supplies the root objects of a tree as a raw Collection.
 */
package com.welvivio.util.tree;

public interface ITreeFactory {
    
    public java.util.Collection getRoots();
    
}
