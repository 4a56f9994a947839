package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.block.CashAccountsDetails;
import com.garvera.finance.report.block.DefaultAssetsDetails;
import com.garvera.finance.report.block.PieChartBreakdown;
import com.garvera.finance.report.block.SimplifiedPortfolioPerformancesTable;
import com.garvera.finance.report.block.SimplifiedPositionsDetails;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.header.DefaulPortfolioHeader;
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
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.AreaBreakType;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Class implementation for the {@link MainFinanceReportSimplified} class
 */
public class MainFinanceReportSimplified implements MainReport {
	
	/**
	 * Main constructor of the class
	 */
	public MainFinanceReportSimplified() {}
	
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
					append("-").
					append(UUID.randomUUID().toString()).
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
				
			// Creates and adds the table that will contain all the breakdown tables
			Table breakdownTable = new Table(new float[] {10f, 6f, 10f});
			// This page layout matches the full report, except that the performance table and
			// positions use the simplified blocks.
			breakdownTable.setBorder(new SolidBorder(Color.GRAY, 0.01f));
			// The table spans 100% of the width between the 15-point margins.
			breakdownTable.setWidthPercent(100);
			// The inner borders of neighbouring cells together draw the dividers between the three
			// breakdowns.
			breakdownTable.addCell(
				new Cell().setBorder(Border.NO_BORDER).setBorderRight(new SolidBorder(Color.GRAY, 0.01f)).
				add(
					new PieChartBreakdown(configuration, portfolio, portfolio.getSecurityTypeBreakdown(), "Asset Class Breakdown", 6).
					getBreakdownsTable()
				)
			);
			// The middle cell draws both side borders, so each divider is drawn twice, once from
			// each neighbour.
			breakdownTable.addCell(
				new Cell().setBorder(Border.NO_BORDER).setBorderLeft(new SolidBorder(Color.GRAY, 0.01f)).setBorderRight(new SolidBorder(Color.GRAY, 0.01f)).
				add(
					new DefaultAssetsDetails(configuration, report, portfolio, "Total Asset").getDetailsTable()
				)
			);
			// Each chart is limited by the final argument 6.
			breakdownTable.addCell(
				new Cell().setBorder(Border.NO_BORDER).setBorderLeft(new SolidBorder(Color.GRAY, 0.01f)).
				add(
					new PieChartBreakdown(configuration, portfolio, portfolio.getCurrencyBreakdown(), "Currency Breakdown", 6).
					getBreakdownsTable()
				)
			);
			// This report adds no movements pages, even when operations are present in the data.
			document.add(breakdownTable);
			
			// Adds the portfolio performance table to the page
			document.add(new SimplifiedPortfolioPerformancesTable(configuration, portfolio, report).getDetailsTable());
			
			// Adds a next page break
			document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
			
			// Adds the header to the new page
			document.add(header);
			
			// Adds the accounts details to the current document
			document.add(new CashAccountsDetails(configuration, portfolio, "ACCOUNTS", true).getDetailsTable(portfolio.getSubPortfolios().length > 0));
			
			// Create the table containing the positions of the portfolio
			if (portfolio.getCurrentPositions().length > 0) {
				
				// Adds the positions details for the current portfolio
				ArrayList<Table> tables = new SimplifiedPositionsDetails(configuration, portfolio, (portfolio.getSubPortfolios().length > 0 ? "CONSOLIDATED POSITIONS" : "POSITIONS")).getDetailsTables();
				
				// Adds the tables to the document
				for (Table table : tables) {
					
					// Adds a next page break
					document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
					
					// Adds the header to the new page
					document.add(header);
					
					// Prints the positions table to the document
					document.add(table);
					
				}

			}
			
			// Iterates for all the sub-portfolios in order to print their positions if they exists
			for (Portfolio subPortfolio: portfolio.getSubPortfolios()) {
				
				// Creates the positions tables
				if (subPortfolio.getCurrentPositions().length > 0) {
					
					// Adds the positions details for the current portfolio
					ArrayList<Table> tables = new SimplifiedPositionsDetails(configuration, subPortfolio, new StringBuilder(String.valueOf(subPortfolio.getBank())).append(" - POSITIONS").toString()).getDetailsTables();
					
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
