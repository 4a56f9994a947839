/*
 * Builds, on first request, a two-column iText table that summarises a portfolio for a report: a
 * title row with the ending asset value, the report period, starting assets, movements, average
 * invested capital, profit or loss, performance and inception date. The constructor only stores
 * the configuration, report and portfolio references, and getDetailsTable reads them when it first
 * builds the table. Each row is a label cell on the left and a value cell on the right, and every
 * cell is added as a header cell, so the table body stays empty.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.ReportInformation;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

/**
 * This block generate the PDF block to show the details of the Default Assets from a Portfolio.
 */
public class DefaultAssetsDetails 
{
	private ReportsConfiguration configuration = null;
	private Portfolio portfolio = null;
	private String title = "";
	private ReportInformation report = null;
	/**
	 * Cache for the built table; it stays null until the first getDetailsTable call.
	 */
	private Table detailsTable = null;
	
	/**
	 * Constructor of the Block.
	 * 
	 * @param configuration - Configuration of the system.
	 * @param report - Information of the report, with its start and working dates.
	 * @param portfolio - Portfolio with the values for the block.
	 * @param title - Header title for the block.
	 */
	public DefaultAssetsDetails(ReportsConfiguration configuration, ReportInformation report, Portfolio portfolio, String title) 
	{
		this.configuration = configuration;
		this.portfolio = portfolio;
		this.title = title;
		this.report = report;
	}
	
	/**
	 * Create the table data for the block.
	 * 
	 * @return Return a table to show the data.
	 */
	public Table getDetailsTable() 
	{
		// Built once and then reused, so later changes to the portfolio or report do not show up
		// in the returned table.
		if(detailsTable==null)
		{
			// Two equal-weight columns, so each pair of addHeaderCell calls below forms one
			// label/value row; adding a single extra cell would shift every later label into the
			// value column.
			detailsTable = new Table(new float[] {5.0f, 5.0f});
			detailsTable.setBorder(Border.NO_BORDER);
			detailsTable.setWidthPercent(100);
			
			// Spacer text: small and white, so "N/A" fills a row's height without being seen on a
			// white page. The same paragraph object goes into every spacer cell.
			Paragraph empty = new Paragraph("N/A");
			empty.setFontSize(4);
			empty.setFontColor(Color.WHITE);
			
			Paragraph parHead = new Paragraph(title);
			parHead.setFontColor(configuration.getSequoiaGreen());
			parHead.setFontSize(6);
			parHead.setBold();
			
			// Amounts are written as the formatted number, a space, then the portfolio currency;
			// this top row shows the ending asset value beside the title.
			Paragraph parData = new Paragraph(configuration.getAmountFormatter().format(portfolio.getEndAUM()) + " " + portfolio.getCurrency());
			parData.setFontColor(configuration.getSequoiaGreen());
			parData.setFontSize(6);
			parData.setBold();
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));
			
			parHead = new Paragraph("Period:");
			parHead.setFontSize(6);
			// The period runs from the report start date to its working date, both passed through
			// the same date formatter.
			parData = new Paragraph(configuration.getDateFormatter().format(report.getStartDate()) + " - " + configuration.getDateFormatter().format(report.getWorkingDate()));
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));

			// One blank row, made of two spacer cells so the two-column grid stays aligned.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			
			parHead = new Paragraph("Initial Asset:");
			parHead.setFontSize(6);
			parData = new Paragraph(configuration.getAmountFormatter().format(portfolio.getStartAUM()) + " " + portfolio.getCurrency());
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));

			parHead = new Paragraph("Deposits/Withdrawals:");
			parHead.setFontSize(6);
			parData = new Paragraph(configuration.getAmountFormatter().format(portfolio.getMovements()) + " " + portfolio.getCurrency());
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));
			
			parHead = new Paragraph("Average Invested Capital:");
			parHead.setFontSize(6);
			parData = new Paragraph(configuration.getAmountFormatter().format(portfolio.getAverageInvestedAUM()) + " " + portfolio.getCurrency());
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));
			
			parHead = new Paragraph("Profit/Loss:");
			parHead.setFontSize(6);
			// Trading and currency results are summed before formatting: pnl 1200.0 and fxPnl
			// -200.0 give 1000.0, then the currency is appended.
			parData = new Paragraph(configuration.getAmountFormatter().format(portfolio.getPnl()+portfolio.getFxPnl()) + " " + portfolio.getCurrency());
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));
			
			// Four spacer cells make two blank rows before the performance line.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			
			parHead = new Paragraph("Performance:");
			parHead.setFontSize(6);
			parData = new Paragraph(configuration.getPercentFormatter().format(portfolio.getPerformance()));
			// Zero counts as a gain: 0.0 is shown in green, while any negative value such as -0.01
			// is shown in red.
			if(portfolio.getPerformance()>=0.0f) parData.setFontColor(configuration.getSequoiaGreen());
			else parData.setFontColor(configuration.getSequoiaRed());
			// Performance is set at size 7 and bold, one point larger than the other values, so it
			// stands out.
			parData.setFontSize(7);
			parData.setBold();
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));

			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(empty));
			
			parHead = new Paragraph("Inception date:");
			parHead.setFontSize(6);
			// The inception date comes from the portfolio, not from the report, and uses the same
			// date formatter as the period row.
			parData = new Paragraph(configuration.getDateFormatter().format(portfolio.getInceptionDate()));
			parData.setFontSize(6);
			
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parHead).setTextAlignment(TextAlignment.LEFT));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(parData).setTextAlignment(TextAlignment.RIGHT));
		}
		
		// Later calls return this same cached instance, not a new copy.
		return detailsTable;
	}
}
