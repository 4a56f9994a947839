/*
 * Static helpers that compare doubles within a tolerance instead of exactly. The core test,
 * isZero, accepts a value whose size is below half the tolerance. The equals, ordering, range and
 * precision checks all reduce to isZero applied to a difference. The format-based variants instead
 * compare the text two values produce under a DecimalFormat pattern. The upper block of constants
 * is final; the rest are public mutable statics that any code can reassign for the whole JVM.
 */
package com.welvivio.util.number;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Number Comparison.
 * Allows to compare numbers against a tolerance.
 */
  
public final class NumberComparison
{

	public static final double DELTA = 1e-5;
	public static final double DELTA_AMOUNT = 0.01;
	public static final double DELTAPERCENT = 1e-7;

	public static double DEFAULT_DELTA = 1e-5;
	public static double AMOUNT_DELTA = 0.01;
	public static double PERCENT_DELTA = 1e-6;
	public static double WEIGHT_DELTA = 1e-6;
	public static double PERFORMANCE_DELTA = 1e-5;
	public static double STATISTICAL_DELTA = 1e-4;
	public static double PERFORMANCE_MAXPRECISION_DELTA = 1e-11;
	public static double CONTRIBUTION_DELTA = 1e-6;
	public static double FUND_QUANTITY_DELTA = 1e-5;
	public static double FUND_QUOTE_DELTA = 1e-5;
	public static double FXFORWARDRATE_QUOTE_DELTA = 1e-5;
	public static double FXFORWARDRATE_QUANTITY_DELTA = 1e-5;
	public static double INDEX_QUOTE_DELTA = 1e-5;
	public static double INDEX_QUANTITY_DELTA = 1e-5;
	public static double STOCK_QUOTE_DELTA = 1e-5;
	public static double STOCK_QUANTITY_DELTA = 1e-5;
	public static double FUTURE_QUOTE_DELTA = 1e-5;
	public static double FUTURE_QUANTITY_DELTA = 1e-5;
	public static double OPTION_QUOTE_DELTA = 1e-5;
	public static double OPTION_QUANTITY_DELTA = 1e-5;
	public static double RATEFUTURE_QUOTE_DELTA = 1e-5;
	public static double RATEFUTURE_QUANTITY_DELTA = 1e-5;
	public static double RATE_QUOTE_DELTA = 1e-5;
	public static double RATE_QUANTITY_DELTA = 1e-5;
	public static double FEES_RATE_DELTA = 1e-3;
	public static double TRANSACTION_WEIGHT_DELTA = 1e-4;
	public static double QUANTITY_MAXPRECISION_DELTA = 1e-9;
	public static double TRACKER_QUOTE_DELTA = 1e-5;
	public static double TRACKER_QUANTITY_DELTA = 1e-5;
	
	public static boolean isZero (double number)
		{
		// With DELTA at 1e-5 the cutoff is 5e-6, so 0.000004 counts as zero and 0.000006 does not.
		if (Math.abs(number) < DELTA / 2.)
			return true;
		
		return false;
		}

	public static boolean isZero (double number, double epsilon)
		{
		// The sign of epsilon is ignored, so a negative tolerance behaves like its positive value.
		if (Math.abs(number) < Math.abs(epsilon) / 2.)
			return true;
		
		return false;
		}

	public static boolean isZero (double number, String fmt)
		{
		// NaN never counts as zero here.
		if (Double.isNaN(number))
			return false;
		if (fmt == null) fmt = NumberTransformer.DEFAULT_FORMAT;
		DecimalFormat df = NumberTransformer.getCachedDecimalFormat(fmt, null);
		
		// The formatted zero for each pattern is computed once and kept in ZEROS. The number
		// counts as zero when it prints the same text as that zero.
		String zero = (String) ZEROS.get(fmt);
		if (zero == null) {
			zero = df.format(0.);
			ZEROS.put(fmt, zero);
			}
		
		return zero.equals(df.format(number));
		}
	
	/**
	 * Cache of formatted zero text keyed by pattern string; a plain HashMap, filled on demand and
	 * shared by all callers.
	 */
	private static Map ZEROS = new HashMap();

	public static boolean inferior (double number1, double number2)
		{
		// Strict and exact, with no tolerance, unlike inferiorEquals.
		if (number1 < number2)
			return true;
		
		return false;
		}

	public static boolean inferiorEquals (double number1, double number2)
		{
		// Values within the tolerance count as equal, so 1.000004 is inferiorEquals to 1.0 even
		// though it is larger.
		if (isZero(number1-number2) || number1 <= number2)
			return true;

		return false;
		}

	public static boolean between (double lowerBound, double number, double upperBound)
		{
		// Inclusive at both ends with the same tolerance; the lower bound is the first argument.
		if (inferiorEquals(number, upperBound) && superiorEquals(number, lowerBound))
			return true;

		return false;
		}

	public static boolean superior (double number1, double number2)
		{
		if (number1 > number2)
			return true;
		
		return false;
		}

	public static boolean superiorEquals (double number1, double number2)
		{
		if (isZero(number1-number2) || number1 >= number2)
			return true;
		
		return false;
		}

	public static boolean superiorEquals (double number1, double number2, int precision)
		{
		// Rounds both values to the given precision with NumberTransformer.Round before the
		// tolerant test.
		return superiorEquals(NumberTransformer.Round(number1,precision), NumberTransformer.Round(number2,precision));
		}

	public static boolean equals (double db1, double db2)
		{
		return isZero(db1 - db2);
		}

	public static boolean equals (double db1, double db2, int places)
		{
		// The tolerance is NumberTransformer.TenInvertPow(places), and half of that is the cutoff.
		return isZero(db1 - db2, NumberTransformer.TenInvertPow(places));
		}

	public static boolean equals (double db1, double db2, String fmt)
		{
		boolean nan1 = Double.isNaN(db1);
		boolean nan2 = Double.isNaN(db2);
		// Two NaNs count as equal, and NaN never equals a number. Otherwise the values are equal
		// when a newly built DecimalFormat prints them identically, so the result depends on the
		// pattern's rounding rather than on a numeric tolerance.
		if (nan1 != nan2)
			return false;
		else if (nan1 == true)
			return true;
		if (fmt == null) fmt = NumberTransformer.DEFAULT_FORMAT;
		final DecimalFormat df = new DecimalFormat(fmt);
		return df.format(db1).equals(df.format(db2));
		}

/**
 * Return whether a number has a certain precision.
 * @param db a <code>double</code> value
 * @param precision a <code>byte</code> value
 * @return a <code>boolean</code> value
 */
public static boolean hasPrecision (double db, byte precision)
	{
	// The sign of precision picks the helper; zero means the value only has to be whole.
	if (precision == 0)
		return isInteger(db);
	if (precision > 0)
		// integer part
		return hasPositivePrecision(db,precision);
	else
		// decimal part
		return hasNegativePrecision(db,precision);
	}

/**
 * Return whether the number is an integer.
 * @param db a <code>double</code> value
 * @return a <code>boolean</code> value
 */
public static boolean isInteger (double db)
	{
	// Compares against the nearest integer from Math.rint under the default tolerance, so 2.000004
	// counts as an integer and 2.5 does not.
	return isZero(db-Math.rint(db));
	}

/**
 * Return whether the number ends with x zeros.
 * @param db a <code>double</code> value
 * @param precision a <code>byte</code> value
 * @return a <code>boolean</code> value
 */
public static boolean hasPositivePrecision (double db, byte precision)
	{
	// Divides by NumberTransformer.TenPow(precision) and applies the integer test to the quotient.
	return isInteger(db / NumberTransformer.TenPow(precision));
	}

/**
 * Return whether the number has x decimals.
 * @param db a <code>double</code> value
 * @param precision a <code>byte</code> value
 * @return a <code>boolean</code> value
 */
public static boolean hasNegativePrecision (double db, byte precision)
	{
	// precision is negative on this path, so its negation goes to TenPow, and the product must be
	// whole.
	return isInteger(db * NumberTransformer.TenPow(-precision));
	}

}
