/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;

/**
 * The settings of a table, cell or paragraph, recorded as they are set; each setter returns the
 * element's own class. A setting left unset (null) is inherited from the enclosing element.
 */
@SuppressWarnings("unchecked")
public abstract class ElementSettings<T extends ElementSettings<T>> {
    Float fontSize;
    Color fontColor;
    TextAlignment textAlignment;
    Boolean bold, italic, underline;
    Color backgroundColor;
    Border border, borderTop, borderBottom, borderLeft, borderRight;
    VerticalAlignment verticalAlignment;
    HorizontalAlignment horizontalAlignment;
    Float height;
    double rotationAngle;
    float marginTop, marginRight, marginBottom, marginLeft;

    public T setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return (T) this;
    }

    public T setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        return (T) this;
    }

    public T setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return (T) this;
    }

    public T setBold() {
        bold = true;
        return (T) this;
    }

    public T setItalic() {
        italic = true;
        return (T) this;
    }

    public T setUnderline() {
        underline = true;
        return (T) this;
    }

    public T setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return (T) this;
    }

    public T setBorder(Border border) {
        this.border = border;
        return (T) this;
    }

    public T setBorderTop(Border border) {
        borderTop = border;
        return (T) this;
    }

    public T setBorderBottom(Border border) {
        borderBottom = border;
        return (T) this;
    }

    public T setBorderLeft(Border border) {
        borderLeft = border;
        return (T) this;
    }

    public T setBorderRight(Border border) {
        borderRight = border;
        return (T) this;
    }

    public T setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        return (T) this;
    }

    public T setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        return (T) this;
    }

    public T setHeight(float height) {
        this.height = height;
        return (T) this;
    }

    /** In radians. */
    public T setRotationAngle(double rotationAngle) {
        this.rotationAngle = rotationAngle;
        return (T) this;
    }

    public T setMargin(float margin) {
        marginTop = marginRight = marginBottom = marginLeft = margin;
        return (T) this;
    }

    public T setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return (T) this;
    }

    public T setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        return (T) this;
    }
}
