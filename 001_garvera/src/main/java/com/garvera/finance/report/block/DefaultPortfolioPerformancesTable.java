/*
 * Builds, once per instance, an iText table of one year of a portfolio's monthly figures, with a
 * performance chart underneath. getDetailsTable creates the table on its first call and caches it
 * in detailsTable. Each row is a label followed by twelve month cells and a total cell, filled
 * from the portfolio's named tracks, which map month-end Dates to values. Dates are derived
 * through DateUtil from the report start date. The DAILY_PERFORMANCE track is rebased, drawn with
 * JFreeChart into a PNG in the working path, and added as the footer.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.MovementDetails;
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

/**
 * Caller supplies configuration, portfolio and report in the constructor; all later work happens
 * inside getDetailsTable.
 */
public class DefaultPortfolioPerformancesTable {

	private ReportsConfiguration configuration;
	private Portfolio portfolio;
	/**
	 * Stays null until the first getDetailsTable call; later calls return the same table, so
	 * changes made to portfolio or report after that call are not picked up.
	 */
	private Table detailsTable = null;
	private ReportInformation report;
	/**
	 * Formats the month header labels as an abbreviated month name and a two-digit year.
	 */
	private SimpleDateFormat tableDateFormatter = new SimpleDateFormat("MMM-yy");
	
	public DefaultPortfolioPerformancesTable(ReportsConfiguration cf, Portfolio p, ReportInformation r) {
		
		configuration = cf;
		portfolio = p;
		report = r;
	}
	
	public Table getDetailsTable() {
		
		// Every row below adds exactly 14 cells, so the columns stay aligned; a row with one cell
		// more or fewer would shift all the following rows.
		if (detailsTable == null) {
			
			//Monthly columns headers
			detailsTable = new Table(new float[] {2,1,1,1,1,1,1,1,1,1,1,1,1,1});
			detailsTable.setBorder(new SolidBorder(Color.GRAY, 0.01f));
			detailsTable.setWidthPercent(100f);
			detailsTable.setTextAlignment(TextAlignment.RIGHT);
			detailsTable.setFontSize(6);
			
			// All lookups use month-end Dates, and HashMap Date keys match only on the exact
			// millisecond, so the track maps must be keyed by the same month-end values DateUtil
			// produces.
			Date startDate = DateUtil.getEndOfMonth(report.getStartDate());
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE)
					.add(new Paragraph("")));
			for (int i = 0; i < 12; i++) {
				
				Date d = DateUtil.addOrRemoveMonths(DateUtil.getEndOfMonth(startDate), i);
				Paragraph pa = new Paragraph(tableDateFormatter.format(d));
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE)
					.add(pa));
				
			}
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBackgroundColor(configuration.getSequoiaGreen()).setFontColor(Color.WHITE)
					.add(new Paragraph("TOTAL")));
			
			// Small dash placeholder, used for months without data and for totals that are not
			// shown.
			Paragraph noDataF = new Paragraph("-");
			noDataF.setFontSize(4f);
		
			//Beginning of month values
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Initial Value:")));
			for (int i = 0; i < 12; i++) {
				
				Date d = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));

				//Is no Initial AUM or MONTHLY_PERFORMANCE means no movement for this month
				Float f = portfolio.getTracks().get("BEGIN_AUM").get(d);
				// A beginning value is printed only when that month also has a monthly
				// performance; otherwise the month shows the dash.
				if (f != null && portfolio.getTracks().get("MONTHLY_PERFORMANCE").get(d) != null) {

					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(f))));
					
				} else {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
				}
			}
			// The initial values have no total, so the 14th cell is always a dash.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
			
			//Movements
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Cash movements:")));
			// Sums only the months that have a movement entry; a sum of exactly zero shows a dash,
			// for example +500 in one month and -500 in another.
			float total = 0;
			for (int i = 0; i < 12; i++) {
					
				Date d = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));

				MovementDetails det = portfolio.getMovementsDetails().get(d);
				if (det == null) {

					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
					
				} else {
					
					Float f = new Float(det.getCashMovement());
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(f))));
					total += f;
				}	
			}
			
			if (total != 0) {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(total))));
				
			} else {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
			}
			
			//Profit/Loss
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Profit/Loss:")));
			total = 0;
			for (int i = 0; i < 12; i++) {
				
				Date d = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));

				Float f = portfolio.getTracks().get("PNL").get(d);
				Float fx = portfolio.getTracks().get("FX_PNL").get(d);
				// A month shows a dash only when both tracks lack it; a missing one counts as
				// zero. For example, PNL -50 with FX_PNL 20 prints -30 in red, and PNL 120 with no
				// FX_PNL entry prints 120 in green.
				if (f == null && fx == null) {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
					
				} else {
					
					if (f == null) f = new Float(0d);
					if (fx == null) fx = new Float(0d);
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(
							new Paragraph(configuration.getAmountFormatter().format(f+fx)).setBold().setFontColor((f+fx < 0 ? configuration.getSequoiaRed() : configuration.getSequoiaGreen()))));
					total = total + f + fx;
				}	
			}
			
			if (total != 0) {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(total))));
				
			} else {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
			}
			
			//Final values
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Final Value:")));
			for (int i = 0; i < 12; i++) {
				
				Date d = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));

				// Final values have no total, so the 14th cell is always a dash.
				Float f = portfolio.getTracks().get("END_AUM").get(d);
				if (f == null) {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
					
				} else {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(new Paragraph(configuration.getAmountFormatter().format(f))));
				}	
			}
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
			
			//Monthly Returns
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Performance:")));
			// This sum only decides whether a total is shown. The printed total is
			// portfolio.getPerformance(), so monthly values summing to exactly zero give a dash
			// even when getPerformance() is nonzero.
			total = 0;
			for (int i = 0; i < 12; i++) {
				
				Date d = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));

				Float perf = portfolio.getTracks().get("MONTHLY_PERFORMANCE").get(d);
				if (perf == null) {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
					
				} else {
					
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(
							new Paragraph(configuration.getPercentFormatter().format(perf)).setBold().setFontColor(perf < 0 ? configuration.getSequoiaRed() : configuration.getSequoiaGreen())));
					total += perf;
				}	
			}
			
			if (total != 0) {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(
						new Paragraph(configuration.getPercentFormatter().format(portfolio.getPerformance())).setBold().setFontColor(portfolio.getPerformance() < 0 ? configuration.getSequoiaRed() : configuration.getSequoiaGreen())));
				
			} else {
				
				detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
			}
			
			//Performance chart
	    TimeSeriesCollection dataset = new TimeSeriesCollection();
	    TimeSeries ts = new TimeSeries("Performance");
	    HashMap<Date, Float> track = portfolio.getTracks().get("DAILY_PERFORMANCE");
	    // Sorting the keys puts the earliest day first, and the rebasing below relies on that
	    // order; an empty track gives an empty series.
	    Date[] allDates = track.keySet().toArray(new Date[]{});
	    Arrays.sort(allDates);
	    boolean first = true;
	    // The rebasing turns each value v into v / first - 1. For example, a first value of 200
	    // gives ratio 0.5, and a later 210 gives (105 - 100) / 100 = 0.05, shown as 5% by the
	    // percent formatter. The first value must be nonzero for the ratio to be finite.
	    double ratio = 100.0;
	    //Rebase the daily values so the series starts at 0%
	    for (Date d : allDates) {

	    	TimeSeriesDataItem item = null;
	    	if (first) {
	    		
	    		ratio = 100.0/track.get(d).floatValue();
	    		first = false;
	    		item = new TimeSeriesDataItem(new Day(d), 0);
	    	} else {
	    		
	    		item = new TimeSeriesDataItem(new Day(d), (ratio*track.get(d).floatValue()-100.0)/100);
	    	}
    		
	    	// JFreeChart's TimeSeries rejects a second item for the same Day with a
	    	// SeriesException, so two keys falling on one calendar day would abort the build.
	    	ts.add(item);
	    }
			
			// The chart's fixed domain end, one day short of a full year after the report start.
			Date effectiveEnd = DateUtil.addOrRemoveDays(DateUtil.addOneYear(report.getStartDate()), -1);
	    
	    dataset.addSeries(ts);
	    
	    JFreeChart chart = ChartFactory.createTimeSeriesChart("", null, null, dataset);
	    chart.setBorderVisible(false);
	    chart.setPadding(new RectangleInsets(0, 0, 0, 0));
	    chart.setAntiAlias(true);
	    chart.removeLegend();
	    XYPlot plot = (XYPlot)chart.getPlot();
	    // Uses entries 0 and 9 of the chart colour array, so it needs at least ten colours.
	    plot.getRendererForDataset(plot.getDataset(0)).setSeriesPaint(0, configuration.getChartsColors()[0]);
	    plot.setBackgroundPaint(configuration.getChartsColors()[9]);
	    plot.setDomainGridlinePaint(java.awt.Color.LIGHT_GRAY);
	    plot.setDomainGridlineStroke(new BasicStroke(1));
	    plot.setRangeGridlinePaint(java.awt.Color.LIGHT_GRAY);
	    plot.setOutlineVisible(false);
	    plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
	    NumberAxis valueAxis = (NumberAxis)plot.getRangeAxis();
	    valueAxis.setNumberFormatOverride(configuration.getPercentFormatter());	    
	    DateAxis domainAxis = (DateAxis)plot.getDomainAxis();
	    domainAxis.setDateFormatOverride(configuration.getDateFormatter());
	    domainAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, 1));
	    // The date axis is hidden and its range fixed, so the line always spans the report year
	    // whatever dates the track covers.
	    domainAxis.setVisible(false);
	    domainAxis.setAutoRange(false);
	    domainAxis.setRange(report.getStartDate(), effectiveEnd);
	    
	    File dateChartFile;
			try {
				
				// The file name starts with the portfolio name and is created in the configured
				// working directory; nothing here deletes it afterwards.
				dateChartFile = File.createTempFile(portfolio.getName() + "_", "-History.png", new File(configuration.getWorkingPath()));
		    ChartUtilities.saveChartAsPNG(dateChartFile, chart, 1200, 360);
		    Image dateChartImg = new Image(ImageDataFactory.create(dateChartFile.getCanonicalPath()));
		    // Rendered at 1200x360 pixels and scaled to 55% so the chart fits the table width.
		    dateChartImg.scale(0.55f, 0.55f);
		    
		    // The footer row is one blank label cell plus the image spanning the other 13 columns,
		    // 14 cells in all.
		    detailsTable.addFooterCell(new Cell().setBorder(Border.NO_BORDER).add(noDataF));
		    detailsTable.addFooterCell(new Cell(1, 13).setBorder(Border.NO_BORDER).add(dateChartImg));

				
			} catch (IOException e) {
				
				// On an IOException the trace is printed and the table is returned without the
				// chart footer. The table stays cached, so the chart is not retried on later
				// calls.
				e.printStackTrace();
			}		    
			
		}
		
		return detailsTable;
	}
}
