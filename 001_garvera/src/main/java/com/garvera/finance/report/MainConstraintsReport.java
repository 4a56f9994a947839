package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.block.ConstraintsDetails;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.header.DefaultDocumentHeader;
import com.garvera.finance.report.model.ConstraintsResults;
import com.garvera.finance.report.model.ReportInformation;
import com.garvera.finance.util.rabbitmq.RabbitController;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.AreaBreakType;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Class implementation for the {@link MainConstraintsReport} class
 */
public class MainConstraintsReport implements MainReport {
	
	/**
	 * Main constructor of the class
	 */
	public MainConstraintsReport() {}
	
	/**
	 * Method used to generate the general reports and its details
	 */
	@Override
	public String generateReport(JsonNode data) {
		
		// Creates the document file path variable
		String documentPath = "";
		
		// An I/O failure inside this block is thrown on, so no path is returned for a missing or
		// partial file.
		try {
			
			// Creates the report information
			ReportInformation reportInformation = new ReportInformation(data.get("report"));
		
			// Retrieves the reports configuration
			ReportsConfiguration configuration = RabbitController.getInstance().getReportsConfiguration();

			// Creates the results array
			ConstraintsResults crs[] = ConstraintsResults.fromJsonNode(data.get("results"));
			
			// Defines the document path file
			documentPath = new StringBuilder(String.valueOf(configuration.getWorkingPath())).
					append(String.valueOf(reportInformation.getReportName()).replace('/', '-').replace('\\', '-')).
					append("-").
					append(configuration.getDateFormatter().format(reportInformation.getWorkingDate())).
					append(".pdf").toString();
			
			// Creates the OutputStream object
			OutputStream fos = new FileOutputStream(documentPath);
			
			// Creates the PdfWriter object
			PdfWriter writer = new PdfWriter(fos);
			
			// Creates the default PdfFont used for all the documents
			PdfFont defaultFont = PdfFontFactory.
					createFont(new StringBuilder(String.valueOf(configuration.getResourcesPath())).
							append(configuration.getDefaultFont()).toString());
			
			// Creates the PdfDocument object
			PdfDocument pdf = new PdfDocument(writer);
			
			// Creates the new document with the A4 format and in landscape mode
			Document document = new Document(pdf, PageSize.A4.rotate());
			document.setFont(defaultFont);
			
			// Adds the margins to the document
			document.setMargins(15, 15, 15, 15);
				
			// Creates the document header
			Table header = new DefaultDocumentHeader(configuration, reportInformation, reportInformation.getReportName()).getHeader();
			
			// Defines the counter of elements and the current iteration index
			int size = crs.length;
			// count and size exist so that no page break follows the last entry and no trailing
			// blank page is produced.
			int count = 0;
			
			// Iterates on all the ConstraintsResults
			for (ConstraintsResults cr : crs) {
				
				// Increments the counter
				count++;
				
				// Creates the constraints details
				Table content = new ConstraintsDetails(configuration, cr.getPortfolio(), cr.getResults()).getDetailsTable();

				// Adds the header and the constraints details
				document.add(header);
				// Each header and details pair starts on its own page; with an empty results
				// array, no content is added before close.
				document.add(content);
				
				// Each iteration adds the same header Table instance again, once per page.
				if (count < size) {
					document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
				}
				
			}
			
			// Closes the document
			document.close();

		} catch(FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		return documentPath;
	}

}
