/*
 * Gives a tree element short and full names and a leaf flag.
 */
package com.welvivio.util.tree;

public interface ITreeNamable
{
  public String getShortName();
  public String getFullName();
  public boolean isLeaf();
}
