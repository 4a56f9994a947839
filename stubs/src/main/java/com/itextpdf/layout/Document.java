/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Table;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Each element added is turned into OpenPDF objects at that moment. The OpenPDF document opens
 * with the first add or the close, so that margins set before then apply from the first page.
 */
public class Document {
    private final PdfDocument pdfDocument;
    private final com.lowagie.text.Document document;
    private PdfFont font;
    private boolean open;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        this.pdfDocument = pdfDocument;
        document = new com.lowagie.text.Document(new Rectangle(pageSize.getWidth(), pageSize.getHeight()), 36, 36, 36, 36);
    }

    public Document setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public void setMargins(float top, float right, float bottom, float left) {
        document.setMargins(left, right, top, bottom);
    }

    public Document add(Table table) {
        open();
        try {
            document.add(table.toOpenPdf(font));
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Document add(AreaBreak areaBreak) {
        open();
        document.newPage();
        return this;
    }

    public void close() {
        open();
        document.close();
    }

    private void open() {
        if (open) return;
        PdfWriter.getInstance(document, pdfDocument.getWriter().getOutputStream());
        document.open();
        open = true;
    }
}
