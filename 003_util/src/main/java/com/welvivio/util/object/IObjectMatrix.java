/*
 * Exposes a grid of objects read by row and column index.
 */
package com.welvivio.util.object;

public interface IObjectMatrix {
	Object getValueAt(int row, int col);
}
