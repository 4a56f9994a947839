/*
 * Holds a Long paired with a text explanation; both are set by the constructor and replaceable
 * through the final setters, and neither is checked, so either may be null.
 */
package com.welvivio.util.number;

public class ExplainedLong {
    private Long _target;
    private String _explanation;

    public ExplainedLong (Long target, String explanation) {
        _target = target;
        _explanation = explanation;
    }
    public final String getExplanation () {
        return _explanation;
    }
    public final void setExplanation (String explanation) {
        _explanation = explanation;
    }
    public final Long getTarget () {
        return _target;
    }
    public final void setTarget (Long target) {
        _target = target;
    }
}
