/*
 * Renders a one-page-style A4 PDF checklist for a single operation and returns where it was
 * written. The JSON payload is split into portfolio, operation and report models. The
 * configuration taken from the RabbitController singleton supplies the output folder, font, amount
 * formatter and header data. Tables are then appended in a fixed order: header, operation name and
 * amount, summary, explanation, the YES/NO checklist, comment box and two signature lines. The
 * document is closed at the end. The private helpers return borderless, full-width, 10pt black
 * tables with a 15pt margin that differ only in their column weights.
 */
package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.header.SimplePortfoliotHeader;
import com.garvera.finance.report.model.Operation;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.ReportInformation;
import com.garvera.finance.util.rabbitmq.RabbitController;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Calendar;

public class OperationAMLReport implements MainReport {

    /**
     * Returns the path of the written PDF. An I/O error is thrown on as an UncheckedIOException.
     */
    @Override
    public String generateReport(JsonNode data) {

        // The payload must carry "portfolio", "operation" and "report" nodes, and all three are
        // turned into models before any output file is opened.
        Portfolio portfolio = new Portfolio(data.get("portfolio"));
        Operation operation = new Operation(data.get("operation"));
        ReportInformation report = new ReportInformation(data.get("report"));

        // Both catch blocks rethrow, so the empty value is never returned; a normal return always
        // carries the path built inside the try.
        String documentPath = "";

        // Only the month and year of the operation's value date are read from this calendar, for
        // the summary table.
        Calendar operationCalendar = Calendar.getInstance();
        operationCalendar.setTime(operation.getValueDate());

        try {
            ReportsConfiguration configuration = RabbitController.getInstance().getReportsConfiguration();
            // The working path is joined by plain concatenation, so it must already end with a
            // separator. An operation with id 42 gives the working path followed by
            // OPERATION_AML_42.pdf, and FileOutputStream truncates any existing file of that name.
            documentPath = configuration.getWorkingPath() + "OPERATION_AML_" + operation.getId() + ".pdf";
            OutputStream fos = new FileOutputStream(documentPath);
            PdfWriter writer = new PdfWriter(fos);

            // The font file is located the same way, resources path plus font name with no
            // separator added.
            PdfFont defaultFont = PdfFontFactory.createFont(configuration.getResourcesPath() + configuration.getDefaultFont());

            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf, PageSize.A4);
            document.setFont(defaultFont);
            document.setMargins(15, 15, 15, 15);

            Table header = new SimplePortfoliotHeader(configuration, report, portfolio, "OPERATION AML").getHeader();
            document.add(header);

            // A single-column table, so the bold underlined name and the amount line stack as two
            // centred rows.
            Table operationName = getSingleRowTextTable();
            operationName.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setUnderline()
                .setBold()
                .add(new Paragraph(operation.getName())));
            // The currency code comes from the portfolio's management company and the amount is
            // the management-currency amount passed through the configured formatter.
            operationName.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph("Amount (" + portfolio.getManagementCompany().getCurrencyCode() + "): " + configuration.getAmountFormatter().format(operation.getAmountManagement()))));
            document.add(operationName);

            // Weights 0.4 and 0.6 make the label column 40% of the width; cells fill left to
            // right, so each label is immediately followed by its value on the same row.
            Table summaryTable = getTwoColsTable(0.4f);
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph("Relationship manager:")));
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(portfolio.getRelationshipManager().getName())));
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph("Bank:")));
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(portfolio.getBank())));
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph("Month/Year:")));
            // Calendar.MONTH is zero-based, hence the +1. A value date in March yields MONTH 2 and
            // prints "3/" followed by the year, with no zero padding.
            summaryTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph((operationCalendar.get(Calendar.MONTH) + 1) + "/" + operationCalendar.get(Calendar.YEAR))));
            document.add(summaryTable);

            Table explanation = getSingleRowTextTable();
            explanation.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("If there is any YES to question 1 to 5, it means the operation is subject to AML.")));
            document.add(explanation);

            // Weights 1, 0.5 and 0.5 give the question text half the width and YES and NO a
            // quarter each. Cells fill row by row, so every row must add exactly three cells in
            // text, YES, NO order, or every later mark shifts column. This first row is the column
            // caption with an empty label cell.
            Table detailsRows = getAMLColsTable();
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph("YES")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph("NO")));

            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("1. Credit or debit higher than CHF 100'000:")));
            // Questions 1 to 3 each compare the single reason string with one code, so at most one
            // of their YES boxes gets an X, and within each row the NO box is the exact complement
            // of YES.
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_ABOVE_100000") ? "X" : "")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_ABOVE_100000") ? "" : "X")));

            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("2. Credit or debit higher than 50% of the total AUM:")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_ABOVE_50") ? "X" : "")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_ABOVE_50") ? "" : "X")));

            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("3. Cash credit or debit higher than CHF 25'000:")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_CASH_ABOVE_25000") ? "X" : "")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_CASH_ABOVE_25000") ? "" : "X")));

            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("4. Pass-through transaction:")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph("")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getAmlReason().equals("AML_NONE") ? "" : "X")));

            // All three cells of question 5 carry a bottom border, drawing one line that separates
            // the AML questions from the documents question.
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("5. Unusual transaction:")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph("")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.CENTER).
                add(new Paragraph(operation.getAmlReason().equals("AML_NONE") ? "" : "X")));

            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("6. Associated documents:")));
            // A non-empty documents array marks YES, and an empty one marks NO.
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getDocuments().length > 0 ? "X" : "")));
            detailsRows.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .add(new Paragraph(operation.getDocuments().length > 0 ? "" : "X")));
            document.add(detailsRows);

            Table commentTable = getSingleRowTextTable();
            // An empty description prints "N/A", so the comment box always has text.
            commentTable.addCell(new Cell()
                .setBorder(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph(operation.getDescription().equals("") ? "N/A" : operation.getDescription())));
            document.add(commentTable);

            // Weights 1, 0.1, 1, 0.5 out of 2.6 give roughly 38%, 4%, 38% and 19%. The two
            // captions each span two columns and fill the first row. The second row's first and
            // third cells carry bottom borders, which draw the two signature lines with a narrow
            // gap between them.
            Table signatureRow = getDualSignaturesColsTable();
            signatureRow.addCell(new Cell(1, 2)
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("Date and relationship manager signature:")));
            signatureRow.addCell(new Cell(1, 2)
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .add(new Paragraph("Date and compliance officer signature:")));
            // Only this cell sets a height of 30. The row takes its tallest cell's height, so both
            // signature lines sit at the same depth.
            signatureRow.addCell(new Cell()
                .setHeight(30)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(" ")));
            signatureRow.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(" ")));
            signatureRow.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(Color.GRAY, 0.01f))
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(" ")));
            signatureRow.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT).add(new Paragraph(" ")));
            document.add(signatureRow);

            // Closing the Document closes the underlying PdfDocument and writer, which writes the
            // PDF out. Nothing can be added to it afterwards.
            document.close();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return documentPath;
    }

    /**
     * The weights are relative, so leftRatio must lie between 0 and 1 to keep both columns
     * positive. The method is protected, unlike the other helpers, so subclasses can reuse it.
     */
    protected Table getTwoColsTable(float leftRatio) {
        Table table = new Table(new float[]{leftRatio,1-leftRatio});
        table.setBorder(Border.NO_BORDER);
        table.setFontSize(10);
        table.setFontColor(Color.BLACK);
        table.setWidthPercent(100);
        table.setMargin(15);

        return table;
    }

    private Table getDualSignaturesColsTable() {
        Table table = new Table(new float[]{1, 0.1f, 1, 0.5f});
        table.setBorder(Border.NO_BORDER);
        table.setFontSize(10);
        table.setFontColor(Color.BLACK);
        table.setWidthPercent(100);
        table.setMargin(15);

        return table;
    }

    private Table getAMLColsTable() {
        Table table = new Table(new float[]{1, 0.5f, 0.5f});
        table.setBorder(Border.NO_BORDER);
        table.setFontSize(10);
        table.setFontColor(Color.BLACK);
        table.setWidthPercent(100);
        table.setMargin(15);

        return table;
    }

    private Table getSingleRowTextTable() {
        // With a single weight, every added cell takes a full row of its own.
        Table table = new Table(new float[]{1});
        table.setBorder(Border.NO_BORDER);
        table.setFontSize(10);
        table.setFontColor(Color.BLACK);
        table.setWidthPercent(100);
        table.setMargin(15);

        return table;
    }
}
