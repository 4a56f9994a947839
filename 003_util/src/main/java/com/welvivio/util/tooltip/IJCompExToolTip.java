/*
 * Declares a single no-argument showPopup action for implementers.
 */
package com.welvivio.util.tooltip;

public interface IJCompExToolTip {
    
    public void showPopup();
}
