/*
 * Picks an ITooltipRenderer for a given tooltip container.
 */
package com.welvivio.util.tooltip;

public interface ITooltipRendererFactory {
    
    public ITooltipRenderer getRenderer(ITooltipContainer container);
    
}
