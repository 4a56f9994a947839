/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.pdf.action.PdfAction;
import com.lowagie.text.Chunk;

public class Paragraph extends ElementSettings<Paragraph> {
    private final String text;
    private PdfAction action;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setAction(PdfAction action) {
        this.action = action;
        return this;
    }

    com.lowagie.text.Paragraph toOpenPdf(TextStyle parent) {
        TextStyle style = parent.inherit(this);
        Chunk chunk = new Chunk(text == null ? "" : text, style.toFont());
        if (action != null) chunk.setAnchor(action.getUri());
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(chunk);
        paragraph.setLeading(style.getFontSize() * 1.2f);
        paragraph.setAlignment(style.toAlignment());
        return paragraph;
    }
}
