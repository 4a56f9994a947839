package com.welvivio.timeserie;

import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.number.NumberComparison;

import java.util.Date;

/**
 * TimeSeriesCalculator. Calculate some technical indicators.
 * 
 * 
 */
public class TimeSeriesCalculator
{
    /* ************************************************************************
     * Constructor.
     * ********************************************************************** */
    
    /**
     * Private constructor.
     */
    private TimeSeriesCalculator()
    {
    }

    /* ************************************************************************
     * Public methods
     * ********************************************************************** */

	/**
	 * @param startIsMarkup: it means that interval must be calculated like a markup
	 * calculation where start should not be included.
	 * @return the yearly equivalent rate.
	 */
	static public double calculateYearlyCompoundValue(Date start, Date stop, boolean startIsMarkup, double rate)
	{
		int nbMonths = DateTransformer.getIntervalMonth(start, stop);
		// A start that is not a month end counts as an extra month, and a non-markup start adds
		// one more, e.g. 10 full months plus both gives 12.
		if (!DateTransformer.isEndOfMonth(start)) {
			nbMonths++;
		}
		if (!startIsMarkup) {
			nbMonths++;
		}
		// A rate below -100% has no real compound root, so -1 is returned.
		if (1 + rate < 0) {
			return -1;
		}
		// Only periods of 12 months or more are annualised, e.g. rate 0.21 over 24 months gives
		// 1.21^0.5 - 1 = 0.1; shorter periods return the rate unchanged.
		return nbMonths >= 12 ? Math.pow(1 + rate, 12.0 / nbMonths) - 1.0 : rate;
	}
	
	/**
	 * Calculate the classic turnover:
	 * (Subscriptions + Redemptions - (Contributions + Withdrawals)) / (2 * NetAUM)
	 */
	public static double calculateTurnOver(double subscriptions, double redemptions, double contributions, double withdrawals, double netAUM) {
		if (NumberComparison.isZero(netAUM)) {
			return 0;		
		}
		// The denominator is only checked for zero; the returned value divides by 2 * netAUM.
		double denom = netAUM - contributions + Math.abs(withdrawals);
		if (NumberComparison.isZero(denom)) {
			return 0;
		}
		// For example 100 + 50 - (20 + 10) over 2 * 600 gives 0.1.
		return (subscriptions + redemptions - (contributions + withdrawals)) / (2d * netAUM);
	}
}
