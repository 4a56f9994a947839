/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.border;

import com.itextpdf.kernel.color.Color;

/** A line along one side of a cell or around a table. */
public class Border {
    /** No line at all. */
    public static final Border NO_BORDER = new Border(null, 0);

    private final Color color;
    private final float width;

    protected Border(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
