/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.color;

import java.io.Serializable;

public abstract class Color implements Serializable {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);
    public static final Color GRAY = new DeviceRgb(128, 128, 128);
    public static final Color WHITE = new DeviceRgb(255, 255, 255);

    /** The colour as OpenPDF draws it. */
    public abstract java.awt.Color toAwtColor();
}
