/*
 * Builds a client bill as an A4 PDF for one portfolio from a JSON payload with "portfolio",
 * "operations" and "report" nodes, writes it under the configured working path and returns that
 * file path. generateReport first sums the billing of every operation, then adds a header, a
 * location and date line, the bill number, custodian and billing period, a fees, VAT and total
 * block and a signature area, in that order. Apart from the header, each block is a borderless
 * table from the private helpers at the end. Paths, font, formatters and colour come from the
 * reports configuration held by the RabbitController singleton.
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
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.Date;

public class PortfolioOperationsClientBilling implements MainReport {

  @Override
  public String generateReport(JsonNode reportInfo) {

    Portfolio portfolio = new Portfolio(reportInfo.get("portfolio"));
    Operation[] operationArray = Operation.fromJsonNode(reportInfo.get("operations"));
    ReportInformation reportInformation = new ReportInformation(reportInfo.get("report"));

    // Set once the file path is built; an I/O failure while writing is thrown on as an
    // UncheckedIOException.
    String reportURL = "";

    // Float running total; an empty operations array leaves it at 0, so the bill shows zero fees,
    // VAT and total.
    float totalBilling = 0;

    for (Operation op : operationArray) {
      totalBilling += op.getBilling();
    }

    try {
      ReportsConfiguration reportsConfiguration =
          RabbitController.getInstance().getReportsConfiguration();

      // The file name is built from the portfolio name and is rejected if it holds a forward or
      // back slash, so the output stays directly inside the working path; the IOException is
      // turned into an UncheckedIOException by the catch below.
      String reportFileName = "CLIENT_BILL_" + portfolio.getName() + ".pdf";
      if (reportFileName.indexOf('/') >= 0 || reportFileName.indexOf('\\') >= 0) {
        throw new IOException("Invalid portfolio name for report file: " + portfolio.getName());
      }

      reportURL =
          reportsConfiguration.getWorkingPath()
              + reportFileName;
      // A FileNotFoundException from opening this stream, for example when the working directory
      // does not exist, is caught below and rethrown unchecked.
      OutputStream out = new FileOutputStream(reportURL);

      PdfWriter portfolioOperationsWriter;
      portfolioOperationsWriter = new PdfWriter(out);

      // The font file is loaded from the resources path joined with the configured font name and
      // applies to all text in the document.
      PdfFont defaultFont =
          PdfFontFactory.createFont(reportsConfiguration.getResourcesPath()
              + reportsConfiguration.getDefaultFont());

      PdfDocument pdf = new PdfDocument(portfolioOperationsWriter);
      Document document = new Document(pdf, PageSize.A4);
      document.setFont(defaultFont);
      document.setMargins(15, 15, 15, 15);

      Table reportHeader =
          new SimplePortfoliotHeader(reportsConfiguration, reportInformation, portfolio,
              "CLIENT BILL").getHeader();

      document.add(reportHeader);
      Table clientInfoTable;

      // Table that contains the location and the date of the bill
      clientInfoTable = getSingleRowTextTable();
      // The date is taken when the report runs, not from the report's working date, so two runs of
      // the same report can show different dates.
      Date currentDate = new Date();

      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.RIGHT).add(
          new Paragraph(portfolio.getManagementCompany().getCity() + ", "
              + reportsConfiguration.getDateTimePrettyFormatter().format(currentDate))));
      document.add(clientInfoTable);

      clientInfoTable = getSingleRowTextTable();
      Calendar calendarBillInformation = Calendar.getInstance();
      calendarBillInformation.setTime(reportInformation.getWorkingDate());
      // The bill number has the form year-period-managerCode-documentNumber, taken from the
      // working date, the relationship manager and the report information.
      StringBuffer billNumber = new StringBuffer();
      billNumber.append(calendarBillInformation.get(Calendar.YEAR));
      billNumber.append("-");
      // Period index derived from the working month
      billNumber.append(calendarBillInformation.get(Calendar.MONTH) / 3 + 1);
      billNumber.append("-");

      // With no relationship manager the code part reads N/A, so the number always has four
      // dash-separated parts.
      if (portfolio.getRelationshipManager() != null) {
        billNumber.append(portfolio.getRelationshipManager().getCode());
      } else {
        billNumber.append("N/A");
      }

      billNumber.append("-");
      billNumber.append(reportInformation.getDocumentNumber());

      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.CENTER).setUnderline().setBold().add(
          new Paragraph("TRANSACTIONS BILL #" + billNumber.toString())));
      document.add(clientInfoTable);

      // A 40/60 split puts each label in the narrow column and its value in the wide one; the four
      // cells fill two rows.
      clientInfoTable = getTwoColsTable(0.4f);
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("Custodian:")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph((portfolio.getBank()))));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("Billing period:")));
      // The billing period runs from the report's start date to its working date, both in the
      // short date format.
      clientInfoTable
          .addCell(new Cell()
              .setBorder(Border.NO_BORDER)
              .setTextAlignment(TextAlignment.LEFT)
              .add(
                  new Paragraph(reportsConfiguration.getDateFormatter().format(
                      reportInformation.getStartDate())
                      + " to "
                      + reportsConfiguration.getDateFormatter().format(
                          reportInformation.getWorkingDate()))));
      document.add(clientInfoTable);

      // The twelve cells fill three rows of blank, label, blank, amount: fees, VAT and total.
      clientInfoTable = getFourColsTable();

      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("Fees")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(
          new Paragraph(portfolio.getManagementCompany().getCurrencyCode()
              + " "
              + reportsConfiguration.getPriceFormatter().format(totalBilling))));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(
          new Paragraph(
              "VAT ("
                  + reportsConfiguration.getPercentFormatter().format(portfolio.getVatRate())
                  + ")")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      // The VAT rate is used as a fraction; with fees of 1000 and a rate of 0.2 this cell shows
      // 200.
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(
          new Paragraph(portfolio.getManagementCompany().getCurrencyCode()
              + " "
              + reportsConfiguration.getPriceFormatter().format(totalBilling * portfolio.getVatRate()))));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).setBold().add(new Paragraph("Total")));
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).add(new Paragraph("")));
      // The total is fees times one plus the rate, so the same example gives 1000 × 1.2 = 1200,
      // equal to the fees row plus the VAT row.
      clientInfoTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).setBold().add(
          new Paragraph(portfolio.getManagementCompany().getCurrencyCode()
              + " "
              + reportsConfiguration.getPriceFormatter().format(totalBilling * (1 + portfolio.getVatRate())))));

      document.add(clientInfoTable);

      // Rotated signature address of the management company
      clientInfoTable = getTwoColsTable(.1f);
      clientInfoTable.setWidthPercent(80);
      clientInfoTable.addCell(new Cell(1, 2).setBorder(Border.NO_BORDER).setFontColor(
          reportsConfiguration.getSequoiaGreen()).setFontSize(7).add(
          new Paragraph(portfolio.getManagementCompany().getSignatureAddress())).setRotationAngle(
          1.5708f));
      clientInfoTable.setMarginLeft(-10);

      Table clientSignature = getTwoColsTable(.5f);
      
      clientSignature.addCell(new Cell(1, 2).setBorder(Border.NO_BORDER).setTextAlignment(
          TextAlignment.LEFT).setBold().setVerticalAlignment(VerticalAlignment.MIDDLE).setTextAlignment(
          TextAlignment.CENTER).add(
          new Paragraph("Relationship manager signature:")));
      // The negative top and left margins pull this table up and left from where it would
      // otherwise flow after the rotated address table.
      clientSignature.setMarginTop(-250);
      clientSignature.setMarginLeft(-100);
      
      document.add(clientInfoTable);
      document.add(clientSignature);

      // Close document
      document.close();

    } catch (FileNotFoundException fnfe) {
      throw new UncheckedIOException(fnfe);
    } catch (IOException ioe) {
      throw new UncheckedIOException(ioe);
    }

    return reportURL;

  }

  /**
   * Column widths are relative, so 0.4 yields a 40/60 split and 0.5 two equal halves; values
   * outside 0 to 1 make the second width negative.
   */
  private Table getTwoColsTable(float splitPercent) {

    // Like the other two helpers, this sets no border, 10 point black text, full page width and a
    // 15 point margin on every side.
    Table twoColumnTable = new Table(new float[] {splitPercent, 1 - splitPercent});

    twoColumnTable.setBorder(Border.NO_BORDER);
    twoColumnTable.setFontSize(10);
    twoColumnTable.setFontColor(Color.BLACK);
    twoColumnTable.setWidthPercent(100);
    twoColumnTable.setMargin(15);

    return twoColumnTable;

  }

  private Table getFourColsTable() {

    // Four equal relative widths, so each column takes a quarter of the table width.
    Table twoColumnTable = new Table(new float[] {1, 1, 1, 1});

    twoColumnTable.setBorder(Border.NO_BORDER);
    twoColumnTable.setFontSize(10);
    twoColumnTable.setFontColor(Color.BLACK);
    twoColumnTable.setWidthPercent(100);
    twoColumnTable.setMargin(15);

    return twoColumnTable;

  }

  private Table getSingleRowTextTable() {

    // One column at full width, so each added cell takes a whole row; the callers add a single
    // cell per table.
    Table oneColumnTable = new Table(new float[] {1});
    oneColumnTable.setBorder(Border.NO_BORDER);
    oneColumnTable.setFontSize(10);
    oneColumnTable.setFontColor(Color.BLACK);
    oneColumnTable.setWidthPercent(100);
    oneColumnTable.setMargin(15);

    return oneColumnTable;
  }

}
