/*
 * Builds a three-column PDF table of name, amount and weight for a set of breakdown entries, with
 * a horizontal bar chart of the same weights as its footer. The constructor sorts the entries, and
 * getBreakdownsTable builds the table on its first call and caches it. Later calls, and setter
 * changes made after that first call, return the same table unchanged. Entries past the row limit
 * are merged into one OTHER row, and short lists are padded to that limit. The chart goes through
 * a temporary PNG in the configured working path before it is loaded as an iText Image.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Breakdown;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.renderer.DefaultBarRenderer;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

public class HorizontalBarChartBreakdown {
	private Breakdown[] breakdowns;
	private ReportsConfiguration configuration;
	private Portfolio portfolio;

	private String title;
	/**
	 * Stays null until the first getBreakdownsTable call, which fills it; every later call returns
	 * the same object.
	 */
	private Table breakdownsTable = null;
	/**
	 * Number of data rows shown above the total row, with the OTHER row counted as one of them.
	 */
	private int tableHeights;

	public HorizontalBarChartBreakdown(ReportsConfiguration configuration, Portfolio portfolio, Breakdown[] breakdowns,
			String title, int tableHeights) {
		// Sorts the caller's array in place using Breakdown's natural ordering. That order decides
		// which entries are listed and which fall into OTHER.
		Arrays.sort(breakdowns);
		this.configuration = configuration;
		this.portfolio = portfolio;
		this.breakdowns = breakdowns;
		this.title = title;
		this.tableHeights = tableHeights;
	}

	public Table getBreakdownsTable() {
		if (breakdownsTable == null) {
			// Relative column widths of 4:3:3 for the name, amount and weight columns.
			breakdownsTable = new Table(new float[] { 4, 3, 3 });
			breakdownsTable.setBorder(Border.NO_BORDER);
			breakdownsTable.setWidthPercent(100);

			// White placeholder text used only in padding rows, so each filler row keeps one line
			// of height without visible content.
			Paragraph paragraph = new Paragraph("N/A");
			paragraph.setFontSize(6f);
			paragraph.setFontColor(Color.WHITE);
			Paragraph titleElement = new Paragraph(this.title);
			titleElement.setFontColor(this.configuration.getSequoiaGreen());
			titleElement.setFontSize(6f);
			titleElement.setBold();

			Paragraph currencyElement = new Paragraph(this.portfolio.getCurrency());
			currencyElement.setFontColor(this.configuration.getSequoiaGreen());
			currencyElement.setFontSize(6f);
			currencyElement.setBold();

			Paragraph weightTitleElement = new Paragraph("Weight");
			weightTitleElement.setFontColor(this.configuration.getSequoiaGreen());
			weightTitleElement.setFontSize(6f);
			weightTitleElement.setBold();

			this.breakdownsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(titleElement)
					.setTextAlignment(TextAlignment.LEFT));
			this.breakdownsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(currencyElement)
					.setTextAlignment(TextAlignment.CENTER));
			this.breakdownsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(weightTitleElement)
					.setTextAlignment(TextAlignment.CENTER));

			int index = 0;
			Paragraph otherNameElement = null;
			float otherValue = 0f;
			float otherWeight = 0f;

			float totalValue = 0f;
			float totalWeight = 0f;
			 DefaultCategoryDataset chartData = new DefaultCategoryDataset();
			for (Breakdown bd : this.breakdowns) {
				// Built for every entry but only added to the table when the entry gets its own
				// row.
				Paragraph nameElement = new Paragraph(bd.name);
				nameElement.setFontSize(6f);

				// rows beyond the table height are summed into a single "OTHER" row
				if (index >= tableHeights - 1) {
					// Created on the first overflow entry only; it being non-null later selects
					// the OTHER branch. Example: with tableHeights 5 and seven entries, indices 0
					// to 3 get rows and 4 to 6 are summed. With exactly five entries, the fifth
					// alone becomes OTHER.
					if (otherNameElement == null) {
						otherNameElement = new Paragraph("OTHER");
						otherNameElement.setFontSize(6f);
					}
					otherValue += bd.value;
					otherWeight += bd.weight;

				} else {
					Paragraph valueElement = new Paragraph(this.configuration.getAmountFormatter().format(bd.value));
					valueElement.setFontSize(6f);

					Paragraph weightElement = new Paragraph(this.configuration.getPercentFormatter().format(bd.weight));
					weightElement.setFontSize(6f);

					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(nameElement)
							.setTextAlignment(TextAlignment.LEFT));
					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(valueElement)
							.setTextAlignment(TextAlignment.CENTER));
					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(weightElement)
							.setTextAlignment(TextAlignment.CENTER));
					
					// Weights are scaled by 100 for the chart axis, so 0.25 plots as 25. Only
					// listed entries are added here; merged ones join through the single OTHER
					// bar.
					chartData.addValue(bd.weight*100, "Weight", bd.name);
				}

				// Totals add up every entry, listed or merged, so the total row covers the whole
				// array.
				totalValue += bd.value;
				totalWeight += bd.weight;
				index++;
			}

			// With no overflow, for example tableHeights 5 and three entries, two filler rows are
			// added and index ends at 5.
			if (otherNameElement == null) {
				// pad with invisible rows so every table has the same height
				while (index < tableHeights) {
					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(paragraph));
					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(paragraph));
					this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(paragraph));
					chartData.addValue(0.0, "Weight", "");
					index++;
				}
			} else {
				// One row holds the summed amount and weight of all merged entries, and its summed
				// weight becomes a single OTHER bar.
				this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(otherNameElement)
						.setTextAlignment(TextAlignment.LEFT));
				Paragraph valueElement = new Paragraph(this.configuration.getAmountFormatter().format(otherValue));
				valueElement.setFontSize(6f);

				Paragraph weightElement = new Paragraph(this.configuration.getPercentFormatter().format(otherWeight));
				weightElement.setFontSize(6f);

				this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(valueElement)
						.setTextAlignment(TextAlignment.CENTER));
				this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(weightElement)
						.setTextAlignment(TextAlignment.CENTER));
				chartData.addValue(otherWeight*100, "Weight", "OTHER");
			}

			// The bold total row is always added after the data, OTHER and padding rows.
			Paragraph nameElement = new Paragraph("Total Asset Value");
			nameElement.setFontSize(6f);
			nameElement.setBold();
			this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(nameElement)
					.setTextAlignment(TextAlignment.LEFT));

			Paragraph valueElement = new Paragraph(this.configuration.getAmountFormatter().format(totalValue));
			valueElement.setFontSize(6f);
			valueElement.setBold();

			Paragraph weightElement = new Paragraph(this.configuration.getPercentFormatter().format(totalWeight));
			weightElement.setFontSize(6f);
			weightElement.setBold();

			this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(valueElement)
					.setTextAlignment(TextAlignment.CENTER));
			this.breakdownsTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(weightElement)
					.setTextAlignment(TextAlignment.CENTER));

		    // The null title and axis labels and the three false flags (legend, tooltips, URLs)
		    // leave only the plot area and the bars.
		    JFreeChart chart =  ChartFactory.createBarChart(null, null, null, chartData, PlotOrientation.HORIZONTAL,
			         false, false, false);
			chart.setBorderVisible(false);
			chart.setPadding(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			plot.setBackgroundPaint(java.awt.Color.WHITE);
			plot.setOutlineVisible(false);
			DefaultBarRenderer renderer = new DefaultBarRenderer(this.configuration);
			// StandardBarPainter draws flat bars instead of gradient ones. The zero offsets below
			// keep the shadows out of sight.
			renderer.setBarPainter(new StandardBarPainter());
			
			renderer.setShadowXOffset(0);
			renderer.setShadowYOffset(0);
			plot.setRenderer(renderer);
			try {
				// The temporary name joins the portfolio name and the title. The working path must
				// be an existing directory, or the call throws an IOException that is caught
				// below.
				File pieFile = File.createTempFile(portfolio.getName() + "_", "_" + this.title + ".png",
						new File(configuration.getWorkingPath()));
	            
				// The PNG is written at 600 by 180 pixels and shown at 49 percent of its size on
				// the next lines.
				ChartUtilities.saveChartAsPNG(pieFile, chart, 600, 180);

				Image image = new Image(ImageDataFactory.create(pieFile.getCanonicalPath()));
				image.scale(0.49f, 0.49f);
				// A footer cell spanning all three columns holds the chart under the total row.
				breakdownsTable.addFooterCell(new Cell(1, 3).setBorder(Border.NO_BORDER).add(image));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return breakdownsTable;
	}

	public Breakdown[] getBreakdowns() {
		return breakdowns;
	}

	/**
	 * Unlike the constructor, this does not sort the array. It changes the table only if called
	 * before the first getBreakdownsTable call.
	 */
	public void setBreakdowns(Breakdown[] breakdowns) {
		this.breakdowns = breakdowns;
	}

	public ReportsConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ReportsConfiguration configuration) {
		this.configuration = configuration;
	}

	public Portfolio getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(Portfolio portfolio) {
		this.portfolio = portfolio;
	}

}
