package com.garvera.finance.report.renderer;

import com.garvera.finance.report.config.ReportsConfiguration;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * This class contains the construction of the Bar Render.
 */
public class DefaultBarRenderer extends BarRenderer {

	/**
	 * Constructor containing the Reports Configuration
	 * @param configuration
	 */
	public DefaultBarRenderer(ReportsConfiguration configuration) {
		super();
		this.configuration=configuration;
	}

	private ReportsConfiguration configuration;



	/** Get the Item Paint, taken from the configured chart colors by column
	 * @param row Rows
	 * @param column Columns
	 */
	@Override
	public Paint getItemPaint(int row, int column) {
		// Colors are chosen by column only, so every series in one category shares a color; the
		// configured color array must have at least as many entries as there are columns, or an
		// index error is thrown.
		return configuration.getChartsColors()[column];
	}

	}
