/*
 * Tests the timeserie library on small fixtures from Series, mostly the five month-end NAV values
 * 100, 110, 99, 105 and 120 in 2020. The expected numbers below can be worked out by hand from
 * that data.
 */
package com.welvivio.timeserie;

import static com.welvivio.timeserie.Series.day;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvivio.timeserie.extractor.ExtractorFactory;
import com.welvivio.timeserie.extractor.model.DrawdownExtract;
import com.welvivio.timeserie.extractor.model.Extract;
import com.welvivio.timeserie.formula.FormulaFactory;
import com.welvivio.timeserie.formula.OmegaFormula;
import com.welvivio.timeserie.interpolator.CompositeInterpolator;
import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;
import com.welvivio.timeserie.window.WindowAnalysisFunctionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeSerieJobsTest {

	/**
	 * The tolerance fits expectations written to four decimals, such as .0606.
	 */
	private static final double E = 1e-4;

	private static double[] values(TimeSerie ts) {
		return ts.getValuesAsdoubles(true);
	}

	@Test
	void buildsASortedSeriesInAContainer() { // job T1
		TimeSerie nav = Series.nav().getTimeSerie(TimeSerieIndicator.NAV);
		assertEquals(day(2020, 1, 31), nav.getStartDate());
		assertEquals(day(2020, 5, 31), nav.getStopDate());
		assertEquals(5, nav.getTrackLength());
		// The fixture adds the values out of order, so this checks that the series stores them in
		// date order.
		assertArrayEquals(new double[] {100, 110, 99, 105, 120}, values(nav), E);
	}

	@Test
	void computesReturnsAndDerivedIndicatorsByCode() { // job T2
		TimeSeries tss = Series.nav();
		// Code 20 gives returns from one point to the next: 110/100-1=.10, 99/110-1=-.10,
		// 105/99-1=.0606 and 120/105-1=.1429, so four values from five points.
		assertArrayEquals(new double[] {.10, -.10, .0606, .1429}, values(tss.calcTimeSerie(20)), E);
		// Code 21 measures every point against the first: 110/100-1=.10, 99/100-1=-.01,
		// 105/100-1=.05 and 120/100-1=.20.
		assertArrayEquals(new double[] {.10, -.01, .05, .20}, values(tss.calcTimeSerie(21)), E);
		assertArrayEquals(new double[] {1000, 1100, 990, 1050, 1200}, values(tss.calcTimeSerie(30)), 1e-6);
	}

	@Test
	void interpolatesMissingValues() { // job T3
		TimeSerie ts = new TimeSerie(1);
		ts.addValue(new TimeSerieValue(1, day(2020, 1, 31)));
		ts.addValue(new TimeSerieValue(3, day(2020, 3, 31)));
		// The expected 2.0 lies halfway between the neighbours 1 and 3, while last-value and
		// next-value give 1 and 3.
		assertEquals(2.0, ts.getValue(day(2020, 2, 29), InterpolatorFactory.LINEAR_INTERPOLATOR).getValue(), E);
		assertEquals(1.0, ts.getValue(day(2020, 2, 29), InterpolatorFactory.LASTVALUE_INTERPOLATOR).getValue());
		assertEquals(3.0, ts.getValue(day(2020, 2, 29), InterpolatorFactory.NEXTVALUE_INTERPOLATOR).getValue());
		assertNull(ts.getValue(day(2020, 2, 29), InterpolatorFactory.NULL_INTERPOLATOR));
		assertTrue(Double.isNaN(ts.getValue(day(2020, 2, 29), InterpolatorFactory.NAN_INTERPOLATOR).getValue()));
		IInterpolator nullThenLast = new CompositeInterpolator(new IInterpolator[] {
				InterpolatorFactory.NULL_INTERPOLATOR, InterpolatorFactory.LASTVALUE_INTERPOLATOR});
		// The expected 1.0 means the composite moves past the null result to the last-value
		// interpolator.
		assertEquals(1.0, ts.getValue(day(2020, 2, 29), nullThenLast).getValue());

		TimeSerie translated = ts.translateToDates(Arrays.asList(day(2020, 2, 29), day(2020, 3, 31)),
				InterpolatorFactory.LASTVALUE_INTERPOLATOR);
		assertArrayEquals(new double[] {1, 3}, values(translated));
		assertArrayEquals(new double[] {1, 3}, ts.getValuesAsdoubles(
				Arrays.asList(day(2020, 1, 31), day(2020, 3, 31)), InterpolatorFactory.NULL_INTERPOLATOR), E);
		// The expected length of 3 means one date is filled in between the two months.
		assertEquals(3, ts.completeDatesByNull().getTrackLength());
	}

	@Test
	void computesDrawdownAndUpturnIndicators() { // job T4
		TimeSeries tss = Series.nav();
		// The largest fall is from 110 to 99, and 11/110=.10.
		assertEquals(.10, tss.getMaximumDrawDown(), E);
		for (int code : new int[] {111, 112, 121, 124}) assertNotNull(tss.calcTimeSerie(code), "code " + code);
	}

	@Test
	void extractsDrawdownsAndPeriods() { // job T5
		TimeSeries tss = Series.nav();
		List<?> drawdowns = new ArrayList<>(ExtractorFactory.getExtractor(ExtractorFactory.DRAWDOWN_EXTRACTOR).extract(tss));
		assertEquals(1, drawdowns.size());
		// The peak 1100 and valley 990 are ten times the NAV, the same scale as code 30.
		DrawdownExtract dd = (DrawdownExtract) drawdowns.get(0);
		assertEquals(day(2020, 2, 29), dd.getPeak().getDate());
		assertEquals(1100, dd.getPeak().getValue(), E);
		assertEquals(day(2020, 3, 31), dd.getValley().getDate());
		assertEquals(990, dd.getValley().getValue(), E);

		Collection<?> losing = ExtractorFactory.getExtractor(ExtractorFactory.LOSING_PERIODS_EXTRACTOR).extract(tss);
		assertEquals(1, losing.size());
		// March is the only negative month, so the single losing period starts and stops on 31
		// March.
		TimeSerie period = ((Extract) losing.iterator().next()).getPeriod();
		assertEquals(day(2020, 3, 31), period.getStartDate());
		assertEquals(day(2020, 3, 31), period.getStopDate());
		assertNotNull(ExtractorFactory.getExtractor(ExtractorFactory.UPTURN_EXTRACTOR).extract(tss));
	}

	@Test
	void analysesWindows() { // job T6
		TimeSerie returns = Series.nav().calcTimeSerie(20);
		WindowAnalysisFunctionFactory f = WindowAnalysisFunctionFactory.getSingleton();
		// Over the returns .10, -.10, .0606 and .1429, MAX and L both give .1429 and MIN gives
		// -.10. CPR is expected to be 2 and CNR 0, and the series ends with two positive returns.
		assertEquals(.1429, f.getFunction("MAX").process(returns).getValue(), E);
		assertEquals(-.10, f.getFunction("MIN").process(returns).getValue(), E);
		assertEquals(.1429, f.getFunction("L").process(returns).getValue(), E);
		assertEquals((.10 - .10 + .0606 + .1429) / 4, f.getFunction("A").process(returns).getValue(), E);
		assertEquals(2, f.getFunction("CPR").process(returns).getValue(), E);
		assertEquals(0, f.getFunction("CNR").process(returns).getValue(), E);
		// The assertion asks for a rolling length of 2.
		assertEquals(4, Series.nav().getRollingReturn3().getTrackLength() + 2);
	}

	@Test
	void appliesFormulas() { // job T7
		// At threshold 0 the gains .01+.03=.04 are divided by the loss .02, which gives 2.0.
		assertEquals(2.0, OmegaFormula.getOmega(0, new double[] {-.02, .01, .03}), E);
		TimeSeries fund = Series.returns(.04, -.02, .02);
		TimeSeries bench = Series.returns(.02, -.01, .02);
		TimeSerie up = FormulaFactory.getCapture().getUpCapture(fund, bench, null);
		// The benchmark rises in January and March. Compounding those months gives fund
		// 1.04*1.02-1=.0608 and bench 1.02*1.02-1=.0404.
		assertEquals(.0608 / .0404, up.getValuesAsdoubles(true)[2], E);
		TimeSerie viaContainer = fund.calcBenchTimeSerie(150, bench, null);
		assertEquals(.0608 / .0404, viaContainer.getValuesAsdoubles(true)[2], E);
		assertNotNull(fund.calcRatioTimeSerie(110, 0));
		assertNotNull(FormulaFactory.getRisk());
		assertNotNull(FormulaFactory.getComposite().compose(fund, bench, InterpolatorFactory.LASTVALUE_INTERPOLATOR));
	}

	@Test
	void computesAggregatesAndStaticFigures() { // job T8
		assertEquals(.10, TimeSeriesCalculator.calculateTurnOver(100, 50, 20, 10, 600), E);
		TimeSeries fund = Series.returns(.04, -.02, .02, .01);
		TimeSeries bench = Series.returns(.02, -.01, .01, .005);
		// Each fund return is exactly twice the benchmark return, so the correlation is 1.
		assertEquals(1.0, TimeSeries.getCorrelation(fund, null, bench, null), 1e-3);
		assertTrue(TimeSeries.getCoVariance(fund, null, bench, null) > 0);
		// 12% a year becomes 1.12^(1/12)-1, about .0095 a month.
		assertEquals(Math.pow(1.12, 1.0 / 12) - 1, TimeSeries.GetMonthlyRMAR(.12), 1e-3);
		TimeSeries longFund = Series.returns(.04, -.02, .02, .01, .03, -.01, .02, .01, .00, .02, -.03, .04, .01);
		TimeSeries longBench = Series.returns(.02, -.01, .01, .02, .01, .00, .01, -.02, .01, .01, -.01, .02, .00);
		assertEquals(3, longFund.getEfficientFrontier(longBench, .5).length);
		// 21% over 24 months becomes 1.21^(12/24)-1=.10 over 12 months.
		assertEquals(.10, TimeSeries.makeGeometricReturn(.21, 24, 12), E);
	}

	@Test
	void bucketsTheDistribution() { // job T9
		assertEquals(.25, new BucketSeries(3, 2.5, "x", 0, 12).getWeight(), E);
		TimeSerie returns = Series.nav().calcTimeSerie(20);
		int total = 0;
		for (Object b : returns.getProximityBuckets(.05, true, false)) total += ((Bucket) b).count;
		// Every one of the four returns lands in one bucket, so the counts add up to 4.
		assertEquals(4, total);
		assertNotNull(returns.getSmallerThanBuckets(.05, true));
		assertNotNull(returns.getGreaterThanBuckets(.05, true));
	}

	@Test
	void validatesATrack() { // job T10
		TimeSerie violations = TimeSerieValidator.validateTrack(Series.nav(),
				TimeSerieIndicator.GetTimeSerieIndicator(20), 0, ">", false);
		// The one return that fails the > 0 check is March's -.10.
		assertEquals(1, violations.getTrackLength());
		assertEquals(day(2020, 3, 31), violations.getStartDate());
		assertEquals(-.10, violations.getValuesAsdoubles(true)[0], E);
	}

	@Test
	void registersAndSetsUpIndicators() { // job T11
		assertEquals("Month to Date", TimeSerieIndicator.GetTimeSerieIndicator(28).getName());
		assertEquals(28, TimeSerieIndicator.GetTimeSerieIndicator("MONTHLY_RETURN").getId());
		// Registered through static methods, like the alias set below, so the change is seen by
		// every later lookup in the same JVM.
		TimeSerieIndicator custom = TimeSerieIndicator.AddCustomIndicator("My ratio", TimeSerieIndicator.UNIT_RATIO, 7);
		assertEquals(207, custom.getId());
		assertEquals(custom, TimeSerieIndicator.GetTimeSerieIndicator(207));
		Hashtable<String, String> setup = new Hashtable<>();
		setup.put("timeserie.YIELD.alias", "Income yield");
		TimeSerieModule.setup(setup);
		assertEquals("Income yield", TimeSerieIndicator.GetTimeSerieIndicator("YIELD").toString());
	}

	@Test
	void transformsSeries() { // job T12
		TimeSeries tss = Series.nav();
		TimeSerie nav = tss.getTimeSerie(TimeSerieIndicator.NAV);
		// The compounded returns give 120/100-1=.20.
		assertEquals(.20, tss.calcTimeSerie(20).getPerf(), E);
		assertEquals(5, nav.getEndOfMonthValues().getTrackLength());
		assertArrayEquals(new double[] {120}, values(nav.getEndOfYearValues(null)), E);
		assertArrayEquals(new double[] {105, 120}, values(nav.getLastnValues(2)), E);
		assertEquals(day(2020, 3, 31), nav.truncateBefore(day(2020, 3, 31)).getStartDate());
		assertEquals(day(2020, 3, 31), nav.truncateAfter(day(2020, 3, 31)).getStopDate());
		TimeSerie flat = new TimeSerie(1);
		for (java.util.Date d : nav.getDatesAsArray()) flat.addValue(new TimeSerieValue(100, d));
		// Against a flat 100, each expected value is the NAV less 100, for example 99 becomes -1.
		assertArrayEquals(new double[] {0, 10, -1, 5, 20}, values(nav.rebaseTo(flat,
				InterpolatorFactory.LASTVALUE_INTERPOLATOR, InterpolatorFactory.LASTVALUE_INTERPOLATOR, null, null)), E);
		// Both ends are kept, so February, March and April give 3 points.
		TimeSeries cut = tss.truncate(day(2020, 2, 29), day(2020, 4, 30));
		assertEquals(3, cut.getTimeSerie(TimeSerieIndicator.NAV).getTrackLength());
	}
}
