/*
 * JUnit tests for the number helpers: fixed and configurable formats, parsing, rounding methods,
 * the exact decimal text of doubles, tolerant comparison, spelled-out numbers, Roman numerals and
 * the FormattedNumber display value. The amount format is shared state, so the test that changes
 * it restores it in finally.
 */
package com.welvivio.util.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class NumberTransformerTest {

	@Test
	void formatsByNamedFormatsAndSetsThemUp() { // job U8
		assertEquals("1,234.57", NumberTransformer.format(1234.567, "#,##0.00"));
		assertEquals("1,234.57", NumberTransformer.formatAmount(1234.567));
		assertEquals("12.346%", NumberTransformer.formatPerformance(.123456));
		Hashtable<String, String> setup = new Hashtable<>();
		setup.put("amount.format", "#,##0");
		// After setup with the whole-number pattern, formatAmount rounds 1234.567 to 1,235.
		NumberTransformer.setup(setup);
		try {
			assertEquals("1,235", NumberTransformer.formatAmount(1234.567));
		} finally {
			// Restored to two decimals because other tests expect 1,234.57 from formatAmount.
			setup.put("amount.format", "#,##0.00");
			NumberTransformer.setup(setup);
		}
	}

	@Test
	void parsesNumbers() { // job U9
		assertEquals(12.5, NumberTransformer.getDouble("12.5"));
		assertEquals(1234.5, NumberTransformer.getFormattedDouble("1,234.5"));
		assertEquals(42, NumberTransformer.getInt("42"));
		assertTrue(NumberTransformer.isDouble("3.14"));
		assertFalse(NumberTransformer.isDouble("pi"));
		assertTrue(NumberTransformer.isInteger("7"));
		assertFalse(NumberTransformer.isInteger("7.5"));
	}

	@Test
	void roundsToAPrecision() { // job U10
		// 2.345 becomes 2.35 by default and 2.34 with share rounding down; a negative precision
		// rounds to hundreds, so 1234 at -2 gives 1200.
		assertEquals(2.35, NumberTransformer.Round(2.345, 2));
		assertEquals(1200, NumberTransformer.Round(1234, -2));
		assertEquals(2.34, NumberTransformer.Round(2.345, 2, RoundingMethod.SHARE_ROUNDING_DOWN));
		assertEquals(2.35, NumberTransformer.CommercialRound(2.3451));
		assertEquals(1200, NumberTransformer.RoundClosest(1234, 100));
		// 1000 over 3 at two decimals, rounded down, gives 333.33.
		assertEquals(333.33, NumberTransformer.getNumberOfShares(1000, 3, 2, RoundingMethod.SHARE_ROUNDING_DOWN));
		assertEquals(RoundingMethod.up, RoundingMethod.Get(RoundingMethod.SHARE_ROUNDING_UP));
		assertEquals("Rounding up", RoundingMethod.up.toString());
	}

	@Test
	void writesTheExactDecimalOfADouble() { // job U11
		// formatExact writes every digit of the binary value, so 0.1 shows its full expansion, and
		// parseExact must read that text back to the identical double.
		assertEquals("0.1000000000000000055511151231257827021181583404541015625", NumberTransformer.formatExact(0.1));
		assertEquals(0.1, NumberTransformer.parseExact(NumberTransformer.formatExact(0.1)));
		assertEquals(-2.5, NumberTransformer.parseExact(NumberTransformer.formatExact(-2.5)));
	}

	@Test
	void writesLargeIntegersWhole() {
		// Large integers are written without exponent or fraction, 1e20 as 21 digits and -2^53 in
		// full.
		assertEquals("100000000000000000000", NumberTransformer.formatExact(1e20));
		assertEquals("-9007199254740992", NumberTransformer.formatExact(-Math.pow(2, 53)));
	}

	@Test
	void readsZeroBackFromItsExactDecimal() {
		// The preemptive timeout fails the test if reading back the exact text of zero takes
		// longer than five seconds.
		assertEquals(0., assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> NumberTransformer.parseExact(NumberTransformer.formatExact(0.0))));
	}

	@Test
	void comparesWithTolerance() { // job U12
		// By default 1.0 and 1.000001 count as equal but 1.0 and 1.001 do not, 1e-7 counts as
		// zero, and inferiorEquals accepts a value slightly above; with 2 as third argument, 1.004
		// and 1.0 are equal.
		assertTrue(NumberComparison.equals(1.0, 1.000001));
		assertFalse(NumberComparison.equals(1.0, 1.001));
		assertTrue(NumberComparison.isZero(1e-7));
		assertTrue(NumberComparison.inferior(1.0, 1.1));
		assertTrue(NumberComparison.inferiorEquals(1.000001, 1.0));
		assertTrue(NumberComparison.equals(1.004, 1.0, 2));
		assertTrue(NumberComparison.between(1, 2, 3));
	}

	@Test
	void spellsAmountsInEnglish() { // job U13
		// trim removes whitespace the spelled text may carry around it.
		assertEquals("one thousand two hundred thirty four", new LiteralNumeral(1234).toString().trim());
	}

	@Test
	void spellsANegativeAmountByItsSize() {
		// A negative amount is spelled by its size with minus in front, using the given unit,
		// cents and joining words.
		assertEquals("minus five dollars and twenty five cents",
				new LiteralNumeral(-5.25, "dollars", "cents", "and").toString());
	}

	@Test
	void writesRomanNumerals() { // job U14
		assertEquals("MCMXCIV", NumberTransformer.toRomanNumber(1994));
		assertEquals("IV", NumberTransformer.toRomanNumber(4));
	}

	@Test
	void displaysAFormattedValue() { // job U15
		assertEquals("1,234.57", new FormattedNumber(1234.567).toString());
		assertEquals("CHF 1,234.57", new FormattedNumber(1234.567, "#,##0.00", "CHF").toString());
		// Zero is displayed as a dash.
		assertEquals("-", new FormattedNumber(0).toString());
		assertTrue(new FormattedNumber(1).compareTo(new FormattedNumber(2)) < 0);
		// variation is expected to give 0.25, as 12.5 against 10 is a 25% rise.
		assertEquals(.25, IDoubleValue.T.variation(10, 12.5, 10));
		assertEquals(1234.567, IDoubleValue.T.dbl(new FormattedNumber(1234.567)));
	}

	@Test
	void formatsPipsWithoutASetupCall() {
		// formatPips must work with no earlier setup call, giving four decimals and a percent
		// sign.
		assertEquals("1.2345%", NumberTransformer.formatPips(.012345));
	}
}
