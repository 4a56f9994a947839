/*
 * Adds file size and last-modified date to a named tree element.
 */
package com.welvivio.util.tree;

import java.util.Date;

public interface ITreeNamableFile extends ITreeNamable
{
  public Long getSize();
  public Date getLastModified();
}
