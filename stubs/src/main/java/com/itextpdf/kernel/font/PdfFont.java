/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

/** An embedded TrueType or OpenType font. */
public class PdfFont {
    private final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }
}
