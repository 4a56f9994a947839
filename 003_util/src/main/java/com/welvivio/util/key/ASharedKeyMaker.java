/*
 * Base for shared key makers: subclasses supply makeKey, and duplicate forwards to the IDuplicator
 * given at construction.
 */
package com.welvivio.util.key;

import com.welvivio.util.object.IDuplicator;

public abstract class ASharedKeyMaker implements ISharedKeyMaker {

    protected IDuplicator _delegate;

    public ASharedKeyMaker(IDuplicator delegate) {
        _delegate = delegate;
    }

    public Object duplicate(Object o) {
        return _delegate.duplicate(o);
    }

}
