/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.lowagie.text.BadElementException;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Image {
    private final ImageData data;
    private float scaleX = 1, scaleY = 1;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    /** A fresh OpenPDF image for each use. */
    com.lowagie.text.Image toOpenPdf() {
        try {
            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(data.getData());
            image.scalePercent(100 * scaleX, 100 * scaleY);
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (BadElementException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
