/*
 * Stand-in for iText 7.0 (not used here for its licence): the members 001_garvera calls, doing
 * the work through OpenPDF.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.border.Border;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPTableEvent;

import java.util.ArrayList;
import java.util.List;

public class Table extends ElementSettings<Table> {
    private final float[] relativeWidths;
    private float widthPercent = 100;
    private final List<Cell> headerCells = new ArrayList<>();
    private final List<Cell> footerCells = new ArrayList<>();
    private final List<Cell> bodyCells = new ArrayList<>();

    public Table(float[] relativeWidths) {
        this.relativeWidths = relativeWidths;
    }

    public Table setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
        return this;
    }

    public Table addHeaderCell(Cell cell) {
        headerCells.add(cell);
        return this;
    }

    public Table addCell(Cell cell) {
        bodyCells.add(cell);
        return this;
    }

    public Table addFooterCell(Cell cell) {
        footerCells.add(cell);
        return this;
    }

    /** A new OpenPDF table for the document, its text in the document's font. */
    public PdfPTable toOpenPdf(PdfFont font) {
        return toOpenPdf(new TextStyle(font));
    }

    /**
     * OpenPDF takes the header rows, then the footer rows, then the body. A table without body
     * rows is laid out as plain rows, header then footer, so that it may run over several pages.
     */
    PdfPTable toOpenPdf(TextStyle parent) {
        TextStyle style = parent.inherit(this);
        PdfPTable table = new PdfPTable(relativeWidths);
        table.setWidthPercentage(widthPercent);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setSpacingBefore(Math.max(0, marginTop));
        table.setSpacingAfter(Math.max(0, marginBottom));
        if (border != null && border != Border.NO_BORDER) table.setTableEvent(new OuterBorder(border));
        int headerRows = addRows(table, headerCells, style);
        if (bodyCells.isEmpty()) {
            addRows(table, footerCells, style);
            return table;
        }
        int footerRows = addRows(table, footerCells, style);
        addRows(table, bodyCells, style);
        table.setHeaderRows(headerRows + footerRows);
        table.setFooterRows(footerRows);
        return table;
    }

    /** Adds the cells row by row, an incomplete last row padded; gives the number of rows. */
    private int addRows(PdfPTable table, List<Cell> cells, TextStyle style) {
        int columns = relativeWidths.length, used = 0, rows = 0;
        for (Cell cell : cells) {
            PdfPCell pdfCell = cell.toOpenPdf(style, columns - used);
            table.addCell(pdfCell);
            used += pdfCell.getColspan();
            if (used == columns) {
                used = 0;
                rows++;
            }
        }
        if (used > 0) {
            for (; used < columns; used++) {
                PdfPCell pad = new PdfPCell();
                pad.setBorder(Rectangle.NO_BORDER);
                table.addCell(pad);
            }
            rows++;
        }
        return rows;
    }

    /** Draws the table's outer border, which OpenPDF tables lack. */
    private static final class OuterBorder implements PdfPTableEvent {
        private final Border border;

        OuterBorder(Border border) {
            this.border = border;
        }

        public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows,
                int rowStart, PdfContentByte[] canvases) {
            float[] x = widths[0];
            float bottom = heights[heights.length - 1];
            PdfContentByte canvas = canvases[PdfPTable.LINECANVAS];
            canvas.saveState();
            canvas.setLineWidth(border.getWidth());
            canvas.setColorStroke(border.getColor().toAwtColor());
            canvas.rectangle(x[0], bottom, x[x.length - 1] - x[0], heights[0] - bottom);
            canvas.stroke();
            canvas.restoreState();
        }
    }
}
