package com.welvivio.util.segment;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>Titre : Segment</p>
 * <p>Description : Classe de segment pour définir des bornes et y associer des datas.</p>
 */
public class Segment {

    /**
     * A bound of -Double.MAX_VALUE or Double.MAX_VALUE means unbounded (see noInf and noSup). The
     * default constructor leaves both bounds at 0.
     */
    private double _inf;
    private double _sup;
    private Object _data;
    
    public Segment() {    
    }
    
    public Segment(double inf, double sup) {
        _inf = inf;
        _sup = sup;
    }

    public double getInf() { return _inf; }
    public double getSup() { return _sup; }
    public void setInf(double value) {_inf = value;}
    public void setSup(double value) {_sup = value;}
    
    public Object getData() { return _data; }
    public void setData(Object d) { _data = d; }
    
    /**
     * Pas de borne inférieur.
     */
    public void noInf() {
        _inf = - Double.MAX_VALUE;
    }
    
    /**
     * Pas de borne supérieur.
     */
    public void noSup() {
        _sup = Double.MAX_VALUE;
    }
    
    /**
     * détermine si présence d'une borne inférieure.
     * @return bool si présence de borne inférieur.
     */
    public boolean hasInf() {
        if (_inf != - Double.MAX_VALUE)
            return true;
        else
            return false;
    }
    
    /**
     * Détermine si présence d'une borne supérieure.
     * @return bool si présence de borne supérieur.
     */
    public boolean hasSup() {
        if (_sup != Double.MAX_VALUE)
            return true;
        else
            return false;
    }

    /**
     * Returns true if this segment conflicts with any segment in the collection. It returns false
     * for a null or empty collection, even when this segment is itself invalid.
     */
    public boolean isInConflictWith(Collection segments) {
        if ( segments == null || segments.size() ==  0)
            return false;
        for (Iterator it = segments.iterator() ; it.hasNext(); ) 
            if (isInConflictWith((Segment)it.next()))
                return true;
        return false;
    }

    /**
     * Détermine si présence de conflit. (Un segment dont min >= max est en conflit)
     * @return bool si conflit.
     */
    public boolean isInConflictWith(Segment other) {
    	// Min and Max problem
        if (getInf() >= getSup())
            return true;
        // Check case of non conflict
        if (getInf() < other.getInf() && getSup() <= other.getInf())
            return false;
        if (getSup() > other.getSup() && getInf() >= other.getSup())
            return false;
        // Else, conflict
        return true;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (hasInf())    sb.append(getInf());
        else             sb.append("...");
        sb.append(" - ");
        if (hasSup())    sb.append(getSup());
        else             sb.append("...");
        sb.append("]");
        return sb.toString();
    }
    
}
