/*
 * Mutable holder that pairs a value string with a title and an explanation string; all three can
 * be replaced after construction.
 */
package com.welvivio.util.string;

public class ExplainedString {
    private String _actual;
    private String _explanation;
    private String _title;

    /**
     * Arguments come title first, then the value, then the explanation, unlike the field order.
     */
    public ExplainedString(String title, String actual, String explanation){
        _actual = actual;
        _explanation = explanation;
        _title = title;
    }

    public final String getActual(){
        return _actual;
    }
    
    public final void setActual(String actual){
        _actual = actual;
    }

    public final String getExplanation(){
        return _explanation;
    }
    
    public final void setExplanation(String explanation){
        _explanation = explanation;
    }

    public final String getTitle() {
        return _title;
    }
    
    public final void setTitle(String title) {
        _title = title;
    }
}
