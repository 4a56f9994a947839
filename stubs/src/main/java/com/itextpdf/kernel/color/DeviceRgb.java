/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.color;

public class DeviceRgb extends Color {
    private final int red, green, blue;

    public DeviceRgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public java.awt.Color toAwtColor() {
        return new java.awt.Color(red, green, blue);
    }
}
