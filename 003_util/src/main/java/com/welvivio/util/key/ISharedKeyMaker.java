package com.welvivio.util.key;

import com.welvivio.util.object.IDuplicator;

/**
 * Just a "copy" of {@link com.welvivio.util.key.IKeyMaker} that is also an
 * object duplicator, so keys can be duplicated when indexing and stay
 * unchanged even if the indexed object changes afterwards.
 */
public interface ISharedKeyMaker extends IKeyMaker, IDuplicator {

}
