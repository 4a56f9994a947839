/*
 * Runs LocalLauncher.main on the shipped conf directory and captures standard output. The printed
 * text, trimmed, is taken as the path of the written PDF, and PDFBox reads that PDF back to check
 * the portfolio name and the two security-type labels.
 */
package com.garvera.finance.util.rabbitmq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvera.finance.report.ReportFiles;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LocalLauncherTest {

	@Test
	void writesTheBundledRequestsReport() throws Exception { // job P3
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so the printed path reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			LocalLauncher.main(new String[] {"-conf_path", "001_garvera/conf", "-conf_reports", "reports.conf"});
		} finally {
			// Restored in finally so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String path = printed.toString().trim();
		assertTrue(path.endsWith(".pdf"), path);
		String text = ReportFiles.text(path);
		assertTrue(text.contains("Portfolio: Alpine Growth Fund"));
		// The newlines on both sides require each label to stand on a line of its own.
		assertTrue(text.contains("\nEquities\n") && text.contains("\nBonds\n"), text);
	}
}
