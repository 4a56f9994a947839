package com.garvera.finance.report.renderer;

import com.garvera.finance.report.config.ReportsConfiguration;

import java.text.AttributedString;

import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.data.general.PieDataset;

/**
 * This class Contain and generated the Pie Label Renderer
 */
public class DefaultPieLabelRenderer implements PieSectionLabelGenerator {

	/** Create PieSectionLabelGenerator with the configuration
	 * @param configuration Reports Configuration
	 */
	public DefaultPieLabelRenderer(ReportsConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	private ReportsConfiguration configuration;

	/**
	 * Create a section label for this section (which is a slice in a pie chart).
	 * @param dataset the dataset (which provides the link between
				pie sections and keys).
	 * @param key the section key (not <code>null</code>).
	 */
	@Override
	public String generateSectionLabel(PieDataset dataset, Comparable key) {

		// The label is the key, a space, then the slice value run through the configured percent
		// formatter, so the dataset value must already be in the form that formatter expects.
		return key+" "+configuration.getPercentFormatter().format(dataset.getValue(key));
	}

	@Override
	public AttributedString generateAttributedSectionLabel(PieDataset dataset,Comparable key) {
		// Returning null here leaves the plain string label from generateSectionLabel as the only
		// label source.
		return null;
	}

}
