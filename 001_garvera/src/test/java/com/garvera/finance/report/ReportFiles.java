package com.garvera.finance.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.util.rabbitmq.LocalLauncher;
import com.garvera.finance.util.rabbitmq.RabbitController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Test helper: the shipped reports settings, the requests, and the text of a written PDF.
 */
public final class ReportFiles {

	/** Sets the shipped reports settings on the controller, as the starts do. */
	public static void configure() throws IOException {
		// The path is relative to the working directory, so the tests must run from the folder
		// that holds 001_garvera.
		RabbitController.getInstance().setReportsConfiguration(
				new ReportsConfiguration(Files.newInputStream(Paths.get("001_garvera/conf/reports.conf"))));
	}

	/** A request of the test resources, or the bundled test.json for "test". */
	public static JsonNode request(String name) throws IOException {
		// test.json is looked up next to LocalLauncher's class and the other requests from the
		// classpath root. A missing resource gives a null stream.
		try (InputStream in = name.equals("test") ? LocalLauncher.class.getResourceAsStream("test.json")
				: ReportFiles.class.getResourceAsStream("/requests/" + name + ".json")) {
			return new ObjectMapper().readTree(in);
		}
	}

	public static String text(String pdfPath) throws IOException {
		// The document is closed on return, so the caller can load the same file again.
		try (PDDocument document = PDDocument.load(new File(pdfPath))) {
			return new PDFTextStripper().getText(document);
		}
	}
}
