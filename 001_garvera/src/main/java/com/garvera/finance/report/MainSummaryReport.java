package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.block.CashAccountsDetails;
import com.garvera.finance.report.block.PositionsDetails;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.header.DefaulPortfolioHeader;
import com.garvera.finance.report.model.Portfolio;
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
import java.util.ArrayList;

/**
 * Class implementation for the {@link MainSummaryReport} class
 */
public class MainSummaryReport implements MainReport {
	
	/**
	 * Main constructor of the class
	 */
	public MainSummaryReport() {}
	
	/**
	 * Method used to generate the general reports and its details
	 */
	@Override
	public String generateReport(JsonNode data) {
		
		// Creates the portfolio to use for this generation
		Portfolio portfolio = new Portfolio(data.get("portfolio"));
		
		// Creates the report information
		ReportInformation report = new ReportInformation(data.get("report"));
		
		// Creates the document file path variable
		String documentPath = "";
		
		// An I/O failure inside this block is thrown on, so no path is returned for a missing or
		// partial file.
		try {
		
			// Retrieves the reports configuration
			ReportsConfiguration configuration = RabbitController.getInstance().getReportsConfiguration();
			
			// Defines the document path file
			documentPath = new StringBuilder(String.valueOf(configuration.getWorkingPath())).
					append(portfolio.getName().replace('/', '-').replace('\\', '-')).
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
			// The font must be set before content is added so that every element inherits it.
			document.setFont(defaultFont);
			
			// Adds the margins to the document
			document.setMargins(15, 15, 15, 15);
				
			// Creates the document header
			Table header = new DefaulPortfolioHeader(configuration, report, portfolio, "Portfolio Summary").getHeader();

			// Adds the header of the document
			document.add(header);
		
			// Adds the accounts details to the current document
			document.add(new CashAccountsDetails(configuration, portfolio, "ACCOUNTS", false).getDetailsTable(portfolio.getSubPortfolios().length > 0));
			
			// Create the table containing the positions of the portfolio
			if (portfolio.getCurrentPositions().length > 0) {
				
				// Adds the positions details for the current portfolio
				ArrayList<Table> tables = new PositionsDetails(configuration, portfolio, "POSITIONS").getDetailsTables();
				
				// Adds the tables to the document
				for (Table table : tables) {
					
					// Adds a next page break
					document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
					
					// Adds the header to the new page
					document.add(header);
					
					// Prints the table
					document.add(table);
					
				}

			}
			
			// Closes the document
			document.close();
			
		} catch(FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		// The file name has no unique suffix, so a later run for the same portfolio name
		// overwrites this file.
		return documentPath;
	}
	
}
