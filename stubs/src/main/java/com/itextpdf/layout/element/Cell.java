/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

public class Cell extends ElementSettings<Cell> {
    /** The border of a side that nothing sets. */
    private static final Border DEFAULT_BORDER = new SolidBorder(Color.BLACK, 0.5f);

    private final int colspan;
    private final List<Object> content = new ArrayList<>();

    public Cell() {
        this(1, 1);
    }

    /**
     * The rowspan argument is ignored in this stub, so every cell spans one row; iText honours it.
     */
    public Cell(int rowspan, int colspan) {
        this.colspan = colspan;
    }

    public Cell add(Paragraph paragraph) {
        content.add(paragraph);
        return this;
    }

    public Cell add(Table table) {
        content.add(table);
        return this;
    }

    public Cell add(Image image) {
        content.add(image);
        return this;
    }

    /** The OpenPDF cell, its colspan clamped to the columns left in its row. */
    PdfPCell toOpenPdf(TextStyle parent, int columnsLeft) {
        TextStyle style = parent.inherit(this);
        PdfPCell cell = new PdfPCell();
        cell.setColspan(Math.min(colspan, columnsLeft));
        cell.setPadding(2);
        cell.setUseVariableBorders(true);
        cell.setBorder(Rectangle.NO_BORDER);
        side(cell, Rectangle.TOP, borderTop);
        side(cell, Rectangle.BOTTOM, borderBottom);
        side(cell, Rectangle.LEFT, borderLeft);
        side(cell, Rectangle.RIGHT, borderRight);
        if (backgroundColor != null) cell.setBackgroundColor(backgroundColor.toAwtColor());
        // Any vertical alignment centres the cell in this stub, whereas iText applies the given
        // top, middle or bottom.
        if (verticalAlignment != null) cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (height != null) cell.setMinimumHeight(height);
        if (rotationAngle != 0) cell.setRotation((int) Math.round(Math.toDegrees(rotationAngle)));
        for (Object o : content) {
            if (o instanceof Paragraph) {
                cell.addElement(((Paragraph) o).toOpenPdf(style));
            } else if (o instanceof Table) {
                cell.addElement(((Table) o).toOpenPdf(style));
            } else {
                com.lowagie.text.Image image = ((Image) o).toOpenPdf();
                image.setAlignment(horizontalAlignment == HorizontalAlignment.CENTER
                        ? com.lowagie.text.Image.MIDDLE : style.toAlignment());
                cell.addElement(image);
            }
        }
        return cell;
    }

    /** A side's own border, else the cell's, else the default; NO_BORDER draws nothing. */
    private void side(PdfPCell cell, int side, Border own) {
        Border b = own != null ? own : border != null ? border : DEFAULT_BORDER;
        if (b == Border.NO_BORDER) return;
        cell.enableBorderSide(side);
        java.awt.Color color = b.getColor().toAwtColor();
        switch (side) {
            case Rectangle.TOP:
                cell.setBorderWidthTop(b.getWidth());
                cell.setBorderColorTop(color);
                break;
            case Rectangle.BOTTOM:
                cell.setBorderWidthBottom(b.getWidth());
                cell.setBorderColorBottom(color);
                break;
            case Rectangle.LEFT:
                cell.setBorderWidthLeft(b.getWidth());
                cell.setBorderColorLeft(color);
                break;
            default:
                cell.setBorderWidthRight(b.getWidth());
                cell.setBorderColorRight(color);
        }
    }
}
