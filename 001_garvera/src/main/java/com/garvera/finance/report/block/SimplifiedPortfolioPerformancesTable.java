/*
 * Builds, once per instance, an iText table that sums up a portfolio over twelve consecutive
 * month-ends, with a chart of daily performance below it. getDetailsTable builds the table on its
 * first call and caches it. Each row reads one of the portfolio's date-keyed tracks at
 * end-of-month dates: BEGIN_AUM, PNL plus FX_PNL, END_AUM and MONTHLY_PERFORMANCE. The
 * DAILY_PERFORMANCE track is drawn with JFreeChart into a temporary PNG under the configured
 * working path, and that image is placed in the table footer.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.ReportInformation;
import com.garvera.finance.report.utility.DateUtil;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.awt.BasicStroke;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.RectangleInsets;

public class SimplifiedPortfolioPerformancesTable {

	private ReportsConfiguration configuration;
	private Portfolio portfolio;

	private Table detailsTable = null;
	private ReportInformation report;

	/**
	 * Header pattern prints only the abbreviated month and a two-digit year, so headers carry no
	 * day.
	 */
	private SimpleDateFormat tableDateFormatter = new SimpleDateFormat("MMM-yy");

	public SimplifiedPortfolioPerformancesTable (ReportsConfiguration configuration, Portfolio portfolio, ReportInformation report) {
		this.configuration = configuration;
		this.portfolio = portfolio;
		this.report = report;
	}

	/**
	 * Later calls return the cached table without rereading the portfolio, so track changes made
	 * after the first call are not shown.
	 */
	public Table getDetailsTable () {

		if (detailsTable == null) {

			// Fourteen relative widths: a label column twice as wide as each of the twelve month
			// columns and the TOTAL column. Cells wrap row by row, so every row below must add
			// exactly fourteen cells.
			detailsTable = new Table(new float[] {2,1,1,1,1,1,1,1,1,1,1,1,1,1});
			detailsTable.setBorder(new SolidBorder(Color.GRAY, 0.01f));
			detailsTable.setWidthPercent(100);
			detailsTable.setTextAlignment(TextAlignment.RIGHT);
			detailsTable.setFontSize (6);

			// Start eleven months before the working date
			Date startDate = DateUtil.addOrRemoveMonths(this.portfolio.getWorkingDate(), -11);

			// How many months shift ?
			int shift = 0;
			// Counts the leading months of the twelve-month window that have no MONTHLY_PERFORMANCE
			// entry, up to the first month with data; the window is then pushed forward by that
			// many months. A gap in the middle or at the end does not move it.
			for (int month=0; month<12; month++) {
				// Track maps are looked up by exact Date, so keys must equal what
				// DateUtil.getEndOfMonth returns. If the first two months lack data, shift is 2.
				// If none of the twelve have data, shift is 12 and the window starts one month
				// after the working date.
				Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, month));
				if ((portfolio.getTracks().get("MONTHLY_PERFORMANCE")).get(workDate) != null)
					break;
				shift++;
			}
			startDate = DateUtil.addOrRemoveMonths(startDate, shift);

			// Header / line Titles
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE).add(new Paragraph("")));

			// Months
			for (int month=0; month<12; month++) {

				// Unlike the data rows, the end of month is taken before adding months; only the
				// month and year reach the header.
				Date workDate = DateUtil.addOrRemoveMonths(DateUtil.getEndOfMonth(startDate), month);
				Paragraph monthElement = new Paragraph(tableDateFormatter.format(workDate));
				detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE).add(monthElement));
			}

			// Totals
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE).add(new Paragraph("TOTAL")));

			// Placeholder shown where no value is available
			Paragraph noDataElement = new Paragraph("-");
			// A single Paragraph object is added to every empty cell in the table.
			noDataElement.setFontSize(4);

			// Beginning AUM
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Initial Value:")));
			for (int month=0; month<12; month++) {

				Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, month));
				Float value = portfolio.getTracks().get("BEGIN_AUM").get(workDate);
				// Initial value shows only when the month also has a monthly performance, so a
				// BEGIN_AUM without one prints "-".
				if ((value != null) && ((portfolio.getTracks().get("MONTHLY_PERFORMANCE")).get(workDate) != null))
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(value))));
				else
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));
			}
			// Totals
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));

			// PNL
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Profit/Loss:")));
			float total = (float)0.0;
			for (int month=0; month<12; month++) {

				Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, month));
				Float value = portfolio.getTracks().get("PNL").get(workDate);
				Float fxValue = portfolio.getTracks().get("FX_PNL").get(workDate);
				// A dash appears only when both parts are missing; a missing part counts as zero.
				// PNL 1000 with no FX_PNL shows 1000 in green, while PNL -300 with FX_PNL 100
				// shows -200 in red.
				if ((value == null) && (fxValue == null))
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));
				else {
					if (value == null)
						value = new Float((float)0.0);
					if (fxValue == null)
						fxValue = new Float((float)0.0);
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format((value.floatValue() + fxValue.floatValue()))).setBold().setFontColor(((value.floatValue() + fxValue.floatValue()) < 0)?(configuration.getSequoiaRed()):(configuration.getSequoiaGreen()))));
					// The total sums the same combined values. A total of exactly zero prints "-",
					// even when months with data cancel out.
					total = total + value + fxValue;

				}
			}
			// Totals
			if (total != 0)
				detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(total))));
			else
				detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));

			// Final AUM
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Final Value:")));
			for (int month=0; month<12; month++) {

				Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, month));
				Float value = portfolio.getTracks().get("END_AUM").get(workDate);
				if (value == null)
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));
				else
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(value))));
			}
			// Totals
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));

			// Performances
			detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Performance:")));
			total = (float)0.0;
			for (int month=0; month<12; month++) {

				Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, month));
				Float value = portfolio.getTracks().get("MONTHLY_PERFORMANCE").get(workDate);
				if (value == null)
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));
				else {
					detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getPercentFormatter().format(value)).setBold().setFontColor((value < 0)?(configuration.getSequoiaRed()):(configuration.getSequoiaGreen()))));
					// This sum only decides whether the TOTAL cell shows data; the cell prints
					// portfolio.getPerformance(), not the sum. Months of +2% and -2% add to zero,
					// so "-" appears.
					total += value;
				}
			}
			// Totals
			if (total != 0)
				detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getPercentFormatter().format(portfolio.getPerformance())).setBold().setFontColor(((portfolio.getPerformance()) < 0)?(configuration.getSequoiaRed()):(configuration.getSequoiaGreen()))));
			else
				detailsTable.addHeaderCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));

			// Build the historic performance chart
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			TimeSeries ts = new TimeSeries("Performance");
			HashMap<Date, Float> track = portfolio.getTracks().get("DAILY_PERFORMANCE");
			Date[] allDates = track.keySet().toArray(new Date[0]);
			// HashMap keys have no order, so the dates are sorted to make the series run from
			// oldest to newest.
			Arrays.sort(allDates);

			// Performance of each day relative to the first one
			boolean first = true;
			double ratio = 100;
			for (Date date: allDates) {

				TimeSeriesDataItem item = null;
				if (first) {
					// ratio rescales the first value to 100, so each later point is value / first
					// value - 1. With a first value of 80 and a later value of 88, ratio is 1.25
					// and the point is (110 - 100) / 100 = 0.10. The first point is always 0, and
					// an empty track gives an empty series.
					ratio = 100.0/track.get(date);
					first = false;
					item = new TimeSeriesDataItem(new Day(date), 0);
				}
				else			
					item = new TimeSeriesDataItem(new Day(date), ((ratio*track.get(date)-100)/100));

				ts.add(item);
			}

			// Compute the end date of the chart
			Date effectiveEnd = DateUtil.addOrRemoveDays(DateUtil.addOneYear(report.getStartDate()), -1);

			// Add the serie and build the chart
			dataset.addSeries(ts);
			// Built with an empty title and null axis labels; the legend is removed below.
			JFreeChart chart = ChartFactory.createTimeSeriesChart("", null, null, dataset);

			chart.setBorderVisible(false);
			chart.setPadding(new RectangleInsets(0, 0, 0, 0));
			chart.setAntiAlias(true);
			chart.removeLegend();

			// Update plot properties
			XYPlot plot = (XYPlot)chart.getPlot();
			// Series colour is read from index 0 of chartsColors and the background from index 9,
			// so that array needs at least ten entries.
			plot.getRendererForDataset(plot.getDataset(0)).setSeriesPaint(0, configuration.getChartsColors()[0]);

			plot.setBackgroundPaint(configuration.getChartsColors()[9]);
			plot.setDomainGridlinePaint(java.awt.Color.LIGHT_GRAY);
			plot.setDomainGridlineStroke(new BasicStroke((float)1.0));
			plot.setRangeGridlinePaint(java.awt.Color.LIGHT_GRAY);
			plot.setOutlineVisible(false);
			plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));

			// Y Axis
			NumberAxis valueAxis = (NumberAxis)plot.getRangeAxis();
			// Range values are fractions (0.10 above), so the percent formatter renders the tick
			// labels.
			valueAxis.setNumberFormatOverride(configuration.getPercentFormatter());

			// X Axis
			DateAxis domainAxis = ((DateAxis)plot.getDomainAxis());
			domainAxis.setDateFormatOverride(configuration.getDateFormatter());
			domainAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, 1));

			domainAxis.setVisible(false);
			domainAxis.setAutoRange(false);
			// The visible span is fixed to one year from the report start date, ending the day
			// before its anniversary, whatever dates the series holds. Points outside that span
			// are not shown.
			domainAxis.setRange(report.getStartDate(), effectiveEnd);
			
			try {
				// The file name is the portfolio name, an underscore, a generated part and
				// "-History.png". File.createTempFile requires a prefix of at least three
				// characters, so names shorter than two characters throw IllegalArgumentException,
				// which is not caught here.
				File dateChartFile = File.createTempFile(portfolio.getName()+"_", "-History.png", new File(configuration.getWorkingPath()));
				ChartUtilities.saveChartAsPNG(dateChartFile, chart, 1200, 360);

				Image chartImage = new Image(ImageDataFactory.create(dateChartFile.getCanonicalPath()));
				// The chart is rendered at 1200 by 360 and then shown at 55% of that size.
				chartImage.scale(0.55f, 0.55f);

				detailsTable.addFooterCell (new Cell().setBorder(Border.NO_BORDER).add(noDataElement));
				// The footer row puts a dash cell under the label column, then the chart spanning
				// the other thirteen columns, which keeps the fourteen-column layout.
				detailsTable.addFooterCell (new Cell(1,13).setBorder(Border.NO_BORDER).add(chartImage));

			} catch (IOException e) {
				// On an IOException, the stack trace is printed and the table is returned without
				// the chart footer.
				e.printStackTrace();
			}
		}

		return detailsTable;
	}
}
