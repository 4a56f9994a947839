/*
 * Builds a three-column PDF table of named breakdown values and weights for a portfolio, plus a
 * JFreeChart pie chart of the same weights, embedded as the table footer. The constructor sorts
 * the breakdowns in place in their natural order. getBreakdownsTable builds the table on its first
 * call and caches it. The first tableHeights - 1 breakdowns each get their own row and slice; any
 * further ones merge into one OTHER row and slice. When nothing overflows, white filler rows keep
 * the body at tableHeights rows. A bold total row sums every breakdown.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Breakdown;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.renderer.DefaultPieLabelRenderer;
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
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;

public class PieChartBreakdown {

	private Breakdown[] breakdowns;
	private ReportsConfiguration configuration;
	private Portfolio portfolio;
	private String title;

	private Table breakdownsTable = null;
	/**
	 * This is the number of body rows between the header and the total row, counting the OTHER row
	 * or filler rows.
	 */
	private int tableHeights;

	public PieChartBreakdown(ReportsConfiguration configuration, Portfolio portfolio, Breakdown[] breakdowns, String title,
							 int tableHeights) {

		// Sorts the caller's own array rather than a copy, so the caller sees the new order.
		// Breakdown must be Comparable.
		Arrays.sort(breakdowns);

		this.configuration = configuration;
		this.portfolio = portfolio;
		this.breakdowns = breakdowns;
		this.title = title;

		this.tableHeights = tableHeights;
	}

	public Table getBreakdownsTable() {
		// The table is built once, so setter calls made after the first build do not change what
		// is returned.
		if (breakdownsTable == null) {
			breakdownsTable = new Table(new float[] { 4, 3, 3 });
			breakdownsTable.setBorder(Border.NO_BORDER);
			breakdownsTable.setWidthPercent(100);

			// white filler text used to pad the table to its fixed height
			Paragraph invisibleCell = new Paragraph("N/A");
			// One filler paragraph is reused for every padding cell. Its white 6-point text gives
			// each padding row the height of a real row while showing nothing.
			invisibleCell.setFontSize(6);
			invisibleCell.setFontColor(Color.WHITE);

			Paragraph titleElement = new Paragraph(title);
			titleElement.setFontColor(configuration.getSequoiaGreen());
			titleElement.setFontSize(6);
			titleElement.setBold();

			Paragraph currencyElement = new Paragraph(portfolio.getCurrency());
			currencyElement.setFontColor(configuration.getSequoiaGreen());
			currencyElement.setFontSize(6);
			currencyElement.setBold();

			Paragraph weightTitleElement = new Paragraph("Weight");
			weightTitleElement.setFontColor(configuration.getSequoiaGreen());
			weightTitleElement.setFontSize(6);
			weightTitleElement.setBold();

			breakdownsTable.addHeaderCell(
					new Cell().setBorder(Border.NO_BORDER).add(titleElement).setTextAlignment(TextAlignment.LEFT)
			);
			breakdownsTable.addHeaderCell(
					new Cell().setBorder(Border.NO_BORDER).add(currencyElement).setTextAlignment(TextAlignment.CENTER)
			);
			breakdownsTable.addHeaderCell(
					new Cell().setBorder(Border.NO_BORDER).add(weightTitleElement).setTextAlignment(TextAlignment.CENTER)
			);

			// index counts the breakdowns seen so far. The totals include every breakdown, whether
			// it got its own row or went into OTHER.
			int index = 0;
			Paragraph otherNameElement = null;
			float otherValue = 0, otherWeight = 0, totalValue = 0, totalWeight = 0;

			DefaultPieDataset chartData = new DefaultPieDataset();

			// Example with tableHeights 5: seven breakdowns give rows for indices 0 to 3 and merge
			// indices 4 to 6 into OTHER, making five body rows. Three breakdowns give three rows
			// plus two filler rows from the loop below, again five.
			for (Breakdown breakdown : breakdowns) {
				Paragraph nameElement = new Paragraph(breakdown.name);
				nameElement.setFontSize(6);

				// rows beyond the table height are grouped into a single "OTHER" row
				if (index >= tableHeights - 1) {
					if (otherNameElement == null) {
						otherNameElement = new Paragraph("OTHER");
						otherNameElement.setFontSize(6);
					}
					otherValue += breakdown.value;
					otherWeight += breakdown.weight;

				} else {
					Paragraph valueElement = new Paragraph(
							configuration.getAmountFormatter().format(breakdown.value) );
					valueElement.setFontSize(6);

					Paragraph weightElement = new Paragraph(
							configuration.getPercentFormatter().format(breakdown.weight));
					weightElement.setFontSize(6);

					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(nameElement).setTextAlignment(TextAlignment.LEFT)
					);
					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(valueElement).setTextAlignment(TextAlignment.CENTER)
					);
					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(weightElement).setTextAlignment(TextAlignment.CENTER)
					);

					// DefaultPieDataset keeps keys in insertion order, and setValue replaces an
					// existing key. Two breakdowns with the same name therefore give one slice
					// that holds the later weight.
					chartData.setValue(breakdown.name, breakdown.weight);
				}

				totalValue += breakdown.value;
				totalWeight += breakdown.weight;

				index++;
			}
			// Filler rows are added only when nothing spilled into OTHER, because only then can
			// index still be below tableHeights.
			if (otherNameElement == null) {
				for (; index < tableHeights; index++) {
					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(invisibleCell)
					);
					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(invisibleCell)
					);
					breakdownsTable.addCell(
							new Cell().setBorder(Border.NO_BORDER).add(invisibleCell)
					);
				}
			} else {
				breakdownsTable.addCell(
						new Cell().setBorder(Border.NO_BORDER).add(otherNameElement).setTextAlignment(TextAlignment.LEFT)
				);

				Paragraph valueElement = new Paragraph(
						configuration.getAmountFormatter().format(otherValue) );
				valueElement.setFontSize(6);

				Paragraph weightElement = new Paragraph(
						configuration.getPercentFormatter().format(otherWeight) );
				weightElement.setFontSize(6);

				breakdownsTable.addCell(
						new Cell().setBorder(Border.NO_BORDER).add(valueElement).setTextAlignment(TextAlignment.CENTER)
				);
				breakdownsTable.addCell(
						new Cell().setBorder(Border.NO_BORDER).add(weightElement).setTextAlignment(TextAlignment.CENTER)
				);

				// OTHER is added last, so it takes the last slice colour.
				chartData.setValue("OTHER", otherWeight);
			}

			Paragraph nameElement = new Paragraph("Total Asset Value");
			nameElement.setFontSize(6);
			nameElement.setBold();

			breakdownsTable.addCell(
					new Cell().setBorder(Border.NO_BORDER).add(nameElement).setTextAlignment(TextAlignment.LEFT)
			);

			Paragraph valueElement = new Paragraph(
					configuration.getAmountFormatter().format(totalValue) );
			valueElement.setFontSize(6);
			valueElement.setBold();

			Paragraph weightElement = new Paragraph(
					configuration.getPercentFormatter().format(totalWeight) );
			weightElement.setFontSize(6);
			weightElement.setBold();

			breakdownsTable.addCell(
					new Cell().setBorder(Border.NO_BORDER).add(valueElement).setTextAlignment(TextAlignment.CENTER)
			);
			breakdownsTable.addCell(
					new Cell().setBorder(Border.NO_BORDER).add(weightElement).setTextAlignment(TextAlignment.CENTER)
			);

			// The chart has no title, legend, tooltips or URLs; slice labels come from
			// DefaultPieLabelRenderer.
			JFreeChart chart = ChartFactory.createPieChart(null, chartData, false, false, false);

			chart.setBorderVisible(false);
			chart.setPadding(new RectangleInsets(0, 0, 0,  0));

			PiePlot plot = (PiePlot) chart.getPlot();

			plot.setShadowXOffset(0);
			plot.setShadowYOffset(0);
			plot.setBackgroundPaint(java.awt.Color.WHITE);
			plot.setOutlineVisible(false);
			plot.setLabelGenerator(new DefaultPieLabelRenderer(configuration));
			plot.setLabelOutlinePaint(java.awt.Color.WHITE);
			plot.setLabelBackgroundPaint(java.awt.Color.WHITE);
			plot.setLabelShadowPaint(java.awt.Color.WHITE);
			plot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);

			index = 0;
			// Slices are coloured by their position in the dataset, so getChartsColors needs at
			// least as many entries as there are slices, which is at most tableHeights - 1 plus
			// one OTHER slice.
			for (Object keyObject : chartData.getKeys()) {
				Comparable key = (Comparable) keyObject;
				plot.setSectionPaint(key, configuration.getChartsColors()[index]);
				plot.setSectionOutlinePaint(key, java.awt.Color.WHITE);
				index++;
			}
			// render the chart to a temporary PNG in the working path and embed it as the footer
			try {
				// The file name is the portfolio name with an underscore, then createTempFile's
				// generated part, then the title and .png, inside the configured working
				// directory. createTempFile rejects a prefix shorter than three characters with
				// IllegalArgumentException, which the IOException catch does not cover.
				File pieFile = File.createTempFile(
						new StringBuilder(String.valueOf(portfolio.getName())).append("_").toString(),
						new StringBuilder(String.valueOf(title)).append(".png").toString(), new File(configuration.getWorkingPath()));
				ChartUtilities.saveChartAsPNG(pieFile, chart, 600, 180);
				// The PNG is written at 600 by 180 pixels, then loaded back from its canonical
				// path and shrunk to 49% inside a footer cell spanning all three columns.
				Image chartImage = new Image(ImageDataFactory.create(pieFile.getCanonicalPath()));
				chartImage.scale((float)0.49, (float)0.49);
				breakdownsTable.addFooterCell(
						new Cell(1,3).setBorder(Border.NO_BORDER).add(chartImage)
				);
			} catch (IOException e) {
				// On an IOException the table is still cached and returned without the chart
				// footer, and later calls do not try again.
				e.printStackTrace();
			}
		}

		return breakdownsTable;
	}

	public Breakdown[] getBreakdowns() {
		return breakdowns;
	}

	/**
	 * Replacing the array neither re-sorts it nor rebuilds a table that is already cached.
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
