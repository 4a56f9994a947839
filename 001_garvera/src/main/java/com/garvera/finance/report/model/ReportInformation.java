package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "report" part of a request: what to print and as of when.
 */
public class ReportInformation {
	private String pathToLogo;
	private Date workingDate;
	private Date startDate;
	private String reportName;
	private String documentNumber;

	/**
	 * The logo path is relative to the resources path. A date that is missing or not yyyy-MM-dd
	 * stays null.
	 */
	public ReportInformation(JsonNode node) {
		this.pathToLogo = node.path("path_to_logo").asText();
		this.workingDate = parseDate(node.get("working_date"));
		this.startDate = parseDate(node.get("start_date"));
		this.reportName = node.path("report_name").asText();
		this.documentNumber = node.path("document_number").asText();
	}

	/**
	 * Package-private so Portfolio parses its dates the same way. A parse failure prints the stack
	 * trace and returns null instead of throwing.
	 */
	static Date parseDate(JsonNode node) {
		if (node == null || node.isNull()) return null;
		try {
			// A new formatter per call, since SimpleDateFormat is not thread-safe. It is lenient
			// and reads only a prefix, so 2024-02-30 gives 1 March 2024, all at midnight in the
			// default time zone.
			return new SimpleDateFormat("yyyy-MM-dd").parse(node.asText());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getPathToLogo() {
		return pathToLogo;
	}

	public Date getWorkingDate() {
		return workingDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getReportName() {
		return reportName;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}
}
