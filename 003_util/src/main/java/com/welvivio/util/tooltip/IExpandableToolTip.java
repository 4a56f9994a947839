/*
 * Exposes the ITooltipContainer that holds an implementer's tooltip text.
 */
package com.welvivio.util.tooltip;

public interface IExpandableToolTip {
    
    public ITooltipContainer getTTContainer();

}
