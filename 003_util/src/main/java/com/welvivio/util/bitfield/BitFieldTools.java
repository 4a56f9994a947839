/*
 * Sets, clears and tests bits of an int options word; getOptions needs every bit of flag set, so a
 * zero flag tests true.
 */
package com.welvivio.util.bitfield;

public final class BitFieldTools {

    public static final int setOptions(boolean value, int flag, int options) {
        if (value) {
            options |= flag;
        } else {
            options &= ~flag;
        }
        return options;
    }

    public static final boolean getOptions(int flag, int options) {
        if ((options & flag) == flag) return true;
        return false;
    }
    
}
