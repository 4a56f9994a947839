package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.ConstraintResult;
import com.garvera.finance.report.model.Portfolio;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.util.ArrayList;

/**
 * This block generate the PDF block to show the details of the constraints from a Portfolio.
 */
public class ConstraintsDetails 
{
	private ReportsConfiguration configuration = null;
	private Portfolio portfolio = null;
	private ArrayList<ConstraintResult> constraints = new ArrayList<ConstraintResult>();
	private Table detailsTable = null;
	
	/**
	 * Constructor of the Block.
	 * 
	 * @param configuration - Configuration of the system.
	 * @param portfolio - Portfolio to show the data.
	 * @param constraints - Constraints with the data.
	 */
	public ConstraintsDetails(ReportsConfiguration configuration, Portfolio portfolio, ArrayList<ConstraintResult> constraints) 
	{
		this.configuration = configuration;
		this.portfolio = portfolio;
		// The list is kept by reference, so entries added to it by the caller before the first
		// getDetailsTable call still appear as rows.
		this.constraints = constraints;
	}
	
	/**
	 * Create the Header of the Block.
	 */
	public void createConstraintsDetailsHeader()
	{
		// Constraints
		Cell cellName = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE);
		// Header cells depend on detailsTable already existing; calling this method directly
		// before getDetailsTable throws a NullPointerException.
		cellName.add(new Paragraph("Constraint"));
		detailsTable.addHeaderCell(cellName);
		
		// Blank
		Cell cellBlank = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE);
		cellBlank.add(new Paragraph(" "));
		detailsTable.addHeaderCell(cellBlank);
		
		// Minimum range
		Cell cellMin = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE);
		cellMin.add(new Paragraph("Minimum range"));
		detailsTable.addHeaderCell(cellMin);
		
		// Maximum range
		Cell cellMax = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE);
		cellMax.add(new Paragraph("Maximum range"));
		detailsTable.addHeaderCell(cellMax);
		
		// Current value
		Cell cellValue = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE);
		cellValue.add(new Paragraph("Current value"));
		detailsTable.addHeaderCell(cellValue);
		
		// Status
		Cell cellStatus = new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE);
		cellStatus.add(new Paragraph("Status"));
		detailsTable.addHeaderCell(cellStatus);
	}
	
	/**
	 * Create the data of the Block
	 */
	public void createConstraintsDetailsData()
	{
		// Each constraint adds exactly six cells, one full row; adding or removing a cell here
		// shifts every later row out of its columns. An empty list yields only the title and
		// column headers.
		for(ConstraintResult cr: constraints)
		{
			Color rowColor = null;

			// The same broken flag sets both the row color and the BROKEN/OK text, so the two
			// always agree.
			if(cr.isConstraintBroken())
				rowColor = configuration.getSequoiaRed();
			else
				rowColor = configuration.getSequoiaGreen();
			
			// Name
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setFontColor(rowColor).add(new Paragraph(cr.getName())));
			
			// Message
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setFontColor(rowColor).add(new Paragraph(cr.getMessage())));
			
			// Minimum range
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(rowColor).add(new Paragraph(configuration.getPercentFormatter().format(cr.getMinimum()))));
			
			// Maximum range
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(rowColor).add(new Paragraph(configuration.getPercentFormatter().format(cr.getMaximum()))));
			
			// Value for the constraint
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(rowColor).add(new Paragraph(configuration.getPercentFormatter().format(cr.getValue()))));
			
			// Status
			if(cr.isConstraintBroken())
				detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(rowColor).add(new Paragraph("BROKEN")));
			else
				detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(rowColor).add(new Paragraph("OK")));
		}
	}
	
	/**
	 * Create the data for the Block
	 * 
	 * @return Return a Table item with all the data for the PDF Block
	 */
	public Table getDetailsTable() 
	{
		// The table is built once and cached; later calls return the same instance, so changes to
		// the constraints after the first call are not shown unless setDetailsTable(null) resets
		// it.
		if(detailsTable==null)
		{
			String title = portfolio.getName()+" - "+portfolio.getMandate()+"/"+portfolio.getStyle();
			
			// Six relative column widths, summing to 18: with 4 of 18 the name column takes about
			// 22% of the page width and each numeric column about 11%.
			detailsTable = new Table(new float[] {4,6,2,2,2,2});
			
			detailsTable.setWidthPercent(100);
			detailsTable.setTextAlignment(TextAlignment.CENTER);
			detailsTable.setFontSize(6);
			
			// The title spans all six columns; the span must match the width array above or the
			// row will not fill the table.
			Cell cello = new Cell(1,6).setBorder(Border.NO_BORDER).setBold().setFontSize(8).setBackgroundColor(configuration.getSequoiaGreen()).setTextAlignment(TextAlignment.LEFT);
			cello.setFontColor(Color.WHITE);
			cello.add(new Paragraph(title));
			detailsTable.addHeaderCell(cello);
			
			// Header is created before data: header cells fill the repeating header grid left to
			// right, and the data rows fill the body below it.
			createConstraintsDetailsHeader();
			createConstraintsDetailsData();
		}
		
		return detailsTable;
	}

	/**
	 * Set the table data for the control.
	 * 
	 * @param detailsTable - Table to set.
	 */
	public void setDetailsTable(Table detailsTable) {
		// Passing null makes the next getDetailsTable call rebuild the table from the current
		// data.
		this.detailsTable = detailsTable;
	}
}
