/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.kernel.pdf.action;

/** A link; 001 only makes mailto: links. */
public class PdfAction {
    private final String uri;

    private PdfAction(String uri) {
        this.uri = uri;
    }

    public static PdfAction createURI(String uri) {
        return new PdfAction(uri);
    }

    public String getUri() {
        return uri;
    }
}
