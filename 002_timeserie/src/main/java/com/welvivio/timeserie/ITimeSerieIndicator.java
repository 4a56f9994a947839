/*
 * Indicator contract exposing a calculation type, with NORMAL, BENCHMARK and CUSTOM codes
 * declared, and a group number.
 */
package com.welvivio.timeserie;

import com.welvivio.util.object.IObject;

public interface ITimeSerieIndicator extends IObject {

    static public final int NORMAL = 0;
    static public final int BENCHMARK = 1;
    static public final int CUSTOM = 2;

    public int getCalculationType();
    
    public int getGroup();

}
