/*
 * Pins down single behaviours of the time-series library, one per test. The tests cover
 * translating, rebasing, flushing and annualizing a single TimeSerie, settings that a TimeSeries
 * container must keep across truncate, and log-based return modes. They also check market-event
 * adjustments, indicator codes and lookup, and the drawdown and upturn extractors. The local serie
 * helper builds most fixtures by pairing values with dates by index. Every test builds its own
 * inputs, except the unit-setup test, which changes a shared indicator and restores it in a
 * finally block.
 */
package com.welvivio.timeserie;

import static com.welvivio.timeserie.Series.day;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvivio.timeserie.extractor.ExtractorFactory;
import com.welvivio.timeserie.extractor.model.DrawdownExtract;
import com.welvivio.timeserie.extractor.model.UpTurnExtract;
import com.welvivio.timeserie.formula.FormulaFactory;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;
import com.welvivio.timeserie.window.WindowAnalysisFunctionFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * The rules the series jobs rest on, each at a place where it was seen to break.
 */
class TimeSerieFaultsTest {

	/**
	 * Absolute tolerance shared by every double assertion in the class.
	 */
	private static final double E = 1e-4;

	/**
	 * Builds a series with the given code from values and dates matched by index. There must be at
	 * least as many dates as values, or the loop throws ArrayIndexOutOfBoundsException; the dates
	 * are varargs so callers can list them inline.
	 */
	private static TimeSerie serie(int code, double[] values, java.util.Date... dates) {
		TimeSerie ts = new TimeSerie(code);
		for (int i = 0; i < values.length; i++) ts.addValue(new TimeSerieValue(values[i], dates[i]));
		return ts;
	}

	@Test
	void translatingLeavesTheSourceSeriesAlone() {
		TimeSerie ts = serie(1, new double[] {1, 3}, day(2020, 1, 31), day(2020, 3, 31));
		// Translates to one date between the two points; the test ignores the result and only
		// inspects the source afterwards.
		ts.translateToDates(Collections.singletonList(day(2020, 2, 29)), InterpolatorFactory.LASTVALUE_INTERPOLATOR);
		// The value found at the first date must still carry that date, and the source must keep
		// exactly its two original dates, with no interpolated one added.
		assertEquals(day(2020, 1, 31), ts.getValue(day(2020, 1, 31)).getDate());
		assertArrayEquals(new java.util.Date[] {day(2020, 1, 31), day(2020, 3, 31)}, ts.getDatesAsArray());
	}

	@Test
	void rebaseInterpolatesEachSideWithItsOwnInterpolator() {
		TimeSerie fund = serie(1, new double[] {100, 110, 120}, day(2020, 1, 31), day(2020, 2, 29), day(2020, 3, 31));
		TimeSerie bench = serie(1, new double[] {100, 105}, day(2020, 1, 31), day(2020, 3, 31));
		// The fund side uses NULL_INTERPOLATOR and the benchmark side LASTVALUE_INTERPOLATOR. On
		// the fund's three dates the benchmark's middle value is carried from its first, 100, so
		// the differences are 100 - 100, 110 - 100 and 120 - 105, giving 0, 10 and 15.
		TimeSerie rebased = fund.rebaseTo(bench, InterpolatorFactory.NULL_INTERPOLATOR,
				InterpolatorFactory.LASTVALUE_INTERPOLATOR, null, null);
		assertArrayEquals(new double[] {0, 10, 15}, rebased.getValuesAsdoubles(true), E);
		// a last value keeps its own date: each difference is dated where the loop is
		fund = serie(1, new double[] {100, 120, 118}, day(2024, 1, 31), day(2024, 3, 31), day(2024, 4, 30));
		bench = serie(1, new double[] {100, 104, 110, 112}, day(2024, 1, 31), day(2024, 2, 29), day(2024, 3, 31),
				day(2024, 4, 30));
		// Both sides carry their last value, and the result covers the benchmark's four dates. At
		// the second date the fund's carried 100 meets 104, giving -4; after that come 120 - 110 =
		// 10 and 118 - 112 = 6.
		rebased = fund.rebaseTo(bench, InterpolatorFactory.LASTVALUE_INTERPOLATOR,
				InterpolatorFactory.LASTVALUE_INTERPOLATOR, null, null);
		assertArrayEquals(new double[] {0, -4, 10, 6}, rebased.getValuesAsdoubles(true), E);
		assertArrayEquals(bench.getDatesAsArray(), rebased.getDatesAsArray());
	}

	@Test
	void truncateKeepsTheSettingsOfTheContainer() {
		TimeSeries tss = Series.nav();
		tss.setPeriod(TimeSeries.PERIOD_MONTHLY);
		tss.isLogBased(true);
		tss.setFiscalYear("06.30");
		tss.processReturnsImmediatly(true);
		tss.setMarketEvents(Arrays.asList(new TimeSerieMarketEvent((byte) 1, "split", day(2020, 3, 15), 2)));
		// Every setting made above, including the single market event, must be carried over to the
		// truncated container.
		TimeSeries cut = tss.truncate(day(2020, 2, 29), null);
		assertEquals(TimeSeries.PERIOD_MONTHLY, cut.getPeriod());
		assertTrue(cut.isLogBased());
		assertEquals("06.30", cut.getFiscalYear());
		assertTrue(cut.processReturnsImmediatly());
		assertEquals(1, cut.getMarketEvents().size());
	}

	@Test
	void logModeFillsTheLogReturnsOfAumAndCashFlows() {
		TimeSeries tss = new TimeSeries();
		tss.isLogBased(true);
		// Codes 15 and 19 are passed as raw numbers; the test expects them to act as the AUM
		// series and the cash-flow series.
		tss.addTimeSerie(serie(15, new double[] {100, 120, 121}, day(2020, 1, 31), day(2020, 2, 29), day(2020, 3, 31)));
		tss.addTimeSerie(serie(19, new double[] {10}, day(2020, 2, 29)));
		double[] logs = tss.getRelativeReturnLog().getValuesAsdoubles(true);
		// The flow of 10 at the second date is added to the previous AUM, so the first log return
		// is log(120 / 110) rather than log(120 / 100). The second is log(121 / 120), and the
		// first date has no return at all.
		assertArrayEquals(new double[] {Math.log(120.0 / 110), Math.log(121.0 / 120)}, logs, E);
	}

	@Test
	void logModeQuarterToDateSumsLogMonthlyReturns() {
		TimeSeries tss = new TimeSeries();
		tss.isLogBased(true);
		tss.addTimeSerie(serie(1, new double[] {100, 110}, day(2020, 1, 31), day(2020, 2, 29)));
		// Both points fall in one quarter. The expected 0.10 is the simple return of 110 over 100,
		// so the summed logs must be turned back into a simple return; the raw log, about 0.0953,
		// would miss the tolerance.
		assertEquals(.10, tss.getQuarterReturn().getLastValue().getValue(), E);
	}

	@Test
	void aNullWindowFunctionKeyGivesNull() {
		// A null key must give null rather than throw.
		assertNull(WindowAnalysisFunctionFactory.getSingleton().getFunction(null));
	}

	@Test
	void indicatorsHaveDistinctIds() {
		// Each pair of constants must differ, and looking up the downside-deviation name must not
		// produce the Sharpe label.
		assertNotEquals(TimeSerieIndicator.ANNUALIZED_SHARPERATIO, TimeSerieIndicator.ANNUALIZED_DOWNSIDE_DEVIATION);
		assertNotEquals(TimeSerieIndicator.CHANGE_RETURN, TimeSerieIndicator.ANNUALIZED_JENSEN_ALPHA);
		assertNotEquals("Annualized Sharpe ratio",
				String.valueOf(TimeSerieIndicator.GetTimeSerieIndicator("ANNUALIZED_DOWNSIDE_DEVIATION")));
		TimeSeries fund = Series.returns(.04, -.02, .02, -.01, .03);
		TimeSeries bench = Series.returns(.02, -.01, .01, .00, .01);
		assertEquals(TimeSerieIndicator.ANNUALIZED_DOWNSIDE_DEVIATION,
				fund.calcRatioTimeSerie(TimeSerieIndicator.ANNUALIZED_DOWNSIDE_DEVIATION, 0).getCode());
		// Asking for Sharpe through calcRatioTimeSerie gives null, while the benchmark path on the
		// next line gives a non-empty series.
		assertNull(fund.calcRatioTimeSerie(TimeSerieIndicator.ANNUALIZED_SHARPERATIO, 0));
		assertTrue(fund.calcBenchTimeSerie(TimeSerieIndicator.ANNUALIZED_SHARPERATIO, bench,
				InterpolatorFactory.LASTVALUE_INTERPOLATOR).getTrackLength() > 0);
		// The overload that takes an extra series of five zero returns must still tag its result
		// with the Jensen alpha code.
		assertEquals(TimeSerieIndicator.ANNUALIZED_JENSEN_ALPHA, fund.calcBenchTimeSerie(
				TimeSerieIndicator.ANNUALIZED_JENSEN_ALPHA, bench, Series.returns(0, 0, 0, 0, 0), null).getCode());
	}

	@Test
	void annualizedAlphaAndBetaCarryTheirCodes() {
		TimeSeries fund = Series.returns(.04, -.02, .02, -.01, .03);
		TimeSeries bench = Series.returns(.02, -.01, .01, .00, .01);
		// Whichever raw code is requested, 132 or 133, must come back as the code of the result.
		assertEquals(132, fund.calcBenchTimeSerie(132, bench, null).getCode());
		assertEquals(133, fund.calcBenchTimeSerie(133, bench, null).getCode());
	}

	@Test
	void gainRatioWithoutBenchmarkReturnsIsNull() {
		// An empty benchmark container gives null, not an empty series or a zero ratio.
		assertNull(FormulaFactory.getRisk().getPercentageGainRatio(Series.returns(.01, .02), new TimeSeries(), null));
	}

	@Test
	void setupMapsTheStatisticalUnit() {
		TimeSerieIndicator tsi = TimeSerieIndicator.GetTimeSerieIndicator("AVERAGE_GAIN");
		// The indicator object is shared, so its unit is saved here and put back in the finally
		// block; without that, later tests would see the statistical unit.
		int unit = tsi.getUnit();
		Hashtable<String, String> setup = new Hashtable<>();
		// Setup keys follow the pattern timeserie.<indicator name>.unit.
		setup.put("timeserie.AVERAGE_GAIN.unit", "statistical");
		TimeSerieIndicator.setup(setup);
		try {
			assertEquals(TimeSerieIndicator.UNIT_STATISTICAL, tsi.getUnit());
		} finally {
			tsi.setUnit(unit);
		}
	}

	@Test
	void aMarketEventAdjustsEachKindOfReturnInItsOwnTerms() {
		TimeSeries change = new TimeSeries();
		change.addTimeSerie(serie(1, new double[] {5.0, 6.5}, day(2020, 1, 31), day(2020, 2, 29)));
		// A split factor of 2 between the two points doubles the later 6.5 to 13. The change
		// return is the difference of 8 scaled by 1/100, giving 0.08.
		change.setMarketEvents(Arrays.asList(new TimeSerieMarketEvent((byte) 1, "split", day(2020, 2, 14), 2)));
		assertEquals((13.0 - 5.0) / 100, change.getChangeReturn().getLastValue().getValue(), E);

		TimeSeries log = new TimeSeries();
		log.isLogBased(true);
		log.addTimeSerie(serie(1, new double[] {100, 110}, day(2020, 1, 31), day(2020, 2, 29)));
		log.setMarketEvents(Arrays.asList(new TimeSerieMarketEvent((byte) 1, "split", day(2020, 2, 14), 2)));
		// In log mode the same split doubles 110 to 220, so the relative return is 220 / 100 - 1 =
		// 1.2 and the log return is log(2.2); the two views must agree.
		assertEquals(1.2, log.getRelativeReturn().getLastValue().getValue(), E);
		assertEquals(Math.log(2.2), log.getRelativeReturnLog().getLastValue().getValue(), E);
	}

	@Test
	void lastTwelveMonthsCompoundMonthEndReturnsOnly() {
		TimeSeries tss = new TimeSeries();
		tss.addTimeSerie(serie(1, new double[] {100, 105, 110, 100, 121}, day(2020, 1, 31), day(2020, 2, 14),
				day(2020, 2, 29), day(2020, 3, 13), day(2020, 3, 31)));
		// Only the three month-end values 100, 110 and 121 enter, compounding to 1.10 × 1.10 - 1 =
		// 0.21.
		assertEquals(.21, tss.getLast12MonthReturn(), E);
	}

	@Test
	void annualizedSortinoOfASimpleSeriesIsNotScaledTwice() {
		TimeSeries fund = Series.returns(.04, -.02, .02, -.01, .03);
		TimeSeries bench = Series.returns(.02, -.01, .01, .00, .01);
		// For this series the annualized ratio must equal the plain one value for value, so no
		// further scaling factor is applied.
		double[] sortino = FormulaFactory.getRisk().getSortinoRatio(fund, bench, null).getValuesAsdoubles(true);
		assertArrayEquals(sortino, FormulaFactory.getRisk().getAnnualizedSortinoRatio(fund, bench, null)
				.getValuesAsdoubles(true), E);
	}

	@Test
	void drawdownsInAWindowStartFromItsFirstPoint() {
		// A window that starts later must report no drawdown, because measuring begins at the
		// window's first point and not at a peak before it.
		assertTrue(ExtractorFactory.getExtractor(ExtractorFactory.DRAWDOWN_EXTRACTOR)
				.extract(Series.nav(), day(2020, 3, 31), null).isEmpty());
	}

	@Test
	void anOpenDrawdownOrUpturnEndsAtTheLastPointOfTheWindow() {
		DrawdownExtract drawdown = (DrawdownExtract) ExtractorFactory.getExtractor(ExtractorFactory.DRAWDOWN_EXTRACTOR)
				.extract(Series.nav(), null, day(2020, 3, 31)).iterator().next();
		// The window ends inside the drawdown, so no recovery is recorded; an upturn cut off in
		// the same way must likewise report a fall of 0.
		assertEquals(0, drawdown.getRecovery());
		UpTurnExtract upturn = (UpTurnExtract) ExtractorFactory.getExtractor(ExtractorFactory.UPTURN_EXTRACTOR)
				.extract(Series.nav(), null, day(2020, 2, 29)).iterator().next();
		assertEquals(0, upturn.getFall());
	}

	@Test
	void nineToElevenMonthsAreAnnualizedUpwards() {
		TimeSerie returns = Series.returns(.01, .01, .01, .01, .01, .01, .01, .01, .01)
				.getTimeSerie(TimeSerieIndicator.RELATIVERETURN);
		// Nine monthly returns of 1% are compounded to twelve months, 1.01^12 - 1 ≈ 0.1268, rather
		// than left at the nine-month 1.01^9 - 1 ≈ 0.0937.
		assertEquals(Math.pow(1.01, 12) - 1, returns.getAnnualizedValue(), E);
	}

	@Test
	void missingValuesLeaveNoZerosAndAFlushedStartLeavesTheIndex() {
		TimeSerie ts = serie(1, new double[] {1, 3}, day(2020, 1, 31), day(2020, 3, 31));
		// The middle date has no value and NULL_INTERPOLATOR supplies none, so only the two real
		// values come back, with no 0 filling the gap.
		assertArrayEquals(new double[] {1, 3}, ts.getValuesAsdoubles(Arrays.asList(day(2020, 1, 31),
				day(2020, 2, 29), day(2020, 3, 31)), InterpolatorFactory.NULL_INTERPOLATOR), E);
		ts.isFirstValueStartingPoint(true);
		// With the first value marked as the starting point, flushing drops it, and the start date
		// moves to the one remaining point.
		ts.flushStartingPoint();
		assertEquals(day(2020, 3, 31), ts.getStartDate());
	}
}
