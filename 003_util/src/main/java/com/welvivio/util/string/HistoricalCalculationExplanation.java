/*
 * Keeps an ordered list of explanation strings for a calculation and drops values that
 * StringTransformer.isDummy flags when they are added or set. Entries can be read by index, as the
 * last one, as an index-keyed map, or joined by newlines. The last one becomes a tooltip that is
 * offered as expandable.
 */
package com.welvivio.util.string;

import com.welvivio.util.collection.CollectionTools;
import com.welvivio.util.tooltip.ITooltipContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HistoricalCalculationExplanation implements Serializable, ITooltipContainer {
    public static final String DATE_FORMAT = "dd-MMM-yyyy";
    /**
     * getExplanations hands out this list itself and setExplanations adopts the caller's list, so
     * changes made through either reference are shared.
     */
    private ArrayList _explanations = new ArrayList();

    public void addExplanation(String explain) {
        if (!StringTransformer.isDummy(explain))
            _explanations.add(explain);
    }

    public void addAllExplanations(Collection explains) {
        for (Iterator iter = explains.iterator(); iter.hasNext();) {
            String exp = (String) iter.next();
            if (!StringTransformer.isDummy(exp))
                _explanations.add(exp);
        }
    }

    public ArrayList getExplanations(){
        return _explanations;
    }

    public String getExplanation(int i) {
        // An index at or past the end gives an empty string rather than an error; a negative index
        // is passed on to the list.
        return i < _explanations.size() ? (String) _explanations.get(i) : "";
    }

    public void setExplanation(int i, String explain){
        int size = _explanations.size();
        // Out-of-range indexes are ignored. Setting a dummy value removes the entry, so later
        // entries shift down by one.
        if ( i >= size
             || i < 0)
            return;

        if (size==0 && !StringTransformer.isDummy(explain))
            _explanations.add(explain);
        else {
        _explanations.remove(i);
        if (!StringTransformer.isDummy(explain))
            _explanations.add(i, explain);
        }
    }

    public String getLastExplanation() {
        if (_explanations.size() == 0)
            return null;
        return getExplanation(_explanations.size() - 1);

    }

    public void setLastExplanation(String explain){
        if (StringTransformer.isDummy(explain))
            return;

        // On an empty list the value is added and then replaced by itself, leaving one entry.
        if (_explanations.size() == 0)
            addExplanation(explain);
        setExplanation(_explanations.size() - 1, explain);
    }


    public Map getData() {
        HashMap retour = new HashMap();
        int i = 0;
        for (Iterator iter = _explanations.iterator(); iter.hasNext(); i++) {
            // Example: entries "x" and "y" give {0="x", 1="y"}.
            retour.put(new Integer(i), iter.next());
        }
        return retour;
    }

    public void clear() {
        _explanations.clear();
    }

    public Iterator iterator() {
        return _explanations.iterator();
    }

    public int size() {
        return _explanations.size();
    }

    public String toString() {
        // An empty list prints as "-"; otherwise each entry, the last included, is followed by a
        // newline.
        if (CollectionTools.isEmpty(_explanations))
            return "-";

        StringBuffer sb = new StringBuffer();
        for (Iterator iter = _explanations.iterator(); iter.hasNext();) {
            String s = (String) iter.next();
            sb.append(s+"\n");
        }
        return sb.toString();
    }

    public void addAllExplanations(HistoricalCalculationExplanation historicalExplanations) {
        if (historicalExplanations == null)
            return;

        addAllExplanations(historicalExplanations.getExplanations());
    }

    public void setExplanations(ArrayList expl){
        if (expl == null)
            return;

        _explanations = expl;
    }

    /* ITooltipContainer implementation */

    @Override
    public String getToolTip() {
        // The last entry is followed by a hint and built into HTML under a bold title by
        // HTMLBuilder.
        String displayString = getLastExplanation() + " ... Press 'F2' for more details";
        return HTMLBuilder.TextToHTML(displayString, "Date Calculation");
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

}
