/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;

/** The text settings in force at one element: its own, else the nearest enclosing element's. */
final class TextStyle {
    private PdfFont font;
    private float fontSize = 12;
    private Color fontColor = Color.BLACK;
    private TextAlignment textAlignment = TextAlignment.LEFT;
    private boolean bold, italic, underline;

    TextStyle(PdfFont font) {
        this.font = font;
    }

    TextStyle inherit(ElementSettings<?> e) {
        TextStyle s = new TextStyle(font);
        s.fontSize = e.fontSize != null ? e.fontSize : fontSize;
        s.fontColor = e.fontColor != null ? e.fontColor : fontColor;
        s.textAlignment = e.textAlignment != null ? e.textAlignment : textAlignment;
        s.bold = e.bold != null ? e.bold : bold;
        s.italic = e.italic != null ? e.italic : italic;
        s.underline = e.underline != null ? e.underline : underline;
        return s;
    }

    float getFontSize() {
        return fontSize;
    }

    Font toFont() {
        int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0) | (underline ? Font.UNDERLINE : 0);
        if (font == null) return new Font(Font.HELVETICA, fontSize, style, fontColor.toAwtColor());
        return new Font(font.getBaseFont(), fontSize, style, fontColor.toAwtColor());
    }

    int toAlignment() {
        switch (textAlignment) {
            case CENTER: return Element.ALIGN_CENTER;
            case RIGHT: return Element.ALIGN_RIGHT;
            // Only LEFT reaches this branch, because this stub's TextAlignment lacks the JUSTIFIED
            // and JUSTIFIED_ALL constants that iText 7's TextAlignment has.
            default: return Element.ALIGN_LEFT;
        }
    }
}
