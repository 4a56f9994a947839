package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Interface implementation for the {@link MainReport} interface
 */
public interface MainReport {
	
	/**
	 * Method used to generate the general reports and its details
	 */
	public String generateReport(JsonNode container);

}
