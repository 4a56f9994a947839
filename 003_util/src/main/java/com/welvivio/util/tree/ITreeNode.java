/*
 * Named tree element with separate node and leaf child collections and a forced-selectable flag.
 */
package com.welvivio.util.tree;

import java.util.Collection;

public interface ITreeNode extends ITreeNamable
{
public Collection getNodes();
public Collection getLeaves();
public boolean isForcedSelectable();
}
