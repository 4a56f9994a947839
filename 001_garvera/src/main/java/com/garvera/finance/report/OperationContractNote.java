/*
 * Writes an A4 security-order PDF for one operation and returns its path. The portfolio, operation
 * and report nodes of the JSON payload become models. A contract-note header and a buy/sell
 * details table are then added in that order, and closing the document writes the file.
 */
package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.block.BuySellOperationDetails;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.header.ContractNoteHeader;
import com.garvera.finance.report.model.Operation;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.ReportInformation;
import com.garvera.finance.util.rabbitmq.RabbitController;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Table;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class OperationContractNote implements MainReport {

    /**
     * Returns the path of the written PDF. An I/O error is thrown on as an UncheckedIOException.
     */
    @Override
    public String generateReport(JsonNode data) {

        Portfolio portfolio = new Portfolio(data.get("portfolio"));
        Operation operation = new Operation(data.get("operation"));
        ReportInformation report = new ReportInformation(data.get("report"));

        String documentPath = "";

        try {
            ReportsConfiguration configuration = RabbitController.getInstance().getReportsConfiguration();
            // Plain concatenation again, so the working path must end with a separator. An
            // operation with id 42 gives SECURITY_ORDER_42.pdf in that folder.
            documentPath = configuration.getWorkingPath() + "SECURITY_ORDER_" + operation.getId() + ".pdf";
            OutputStream fos = new FileOutputStream(documentPath);
            PdfWriter writer = new PdfWriter(fos);

            PdfFont defaultFont = PdfFontFactory.createFont(configuration.getResourcesPath() + configuration.getDefaultFont());

            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf, PageSize.A4);
            document.setFont(defaultFont);
            document.setMargins(15, 15, 15, 15);

            // The header is built from the configuration, report and portfolio, with "SECURITY
            // ORDER" passed as its title text.
            Table header = new ContractNoteHeader(configuration, report, portfolio, "SECURITY ORDER").getHeader();
            document.add(header);


            // The whole body of the note comes from this one table, built from the configuration,
            // portfolio and operation.
            Table content = new BuySellOperationDetails(configuration, portfolio, operation).getDetailsTable();
            document.add(content);

            // Closing writes the PDF out. An exception before this point is rethrown unchecked and
            // no path is returned.
            document.close();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return documentPath;
    }
}
