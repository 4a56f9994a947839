/*
 * Runs each report generator on a JSON request fixture loaded through ReportFiles and checks the
 * PDF it writes. Most tests read the PDF back as plain text and look for labels and figures; the
 * layout checks open it with PDFBox instead. ReportFiles.configure installs the shared reports
 * configuration once for the class. One test replaces that configuration with one whose font
 * cannot be found, then reinstalls the normal one in a finally block so no later test runs with
 * the broken settings. Several tests edit the request tree they just loaded before generating from
 * it.
 */
package com.garvera.finance.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.util.rabbitmq.RabbitController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each generator writes its report from a request, run as the services run it; the PDF is read back.
 */
class ReportGeneratorsTest {

	/**
	 * Installs the configuration once for the whole class; the missing-font test calls the same
	 * method again to undo its own replacement.
	 */
	@BeforeAll
	static void configure() throws IOException {
		ReportFiles.configure();
	}

	/**
	 * Shared path for the simpler tests. generateReport receives only the "data" member of the
	 * request and returns the output path. That path must name an existing file before any text is
	 * extracted, and it doubles as the assertion message, so a failure shows where the file was
	 * expected.
	 */
	private static String generate(MainReport generator, String request) throws IOException {
		String path = generator.generateReport(ReportFiles.request(request).get("data"));
		assertTrue(new File(path).isFile(), path);
		return ReportFiles.text(path);
	}

	/**
	 * Checks each part on its own, so a failure names the first missing string instead of
	 * reporting a bare false.
	 */
	private static void assertContainsAll(String text, String... parts) {
		for (String part : parts) assertTrue(text.contains(part), "missing: " + part);
	}

	@Test
	void mainFinanceReport() throws IOException { // job P4
		String path = new MainFinanceReport().generateReport(ReportFiles.request("test").get("data"));
		String text = ReportFiles.text(path);
		assertContainsAll(text, "Alpine Growth Fund", "Portfolio Summary as of 2024-02-29", "Asset Class Breakdown",
				"Currency Breakdown", "10,924,078 CHF", "5.83%", "Mar-23", "Feb-24", "Grand total (CHF): 2,818,800",
				"CONSOLIDATED POSITIONS", "Nestle SA", "9.34%", "Lakeside Custody Bank - POSITIONS",
				"MONTHLY ACCOUNTS MOVEMENTS", "Current account CHF - CHF - DETAILED OPERATIONS", "2,449,300");
		try (PDDocument document = PDDocument.load(new File(path))) {
			// the logo, both pies and the performance history on the first page
			PDPage first = document.getPage(0);
			// Counts only image XObjects among the first page's resources; the instanceof test
			// skips form XObjects listed under the same names, so the expected four counts
			// pictures alone.
			int images = 0;
			for (Object name : first.getResources().getXObjectNames())
				if (first.getResources().getXObject((org.apache.pdfbox.cos.COSName) name) instanceof PDImageXObject) images++;
			assertEquals(4, images);
			// A lower bound rather than an exact page count, so extra rows can lengthen the report
			// without failing the test.
			assertTrue(document.getNumberOfPages() >= 10);
		}
	}

	@Test
	void mainFinanceReportSimplified() throws IOException { // job P5
		ObjectNode request = (ObjectNode) ReportFiles.request("test");
		String text = ReportFiles.text(new MainFinanceReportSimplified().generateReport(request.get("data")));
		assertContainsAll(text, "Alpine Growth Fund", "Total Asset", "10,924,078 CHF", "Feb-24", "0.52%",
				"Spot rate", "0.88", "Roche Holding AG", "6.86%");
	}

	@Test
	void mainSummaryReport() throws IOException { // job P6
		String text = ReportFiles.text(new MainSummaryReport().generateReport(ReportFiles.request("test").get("data")));
		assertContainsAll(text, "ACCOUNTS", "Current accounts", "Loan accounts", "Grand total (CHF): 2,818,800",
				"POSITIONS - Summary by security types", "US Treasury 10Y", "438,240");
		// The summary must leave out the monthly movements section that the full report prints
		// from the same request.
		assertFalse(text.contains("MONTHLY ACCOUNTS MOVEMENTS"));
	}

	@Test
	void mainConstraintsReport() throws IOException { // job P7
		String text = generate(new MainConstraintsReport(), "constraints");
		assertContainsAll(text, "Constraints Check", "Alpine Growth Fund - Discretionary/Balanced",
				"Equity exposure", "16.2%", "OK", "Single issuer limit", "9.34%", "BROKEN");

		// a list longer than a page repeats only the column titles on the next page
		ObjectNode data = (ObjectNode) ReportFiles.request("constraints").get("data");
		// Takes the result list of the first portfolio; its first entry is copied 80 times so the
		// table runs past one page.
		ArrayNode constraints = (ArrayNode) data.get("results").get(0).get("results");
		// deepCopy makes every added row a separate node, so the array ends up with 81 independent
		// entries.
		for (int i = 0; i < 80; i++) constraints.add(constraints.get(0).deepCopy());
		try (PDDocument document = PDDocument.load(new File(new MainConstraintsReport().generateReport(data)))) {
			PDFTextStripper stripper = new PDFTextStripper();
			// Extracting page 2 alone proves that the column title and a row are printed after the
			// page break.
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			assertContainsAll(stripper.getText(document), "Minimum range", "Equity exposure");
		}
	}

	@Test
	void operationContractNote() throws IOException { // job P8
		String text = generate(new OperationContractNote(), "contractnote");
		assertContainsAll(text, "SECURITY ORDER", "Alpine Growth Fund / AGF-001", "Claire Dubois", "Nestle SA",
				"NESN SW Equity", "Limit", "500", "101.5 CHF", "2024-02-12 09:15:00");
	}

	@Test
	void portfolioOperationsClientBilling() throws IOException { // job P9
		String text = generate(new PortfolioOperationsClientBilling(), "billing");
		assertContainsAll(text, "TRANSACTIONS BILL", "2023-03-01 to 2024-02-29", "CHF 500", "VAT (7.7%)",
				"CHF 38.5", "CHF 538.5", "#2024-1-CDU-2024-0042");

		// the bill number counts the quarter of the working date
		JsonNode data = ReportFiles.request("billing").get("data");
		((ObjectNode) data.get("report")).put("working_date", "2024-11-30");
		// The same request with a later working date must give a bill number that differs only in
		// the digit after the year: 1 before the change, 4 after it.
		assertContainsAll(ReportFiles.text(new PortfolioOperationsClientBilling().generateReport(data)),
				"#2024-4-CDU-2024-0042");
	}

	@Test
	void operationAMLReport() throws IOException { // job P10
		String path = new OperationAMLReport().generateReport(ReportFiles.request("aml").get("data"));
		assertContainsAll(ReportFiles.text(path), "Buy Nestle SA", "Amount (CHF): 250,000", "Claire Dubois",
				"1. Credit or debit higher than CHF 100'000:");
		// the reason AML_ABOVE_100000 marks question 1 in the YES column, left of question 2's NO mark
		List<Float> marks = new ArrayList<>();
		// Opened in try-with-resources so the document is closed even when extraction throws.
		try (PDDocument document = PDDocument.load(new File(path))) {
			// PDFBox calls writeString for each run of text together with its glyph positions;
			// this override records the x position of every run that is exactly "X", in reading
			// order. getText is called only to drive those callbacks.
			new PDFTextStripper() {
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					if (text.equals("X")) marks.add(positions.get(0).getXDirAdj());
				}
			}.getText(document);
		}
		// At least two marks must be found, or get(1) throws; the whole list is the message, so
		// every recorded x shows up when the order is wrong.
		assertTrue(marks.get(0) < marks.get(1), marks.toString());
	}

	@Test
	void aMissingFontFailsEveryGeneratorInsteadOfReturningItsPath() throws IOException {
		// Reads the real settings file relative to the working directory and renames the font
		// wherever it appears, so every font lookup fails while all other settings stay as
		// configured.
		String settings = Files.readString(Paths.get("001_garvera/conf/reports.conf")).replace("DejaVuSans", "Missing");
		// Replaces the configuration held by the RabbitController singleton, which the generators
		// read, for the rest of this test.
		RabbitController.getInstance().setReportsConfiguration(new ReportsConfiguration(new ByteArrayInputStream(settings.getBytes())));
		try {
			// Map.of has no fixed iteration order, but each entry is checked independently with
			// its fixture name as the message, so the order does not matter.
			Map<MainReport, String> requests = Map.of(new MainFinanceReport(), "test", new MainFinanceReportSimplified(), "test",
					new MainSummaryReport(), "test", new MainConstraintsReport(), "constraints", new OperationContractNote(),
					"contractnote", new PortfolioOperationsClientBilling(), "billing", new OperationAMLReport(), "aml");
			for (Map.Entry<MainReport, String> request : requests.entrySet()) {
				JsonNode data = ReportFiles.request(request.getValue()).get("data");
				// Each generator has to throw UncheckedIOException rather than return a path to an
				// incomplete file.
				assertThrows(UncheckedIOException.class, () -> request.getKey().generateReport(data), request.getValue());
			}
		} finally {
			// Runs even when an assertion fails, so later tests in the class get the working font
			// back.
			ReportFiles.configure();
		}
	}

	@Test
	void onlyLeadingMonthsWithoutDataMoveTheMonthlyWindow() throws IOException {
		JsonNode data = ReportFiles.request("test").get("data");
		ObjectNode performance = (ObjectNode) data.get("portfolio").get("tracks").get("MONTHLY_PERFORMANCE");
		// Drops two months from the middle of the monthly performance track, leaving a gap inside
		// the data rather than at its start.
		performance.remove("2023-11-30");
		performance.remove("2023-12-31");
		for (MainReport generator : new MainReport[] {new MainFinanceReport(), new MainFinanceReportSimplified()}) {
			String text = ReportFiles.text(generator.generateReport(data));
			// Because the gap is inside the range, both generators must still start the window at
			// its first month and end it at the last. A window moved forward by the two missing
			// months would end past the data, which is what the Apr-24 check catches.
			assertContainsAll(text, "Mar-23", "Jan-24", "Feb-24");
			assertFalse(text.contains("Apr-24"), generator.getClass().getSimpleName());
		}
	}
}
