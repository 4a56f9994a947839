/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.geom;

public class PageSize {
    public static final PageSize A4 = new PageSize(595, 842);

    private final float width, height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public PageSize rotate() {
        return new PageSize(height, width);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
