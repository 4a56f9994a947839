/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.color;

import com.lowagie.text.pdf.CMYKColor;

/** A CMYK colour whose values are percentages, 0 to 100. */
public class DeviceCmyk extends Color {
    private final int cyan, magenta, yellow, black;

    public DeviceCmyk(int cyan, int magenta, int yellow, int black) {
        this.cyan = cyan;
        this.magenta = magenta;
        this.yellow = yellow;
        this.black = black;
    }

    public java.awt.Color toAwtColor() {
        return new CMYKColor(cyan / 100f, magenta / 100f, yellow / 100f, black / 100f);
    }
}
