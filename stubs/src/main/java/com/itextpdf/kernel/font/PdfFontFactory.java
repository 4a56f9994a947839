/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public class PdfFontFactory {
    /** A TTF or OTF file, embedded in the PDF. */
    public static PdfFont createFont(String path) throws IOException {
        try {
            return new PdfFont(BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED));
        } catch (DocumentException e) {
            throw new IOException(e);
        }
    }
}
