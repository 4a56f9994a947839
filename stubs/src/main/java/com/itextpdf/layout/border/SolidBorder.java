/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.border;

import com.itextpdf.kernel.color.Color;

public class SolidBorder extends Border {
    public SolidBorder(Color color, float width) {
        super(color, width);
    }
}
