/*
 * Serializable tooltip contract: display text, an expandable flag, a data map, and the MORE_TXT
 * suffix for shortened text.
 */
package com.welvivio.util.tooltip;

import java.io.Serializable;
import java.util.Map;

public interface ITooltipContainer extends Serializable {
    
    public final static String MORE_TXT = " ... Press 'F2' for more details";
    
    public String getToolTip();
    
    public boolean isExpandable();
    
    public Map getData();
}
