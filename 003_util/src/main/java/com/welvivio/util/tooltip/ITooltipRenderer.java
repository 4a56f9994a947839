/*
 * Supplies a Swing JPanel showing a rendered tooltip.
 */
package com.welvivio.util.tooltip;

import javax.swing.JPanel;

public interface ITooltipRenderer {
    
    public JPanel getRenderedPanel();
    
}
