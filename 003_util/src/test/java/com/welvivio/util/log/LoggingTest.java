/*
 * JUnit tests for the logging helpers, checked through a log4j appender that records each event as
 * logger name and message. Before each test the recorder is attached to the root logger at INFO,
 * and it is removed afterwards. Tests whose output may arrive later poll the recorder for up to
 * about five seconds instead of asserting at once.
 */
package com.welvivio.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoggingTest {

	/** The events of the log4j loggers, as "category: message". */
	static class Recorder extends AppenderSkeleton {
		final List<String> lines = new ArrayList<>();
		/**
		 * Synchronized together with lines() because appends may come from other threads while a
		 * test reads.
		 */
		protected synchronized void append(LoggingEvent e) { lines.add(e.getLoggerName() + ": " + e.getRenderedMessage()); }
		public void close() {}
		public boolean requiresLayout() { return false; }
		/**
		 * Returns a copy so a caller can iterate while appends go on.
		 */
		synchronized List<String> lines() { return new ArrayList<>(lines); }
	}

	private final Recorder recorder = new Recorder();

	@BeforeEach
	void record() {
		org.apache.log4j.Logger.getRootLogger().addAppender(recorder);
		// INFO on the root lets the info calls below pass even when the configuration sets a
		// higher level.
		org.apache.log4j.Logger.getRootLogger().setLevel(Level.INFO);
	}

	@AfterEach
	void stop() {
		org.apache.log4j.Logger.getRootLogger().removeAppender(recorder);
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for the first line with the prefix, and
	 * fails listing every line recorded so far.
	 */
	private static String waitFor(Recorder recorder, String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String line : recorder.lines()) if (line.startsWith(prefix)) return line;
			Thread.sleep(50);
		}
		throw new AssertionError("no line starting with " + prefix + " in " + recorder.lines());
	}

	@Test
	void logsUnderNamedAndAutomaticCategories() { // job U39
		Logger.getLogger("reports").info("named");
		Logger.getAutomaticLogger().info("automatic");
		Logger.logWarning("static");
		// The automatic logger and the static warning are expected to log under the calling test
		// class's name.
		assertEquals(List.of("reports: named", getClass().getName() + ": automatic", getClass().getName() + ": static"),
				recorder.lines());
	}

	@Test
	void tracesMethodCalls() { // job U40
		MethodCallLogger.Reset();
		MethodCallLogger call = new MethodCallLogger("load");
		call.Quit();
		List<String> lines = recorder.lines();
		assertEquals(getClass().getName() + ": Enter load", lines.get(0));
		assertTrue(lines.get(1).startsWith(getClass().getName() + ": Quit load after : "), lines.get(1));
	}

	@Test
	void reportsTimingStatistics() throws InterruptedException { // job U41
		ITimeStatistics stats = TimeStatistics.Logger(null);
		// Logger is expected to return one shared instance whatever class is passed, null
		// included.
		assertSame(TimeStatistics.Logger(LoggingTest.class), stats);
		TimeStatistics.SafeEnable(true);
		try {
			ITimeStatistics work = stats.start("work");
			work.step("half");
			work.end(false);
			// Waits up to about five seconds for the statistics to stop being clean before asking
			// for the report.
			for (int i = 0; i < 100 && stats.isClean(); i++) Thread.sleep(50);
			String report = stats.report(null).toString();
			assertTrue(report.contains("work"), report);
			assertTrue(report.contains("half"), report);
		} finally {
			// Turned off in finally so that later tests do not run with timing enabled.
			TimeStatistics.SafeEnable(false);
		}
	}

	@Test
	void switchingTimingOffPrintsAndClearsWhatWasCollected() throws InterruptedException {
		// Output on disabling goes to the logger of TimeStatistics, so a second recorder is
		// attached there and removed in finally.
		org.apache.log4j.Logger printer = org.apache.log4j.Logger.getLogger(TimeStatistics.class);
		Recorder printed = new Recorder();
		printer.addAppender(printed);
		try {
			ITimeStatistics stats = TimeStatistics.Logger(Recorder.class);
			TimeStatistics.SafeEnable(true);
			stats.start("settle").end(false);
			for (int i = 0; i < 100 && stats.isClean(); i++) Thread.sleep(50);
			// Turning timing off should print what was collected and clear it, which the next loop
			// waits for.
			TimeStatistics.SafeEnable(false);
			for (int i = 0; i < 100 && !stats.isClean(); i++) Thread.sleep(50);
			assertTrue(stats.isClean());
			assertTrue(printed.lines().stream().anyMatch(line -> line.contains("settle")), printed.lines().toString());
		} finally {
			printer.removeAppender(printed);
		}
	}

	@Test
	void logsSystemResourcesOnceAThresholdIsMet() throws Exception { // job U42
		SystemMonitorLogger monitor = new SystemMonitorLogger(org.apache.log4j.Logger.getLogger("monitor"), "probe", true);
		// A threshold of one running thread is met at once, and a 100 ms refresh gets a row logged
		// quickly.
		monitor.setJvmRunningThreadsThreshold(1);
		monitor.setRefreshRateMilliseconds(100);
		// The header line is expected right after construction; each data row starts with the
		// given type and has 12 comma-separated fields with MB and percent units.
		assertTrue(recorder.lines().get(0).startsWith("monitor: loggerType, physicalMemoryTotal"));
		String row = waitFor(recorder, "monitor: probe, ");
		assertEquals(12, row.split(", ").length, row);
		assertTrue(row.matches(".* MB, .*%, .*"), row);
	}
}
