/*
 * Pairs a portfolio with a list of constraint results, read either from a JSON file or from a node
 * that is already parsed. fromJsonNode maps a JSON array of such nodes to an array in the same
 * order.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ConstraintsResults {
	private Portfolio portfolio = null;
	private ArrayList<ConstraintResult> results = new ArrayList<ConstraintResult>();
	
	// Only the portfolio is read from the file; the results list stays empty.
	public ConstraintsResults(File jsonFile) {
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			JsonNode node = mapper.readTree(jsonFile);
			
			// The portfolio comes from the container of the first result, and later results are
			// passed over; an empty results array leaves the portfolio null.
			for (JsonNode result : node.get("results")) {
				if (this.portfolio == null)
					this.portfolio = new Portfolio(result.get("container"));
			}
				
		} catch (IOException e) {
			// Read and parse failures surface unchecked, so the constructor declares no exception.
			throw new UncheckedIOException(e);
		}
	}
	
	public ConstraintsResults(JsonNode node) {
		// In this form the container sits on the node itself, not inside each result, and each
		// element of results becomes one ConstraintResult in order.
		this.portfolio = new Portfolio(node.get("container"));
		
		Iterator<JsonNode> elements = node.get("results").elements();
		while(elements.hasNext()) {
			JsonNode result = elements.next();
			results.add(new ConstraintResult(result));
		}
	}

	public Portfolio getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(Portfolio portfolio) {
		this.portfolio = portfolio;
	}

	public ArrayList<ConstraintResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<ConstraintResult> results) {
		this.results = results;
	}
	
	public static ConstraintsResults[] fromJsonNode(JsonNode node) {
		ArrayList<ConstraintsResults> crs = new ArrayList<ConstraintsResults>();
		for (JsonNode element : node) {
			crs.add(new ConstraintsResults(element));
		}
		return crs.toArray(new ConstraintsResults[0]);
	}
	
	
}
