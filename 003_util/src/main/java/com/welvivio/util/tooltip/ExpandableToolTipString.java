/*
 * Holds a tooltip in two forms: the full text, returned by getData under key Integer 0, and a
 * display text that setToolTip shortens when the text is long.
 */
package com.welvivio.util.tooltip;

import java.util.HashMap;

public class ExpandableToolTipString implements java.io.Serializable, ITooltipContainer {
    
    public static int NORMAL_TOOLTIP_MAX_SIZE = 400;
    
    private String _toolTip;
    private String _exToolTip;
    private boolean isExpandable;
    
    /**
     * Creates a new instance of ExpandableToolTipString */
    public ExpandableToolTipString() {
    }
    
    public void setToolTip(String t) {
        _exToolTip = t;
        // A text of exactly 400 characters counts as long: it keeps all 400 characters, gets
        // MORE_TXT appended and becomes expandable, while a null text stays null and not
        // expandable.
        if(t != null && t.length() >= NORMAL_TOOLTIP_MAX_SIZE) {
            _toolTip = new StringBuffer(t.substring(0,NORMAL_TOOLTIP_MAX_SIZE)).append(MORE_TXT).toString();
            isExpandable = true;
        } else {
            _toolTip = t;
            isExpandable = false;
        }
    }
    
    public String getToolTip() {return _toolTip;}
    
    public boolean isExpandable() {return isExpandable;}
    
    public java.util.Map getData() {
        HashMap retour = new HashMap();
        retour.put(new Integer(0),_exToolTip);
        return retour;
    }
}
