package com.welvivio.timeserie;

import com.welvivio.timeserie.formula.FormulaFactory;
import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;
import com.welvivio.timeserie.window.WindowAnalysis;
import com.welvivio.timeserie.window.WindowAnalysisFunctionFactory;
import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.log.Logger;
import com.welvivio.util.number.NumberComparison;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public final class TimeSeries implements Serializable 
{
    /**
     * Square root of 12, used to scale a monthly standard deviation to a yearly one. For example,
     * a monthly deviation of 0.02 becomes 0.02 * 3.4641 = 0.0693.
     */
    private static final double SQRT12 = 3.46410161513775;
    
    /**
     * Period unknown
     */
    public final static byte PERIOD_UNKNOWN = 0;
    /**
    * Daily period
    */
    public final static byte PERIOD_DAILY = 1;
    /**
    * Weekly period
    */
    public final static byte PERIOD_WEEKLY = 2;
    /**
     * Semi monthly period
     */
    public final static byte PERIOD_SEMIMONTHLY = 5;
    /**
     * Monthly period
     */
    public final static byte PERIOD_MONTHLY = 3;
    /**
     * Quarterly period
     */
    public final static byte PERIOD_QUARTERLY = 4;


	/**
	 * Configuration of the benchmark behavior.
	 * If true, the broken period of the benchmark is taken into account
	 */
	public static boolean allowBrokenPeriodsPeriods = true;
	/**
	 * Configuration of the Annualization behavior.
	 * If true, allow the a priori forbidden calculation of annualized data be done  
	 */
	public static boolean allowAnnualizedWithLess12M = false;
	/**
	 * Configuration of the behavior.
	 * If true, annualized standard deviation values are also provided for the first 11 months.
	 * It is forced to false when allowAnnualizedWithLess12M is true
	 */
	public static boolean allowReplacementOfFirst12Values = false;
	/**
	 * Configuration of the behavior.
	 * Allows skew and kurt to process limited track funds
	 */
	public static boolean allowSkewKurtFirstValues = true;



	/**
	 * Returns a single monthly return from a given Yearly return.
	 * Calculate the geometric mean
	 */
	public final static double GetMonthlyRMAR(double yearlyRMAR) {
		// For example, a yearly 0.12 gives 1.12^(1/12) - 1 = 0.00949 per month.
		return makeGeometricReturn(yearlyRMAR, 12, 1.0);
    }
	
	/**
	 * Geometrically rescales a return over length months to the given number of months
	 */
	public final static double makeGeometricReturn(double value, int length, double months) {
		// Rescales geometrically. For example, 0.21 over 24 months, brought to 12 months, gives
		// 1.21^0.5 - 1 = 0.10.
		return Math.pow(1.0 + value, months/length) - 1.0;
    }

	/**
	 *
	 * @param value
	 * @param length
	 * @return value when length inferior to 12 (months)
	 */
	public final static double AnnualizedReturn(double value, int length) {
		// Below 12 months the value is returned unchanged unless allowAnnualizedWithLess12M is
		// set. For example, 0.05 over 6 months stays 0.05.
		if (length < 12 && !allowAnnualizedWithLess12M) return value;
		else return makeGeometricReturn(value, length, 12);
    }


    /**
     * Setup Method for TimeSeries behavior
     */
    public static void setup(Hashtable entries) {
        // A null table keeps the current settings and logs nothing.
        if (entries == null) return;

        if (entries.containsKey("timeseries.benchmarks.brokenperiods.enabled")) {
            String v = entries.get("timeseries.benchmarks.brokenperiods.enabled").toString();
            // Only "1" or "true" (in any case) enables the flag. Any other present value disables
            // it.
            allowBrokenPeriodsPeriods = ("1".equals(v) || "true".equalsIgnoreCase(v));
        }
        if (entries.containsKey("timeseries.annualization.lessthan12m.enabled")) {
            String v = entries.get("timeseries.annualization.lessthan12m.enabled").toString();
            allowAnnualizedWithLess12M = ("1".equals(v) || "true".equalsIgnoreCase(v));
        }
		if (entries.containsKey("timeseries.annualization.lessthan12m.replacement.enabled")) {
            String v = entries.get("timeseries.annualization.lessthan12m.replacement.enabled").toString();
            allowReplacementOfFirst12Values = ("1".equals(v) || "true".equalsIgnoreCase(v));
        }
        if (entries.containsKey("timeseries.skewkurt.firstvalues.allowed")) {
            String v = entries.get("timeseries.skewkurt.firstvalues.allowed").toString();
            allowSkewKurtFirstValues = ("1".equals(v) || "true".equalsIgnoreCase(v));
        }

		Logger LOGGER = Logger.getLogger(TimeSeries.class);
		LOGGER.info("------------------------------------------------------------------------------------------");
		LOGGER.info("TimeSeries setup is the following:");
		LOGGER.info("TimeSeries.AllowBrokenPeriods = " + allowBrokenPeriodsPeriods);
		LOGGER.info("TimeSeries.AllowAnnualizationForLessThan12Months= " + allowAnnualizedWithLess12M);
		LOGGER.info("TimeSeries.AllowReplacementOfFirst12Values= " + allowReplacementOfFirst12Values);
		LOGGER.info("TimeSeries.AllowSkewKurtFirstValues= " + allowSkewKurtFirstValues);

		// Runs after the settings are read, so the two flags can never both be true after setup.
		if (allowAnnualizedWithLess12M && allowReplacementOfFirst12Values) {
			LOGGER.info("Misconfiguration. AllowReplacementOfFirst12Values is false when AllowAnnualizationForLessThan12Months is true.");
			allowReplacementOfFirst12Values = false;
		}

        LOGGER.info("------------------------------------------------------------------------------------------");
	}

    /**
	 * Empty Constructor
	 */
	public TimeSeries()
	{
		_timeseries = new Hashtable();
		_marketEvents = new Hashtable();
		_processReturnsImmediatly = false;
		_logBased = false;
	}

    /**
	 * standard constructor
	 * 
	 * @param period byte period enum
	 */
	public TimeSeries(byte period)
	{
		this();
		_period = period;
	}


    /**
	 * Copy constructor
	 * 
	 * @param copy TimeSeries to be copied
	 */
	public TimeSeries(TimeSeries copy)
	{
		this(copy, new int[0]);
	}

    /**
	 * Copy constructor
	 *
	 * @param copy TimeSeries to be copied
     * @param keepIndicators indicators to be kept from the copy
	 */
	public TimeSeries(TimeSeries copy,final int[] keepIndicators)
	{
		this();
		this.setOwner(copy.getOwnerClassId(), copy.getOwnerKey(), copy.getOwnerName());
		this._fiscalYear = copy.getFiscalYear();
		this._period = copy.getPeriod();
		this._logBased = copy.isLogBased();
		this._name = copy.getName();

		if (copy.getMarketEvents() != null)
			this.setMarketEvents(copy.getMarketEvents().values());

		//leads
		Iterator it = TimeSerieIndicator.GetLeadTimeSeries().iterator();
		while (it.hasNext()) {
			TimeSerieIndicator tsi = (TimeSerieIndicator)it.next();
			TimeSerie ts = copy.getTimeSerie(tsi.getId());
			if (ts != null) {
				this.addTimeSerie(ts);
				break;
			}
		}

		//others
		for (int i=0; i<keepIndicators.length;i++) {
			if (copy.getTimeSerie(keepIndicators[i]) != null)
				this.addTimeSerie(copy.getTimeSerie(keepIndicators[i]));
		}

        // Group 1000 series are always kept on copy, in addition to the requested indicators.
        Iterator it1 = TimeSerieIndicator.GetGroup(1000).iterator();
		while (it1.hasNext()) {
			TimeSerieIndicator tsi = (TimeSerieIndicator)it1.next();
			TimeSerie ts = copy.getTimeSerie(tsi.getId());
			if (ts != null)
				this.addTimeSerie(ts);
		}
	}

	/**
	 * Clean up the time series for previoulsy made calculations
	 */
	public void flushPreviousCalculations() {
		// Keeps only the leads and groups 900 and 1000. Every derived series is dropped so the
		// getters recompute it.
		ArrayList leads = new ArrayList();
		
		Collection indicators = TimeSerieIndicator.GetLeadTimeSeries(); //leads
		indicators.addAll(TimeSerieIndicator.GetGroup(900));
		indicators.addAll(TimeSerieIndicator.GetGroup(1000));
		Iterator it = indicators.iterator();
		while (it.hasNext()) {
			TimeSerieIndicator tsi = (TimeSerieIndicator)it.next();
			TimeSerie ts = this.getTimeSerie(tsi.getId());
			if (ts != null) leads.add(ts);
		}
		// The table is replaced before re-adding, so the kept series get this object's owner
		// again.
		_timeseries = new Hashtable();
		Iterator it2 = leads.iterator();
		while (it2.hasNext())
			this.addTimeSerie((TimeSerie)it2.next());
	}

    /**
	 * 
	 * @param classid owner class identifier
	 * @param key Object main owner key
	 * @param name String main owner name
	 */
	public void setOwner(final long classid, final Object key, final String name) 
	{ 
		_ownerClassId = classid; 
		_ownerKey = key;
		_ownerName = name; 
		// Propagates the owner to every series already held.
		this.setOwnerforTimeSerie();
	}
    
	private void setOwnerforTimeSerie() 
	{
		if (_timeseries == null || _timeseries.isEmpty()) return;
		Enumeration keys = _timeseries.keys();
		if (keys == null) return;
		
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			TimeSerie ts = (TimeSerie)_timeseries.get(key);
			if (ts == null) continue;
			ts.setOwner(_ownerClassId, _ownerKey, _ownerName);
		}
		
	}

	/**
	 * 
	 * @param s String
	 */
	public void setName(String s) { _name = s; }
    
	/**
	 * 
	 * @param fy fiscal year.
	 * For yearly and quarterly return aggregation purpose
	 */
	public void setFiscalYear(String fy) { _fiscalYear = fy; }

	/**
	 * 
	 * @return fiscal year
	 */
	public String getFiscalYear() { return _fiscalYear; }

	/**
	 * 
	 * @param b boolean
	 * If processReturnsImmediatly is set to true,
	 * the first return will be 0 based
	 */
	public void processReturnsImmediatly(final boolean b) {
		_processReturnsImmediatly = b;
	}

	/**
	 * 
	 * @return processReturnsImmediatly
	 */
	public boolean processReturnsImmediatly() {
		return _processReturnsImmediatly;
	}

	/**
	 * set the period of the time series among the PERIOD_ constants
	 * 
	 * @param b byte period enum
	 */
	public void setPeriod(byte b) 
    { 
		_period = b; 
    }
    
	/**
	 * 
	 * @return the period of the time series among the PERIOD_ constants
	 */
	public byte getPeriod() 
    { 
		return _period; 
	}
	
	/**
	 * replace the market events
	 * @param me <code>Collection</code> of <code>TimeSerieMarketEvent</code>
	 */
	public void setMarketEvents(Collection me) 
    {
		_marketEvents.clear();
		Iterator it = me.iterator();
		while (it.hasNext()) {
			TimeSerieMarketEvent tme = (TimeSerieMarketEvent)it.next();
			// Events are keyed by time in milliseconds, so a later event at the same instant
			// replaces the earlier one.
			_marketEvents.put(new Long(tme.getDate().getTime()), tme);
		}
    }

	/**
	 * @return Hashtable of the market events
	 * 
	 */
	public Hashtable getMarketEvents() 
    {
		return _marketEvents; 
    }

	/**
	 * 
	 * @return the collection of market events of the time series
	 */
	public Collection getMarketEventsAsList() 
    {
		return this.getMarketEventsAsList(false);
    }

	/**
	 * 
	 * @param reverse boolean
	 * @return the collection of market events of the time series
	 */
	public Collection getMarketEventsAsList(final boolean reverse) 
    {
		if (_marketEvents == null) 
            return Collections.EMPTY_LIST; 
        else {
            ArrayList x = new ArrayList(_marketEvents.values());
            Collections.sort(x);
            if (reverse)
                Collections.reverse(x);
            return x;
        }
    }



	/**
	 * add a market event
	 * 
	 * @param me <code>TimeSerieMarketEvent</code>
	 */
	public void addMarketEvent(TimeSerieMarketEvent me) 
    {
		_marketEvents.put(new Long(me.getDate().getTime()), me);
    }

	/**
	 * add a collection of market event to the timeseries
	 * 
	 * @param mes <code>Collection</code> of <code>TimeSerieMarketEvent</code>
	 */
	public void addMarketEvents(Collection mes) 
    {
        if (mes == null) return;
        Iterator it = mes.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			// Items that are not market events are silently skipped.
			if (!(o instanceof TimeSerieMarketEvent)) continue;
			this.addMarketEvent((TimeSerieMarketEvent)o);
		}	
    }


    /**
     * compute the number of time series for the TimeSeries
     *
     * @return int number of time series
     */
    public int getSize()
    {
        return _timeseries.size();
    }


    /**
     *
     * @return the name of the time series
     */
    public String getName()
    {
        return _name;
    }


    /**
     *
     * @return the owner class id
     */
    public long getOwnerClassId()
    {
        return _ownerClassId;
    }


	/**
	 * 
	 * @return the main owner key
	 */
	public Object getOwnerKey() { return _ownerKey; }


	/**
	 * 
	 * @return the main owner name
	 */
	public String getOwnerName() { return _ownerName; }

    /**
     * get a time series for a given code
     *
     * @param code int the code of the time series to be retrieved
     *
     * @return requested time series, if available, null otherwise
     */
    public TimeSerie getTimeSerie(final int code)
    {
        return (TimeSerie)_timeseries.get(new Integer(code)); 
    }

    /**
     * add a <code>TimeSerie</code>
     * @param ts <code>TimeSerie</code>
     */
    public void addTimeSerie(TimeSerie ts)
    {
    	// The series takes this object's owner. A series with the same code replaces the previous
    	// one.
    	ts.setOwner(this.getOwnerClassId(), this.getOwnerKey(), this.getOwnerName());
        _timeseries.put(new Integer(ts.getCode()), ts);
    }

	/**
	 * when returns are processed immediately, check that the relative return
	 * has a value at the starting date. If not, add a starting point forced to 0
	 * if the track is empty (no lead timeseries) return is left intact
	 * @param startDate Date the starting date for the relative return 
	 *        first value. if set to null, will take the first available time series date.
	 */
	public void checkFirstReturnValue(Date startDate) {
		if (!this._processReturnsImmediatly) return;
		Date at = startDate;
		if (startDate == null) {
			TimeSerie lead = this.getFirstAvailableLead();
			if (lead == null) return;
			at = lead.getStartDate();
		}
		if (at == null) return;
		TimeSerie rr = this.getRelativeReturn();
		if (rr == null) return;
		// Checks are ordered so that nothing is added when the exact date, the month or a starting
		// point already has a return.
		if (rr.getValue(at) != null) return; //date already used for relative return as is
		if (rr.getTrackLength() == 0) return; //empty track
		TimeSerieValue org = rr.getValue(at, InterpolatorFactory.SAMEMONTH_INTERPOLATOR); //check same month (regardless of day)
		if (org != null && !Double.isNaN(org.getValue())) return;

		if (rr.isFirstValueStartingPoint()) return; //starting point already there as is

		//add a starting point with 0 return
		rr.addValue(new TimeSerieValue(0.0, at));
		rr.isFirstValueStartingPoint(true);
		//required to recalculate track then all returns
		this.flushPreviousCalculations();
	}

    /**
	 * calculate a time series from its code
	 * @param code int time series code
	 * @return <code>TimeSerie</code>
	 */
	public TimeSerie calcTimeSerie(int code) {
		switch(code)  {
			case 1:
				return getNAV();
			case 9:
				return getTurnover();
			case 10:
				return getYield();
			case 11:
				return getGAV();
			case 12:
				return getAUMOnShore();
			case 13:
				return getAUMOffShore();
			case 14:
				return getAUMMmanagedAccount();
			case 15:
				return getAUMTotal();
			case 16:
				return getLeverage();
			case 17:
				return getCapacityTotal();
			case 18:
				return getCapacityAllocated();
			case 19:
				return getCashFlows();
			case 20:
				return getRelativeReturn();
			case 21:
				return getCumulativeReturn();
			case 22:
				return getRollingReturn3();
			case 23:
				return getRollingReturn6();
			case 24:
				return getRollingReturn12();
			case 25:
				return getRollingReturn24();
			case 26:
				return getAnnualizedReturn();
			case 27:
				return getYearlyReturn2();
			case 28:
				return getMonthlyReturn();
			case 29:
				return getQuarterReturn();
			case 30:
				return getVAMI();
			case 31:
				return getRollingReturn36();
			case 32:
				return getRollingReturn60();
			case 33:
				return getRollingReturn48();
			case 34:
				return getWeeklyReturn();
			case 35:
				return getDailyReturn();
			case 36:
				return getSemiMonthlyReturn();
			case 40:
				return getStandardDeviation();
			case 41:
				return getMonthlyStandardDeviation();
			case 42:
				return getAnnualizedStandardDeviation();
			case 43:
				return getRollingDeviation3();
			case 44:
				return getRollingDeviation6();
			case 45:
				return getRollingDeviation12();
			case 46:
				return getRollingDeviation24();
			case 47:
				return getGainStandardDeviation();
			case 48:
				return getLossStandardDeviation();
			case 49:
				return getSemiDeviation();
			case 50:
				return getBiasedStandardDeviation();
			case 51:
				return getRollingDeviation36();
			case 52:
				return getRollingDeviation60();
			case 53:
				return getUpSemiDeviation();
			case 54:
				return getDownSemiDeviation();
			case 55:
				return getAnnualizedUpSemiDeviation();
			case 56:
				return getAnnualizedDownSemiDeviation();
			case 57:
				return getRollingDeviation48();
			case 58:
				return getAnnualizedDeviation12();
			case 59:
				return getAnnualizedDeviation24();
			case 60:
				return getAverageReturn();
			case 61:
				return getRollingAverage3();
			case 62:
				return getRollingAverage6();
			case 63:
				return getRollingAverage12();
			case 64:
				return getRollingAverage24();
			case 65:
				return getAverageGain();
			case 66:
				return getAverageLoss();
			case 67:
				return getRollingAverage36();
			case 68:
				return getRollingAverage60();
			case 80:
				return getSIReward();
			case 81:
				return getSIReward3();
			case 82:
				return getSIReward6();
			case 83:
				return getSIReward12();
			case 84:
				return getSIReward24();
			case 90:
				return getTrackLength();
			case 91:
				return getMaxReturn();
			case 92:
				return getMinReturn();
			case 93:
				return getPositiveMonths();
			case 94:
				return getNegativeMonths();
			case 95:
				return getConsecutivePositiveRun();
			case 96:
				return getConsecutiveNegativeRun();
			case 97:
				return getProfitableMonths();
			case 98:
				return getNbMonthsOverMean();
			case 111:
				return getDrawdown();
			case 112:
				return getTimeToRecovery();
			case 114:
				return getCalmarRatio();
			case 117:
				return getSterlingRatio();
			case 118:
				return getKurtosis();
			case 119:
				return getSkewness();
			case 121:
				return getUpTurn();
			case 124:
				return getAbsoluteDrawdown();
			case 158:
				return getChangeReturn();
			case 160:
				return getAnnualizedRollingReturn12();
			case 161:
				return getAnnualizedRollingReturn24();
			case 162:
				return getAnnualizedRollingReturn36();
			case 163:
				return getAnnualizedRollingReturn48();
			case 164:
				return getAnnualizedRollingReturn60();
			case 10060:
				return getAnnualizedDeviation36();
			case 10061:
				return getAnnualizedDeviation48();
			case 10062:
				return getAnnualizedDeviation60();
		}
		// Codes from 200 up are only looked up, never calculated. Unknown lower codes give null.
		if (code >= 200)
			return this.getTimeSerie(code); //codes from 200 are only looked up
		return null;
	}

	/**
	 * calculate a benchtime series from a time series and other api messages and attributes
	 * @param ind
	 * @param benchmark
	 * @return TimeSerie
	 */
	public TimeSerie calcBenchTimeSerie(final int ind, final TimeSeries benchmark, final IInterpolator i) {
		return calcBenchTimeSerie(ind, benchmark, null, i);
	}

	/**
	 * calculate a benchtime series from a time series and other api messages and attributes
	 * @param ind
	 * @param benchmark
	 * @param rfr
	 * @return TimeSerie
	 */
	public TimeSerie calcBenchTimeSerie(final int ind, final TimeSeries benchmark, final TimeSeries rfr, final IInterpolator i) {
		switch(ind)  {
			case 110:
				return this.getSharpeRatio(benchmark, i);
			case 113:
				return getSortinoRatio(benchmark, i);
			case 116:
				return getDownsideDeviation(benchmark, i);
			case 125:
				return this.getAnnualizedSharpeRatio(benchmark, i);
			case 126:
				return getAnnualizedSortinoRatio(benchmark, i);
			case 128:
				return this.getUpsideDeviation(benchmark, i);
			case 130:
				// The risk-free series is used only by beta, the alpha variants and the Jensen
				// alpha cases. The other cases ignore it.
				return rfr == null ? this.getBeta(benchmark, i) : this.getBeta(benchmark, rfr, i);
			case 131:
				return rfr == null ? this.getAlpha(null, benchmark, i) : this.getAlpha(null, benchmark, rfr, i);
			case 132:
				return rfr == null ? this.getAnnualizedAlpha(benchmark, i) : this.getAnnualizedAlpha(benchmark, rfr, i);
			case 133:
				return rfr == null ? this.getAnnualizedBeta(benchmark, i) : this.getAnnualizedBeta(benchmark, rfr, i);
			case 134:
				return this.getCorrelationCoefficient(benchmark, i, allowBrokenPeriodsPeriods);
            case 135:
                return this.getCoefficientOfDetermination(benchmark, i);
            case 136:
                return this.getTrackingError(benchmark, i);
            case 137:
                return this.getAnnualizedTrackingError(benchmark, i);
            case 138:
                return this.getTreynorRatio(benchmark, i);
            case 139:
                return this.getJensenAlpha(benchmark, rfr, i);
            case 140:
                return this.getActivePremium(benchmark, i);
            case 141:
                return this.getInformationRatio(benchmark, i);
            case 143:
                return this.getAnnualizedInformationRatio(benchmark, i);
        	case 145:
				return this.getRollingCorrelation(benchmark, 12, i, allowBrokenPeriodsPeriods);
			case 146:
				return this.getRollingCorrelation(benchmark, 24, i, allowBrokenPeriodsPeriods);
			case 147:
                return this.getRollingCorrelation(benchmark, 36, i, allowBrokenPeriodsPeriods);
            case 148:
                return this.getRollingCorrelation(benchmark, 48, i, allowBrokenPeriodsPeriods);
            case 149:
                return this.getRollingCorrelation(benchmark, 60, i, allowBrokenPeriodsPeriods);
			case 150:
                return FormulaFactory.getCapture().getUpCapture(this, benchmark, i);
			case 151:
				return FormulaFactory.getCapture().getDownCapture(this, benchmark, i);
            case 154:
                return this.getUpPercentageRatio(benchmark, i);
            case 155:
                return this.getDownPercentageRatio(benchmark, i);
            case 156:
                return this.getPercentageGainRatio(benchmark, i);
            case 159:
                return this.getAnnualizedJensenAlpha(benchmark, rfr, i);
		}

		return null;
	}

	/**
	 * calculate a ratio time series, benchmark free, based on standard api message ind
	 * @param ind
	 * @param rf Risk Free Rate
	 * @return TimeSerie
	 */
	public TimeSerie calcRatioTimeSerie(final int ind, final double rf) {
		switch(ind)  {
			case 110:
				return getSharpeRatio(rf);
			case 113:
				return getSortinoRatio(rf);
			case 116:
                return getDownsideDeviation(rf);
            case 127:
                return getAnnualizedDownsideDeviation(rf);
            case 128:
                return getUpsideDeviation(rf);
            case 129:
                return getAnnualizedUpsideDeviation(rf);
		}
        return null;
    }

	/**
	 * get the first time series defined for the object which is one set among the leads
	 * @return <code>TimeSerie</code>
	 */
	public TimeSerie getFirstAvailableLead() {
		Iterator it = TimeSerieIndicator.GetLeadTimeSeries().iterator();
		while (it.hasNext()) {
			TimeSerieIndicator i = (TimeSerieIndicator)it.next();
			TimeSerie ts = this.getTimeSerie(i.getId());
			if (ts != null) return ts;
		}
		return null;
	}

	/**
	 * get the dates of all the series that are not necessarily equals
	 * return <code>ArrayList</code>
	 */
	public ArrayList getDates() {
		ArrayList a = new ArrayList();

		Iterator it = _timeseries.values().iterator();

		while (it.hasNext())
		{
			TimeSerie ts = (TimeSerie)it.next();
			Collection values = ts.getValues().values();
			Iterator it2 = values.iterator();

			while (it2.hasNext())
			{
				TimeSerieValue tsv = (TimeSerieValue)it2.next();

				if (!a.contains(tsv._date))
					a.add(tsv._date);
			}
		}

		Collections.sort(a);

		return a;
	}

	/**
	 * 
	 * @return market events' dates
	 */
	public final ArrayList getMarketEventDates() {
		ArrayList a = new ArrayList();
		Iterator it = this._marketEvents.values().iterator();
		while (it.hasNext()) {
			TimeSerieMarketEvent me = (TimeSerieMarketEvent)it.next();
			Date at = new Date(me.getDate().getTime());
			if (!a.contains(at)) a.add(at);
		}
		Collections.sort(a);
		return a;
	}

    /**
     * Dates in a <code>String</code> and in the <code>Collection</code>
     * @param fmt Date format pattern as defined by 
     * @see java.text.SimpleDateFormat
     * @return <code>Collection</code>
     */
    public Collection getFormattedDates(final String fmt)
    {
        Collection dates = this.getDates();
        ArrayList a = new ArrayList();
        Iterator it = dates.iterator();
        while (it.hasNext()) {
            Date d = (Date)it.next();
            a.add(com.welvivio.util.date.DateTransformer.dateToString(d, fmt));
        }
        return a;
    }
		
	/**
	 * get the NAV time series (code 1)
	 * @return TimeSerie
	 */
	public final TimeSerie getNAV() 
    {
		return this.getTimeSerie(1);
    }

	/**
	 * get the GAV time series (code 11)
	 * @return TimeSerie
	 */
	public final TimeSerie getGAV() 
    {
		return this.getTimeSerie(11);
    }

	/**
	 * get the turnover time series (code 9)
	 * @return TimeSerie
	 */
	public final TimeSerie getTurnover() 
    {
		return this.getTimeSerie(9);
    }

	/**
	 * get the yield time series (code 10)
	 * @return TimeSerie
	 */
	public final TimeSerie getYield() 
    {
		return this.getTimeSerie(10);
    }

	/**
	 * get the onshore AUM time series (code 12)
	 * @return TimeSerie
	 */
	public final TimeSerie getAUMOnShore() 
    {
		return this.getTimeSerie(12);
    }

	/**
	 * get the offshore AUM time series (code 13)
	 * @return TimeSerie
	 */
	public final TimeSerie getAUMOffShore() 
    {
		return this.getTimeSerie(13);
    }

	/**
	 * get the managed account AUM time series (code 14)
	 * @return TimeSerie
	 */
	public final TimeSerie getAUMMmanagedAccount() 
    {
		return this.getTimeSerie(14);
    }

	/**
	 * get the total AUM time series (code 15)
	 * @return TimeSerie
	 */
	public final TimeSerie getAUMTotal() 
    {
		return this.getTimeSerie(15);
    }

	/**
	 * get the leverage time series (code 16)
	 * @return TimeSerie
	 */
	public final TimeSerie getLeverage() 
    {
		return this.getTimeSerie(16);
    }

	/**
	 * get the total capacity time series (code 17)
	 * @return TimeSerie
	 */
	public final TimeSerie getCapacityTotal() 
    {
		return this.getTimeSerie(17);
    }

	/**
	 * get the allocated capacity time series (code 18)
	 * @return TimeSerie
	 */
	public final TimeSerie getCapacityAllocated() 
    {
		return this.getTimeSerie(18);
    }

	/**
	 * get the cash flows time series (code 19)
	 * @return TimeSerie
	 */
	public final TimeSerie getCashFlows() 
    {
		return this.getTimeSerie(19);
    }
	
	/**
	 * calculate the time series with code 158
	 * @return TimeSerie
	 */
	public final TimeSerie getChangeReturn()
    {
		TimeSerie r = this.getTimeSerie(158);
		if (r != null) return r;
		return this.ChangeReturn();
    }

	/**
	 * calculate time series of change returns
	 * @return TimeSerie
	 */
	private TimeSerie ChangeReturn() {

		Collection eventDates = null;
		Collection c = null;
		Object[] values = null;
		TimeSerie ts = null;
		TimeSerie cs = null;

		boolean p_isFinal = false;  //value may not be completed
		boolean c_isFinal = false;  //value may not be completed


		ts = this.getNAV();
		if (ts != null) ts = ts.getEndOfMonthValues();
		if (ts != null) c = ts.getValuesAsList();
		if (c != null) {
			cs = new TimeSerie(158);
			values = c.toArray();
			// With immediate processing, a 0 return is placed at the first date as the starting
			// point.
			if (this._processReturnsImmediatly && values.length > 0) {
				cs.isFirstValueStartingPoint(true);
				cs.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
			}
			for (int i=1;i<values.length;i++) {
				double db1 = ((TimeSerieValue)values[i-1])._value;
				TimeSerieValue tsvold = (TimeSerieValue)values[i-1];
				TimeSerieValue tsv = (TimeSerieValue)values[i];
				if (db1 != 0 || i == 1) { // skip a zero previous value, except for the first return
					p_isFinal = ((TimeSerieValue)values[i-1])._isFinalStatus;
					c_isFinal = ((TimeSerieValue)values[i])._isFinalStatus;
					// Change returns are the difference divided by 100. For example, 5.0 to 6.5
					// gives 0.015.
					double d = (tsv._value - db1)/100.0;
					java.util.Date date = tsv._date;
					boolean z = p_isFinal && c_isFinal; 
					TimeSerieValue ntsv = new TimeSerieValue(d, date, z); 
					cs.addValueWithoutReindex(ntsv);

					eventDates = getMarketEventDates();

					//for events not in NAV, recalculate the return
					ArrayList dates = DateTransformer.getDatesBetween(eventDates, tsvold._date, tsv._date);
					if (dates.size() > 0) {

						// we use the first event. the rest is ignored.
						Long datekey = new Long(((Date)(dates.get(0))).getTime());
						if (this._marketEvents.containsKey(datekey)) {
							TimeSerieMarketEvent me = (TimeSerieMarketEvent)_marketEvents.get(datekey);
							if (me.getType() == 1)
								ntsv.setValue(((tsv._value * me.getRatio()) - db1) / 100.0);
							else if (me.getType() == 2)
								ntsv.setValue(((tsv._value + me.getRatio()) - db1) / 100.0);
						}
					}

				}
			}

			cs.reIndex();
			this.addTimeSerie(cs);

		}
						
		return cs;
    }


    /**
	 * calculate the time series with code 20
	 * @return TimeSerie
	 */
	public TimeSerie getRelativeReturn() {
		TimeSerie r = this.getTimeSerie(20);
		if (r != null) return r;
		return this.RelativeReturn();
    }

	/**
	 * calculate the time series with code 1020
	 * @return TimeSerie
	 */
	public TimeSerie getRelativeReturnLog() {
		TimeSerie r = this.getTimeSerie(1020);
		if (r != null) return r;
		// Log returns come along with the relative returns when the series is log based. Otherwise
		// they are derived from the geometric returns.
		if (this.getTimeSerie(20) == null) { //no return subseries
			this.RelativeReturn(); //log returns are calculated along when log based
			r = this.getTimeSerie(1020);
			if (r != null) return r;
		}
		this.RelativeReturnLogFromGeo();
		return this.getTimeSerie(1020);
	}

	/**
	 * calculate relative returns based on available information:
	 * NAV or GAV, otherwise yield, otherwise total AUM and cash flows
	 * @return TimeSerie
	 */
	private TimeSerie RelativeReturn() {

		Collection eventDates = this.getMarketEventDates();

		final boolean isLogBased = this._logBased;

		boolean p_isFinal = false;  //value may not be completed
		boolean c_isFinal = false;  //value may not be completed

		TimeSerie nav = this.getNAV();
		TimeSerie gav = this.getGAV();
		if (nav != null || gav != null) { //either nav or gav will do
			TimeSerie rr = new TimeSerie(20);
			TimeSerie rrlog = new TimeSerie(1020);
			Collection c = null;
			if (nav != null) c = nav.getValuesAsList();
			else c = gav.getValuesAsList();
			Object[] values = c.toArray();
			if (this._processReturnsImmediatly && values.length > 0) {
				rr.isFirstValueStartingPoint(true);
				rr.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
				rrlog.isFirstValueStartingPoint(true);
				rrlog.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
			}
			for (int i=1; i<values.length; i++)
			{
				double db1 = ((TimeSerieValue)values[i-1])._value;  //Old
				TimeSerieValue tsvold = (TimeSerieValue)values[i-1];
				TimeSerieValue tsv = (TimeSerieValue)values[i];  //New
				// A zero previous value would divide by zero, so that step is skipped. The
				// exception is i == 1, which always produces the first return even when the first
				// value is zero.
				if (db1 != 0 || i == 1) { // skip a zero previous value, except for the first return
					p_isFinal = ((TimeSerieValue)values[i-1])._isFinalStatus;
					c_isFinal = ((TimeSerieValue)values[i])._isFinalStatus;
					// Geometric period return. For example, moving from 100 to 110 gives 110/100 -
					// 1 = 0.10.
					double d = tsv._value / db1 - 1;
					java.util.Date date = tsv._date;
					boolean z = p_isFinal && c_isFinal; 

					TimeSerieValue ntsv = new TimeSerieValue(d, date, z);
					TimeSerieValue ltsv = null;
					ntsv._isFromFinal = p_isFinal;
					ntsv._isToFinal = c_isFinal;
					rr.addValueWithoutReindex(ntsv);

					if (isLogBased) {
						// The log return for the same step. For example, ln(110/100) = 0.0953.
						d = Math.log(tsv._value / db1);
						date = tsv._date;
						z = p_isFinal && c_isFinal; 
						ltsv = new TimeSerieValue(d, date, z);
						ltsv._isFromFinal = p_isFinal;
						ltsv._isToFinal = c_isFinal;
						rrlog.addValueWithoutReindex(ltsv);
					}

					//for events not in NAV, recalculate the return
					ArrayList dates = DateTransformer.getDatesBetween(eventDates, tsvold._date, tsv._date);
					if (dates.size() > 0) {
						// we use the first event. the rest is ignored.
						Long datekey = new Long(((Date)(dates.get(0))).getTime());
						if (this._marketEvents.containsKey(datekey)) {
							TimeSerieMarketEvent me = (TimeSerieMarketEvent)_marketEvents.get(datekey);
							if (me.getType() == 1)
								ntsv.setValue(((tsv._value * me.getRatio()) / db1) - 1.0);
							else if (me.getType() == 2)
								ntsv.setValue(((tsv._value + me.getRatio()) / db1) - 1.0);
							if (ltsv != null) ltsv.setValue(Math.log(1.0 + ntsv.getValue()));
						}
					}
				}
			}
    		rr.reIndex();
			this.addTimeSerie(rr);
			if (isLogBased) {
				rrlog.reIndex();
				this.addTimeSerie(rrlog);
			}
        	return rr;
		}
        
	    TimeSerie yield = getYield(); //nav not available
	    if (yield != null)
	    {
		    TimeSerie rr = new TimeSerie(20);
		    // Yield values are used only at month end. Each yield is treated as an annual rate and
		    // turned into a one-month return.
		    Collection c = yield.getEndOfMonthValues().getValuesAsList();

		    Object[] values = c.toArray();
			if (this._processReturnsImmediatly && values.length > 0) {
				rr.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
				rr.isFirstValueStartingPoint(true);
			}
			int length = values.length;
		    Date theDate = null;
		    // The loop runs one step past the last value. Each return is dated at the next value's
		    // date. The last return is dated at the end of the month after the last yield.
		    for (int i=1;i<=length;i++)
		    {
			    TimeSerieValue tsv1 = (TimeSerieValue)values[i-1];

			    if (i < length)
			    {
				    theDate = ((TimeSerieValue)values[i])._date;
					c_isFinal = ((TimeSerieValue)values[i])._isFinalStatus;
			    }
			    else
					theDate = DateTransformer.getEndOfMonth(DateTransformer.addMonth(DateTransformer.getBeginOfMonth(tsv1._date), +1));

				p_isFinal = tsv1._isFinalStatus;
				// For example, a yield of 0.06 gives 1.06^(1/12) - 1 = 0.004868 per month.
				double r = makeGeometricReturn(tsv1._value, 12, 1.0); //yield taken as annual
				boolean z = p_isFinal && c_isFinal; 
				rr.addValueWithoutReindex(new TimeSerieValue(r, theDate, z));
		    }

    		rr.reIndex();
		    this.addTimeSerie(rr);

		    return rr;
	    }  // yield not available
        
		//nav, gav and yield not available
		TimeSerie aum = getAUMTotal();
		TimeSerie cashflows = getCashFlows();
		if (aum != null && cashflows != null) {
			final TimeSerie rr = new TimeSerie(20); 
			final TimeSerie rrlog = new TimeSerie(1020);
			Collection aums = aum.getValuesAsList();
			Object[] values = aums.toArray();
			if (_processReturnsImmediatly && values.length > 0) {
				rr.isFirstValueStartingPoint(true);
				rr.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
				rrlog.isFirstValueStartingPoint(true);
				rrlog.addValueWithoutReindex(new TimeSerieValue(0.0, ((TimeSerieValue)values[0])._date, ((TimeSerieValue)values[0])._isFinalStatus));
			}
			for (int i=1; i < values.length; i++)	{
				double refAmount = ((TimeSerieValue)values[i-1])._value;

				TimeSerieValue tsvold = (TimeSerieValue)values[i-1];
				TimeSerieValue tsv = (TimeSerieValue)values[i];  //New

				p_isFinal = tsvold._isFinalStatus;
				c_isFinal = tsv._isFinalStatus;
				// A cash flow dated at the current point is added to the previous AUM. Performance
				// is then measured against that adjusted base. For example, an AUM of 100 with a
				// flow of 10 and a new AUM of 115 gives (115 - 110) / 110 = 0.0455.
				TimeSerieValue cash = cashflows.getValue(tsv._date);
				if (cash != null)
					refAmount += cash._value;
				double dbPerf = Double.NaN;
				// A zero base gives a return of 0 rather than a division by zero.
				if (NumberComparison.isZero(refAmount))
					dbPerf = 0; //zero drops -> 0 gain
				else if (NumberComparison.isZero(tsv._value))
					dbPerf = -refAmount/((TimeSerieValue)values[i-1])._value;
				else if (!NumberComparison.isZero(refAmount))
					dbPerf = (tsv._value - refAmount)/refAmount;
				double d = dbPerf;
				java.util.Date date = tsv._date;
				boolean z = p_isFinal && c_isFinal; 
					
				TimeSerieValue ntsv = new TimeSerieValue(d, date, z);
				ntsv._isFromFinal = p_isFinal;
				ntsv._isToFinal = c_isFinal;
				rr.addValueWithoutReindex(ntsv);
				if (this._logBased) {
					// The log return for the same step, ln(1 + return).
					ntsv = new TimeSerieValue(Math.log(1.0 + d), date, z);
					ntsv._isFromFinal = p_isFinal;
					ntsv._isToFinal = c_isFinal;
					rrlog.addValueWithoutReindex(ntsv);
				}
			}
			rr.reIndex();
			this.addTimeSerie(rr);
			if (this._logBased) {
				rrlog.reIndex();
				this.addTimeSerie(rrlog);
			}
			return rr;
		}
		return null;	
    }


	/**
	 * calculate the time series with code 1020 from the geometric relative returns
	 * @return TimeSerie
	 */
	private TimeSerie RelativeReturnLogFromGeo() {
		final TimeSerie geo = this.getRelativeReturn();
		if (geo == null) return null;
		final TimeSerie rrlog = new TimeSerie(1020);
		Collection c = geo.getValuesAsList();
		rrlog.isFirstValueStartingPoint(geo.isFirstValueStartingPoint());
		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			// For example, a geometric 0.10 gives ln(1.10) = 0.0953.
			rrlog.addValue(new TimeSerieValue(Math.log(1.0 + tsv.getValue()), tsv.getDate(), tsv.isFinalStatus()));
		}
		rrlog.reIndex();
		this.addTimeSerie(rrlog);
		return rrlog;
	}
	
	/**
	 * get return based on period given at construction (default is monthly)
	 * @return TimeSerie
	 */
	public TimeSerie getPeriodReturns() {
		// Monthly and unknown periods both use month-end monthly returns. Daily values are taken
		// as is.
		switch (this._period) {
			case PERIOD_SEMIMONTHLY:
				TimeSerie x = this.getSemiMonthlyReturn();
				return x != null ? x.getEndOfSemiMonthValues() : null;
			case PERIOD_WEEKLY:
				x = this.getWeeklyReturn();
				return x != null ? x.getEndOfWeekValues() : null;
			case PERIOD_MONTHLY:
				x = this.getMonthlyReturn();
				return x != null ? x.getEndOfMonthValues() : null;
			case PERIOD_DAILY: //available as is
				x = this.getDailyReturn();
				return x;
			case PERIOD_UNKNOWN:
				x = this.getMonthlyReturn(); //get monthly returns
				return x != null ? x.getEndOfMonthValues() : null;
			default: 
				return this.getRelativeReturn();
		}
	}

	/**
	 * get logarithmic return based on period given at construction (default is monthly)
	 * @return TimeSerie
	 */
	public TimeSerie getPeriodReturnsLog() {
		TimeSerie x = null;
		switch (this._period) {
			case PERIOD_SEMIMONTHLY:
				x = this.getSemiMonthlyReturnLog();
				return x != null ? x.getEndOfSemiMonthValues() : null;
			case PERIOD_WEEKLY:
				x = this.getWeeklyReturnLog();
				return x != null ? x.getEndOfWeekValues() : null;
			case PERIOD_MONTHLY:
				x = getMonthlyReturnLog();
				return x != null ? x.getEndOfMonthValues() : null;
			case PERIOD_DAILY: //available as is
				x = this.getDailyReturnLog();
				return x;
			case PERIOD_UNKNOWN:
				x = this.getMonthlyReturnLog(); //get monthly returns
				return x != null ? x.getEndOfMonthValues() : null;
			default: 
				return this.getRelativeReturnLog();
		}
	}

	/**
	 * calculate the time series with code 21
	 * @return TimeSerie
	 */
	public TimeSerie getCumulativeReturn() {
		TimeSerie r = this.getTimeSerie(21);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(21);
    }

	/**
	 *
	 * @return TimeSerie
	 */
	public TimeSerie getVAMI() {
		return VAMI(1000.0);
	}

	/**
	 * calculate a VAMI (Value Added Monthly Index)
	 * the calculation is made from the monthly compounding of the monthly value
	 *
	 * @param nominal double the initial value for the starting date of the track
	 * @return TimeSerie
	 */
	public TimeSerie getVAMI(final double nominal) {
		return VAMI(nominal);
	}

	/**
	 * calculate the time series with code 28
	 * @return TimeSerie
	 */
	public TimeSerie getMonthlyReturn() {
		TimeSerie r = getTimeSerie(28);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(28);
    }

	/**
	 * calculate the time series with code 1028
	 * @return TimeSerie
	 */
	public TimeSerie getMonthlyReturnLog() {
		TimeSerie r = getTimeSerie(1028);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(1028);
    }

	/**
	 * get the time series of daily returns
	 * @return TimeSerie
	 */
	public TimeSerie getDailyReturn() {
		TimeSerie r = this.getTimeSerie(35);
		if (r != null) return r;
		TimeSerie rr = this.getRelativeReturn();
        if (rr == null)
            return null;
		TimeSerie dr = new TimeSerie(35);
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue x = (TimeSerieValue)it.next();
			// Values are cloned so that changes to the daily series do not touch the relative
			// return values.
			TimeSerieValue tsv = (TimeSerieValue)x.clone();
			dr.addValueWithoutReindex(tsv);
		}
		this.addTimeSerie(dr.reIndex());
		return this.getTimeSerie(35);
	}

	/**
	 * get the time series of daily return in logarithmic base
	 * @return TimeSerie
	 */
	public TimeSerie getDailyReturnLog() {
		TimeSerie r = this.getTimeSerie(1035);
		if (r != null) return r;
		TimeSerie rr = this.getRelativeReturnLog();
        if (rr == null)
            return null;
		TimeSerie dr = new TimeSerie(1035);
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue x = (TimeSerieValue)it.next();
			TimeSerieValue tsv = (TimeSerieValue)x.clone();
			dr.addValueWithoutReindex(tsv);
		}
		this.addTimeSerie(dr.reIndex());
		return this.getTimeSerie(1035);
	}

	/**
	 * calculate the time series with code 34
	 * @return TimeSerie
	 */
	public TimeSerie getWeeklyReturn() {
		TimeSerie r = this.getTimeSerie(34);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(34);
    }

	/**
	 * calculate the time series with code 1034
	 * @return TimeSerie
	 */
	public TimeSerie getWeeklyReturnLog() {
		TimeSerie r = this.getTimeSerie(1034);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(1034);
    }

	/**
	 * calculate the time series with code 36
	 * @return TimeSerie
	 */
	public TimeSerie getSemiMonthlyReturn() {
		TimeSerie r = getTimeSerie(36);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(36);
    }

	/**
	 * calculate the time series with code 1036
	 * @return TimeSerie
	 */
	public TimeSerie getSemiMonthlyReturnLog() {
		TimeSerie r = getTimeSerie(1036);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(1036);
    }

	/**
	 * calculate the time series with code 29
	 * @return TimeSerie
	 */
	public TimeSerie getQuarterReturn() {
		TimeSerie r = getTimeSerie(29);
		if (r != null) return r;
		CalcRelReturnIndicators();
		return this.getTimeSerie(29);
    }
	
	/**
	 * calculate cumulative, monthly, weekly, semi monthly and quarterly returns
	 * (and their logarithmic versions when log based) from the relative returns
	 */
	private void CalcRelReturnIndicators() {

		TimeSerie rr = getRelativeReturn();
        if (rr == null)
            return;

		TimeSerie wr = new TimeSerie(34);
		TimeSerie wrlog = new TimeSerie(1034);
		TimeSerie smr = new TimeSerie(36);
		TimeSerie smrlog = new TimeSerie(1036);
		TimeSerie mr = new TimeSerie(28);
		TimeSerie mrlog = new TimeSerie(1028);
		TimeSerie cr = new TimeSerie(21);
		TimeSerie qr = new TimeSerie(29);

		wr.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		wrlog.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		smr.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		smrlog.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		mr.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		mrlog.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
		cr.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());

		double dbReturn = 0;
		double dbMonthly = 0;
		double dbWeekly = 0;
		double dbSemiMonth = 0;
		double qSum = 0;
		double dbQuarter = 0; 


		int lastMonthKey = 0;
		int lastSemiKey = 0;
		int lastWeekKey = 0;
		int lastQuarterKey = 0;

		boolean fromFinalM = false;
		boolean fromFinalW = false;
		boolean fromFinalSM = false;
		boolean lastQuarterIsFinal = false;

		Collection c = rr.getValuesAsList();

		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();

			// Each month, week or semi-month key change resets its running compound to zero. That
			// way every value holds the return so far within its own bucket.
			int monthKey = DateTransformer.getMonthlyUniqueKey(tsv._date);
			if (monthKey != lastMonthKey) {
				dbMonthly = 0;
				lastMonthKey = monthKey;
				fromFinalM = tsv._isFromFinal;
			}

			// when log based, the cumulative return is calculated from the logarithmic returns below
			if (!this._logBased) {
				dbReturn = (1+tsv._value)*(1+dbReturn) - 1;
				cr.addValueWithoutReindex(new TimeSerieValue(dbReturn, tsv._date, (fromFinalM && tsv._isToFinal)));
			}

			// Compounding within the month. For example, 0.01 then 0.02 gives 1.01 * 1.02 - 1 =
			// 0.0302.
			dbMonthly = (1 + tsv._value)*(1 + dbMonthly) - 1;
			mr.addValueWithoutReindex(new TimeSerieValue(dbMonthly, tsv._date, (fromFinalM && tsv._isToFinal)));
		

			int weekKey = DateTransformer.getWeeklyUniqueKey(tsv._date);
			if (weekKey != lastWeekKey) {
				dbWeekly = 0;
				lastWeekKey = weekKey;
				fromFinalW = tsv._isFromFinal;
			}

			dbWeekly = (1+ tsv._value)*(1+dbWeekly) - 1;
			wr.addValueWithoutReindex(new TimeSerieValue(dbWeekly, tsv._date, (fromFinalW && tsv._isToFinal)));

			int semikey = DateTransformer.getSemiMonthlyUniqueKey(tsv._date);
			if (semikey != lastSemiKey) {
				dbSemiMonth = 0;
				lastSemiKey = semikey;
				fromFinalSM = tsv._isFromFinal;
			}
			dbSemiMonth = (1+tsv._value)*(1+dbSemiMonth) - 1;
			smr.addValueWithoutReindex(new TimeSerieValue(dbSemiMonth, tsv._date, (fromFinalSM && tsv._isToFinal)));
		}

		// calculate logarithmic return. Uses the exact same method explained above
		if (this._logBased) {
			TimeSerie rrlog = getRelativeReturnLog();
			if (rrlog != null) {
				double dbMonthlyLog = 0;
				double dbSemiLog = 0;
				double dbWeeklyLog = 0;
				mrlog.isFirstValueStartingPoint(rrlog.isFirstValueStartingPoint());
				smrlog.isFirstValueStartingPoint(rrlog.isFirstValueStartingPoint());
				wrlog.isFirstValueStartingPoint(rrlog.isFirstValueStartingPoint());
				Iterator it1 = rrlog.getValuesAsList().iterator();
				while (it1.hasNext()) {
					TimeSerieValue tsv = (TimeSerieValue)it1.next();

					int monthKey = DateTransformer.getMonthlyUniqueKey(tsv._date);
					if (monthKey != lastMonthKey) {
						dbMonthlyLog = 0;
						lastMonthKey = monthKey;
						fromFinalM = tsv._isFromFinal;
					}

					// Log returns add up, and exp(sum) - 1 turns the total back into a cumulative
					// geometric return. For example, 0.0953 + 0.0953 gives exp(0.1906) - 1 = 0.21.
					dbReturn = tsv._value + dbReturn;
					cr.addValueWithoutReindex(new TimeSerieValue(Math.exp(dbReturn) - 1.0, tsv._date));

					dbMonthlyLog = tsv._value + dbMonthlyLog;
					mrlog.addValueWithoutReindex(new TimeSerieValue(dbMonthlyLog, tsv._date, (fromFinalM && tsv._isToFinal)));
				

					int weekKey = DateTransformer.getWeeklyUniqueKey(tsv._date);
					if (weekKey != lastWeekKey) {
						dbWeeklyLog = 0;
						lastWeekKey = weekKey;
						fromFinalW = tsv._isFromFinal;
					}

					dbWeeklyLog = tsv._value + dbWeeklyLog;
					wrlog.addValueWithoutReindex(new TimeSerieValue(dbWeeklyLog, tsv._date, (fromFinalW && tsv._isToFinal)));

					int semikey = DateTransformer.getSemiMonthlyUniqueKey(tsv._date);
					if (semikey != lastSemiKey) {
						dbSemiLog = 0;
						lastSemiKey = semikey;
						fromFinalSM = tsv._isFromFinal;
					}
					dbSemiLog = tsv._value + dbSemiLog;
					smrlog.addValueWithoutReindex(new TimeSerieValue(dbSemiLog, tsv._date, (fromFinalSM && tsv._isToFinal)));
				}
				this.addTimeSerie(mrlog.reIndex());
				this.addTimeSerie(wrlog.reIndex());
				this.addTimeSerie(smrlog.reIndex());
			}
		}
		
		this.addTimeSerie(cr.reIndex());
		this.addTimeSerie(mr.reIndex());
		this.addTimeSerie(smr.reIndex());
		this.addTimeSerie(wr.reIndex());

		// Quarterly returns are built from month-end monthly values, log ones in log mode. So this
		// step must run after the monthly series have been stored above.
		TimeSerie monthly = this._logBased ? this.getTimeSerie(1028) : this.getMonthlyReturn();
		if (monthly != null) c = monthly.getEndOfMonthValues().getValuesAsList();
		else c = Collections.EMPTY_LIST;
		Iterator it1 = c.iterator();
		while (it1.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it1.next();
			// The quarter boundaries depend on the fiscal year set on this object.
			int quarterKey = DateTransformer.getQuarterUniqueKey(tsv._date, this._fiscalYear);
			if (quarterKey != lastQuarterKey) {
				dbQuarter = 0;
				qSum = 0;
				lastQuarterKey = quarterKey;
				lastQuarterIsFinal = tsv._isFinalStatus;
            }


            if (this._logBased) {
                qSum += tsv._value;
                dbQuarter = Math.exp(qSum)-1;
            } else {
			    dbQuarter = (1 + tsv._value)*(1 + dbQuarter) - 1;
            }

			qr.addValueWithoutReindex(new TimeSerieValue(dbQuarter, tsv._date, (tsv._isFinalStatus && lastQuarterIsFinal)));

		}
		
		this.addTimeSerie(qr.reIndex());
	}

	/**
	 * calculate a VAMI (Value Added Monthly Index)
	 * the calculation is made from the monthly compounding of the monthly returns
	 * If monthly returns or track length cannot be calculated, null is returned
	 *
	 * @return TimeSerie
	 */
	private TimeSerie VAMI(double nominal)
	{
        TimeSerie mr = getMonthlyReturn();
		TimeSerie tl = getTrackLength();
        if (mr == null || tl == null) return null;
		
        mr = mr.getEndOfMonthValues();
		
        TimeSerie vami = new TimeSerie(30);
        double vamiValue = nominal;

		boolean is_prev_VAMI_final = true;  //value may not be completed
		Collection c = mr.getValuesAsList();
        Iterator it = c.iterator();

		while (it.hasNext()) 	{
		    TimeSerieValue tsv = (TimeSerieValue)it.next();
			// Each month-end return compounds the index. For example, with a nominal of 1000,
			// returns of 0.01 then 0.02 give 1010 then 1030.2.
			vamiValue = vamiValue*(1+tsv._value);
			vami.addValueWithoutReindex(new TimeSerieValue(vamiValue, tsv._date, is_prev_VAMI_final && tsv._isFinalStatus));

			is_prev_VAMI_final = tsv._isFinalStatus && is_prev_VAMI_final;
		}

		TimeSerieValue first = null;
		//the nominal is set at the track start, or at the end of the previous month
		ArrayList values = tl.getValuesAsList();
		if (values.size() > 0) first = (TimeSerieValue)values.get(0);
		// If the track starts with a length of 0, the nominal sits on that first date. Otherwise
		// it is placed at the end of the month before the track starts, so the first return has a
		// base.
		if (first != null && (int)first.getValue() == 0) {
			vami.addValueWithoutReindex(new TimeSerieValue(nominal, first.getDate(), true));
		}
		else if (first != null) {
			Date d = first.getDate();
			d = DateTransformer.getEndOfMonth(d);
			vami.addValueWithoutReindex(new TimeSerieValue(nominal, DateTransformer.getEndOfMonth(DateTransformer.addMonth(d, -1)), true));
		}
        
		vami.reIndex();
		
        return vami;
	}
	

	/**
	 * calculate the time series with code 91
	 * @return TimeSerie
	 */
	public TimeSerie getMaxReturn() 
	{
		TimeSerie r = getTimeSerie(91);
		if (r == null) MinMax();
		return this.getTimeSerie(91);
	}

	/**
	 * calculate the time series with code 92
	 * @return TimeSerie
	 */
	public TimeSerie getMinReturn() 
	{
		TimeSerie r = getTimeSerie(92);
		if (r == null) MinMax();
		return this.getTimeSerie(92);
	}

	/**
	 * calculate the time series with code 93
	 * @return TimeSerie
	 */
	public TimeSerie getPositiveMonths() 
	{
		TimeSerie r = getTimeSerie(93);
		if (r == null) PosNeg();
		return this.getTimeSerie(93);
	}

	/**
	 * calculate the time series with code 94
	 * @return TimeSerie
	 */
	public TimeSerie getNegativeMonths() 
	{
		TimeSerie r = getTimeSerie(94);
		if (r == null) PosNeg();
		return this.getTimeSerie(94);
	}


    /**
	 * calculate the time series with code 97
	 * @return TimeSerie
	 */
	public TimeSerie getProfitableMonths()
	{
		TimeSerie r = getTimeSerie(97);
		if (r == null) PosNeg();
		return this.getTimeSerie(97);
    }


    /**
	 * calculate the time series with code 98
	 * @return TimeSerie
	 */
    public TimeSerie getNbMonthsOverMean() {
        TimeSerie r = getTimeSerie(98);
		if (r == null) PosNeg();
		return this.getTimeSerie(98);
    }



	/**
	 * Calculate the maximun and minimum return since Track inception
	 */
	private void MinMax() {
		TimeSerie rr = this.getPeriodReturns();
		TimeSerie tl = getTrackLength();
        if (rr == null || tl == null) return;

		TimeSerie crmax = new TimeSerie(91);
		TimeSerie crmin = new TimeSerie(92);

		double dbMaxReturn = 0;
		double dbMinReturn = 0;

		boolean yet = false;

		Iterator it = rr.getValuesAsList().iterator();
        while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			if (tsv == null) continue;
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			// Dates outside the counted track (track length missing or 0) never affect the maximum
			// or minimum.
			if (tlv == null || (int)tlv.getValue() == 0) continue;

			if (!yet)
			{
				dbMaxReturn = tsv._value;
				dbMinReturn = dbMaxReturn;
			}
			else
			{
				if (tsv._value > dbMaxReturn)
					dbMaxReturn = tsv._value;
				if (tsv._value < dbMinReturn)
					dbMinReturn = tsv._value;
			}

			yet = true;

			crmax.addValueWithoutReindex(new TimeSerieValue(dbMaxReturn, tsv._date));
			crmin.addValueWithoutReindex(new TimeSerieValue(dbMinReturn, tsv._date));
		}

		this.addTimeSerie(crmax.reIndex());
		this.addTimeSerie(crmin.reIndex());
	}
    

    /**
	 * Calculate the number of positive and negative months since track inception
	 */
	private void PosNeg() 
    {
        TimeSerie mr = getMonthlyReturn();
		TimeSerie tl = getTrackLength();
		TimeSerie avg = this.getAverageReturn();

        if (mr == null) return;

		mr = mr.getEndOfMonthValues();
		
		TimeSerie positiveMonths = new TimeSerie(93);
		TimeSerie negativeMonths = new TimeSerie(94);
        TimeSerie profitableMonths = new TimeSerie(97);
        TimeSerie nbMonthsOverMean = new TimeSerie(98);

		
        TimeSerieValue tsv = null;
        
		int pos = 0;
		int neg = 0;
        int tot = 0;
        
		Collection mrvalues = mr.getValuesAsList();
        Collection mrvaluesupto = new ArrayList();
		Iterator it = mrvalues.iterator();
       
        while (it.hasNext()) {
            tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null || (int)tlv.getValue() == 0) continue;
            mrvaluesupto.add(tsv);
            tot++;

            // A zero return counts as a positive month.
            if (tsv._value >= 0) pos++;
            else neg++;

            positiveMonths.addValueWithoutReindex(new TimeSerieValue(pos, tsv._date));
            negativeMonths.addValueWithoutReindex(new TimeSerieValue(neg, tsv._date));

            double pc = pos;

            // Share of positive months so far. For example, 7 positive out of 10 gives 0.7.
            pc /= tot;

            profitableMonths.addValueWithoutReindex(new TimeSerieValue(pc, tsv._date));

            // The number of months over the mean compares every counted month so far with the
            // average at this date. That is quadratic in the track length.
            TimeSerieValue avgv = avg.getValue(tsv.getDate(), InterpolatorFactory.LASTVALUE_INTERPOLATOR);
            //calculate # of months over mean
            if (avgv == null) {
                nbMonthsOverMean.addValueWithoutReindex(new TimeSerieValue(Double.NaN, tsv._date));
            } else {
                int nbOver = 0;
                Iterator it2 = mrvaluesupto.iterator();
                while (it2.hasNext()) {
                    tsv = (TimeSerieValue)it2.next();
                    if (tsv.getValue() >= avgv.getValue())
                        nbOver++;
                }

                nbMonthsOverMean.addValueWithoutReindex(new TimeSerieValue(nbOver, tsv._date));
            }



		}
	
		this.addTimeSerie(positiveMonths.reIndex());
		this.addTimeSerie(negativeMonths.reIndex());
        this.addTimeSerie(profitableMonths.reIndex());
        this.addTimeSerie(nbMonthsOverMean.reIndex());
    }

    /**
	 * Alias of the annualized return
	 */
    public TimeSerie getYearlyReturn() {
        return this.getAnnualizedReturn();
    }

    /**
	 * Calculate the annualized (yearly) return based on the cumulative return.
	 * Below 12 months the return is not annualized unless allowAnnualizedWithLess12M is set
	 */
	public TimeSerie getAnnualizedReturn() {
		TimeSerie r = getTimeSerie(26);
		if (r != null) return r;
		return this.AnnualizedReturn();
    }


   /**
     * Calculates the annualized returns
     * @return The annualized returns
     */
   public TimeSerie AnnualizedReturn() {

		TimeSerie cr = this._logBased ? getMonthlyReturnLog() : getCumulativeReturn();
		if (cr == null) return null;
		cr = cr.getEndOfMonthValues();
		TimeSerie tl = getTrackLength();

		TimeSerie yr = new TimeSerie(26);
		Collection c = cr.getValuesAsList();
			
		double db = 0.0;
		double sum = 0.0;
		Iterator it = c.iterator();
			
		 while (it.hasNext())
		 {
			 TimeSerieValue tsv = (TimeSerieValue)it.next();
			 db = 0.0;
 			 TimeSerieValue tlv = tl.getValue(tsv.getDate());
			 if (tlv == null) continue;
			 int i = (int)tlv.getValue();
			 if (i == 0) continue;

             if (this._logBased) {
                 sum += tsv._value;
				 // Below 12 months the cumulative value is kept as is, unless
				 // allowAnnualizedWithLess12M is set. In log mode, sum/i*12 is the yearly log
				 // rate.
				 if (i < 12 && !allowAnnualizedWithLess12M) db = Math.exp(sum)-1; //no annualization
				 else db = Math.exp(sum / i * 12.0)-1;
             } else {
				 if (i < 12 && !allowAnnualizedWithLess12M) db = tsv._value; //no annualization
				 else db = Math.pow(1+tsv._value, 12.0/i) - 1;
			 }

			 yr.addValueWithoutReindex(new TimeSerieValue(db, tsv._date, tsv.isFinalStatus()));
		 }

		 this.addTimeSerie(yr.reIndex());

		 return yr;
	}

	/**
	 *
	 * @param startingDate Date
	 * @param endDate Date
	 * @return double Annualized return from monthly returns
	 */
	public double getAnnualizedReturn(Date startingDate, Date endDate) {
		int i=0;
		double db = 0.0;
		TimeSerie rr = getMonthlyReturn();
		TimeSerie tl = getTrackLength();
		if (rr == null) return db;
		rr = rr.getEndOfMonthValues();
		Collection c = rr.getValuesAsList(startingDate, endDate, false);
		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null || (int)tlv.getValue() == 0) continue;
			i++;
			db = (1+tsv._value)*(1+db) - 1;
		}
		// The result is annualized only when at least 12 counted months fall in the range.
		// Otherwise the plain compounded return is returned.
		if (i >= 12) db = Math.pow(1+db, 12.0/i) - 1;
		return db;
	}

	/**
	 * calculate the Year To Date
	 * @return TimeSerie
     * The method is an alias for the calendar yearly return
	 */
	public TimeSerie getYearToDate() {
		return this.getYearlyReturn2();
	}

    /**
	 * calculate the time series with code 27
     * geometrically compound the period returns within each (fiscal) year
	 * @return TimeSerie
	 */
	public TimeSerie getYearlyReturn2() {
		TimeSerie r = getTimeSerie(27);
		if (r != null) return r;
		return YearlyReturn2();
	}

    /**
     * Calculates the calendar yearly return
     *
     * @return TimeSerie YearlyReturn2 (code 27)
     */
	public TimeSerie YearlyReturn2() {
		TimeSerie rr = this.getPeriodReturns();
        if (rr == null)
            return null;
		
		TimeSerie cr = new TimeSerie(27);
		
		cr.isFirstValueStartingPoint(rr.isFirstValueStartingPoint());
        
		double dbReturn = 0;
		int year = -1;
		int newyear;
		
		Collection c = rr.getValuesAsList();
		boolean isFinal = true;  //value may not be completed

		Iterator it = c.iterator();
        while (it.hasNext())
        {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
			// The year, taken from the fiscal year, restarts the compounding. The first period of
			// each new year starts from its own return.
			newyear = DateTransformer.getYear(tsv._date, this._fiscalYear);
		
			if (year == -1)
			{
                year = newyear;
				dbReturn = tsv._value;
				isFinal = tsv.isFinalStatus();
			}
            else if (year == newyear)
            {
                dbReturn = (1 + tsv._value)*(1 + dbReturn) -1;
				isFinal &= tsv.isFinalStatus();
			}
			else
			{
				dbReturn = tsv._value;
				year = newyear;
				isFinal = tsv.isFinalStatus();
			}

			cr.addValueWithoutReindex(new TimeSerieValue(dbReturn, tsv._date, isFinal));
		}

		this.addTimeSerie(cr.reIndex());

		return cr;
	}

    /**
	 * calculate the time series with code 22
	 * @return TimeSerie
	 */
	public TimeSerie getRollingReturn3() 
	{
		TimeSerie r = getTimeSerie(22);
		if (r != null) return r;
		return RollingReturn(3, 22, true);
	}

    /**
	 * calculate the time series with code 23
	 * @return TimeSerie
	 */
	public TimeSerie getRollingReturn6() 
	{
		TimeSerie r = getTimeSerie(23);
		if (r != null) return r;
		return RollingReturn(6, 23, true);
	}

    /**
	 * calculate the time series with code 24
	 * @return TimeSerie
	 */
	public TimeSerie getRollingReturn12() 
	{
		TimeSerie r = getTimeSerie(24);
		if (r != null) return r;
		return RollingReturn(12, 24, true);
	}

    /**
	 * calculate the time series with code 25
	 * @return TimeSerie
	 */
	public TimeSerie getRollingReturn24() 
	{
		TimeSerie r = getTimeSerie(25);
		if (r != null) return r;
		return RollingReturn(24, 25, true);
	}

    public TimeSerie getRollingReturn36() {
        TimeSerie r = this.getTimeSerie(31);
        if (r != null) return r;
		return RollingReturn(36, 31, true);
    }

    public TimeSerie getRollingReturn48() {
        TimeSerie r = this.getTimeSerie(33);
        if (r != null) return r;
		return RollingReturn(48, 33, true);
    }

    public TimeSerie getRollingReturn60() {
        TimeSerie r = this.getTimeSerie(32);
        if (r != null) return r;
		return RollingReturn(60, 32, true);
    }

    /**
	 * calculate the time series with code 160
	 * Return Series is annualized
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedRollingReturn12()
	{
		TimeSerie r = getTimeSerie(160);
		if (r != null) return r;
		return AnnualizedRollingReturn(12, 160, true);
	}

    /**
	 * calculate the time series with code 161
	 * Return Series is annualized
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedRollingReturn24() 
	{
		TimeSerie r = getTimeSerie(161);
		if (r != null) return r;
		return AnnualizedRollingReturn(24, 161, true);
	}

    /**
	 * calculate the time series with code 162
	 * Return Series is annualized
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedRollingReturn36() 
	{
		TimeSerie r = getTimeSerie(162);
		if (r != null) return r;
		return AnnualizedRollingReturn(36, 162, true);
	}

    /**
	 * calculate the time series with code 163
	 * Return Series is annualized
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedRollingReturn48()
	{
		TimeSerie r = getTimeSerie(163);
		if (r != null) return r;
		return AnnualizedRollingReturn(48, 163, true);
	}

    /**
	 * calculate the time series with code 164
	 * Return Series is annualized
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedRollingReturn60()
	{
		TimeSerie r = getTimeSerie(164);
		if (r != null) return r;
		return AnnualizedRollingReturn(60, 164, true);
	}


    /**
	 * Calculates rolling n-month returns
	 * that means a series of n-month returns based on the monthly returns
     * starting at the first month of the track.
	 * @param freq int the frequency (number of months included in the compounding)
	 * @param indicator int the TimeSeriesIndicator to assign to the result
	 * @return TimeSerie rolling return n-month frequency
	 */
	public TimeSerie RollingReturn(final int freq, final int indicator, final boolean saveit) {
		TimeSerie rr = isLogBased() ? getMonthlyReturnLog() : getMonthlyReturn();
		
		if(rr == null)
			return null;
		rr = rr.getEndOfMonthValues();
		
		TimeSerie cr = new TimeSerie(indicator);
		
		Collection c = rr.getValuesAsList();
		TimeSerie track = this.getTrackLength();
		if (track != null) {
			// Leading values are dropped until the track length becomes positive, so windows start
			// at track inception.
			Iterator it = c.iterator();
			while (it.hasNext()) {
				TimeSerieValue tsv = (TimeSerieValue)it.next();
				TimeSerieValue t = track.getValue(tsv.getDate());
				if (t != null && (int)t.getValue() > 0) break;
				it.remove();
			}		
		}
		Object[] values = c.toArray();
		
		double db = 0;
		TimeSerieValue tsv2 = null;

		// This gives values.length - freq + 1 windows. Each window is dated at its last month.
		// With fewer than freq values, the result is empty.
		for (int i=0; i < values.length - freq + 1; i++) {
			db = 0;

			for (int j=i; j < i+freq; j++) {
				tsv2 = (TimeSerieValue)values[j];
                if (this.isLogBased()) {
                    db += tsv2._value;
                } else {
				    db = (1+db) * (1+tsv2._value) - 1;
                }
			}
            if (this.isLogBased())
                cr.addValueWithoutReindex(new TimeSerieValue(Math.exp(db)-1, tsv2._date));
            else
			    cr.addValueWithoutReindex(new TimeSerieValue(db, tsv2._date));
		}

        if (saveit)
		    this.addTimeSerie(cr.reIndex());
		
		return cr;
	}

    /**
	 * calculate an Annualized Rolling return from a RollingReturn
	 * @see RollingReturn
	 * @param freq int the frequency (number of months included in the compounding)
	 * @param indicator int the TimeSeriesIndicator to assign to the result
	 * @return TimeSerie Rolling return from RollingReturn(freq, indicator, saveit)  
	 */
	public TimeSerie AnnualizedRollingReturn(final int freq, final int indicator, final boolean saveit) {
		final TimeSerie ts = this.RollingReturn(freq, indicator, saveit);
		if (ts == null) return null;
		TimeSerie ar = new TimeSerie(indicator);
		Collection c = ts.getValuesAsList();
		Iterator it = c.iterator();
		while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			// For example, a 24-month return of 0.21 gives 1.21^(12/24) - 1 = 0.10.
			ar.addValueWithoutReindex(new TimeSerieValue(-1.0 + Math.pow(1.0 + tsv._value, 12.0/freq), tsv._date));
		}
		ar.reIndex();
		// The result is stored under the same indicator as the rolling return, so it replaces that
		// entry when saveit is true.
		if (saveit) this.addTimeSerie(ar);
		return ar;
	}

    /**
	 * calculate a benchmark rolling series for n-month
	 * @param tsi TimeSerieIndicator target indicator from monthly returns
	 * @param freq int frequency
	 * @return TimeSerie
	 */
	public TimeSerie RollingBench(final TimeSerieIndicator tsi, final int freq, final TimeSeries bench, final IInterpolator interpolator) {
		if (tsi == null || bench == null) return null;
		return WindowAnalysis.Calculate(this.getMonthlyReturn(), bench.getMonthlyReturn(), freq, tsi.getId(), -1, interpolator, WindowAnalysisFunctionFactory.getSingleton().getFunction("L"));
	}

    /**
	 * calculate a ratio based on track available data
	 * @param tsi int target indicator from monthly returns
	 * @param freq int frequency
	 * @param rfrConstant double riskfree rate
	 * @param interpolator Interpolator
	 * @return TimeSerie
	 */
	public TimeSerie RollingRatio(final int tsi, final int freq, final double rfrConstant, final IInterpolator interpolator) {
		return WindowAnalysis.Calculate(this.getMonthlyReturn(), rfrConstant, freq, tsi, -1, interpolator, WindowAnalysisFunctionFactory.getSingleton().getFunction("L"));
	}

    /**
	 * calculate the time series with code 60
	 * @return TimeSerie
	 */
	public TimeSerie getAverageReturn() {
		TimeSerie r = getTimeSerie(60);
		if (r != null) return r;
		return this.AverageReturn();
	}

    private TimeSerie AverageReturn() {
        TimeSerie rr = _logBased ? getPeriodReturnsLog() : this.getPeriodReturns();
        TimeSerie tl = this.getTrackLength();
        if (rr == null) return null;

        TimeSerie ar = new TimeSerie(60);
		double dbValue = 0.0;
        Collection c = rr.getValuesAsList();

        Iterator it = c.iterator();
        while (it.hasNext()) {
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			int i = (int)tlv.getValue();
			if (i == 0) continue;
			// A running sum divided by the track length gives the arithmetic mean since inception.
			// In log mode the mean log return is turned back into a geometric rate.
			dbValue += tsv._value;
            if (this._logBased)
                ar.addValueWithoutReindex(new TimeSerieValue(Math.exp(dbValue / i)-1.0, tsv._date));
            else
                ar.addValueWithoutReindex(new TimeSerieValue(dbValue / i, tsv._date));
        }
        
		this.addTimeSerie(ar.reIndex());
        return ar;
    }

    /**
	 * calculate the time series with code 65
	 * @return TimeSerie
	 */
	public TimeSerie getAverageGain() {
		TimeSerie t = getTimeSerie(65);
		if (t != null) return t;
		return this.AverageGain();
	}

	private TimeSerie AverageGain() {
		TimeSerie rr = _logBased ? getPeriodReturnsLog() : getPeriodReturns();
		TimeSerie tl = getTrackLength();

		if (rr == null) return null;
        rr = rr.getEndOfMonthValues();

        TimeSerie ag = new TimeSerie(65);
        TimeSerieValue ntsv = null;

		double dbValue = 0;
		int nbGainPeriods = 0;

        Iterator it = rr.getValuesAsList().iterator();
        while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null || tlv.getValue() == 0) continue;
				
			if (_logBased) {
				// A zero return counts as a gain. The value stays NaN until the first gain is
				// seen, then carries the last average through loss months.
				if (tsv._value >= 0)
				{
					dbValue += tsv._value;
					nbGainPeriods += 1;
					ntsv = new TimeSerieValue(Math.exp(dbValue / nbGainPeriods)-1, tsv._date);
				}
				else if (nbGainPeriods == 0) {
					ntsv = new TimeSerieValue(Double.NaN, tsv._date);
				}
				else {
					ntsv = new TimeSerieValue(Math.exp(dbValue / nbGainPeriods)-1, tsv._date);
				}
			}
			else {
				if (tsv._value >= 0)
				{
					dbValue += tsv._value;
					nbGainPeriods += 1;
					ntsv = new TimeSerieValue(dbValue / nbGainPeriods, tsv._date);
				}
				else if (nbGainPeriods == 0) {
					ntsv = new TimeSerieValue(Double.NaN, tsv._date);
				}
				else {
					ntsv = new TimeSerieValue(dbValue / nbGainPeriods, tsv._date);
				}
			}
			ag.addValueWithoutReindex(ntsv);
			
        }
        
		this.addTimeSerie(ag.reIndex());
        return ag;
    }

    /**
	 * calculate the time series with code 66
	 * @return TimeSerie
	 */
	public TimeSerie getAverageLoss() {
		TimeSerie al = getTimeSerie(66);
		if (al != null) return al;
        return this.AverageLoss();
	}

	public TimeSerie AverageLoss() {
		TimeSerie rr = _logBased ? getPeriodReturnsLog() : getPeriodReturns();
		TimeSerie tl = getTrackLength();

        if (rr == null) return null;
        rr = rr.getEndOfMonthValues();

        TimeSerie al = new TimeSerie(66);
        TimeSerieValue ntsv = null;
		double dbValue = 0;
		int nbLossPeriods = 0;

        Collection c = rr.getValuesAsList();
        Iterator it = c.iterator();

        while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();

			TimeSerieValue tlv = tl.getValue(tsv.getDate());

			if (tlv == null || tlv.getValue() == 0) continue;

			if (_logBased) {
				// The value stays NaN until the first negative return, then carries the last
				// average through the non-loss months.
				if (tsv._value < 0)
				{
					dbValue += tsv._value;
					nbLossPeriods += 1;
					ntsv = new TimeSerieValue(Math.exp(dbValue / nbLossPeriods)-1, tsv._date);
				}
				else if (nbLossPeriods == 0) {
					ntsv = new TimeSerieValue(Double.NaN, tsv._date);
				}
				else {
					ntsv = new TimeSerieValue(Math.exp(dbValue / nbLossPeriods)-1, tsv._date);
				}
			}
			else {
				if (tsv._value < 0)
				{
					dbValue += tsv._value;
					nbLossPeriods += 1;
					ntsv = new TimeSerieValue(dbValue / nbLossPeriods, tsv._date);
				}
				else if (nbLossPeriods == 0) {
					ntsv = new TimeSerieValue(Double.NaN, tsv._date);
				}
				else {
					ntsv = new TimeSerieValue(dbValue / nbLossPeriods, tsv._date);
				}
			}
			al.addValueWithoutReindex(ntsv);
        }
    
		this.addTimeSerie(al.reIndex());
		return al;
    }


    /**
	 * calculate the time series with code 61
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage3() {
		TimeSerie r = getTimeSerie(61);
		if (r != null) return r;
		return this.RollingAverage(61, 3);
	}

    /**
	 * calculate the time series with code 62
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage6() {
		TimeSerie r = getTimeSerie(62);
		if (r != null) return r;
		return this.RollingAverage(62, 6);
	}

    /**
	 * calculate the time series with code 63
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage12() {
		TimeSerie r = getTimeSerie(63);
		if (r != null) return r;
		return this.RollingAverage(63, 12);
	}

	/**
	 * calculate the time series with code 64
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage24() {
		TimeSerie r = getTimeSerie(64);
		if (r != null) return r;
		return this.RollingAverage(64, 24);
	}

	/**
	 * calculate the time series with code 67
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage36() {
		TimeSerie r = getTimeSerie(67);
		if (r != null) return r;
		return this.RollingAverage(67, 36);
	}
	/**
	 * calculate the time series with code 68
	 * @return TimeSerie
	 */
	public TimeSerie getRollingAverage60() {
		TimeSerie r = getTimeSerie(68);
		if (r != null) return r;
		return this.RollingAverage(68, 60);
	}
	private TimeSerie RollingAverage(final int indicator, final int freq) {
            TimeSerie rr = this.getPeriodReturns();
            if (rr == null) return null;

            TimeSerie ar = new TimeSerie(indicator);

		Collection c = rr.getValuesAsList();
		Object[] values = c.toArray();

		double dbValue = 0;
		TimeSerieValue tsv2 = null;

        // Simple arithmetic mean over freq consecutive period returns. The track length is not
        // checked here.
        for (int i=0;i<values.length - freq +1; i++)
        {
    		dbValue = 0;

            for (int j=i; j<i+freq; j++)
            {
                tsv2 = (TimeSerieValue)values[j];
                dbValue += tsv2._value;
            }

            ar.addValueWithoutReindex(new TimeSerieValue(dbValue/freq, tsv2._date));
            
        }

		this.addTimeSerie(ar.reIndex());

		return ar;
	}


    /**
	 * calculate a benchmark rolling average series for n-month
	 * @param tsi TimeSerieIndicator target indicator from monthly returns
	 * @param freq int frequency
	 * @return TimeSerie
	 */
	public TimeSerie RollingBenchAverage(final TimeSerieIndicator tsi, final int freq, final TimeSeries bench, final IInterpolator interpolator) {
		if (tsi == null || bench == null) return null;
		return WindowAnalysis.Calculate(this.getMonthlyReturn(), bench.getMonthlyReturn(), freq, tsi.getId(), -1, interpolator, WindowAnalysisFunctionFactory.getSingleton().getFunction("A"));

	}

    /**
	 * calculate the time series with code 40
	 * @return TimeSerie
	 */
	public TimeSerie getStandardDeviation() {
        TimeSerie r = getTimeSerie(40);
        if (r != null) return r;
        this.StandardDeviation();
		return this.getTimeSerie(40);
	}

	public TimeSerie getBiasedStandardDeviation() {
		TimeSerie stdB = this.getTimeSerie(50);
		if (stdB != null) return stdB;
		this.StandardDeviation();
		return this.getTimeSerie(50);

	}

	/**
	 * Calculate the standard deviation since track inception
	 * based on Periodic return
	 * @return Nothing
	 */
	// STANDARD DEVIATION EXPLANATION
	// N-1 version, e.g  denominator is N-1 (N is the period) (unbiased sample estimator)
	// N version, e.g. denominator is N (biased estimator)
	private void StandardDeviation() {
        TimeSerie rr = _logBased ? getPeriodReturnsLog() : getPeriodReturns();
		TimeSerie tl = getTrackLength();
		if (rr == null) return;
			
		TimeSerie ar = new TimeSerie(40);
			
		TimeSerie biased = new TimeSerie(50); // biased estimator
			
		double dbValue = 0;
		double dbAverage = 0;
		int i = 0;
			
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		ArrayList valuesInThePast = new ArrayList((int)(c.size() * 1.5));
			
		while(it.hasNext())
		{
			TimeSerieValue tsv = (TimeSerieValue)it.next();
			dbValue = 0.0;
			dbAverage = 0.0;

			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			i = (int)tlv.getValue();
			if (i == 0) continue;
			valuesInThePast.add(tsv);
			// All past values are scanned again at each date, which is quadratic in the track
			// length.
			if (i > 1) 	{

				Iterator itPast = valuesInThePast.iterator();
				while (itPast.hasNext())	{
					TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
					dbAverage += tsvpast._value;
				}
				dbAverage /= i;

				itPast = valuesInThePast.iterator();
				while(itPast.hasNext())	{
					TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
					dbValue += (tsvpast._value - dbAverage) * (tsvpast._value - dbAverage);
				}
			}

			// At the first counted value, dbValue is 0 and i - 1 is 0. This gives NaN for the
			// unbiased series and 0 for the biased one.
			ar.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbValue/(i-1)), tsv._date));      //unbiased
			biased.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbValue/i),tsv._date));  //biased as a basis on N
		}
			
		this.addTimeSerie(ar.reIndex());
		this.addTimeSerie(biased.reIndex());
	}

	/**
	 * Scales each value of the base deviation series by sqrt(12) and stores it under the new
	 * indicator.
	 */
	private TimeSerie AnnualizedStandardDeviation(final int basedIndicator, final int newIndicator) {
		final TimeSerie dev = this.calcTimeSerie(basedIndicator);
		if (dev == null) return null;
		TimeSerie ar = new TimeSerie(newIndicator);
		Collection c = dev.getValuesAsList();
		Object[] values = c.toArray();
		TimeSerieValue tsv = null;
		for (int i=0;i<values.length ; i++) {
			tsv = (TimeSerieValue)values[i];
			ar.addValueWithoutReindex(new TimeSerieValue(tsv.getValue() * SQRT12, tsv._date));
		}
		this.addTimeSerie(ar.reIndex());
		return ar;
	}

	/**
	 * calculate the time series with code 41
	 * @return TimeSerie
	 */
	public TimeSerie getMonthlyStandardDeviation() {
		TimeSerie msd = this.getTimeSerie(41);
		if (msd != null) return msd;
		CalcStandardDeviations();
		return this.getTimeSerie(41);
    }

    /**
	 * Calculate the annualized standard deviation since Track Inception (code 42)
	 */
	public TimeSerie getAnnualizedStandardDeviation() {
		TimeSerie asd = this.getTimeSerie(42);
		if (asd != null) return asd;
		CalcStandardDeviations();
		return this.getTimeSerie(42);
    }

    /**
	 * Calculate the monthly standard deviation and its annualized version
	 * from the monthly returns and the track length
	 */
	private void CalcStandardDeviations() {
        TimeSerie mr = _logBased ? getMonthlyReturnLog() : getMonthlyReturn();
		TimeSerie tl = getTrackLength();
		if (mr == null) return;
			
		mr = mr.getEndOfMonthValues();
			
		TimeSerie msd = new TimeSerie(41);
		TimeSerie asd = new TimeSerie(42);
			
		int first = 0;
		int last = 0;
		int mr_idx = 0;
		double dbMonthlyAverage = 0;
		double dbSomAverage = 0;
		double dbMonthlyValue = Double.NaN;
		
		ArrayList c_mr = mr.getValuesAsList();
		boolean isFinal = true;  //value may not be completed

				
		for(int i=0;i<c_mr.size();i++)
		{
			TimeSerieValue tsv = (TimeSerieValue)c_mr.get(i);
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			mr_idx = (int)tlv.getValue();
			// A track length of 0 marks the start of the counted track. first and last then
			// position the window of past values in c_mr.
			if (mr_idx == 0) {	//reset
				first = i+1;
				last = 1;
			}
			else {
				dbSomAverage += tsv._value;
				dbMonthlyValue = 0;
				dbMonthlyAverage = 0;
				isFinal &= tsv.isFinalStatus();
			
				if (mr_idx > 1)
				{
					dbMonthlyAverage = dbSomAverage / mr_idx;

					for(int mr_past_idx=first;mr_past_idx < mr_idx + last;mr_past_idx++)
					{
						TimeSerieValue ptsv = (TimeSerieValue)c_mr.get(mr_past_idx);
						dbMonthlyValue += (ptsv._value - dbMonthlyAverage) * (ptsv._value - dbMonthlyAverage);
					}
					dbMonthlyValue = Math.sqrt(dbMonthlyValue/(mr_idx-1));
				}
	
				msd.addValueWithoutReindex(new TimeSerieValue(dbMonthlyValue, tsv._date, isFinal));
				//the first 11 values are skipped, unless allowReplacementOfFirst12Values is set
				if ((i<11) && !allowAnnualizedWithLess12M) {
					if (i<11 && allowReplacementOfFirst12Values) {
						asd.addValueWithoutReindex(new TimeSerieValue(SQRT12 * dbMonthlyValue, tsv._date, isFinal));
					}
				}
				else asd.addValueWithoutReindex(new TimeSerieValue(SQRT12 * dbMonthlyValue, tsv._date, isFinal));
				if (Double.isNaN(dbMonthlyValue)) dbMonthlyValue = 0.0;
			}

		}
		
		this.addTimeSerie(msd.reIndex());
		this.addTimeSerie(asd.reIndex());

	}
	


	/**
	 * calculate the time series with code 47
	 * @return TimeSerie
	 */
	public TimeSerie getGainStandardDeviation() {
		TimeSerie gsd = this.getTimeSerie(47);
		if (gsd != null) return gsd;
		return FormulaFactory.getRisk().GainStandardDeviation(this);
	}

	/**
	 * calculate the time series with code 48
	 * @return TimeSerie
	 */
	public TimeSerie getLossStandardDeviation() {
		TimeSerie lsd = this.getTimeSerie(48);
		if (lsd != null) return lsd;
		return FormulaFactory.getRisk().LossStandardDeviation(this);
	}

    /**
	 * calculate the time series with code 43
	 * @return TimeSerie
	 */
	public TimeSerie getRollingDeviation3() {
		TimeSerie r = getTimeSerie(43);
		if (r != null) return r;
		return this.RollingDeviation(43, 3);
	}

    /**
	 * calculate the time series with code 44
	 * @return TimeSerie
	 */
	public TimeSerie getRollingDeviation6() {
		TimeSerie r = getTimeSerie(44);
		if (r != null) return r;
		return this.RollingDeviation(44, 6);
	}

    /**
	 * calculate the time series with code 45
	 * @return TimeSerie
	 */
	public TimeSerie getRollingDeviation12() {
		TimeSerie r = getTimeSerie(45);
		if (r != null) return r;
		return this.RollingDeviation(45, 12);
	}

    /**
	 * calculate the time series with code 46
	 * @return TimeSerie
	 */
	public TimeSerie getRollingDeviation24() {
		TimeSerie r = getTimeSerie(46);
		if (r != null) return r;
		return this.RollingDeviation(46, 24);
	}

    public TimeSerie getRollingDeviation36() {
        TimeSerie r = this.getTimeSerie(51);
        if (r != null) return r;
		return this.RollingDeviation(51, 36);
    }

    public TimeSerie getRollingDeviation48() {
        TimeSerie r = this.getTimeSerie(57);
        if (r != null) return r;
		return this.RollingDeviation(57, 48);
    }

    public TimeSerie getRollingDeviation60() {
        TimeSerie r = this.getTimeSerie(52);
        if (r != null) return r;
		return this.RollingDeviation(52, 60);
    }

    public TimeSerie getAnnualizedDeviation12() {
        TimeSerie r = this.getTimeSerie(58);
        if (r != null) return r;
		return this.AnnualizedStandardDeviation(45, 58);
    }

    public TimeSerie getAnnualizedDeviation24() {
        TimeSerie r = this.getTimeSerie(59);
        if (r != null) return r;
		return this.AnnualizedStandardDeviation(46, 59);
    }

    public TimeSerie getAnnualizedDeviation36() {
        TimeSerie r = this.getTimeSerie(10060);
        if (r != null) return r;
		return this.AnnualizedStandardDeviation(51, 10060);
    }

    public TimeSerie getAnnualizedDeviation48() {
        TimeSerie r = this.getTimeSerie(10061);
        if (r != null) return r;
		return this.AnnualizedStandardDeviation(57, 10061);
    }

    public TimeSerie getAnnualizedDeviation60() {
        TimeSerie r = this.getTimeSerie(10062);
        if (r != null) return r;
		return this.AnnualizedStandardDeviation(52, 10062);
    }

    /**
	 * Calculate the rolling N month standard deviation since Track Inception
	 * @param freq
	 * @return TimeSerie
	 */
	public TimeSerie RollingDeviation(int indicator, int freq) {
		TimeSerie mr = _logBased ? this.getMonthlyReturnLog() : getMonthlyReturn();
		TimeSerie tl = getTrackLength();

		TimeSerieValue last = tl != null ? tl.getLastValue() : null;
			
		if (mr == null || last == null) return null;

		// Windowed deviation over freq months, computed by the window analysis helper.
		TimeSerie rd = WindowAnalysis.Calculate(mr, freq, 40, indicator, this._logBased, WindowAnalysisFunctionFactory.getSingleton().getFunction("L"), WindowAnalysisFunctionFactory.getSingleton().getFunction("L"));
        if (rd == null) return null;
        this.addTimeSerie(rd);
        return rd;
	}

    /**
	 * calculate the time series with code 80
	 * @return TimeSerie
	 */
	public TimeSerie getSIReward() {
        TimeSerie r = this.getTimeSerie(80);
		if (r != null) return r;
	
        return this.Reward2Deviation(21, 40, 80);
	}

    /**
	 * calculate the time series with code 81
	 * @return TimeSerie
	 */
	public TimeSerie getSIReward3() {
        TimeSerie r = this.getTimeSerie(81);
		if (r != null) return r;
	
        return this.Reward2Deviation(22, 43, 81);
		
	}

    /**
	 * calculate the time series with code 82
	 * @return TimeSerie
	 */
	public TimeSerie getSIReward6() {
        TimeSerie r = this.getTimeSerie(82);
		if (r != null) return r;
	
        return this.Reward2Deviation(23, 44, 82);
		
	}

    /**
	 * calculate the time series with code 83
	 * @return TimeSerie
	 */
	public TimeSerie getSIReward12() {
        TimeSerie r = this.getTimeSerie(83);
		if (r != null) return r;

        return this.Reward2Deviation(24, 45, 83);	
	}

  /**
   * calculate the time series with code 84
   * @return TimeSerie
   */
    public TimeSerie getSIReward24() {
        TimeSerie r = this.getTimeSerie(84);
        if (r != null) return r;

        return this.Reward2Deviation(25, 46, 84);
        }



	/**
	 * calculate Gain to Risk
	 * @return TimeSerie
	 */
	public TimeSerie getReward2Deviation(final int ind1, final int ind2, final int indToCalculate) 
	{
        
		TimeSerie r = this.getTimeSerie(indToCalculate);
		if (r != null) return r;
        
        return this.Reward2Deviation(ind1, ind2, indToCalculate);
	}

    /**
	 * Calculate the reward ratio by dividing 2 series by the other's values corresponding date (if available)
	 * @return TimeSerie
	 */
	private TimeSerie Reward2Deviation(final int ind1, final int ind2, final int indToCalculate) {
		TimeSerie rr1 = this.calcTimeSerie(ind1);
		TimeSerie rr2 = this.calcTimeSerie(ind2);
		if (rr1 == null || rr2 == null) return null;

		TimeSerie ar = new TimeSerie(indToCalculate);
		
		double[] c_values1 = null;
		double[] c_values2 = null;
		
		Date[] dates = TimeSerie.getSameMonths(rr1, rr2);
		if (dates == null || dates.length < 1) return ar;
			
		c_values1 = rr1.getValuesAsdoubles(dates, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
		c_values2 = rr2.getValuesAsdoubles(dates, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
			
		double db = 0;
			
		for(int i=0; i<c_values1.length; i++) {
			// A zero denominator yields 0 instead of infinity or NaN.
			if (c_values2[i] == 0) db = 0; //division by zero gives 0
			else db = c_values1[i] / c_values2[i];

			ar.addValueWithoutReindex(new TimeSerieValue(db, dates[i]));
		}
			
		this.addTimeSerie(ar.reIndex());

		return ar;
	}

    /**
	 * calculate the time series with code 90
	 * @return TimeSerie
	 */
	public TimeSerie getTrackLength() 
	{
		TimeSerie r = this.getTimeSerie(90);
		if (r != null) return r;
		return this.TrackLength();
	}

	private TimeSerie TrackLength() {
        TimeSerie mr = _logBased ? this.getMonthlyReturnLog() : this.getMonthlyReturn();
		if (mr == null) return null;

		mr = mr.getEndOfMonthValues();
		
		TimeSerie tl = new TimeSerie(90);
		
		int i = 0;
		
		// Without a starting point, the track length is simply 1, 2, 3 and so on over the
		// month-end returns.
		if (!mr.isFirstValueStartingPoint()) {
			Iterator it = mr.getValuesAsList().iterator();
			while (it.hasNext()) tl.addValueWithoutReindex(new TimeSerieValue(++i, ((TimeSerieValue)it.next()).getDate()));
		}
		else {
			//with a starting point, the first month is normally not counted (offset 1)
			int offset = mr.isFirstValueStartingPoint() ? 1 : 0;
			TimeSerie NAV = this.getNAV();
			if (NAV != null) {
				offset = 1; //by default when NAV is not null we have started the track at first value
				ArrayList values = NAV.getValuesAsList();
				// When the first two NAV values fall in the same month and the first is not on day
				// 1, the first month is counted, so the offset is 0.
				if (values.size() > 1) {
					TimeSerieValue t1 = (TimeSerieValue)values.get(0);
					TimeSerieValue t2 = (TimeSerieValue)values.get(1);
					//first two NAV values in the same month, the first not on the 1st day: no offset
					if (DateTransformer.getMonth(t1.getDate()) == DateTransformer.getMonth(t2.getDate())
							&& DateTransformer.getDay(t1.getDate()) != 1) offset = 0;
				}

			}
			else offset = mr.isFirstValueStartingPoint() ? 1 : 0;
			
			Iterator it = mr.getValuesAsList().iterator();
			while (it.hasNext()) tl.addValueWithoutReindex(new TimeSerieValue(++i - offset, ((TimeSerieValue)it.next()).getDate()));
		}
		


		this.addTimeSerie(tl.reIndex());

		return tl;
	}

    /**
	 * calculate the time series with code 111
	 * @return TimeSerie
	 */
	public TimeSerie getDrawdown() 
	{
		TimeSerie r = this.getTimeSerie(111);
		if (r != null) return r;
		DrawdownAndTimeToRecovery();
		return this.getTimeSerie(111);
    }

    /**
	 * calculate the absolute drawdown time series with code 124
	 * @return TimeSerie
	 */
	public TimeSerie getAbsoluteDrawdown() 
	{
		TimeSerie r = this.getTimeSerie(124);
		if (r != null) return r;
		DrawdownAndTimeToRecovery();
		return this.getTimeSerie(124);
    }

    /**
	 * calculate the time to recovery time series with code 112
	 * based on VAMI values at the end of the month
	 *
	 * @return TimeSerie
	 */
	public TimeSerie getTimeToRecovery() {
		TimeSerie r = this.getTimeSerie(112);
		if (r != null) return r;
		DrawdownAndTimeToRecovery();
		return this.getTimeSerie(112);
	}

	/**
	 * Calculates maximum amplitude of monthly drawdown and time to recovery series in months from initial capital (vami)
	 * @return Nothing
	 */
	private void DrawdownAndTimeToRecovery() {
		TimeSerie vami = getVAMI(1000.0);
		if (vami == null) return;
		vami = vami.getEndOfMonthValues();
			
		double dbLow = 0;
		double dbMax = 0;
		double dbDD  = 0;
		double ttr = 0;
			
		Date[] dates = vami.getDatesAsArray();
			
		if (dates == null || dates.length <= 0) return;
			
		TimeSerie dd = new TimeSerie(111);
		TimeSerie add = new TimeSerie(124);
		TimeSerie ttrs = new TimeSerie(112);
		TimeSerieValue lastTtr = null;
		TimeSerieValue lasttt = null;
		Date lastDate = null;
		boolean wasInDD = false;
		double[] values = vami.getValuesAsdoubles(dates, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
			
		if (values == null || values.length <= 0) 	{
			this.addTimeSerie(dd);
			this.addTimeSerie(add);
			this.addTimeSerie(ttrs);
			return;
		}
				
		// The first index value is the initial peak. A new high ends any drawdown and resets the
		// low.
		dbMax = values[0];
		dbLow = dbMax;

		for(int i=0;i<dates.length;i++) {
			ttr = 0;
			if (values[i] > dbMax) {
				dbMax = values[i];
				if (wasInDD)	{
					if (lastDate != null)	{
						lastTtr = ttrs.getValue(lastDate);
						ttr = lastTtr._value + 1;
					}	else	ttr = 1;
				}	wasInDD = false;
				dbLow = dbMax;
			}
					
			dbDD = values[i]- dbMax;
			// Relative drawdown from the peak. For example, a peak of 1100 with a current value of
			// 990 gives -110 / 1100 = -0.10.
			if (!NumberComparison.isZero(dbMax)) dd.addValueWithoutReindex(new TimeSerieValue(dbDD/dbMax, dates[i]));
			else dd.addValueWithoutReindex(new TimeSerieValue(dbDD, dates[i]));
			//absolute drawdown relative to the initial 1000
			add.addValueWithoutReindex(new TimeSerieValue(dbDD/1000.0, dates[i]));

			if (values[i] < dbLow) dbLow = values[i];
					
			// The recovery count grows by one per month while the index is above its low inside a
			// drawdown. It grows once more on the month a new high is reached.
			if(dbDD < 0)	{
				wasInDD = true;
				if (values[i] > dbLow) {
					if (lastDate != null) {
						lasttt = ttrs.getValue(lastDate);
						ttr = lasttt._value + 1;
						}
					else ttr = 1;
					}
				}	
			ttrs.addValueWithoutReindex(new TimeSerieValue(ttr, dates[i]));
			lastDate = dates[i];
		}
		dd.reIndex();
		add.reIndex();
		ttrs.reIndex();
					
			
		this.addTimeSerie(dd);
		this.addTimeSerie(add);
		this.addTimeSerie(ttrs);
	}

    /**
	 * calculate the time series with code 121
	 * @return TimeSerie
	 */
	public TimeSerie getUpTurn() 
	{
		TimeSerie r = this.getTimeSerie(121);
		if (r != null) return r;
		UpTurn();
		return this.getTimeSerie(121);
    }

		/**
	 * Calculates maximum upturn since initial capital (vami)
	 * @return Nothing
	 */
	private void UpTurn() 
    {
        TimeSerie vami = getVAMI(1000.0);
		if (vami == null) return;
		
        double dbMin = 0;
		double dbUT = 0;
		
        TimeSerie ut = new TimeSerie(121);
		
        Date[] dates = vami.getDatesAsArray();
		
        if (dates == null) {
			this.addTimeSerie(ut);
			return;
		}
		
        double[] values = vami.getValuesAsdoubles(dates, InterpolatorFactory.LASTVALUE_INTERPOLATOR); 
		if (values == null || values.length <= 0) {
			this.addTimeSerie(ut);
			return;
		}
		
        dbMin = values[0];
		
        for(int i=0;i<values.length;i++) {
            if (values[i] < dbMin) dbMin = values[i];
					
			// The gain since the lowest value so far. For example, a minimum of 900 with a value
			// of 990 gives 90 / 900 = 0.10.
			dbUT = values[i] - dbMin;
			
            if (NumberComparison.isZero(dbMin))
                ut.addValueWithoutReindex(new TimeSerieValue(dbUT,  dates[i]));
            else 
                ut.addValueWithoutReindex(new TimeSerieValue(dbUT/dbMin, dates[i]));
        }
		ut.reIndex();
		
        this.addTimeSerie(ut);

    }

    /**
	 * calculate the sharpe ratio time series
	 * @return TimeSerie
	 */
	public TimeSerie getSharpeRatio(final TimeSeries index, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getSharpeRatio(this, index, interpolator);
    }

    public TimeSerie getSharpeRatio(final double rfr) {
        return FormulaFactory.getRisk().getSharpeRatio(this, rfr);
    }

   
    public TimeSerie getAnnualizedSharpeRatio(final TimeSeries index, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getAnnualizedSharpeRatio(this, index, interpolator);
    }

    public TimeSerie getAnnualizedSharpeRatio(final double rfr) {
        return FormulaFactory.getRisk().getAnnualizedSharpeRatio(this, rfr);
    }
    
    /**
     * calculate the downside deviation time series
     * @return TimeSerie
     */    
    public TimeSerie getDownsideDeviation(final TimeSeries index, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getDownsideDeviation(this, index, interpolator);
    }

    public TimeSerie getDownsideDeviation(final double yrfr) {
        return FormulaFactory.getRisk().getDownsideDeviation(this, yrfr);
    }
    

    /**
     * Calculate annualized downside deviation series
     *
     * @param index benchmark
     * @param interpolator interpolator
     * @return annualized downside deviations
     */

    public TimeSerie getAnnualizedDownsideDeviation(final TimeSeries index, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getAnnualizedDownsideDeviation(this, index, interpolator);
    }

    public TimeSerie getAnnualizedDownsideDeviation(final double yrfr) {
        return FormulaFactory.getRisk().getAnnualizedDownsideDeviation(this, yrfr);
    }


    /**
     * calculate the upside deviation time series
     * @return TimeSerie
     */
	public TimeSerie getUpsideDeviation(final TimeSeries index, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getUpsideDeviation(this, index, interpolator);
    }

    public TimeSerie getUpsideDeviation(final double yrgmar) {
		return FormulaFactory.getRisk().getUpsideDeviation(this, yrgmar);
    }

	
    public TimeSerie getAnnualizedUpsideDeviation(final TimeSeries index, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getAnnualizedUpsideDeviation(this, index, interpolator);
    }

    public TimeSerie getAnnualizedUpsideDeviation(final double yrgmar) {
		return FormulaFactory.getRisk().getAnnualizedUpsideDeviation(this, yrgmar);
    }


    /**
	 * calculate the time series with code 55
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedUpSemiDeviation() {
        TimeSerie ts = this.getUpSemiDeviation();
        if (ts == null) return null;

        TimeSerie sr = new TimeSerie(55);

        Collection c = ts.getValuesAsList();
        Iterator it = c.iterator();

        while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
            sr.addValueWithoutReindex(new TimeSerieValue(tsv._value * SQRT12, tsv._date));
        }

		return sr.reIndex();
    }
    /**
	 * calculate the time series with code 56
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedDownSemiDeviation() {
        TimeSerie ts = this.getDownSemiDeviation();
        if (ts == null) return null;

        TimeSerie sr = new TimeSerie(56);

        Collection c = ts.getValuesAsList();
        Iterator it = c.iterator();

        while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
            sr.addValueWithoutReindex(new TimeSerieValue(tsv._value * SQRT12, tsv._date));
        }

		return sr.reIndex();
    }

    /**
	 * calculate the time series with code 49
	 * @return TimeSerie
	 */
	public TimeSerie getSemiDeviation() {
		TimeSerie sd = this.getTimeSerie(49);
		if (sd != null) return sd;
		return this.SemiDeviation();
	}

	/**
	 * calculate the time series with code 53
	 * @return TimeSerie
	 */
	public TimeSerie getUpSemiDeviation() {
		TimeSerie sd = this.getTimeSerie(53);
		if (sd != null) return sd;
        return this.UpSemiDeviation();
	}

    /**
	 * calculate the time series with code 54
	 * @return TimeSerie
	 */
	public TimeSerie getDownSemiDeviation() {
		TimeSerie sd = this.getTimeSerie(54);
		if (sd != null) return sd;
        return this.DownSemiDeviation();
	}

	/**
	 * Calculate the average semi deviation (negative values) since track inception
	 */
	private TimeSerie SemiDeviation() {
		TimeSerie rr = this.getPeriodReturns();
		TimeSerie tl = getTrackLength();

        if (rr == null) return null;

		TimeSerie sd = new TimeSerie(49);
		
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		
		ArrayList valuesInThePast = new ArrayList(c.size());
		
        int count = 0;
        int i = 0;
		double dbValue = 0;
		double dbAverage = 0;

		
		while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			i = (int)tlv.getValue();
			if (i == 0) continue;
			valuesInThePast.add(tsv);
			dbAverage = 0;
			Iterator itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				dbAverage += tsvpast._value;
			}
			dbAverage = dbAverage / i;
			dbValue = 0;
			count = 0;
			itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				//In case of below average only
				if ((tsvpast._value - dbAverage) < 0)
				{
					dbValue += (tsvpast._value - dbAverage) * (tsvpast._value - dbAverage);
					count += 1;
				}
			}

		    // At least two below-average values are needed. Otherwise the result is NaN. The
		    // divisor is the count of those values minus one, not the track length.
		    if (count > 1)
			dbValue = Math.sqrt(dbValue / (count-1));
		    else
			dbValue = Double.NaN;
				
            sd.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv._date));
        }
        

		this.addTimeSerie(sd.reIndex());

        return sd;
    }
	
	/**
	 * Calculate the down semi deviation (below average values) since track inception
	 */
	private TimeSerie DownSemiDeviation() {
		TimeSerie rr = this._logBased ? this.getPeriodReturnsLog() : this.getPeriodReturns();
		TimeSerie tl = getTrackLength();

        if (rr == null) return null;

		TimeSerie sd = new TimeSerie(54);
		
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		
		ArrayList valuesInThePast = new ArrayList(c.size());
		
        int count = 0;
        int i = 0;
		double dbValue = 0;
		double dbAverage = 0;

		
		while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			i = (int)tlv.getValue();
			if (i == 0) continue;
			valuesInThePast.add(tsv);
			dbAverage = 0;
			Iterator itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				dbAverage += tsvpast._value;
			}
			dbAverage = dbAverage / i;
			dbValue = 0;
			count = 0;
			itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				//In case of below average only
				if ((tsvpast._value - dbAverage) < 0)
				{
					dbValue += (tsvpast._value - dbAverage) * (tsvpast._value - dbAverage);
					count += 1;
				}
			}

		    if (count > 1)
			dbValue = Math.sqrt(dbValue / (count-1));
		    else
			dbValue = Double.NaN;
				
            sd.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv._date));
        }
        

		this.addTimeSerie(sd.reIndex());

        return sd;
    }

    private TimeSerie UpSemiDeviation() {
		TimeSerie rr = this._logBased ? this.getPeriodReturnsLog() : this.getPeriodReturns();
		TimeSerie tl = getTrackLength();

        if (rr == null) return null;

		TimeSerie sd = new TimeSerie(53);
		
		Collection c = rr.getValuesAsList();
		Iterator it = c.iterator();
		
		ArrayList valuesInThePast = new ArrayList(c.size());
		
        int count = 0;
        int i = 0;
		double dbValue = 0;
		double dbAverage = 0;

		
		while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(tsv.getDate());
			if (tlv == null) continue;
			i = (int)tlv.getValue();
			if (i == 0) continue;
			valuesInThePast.add(tsv);
			dbAverage = 0;
			Iterator itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				dbAverage += tsvpast._value;
			}
			dbAverage = dbAverage / i;
			dbValue = 0;
			count = 0;
			itPast = valuesInThePast.iterator();
			while (itPast.hasNext())
			{
				TimeSerieValue tsvpast = (TimeSerieValue)itPast.next();
				//In case of above average only
				if ((tsvpast._value - dbAverage) > 0)
				{
					dbValue += (tsvpast._value - dbAverage) * (tsvpast._value - dbAverage);
					count += 1;
				}
			}

		    if (count > 1)
			dbValue = Math.sqrt(dbValue / (count-1));
		    else
			dbValue = Double.NaN;
				
            sd.addValueWithoutReindex(new TimeSerieValue(dbValue, tsv._date));
        }
        

		this.addTimeSerie(sd.reIndex());

        return sd;
    }  
	

	/**
	 * calculate the sortino ratio time series
	 * @return TimeSerie
	 */
	public TimeSerie getSortinoRatio(final TimeSeries index, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getSortinoRatio(this, index, interpolator);
    }

	
    public TimeSerie getSortinoRatio(final double yrmar) {
        return FormulaFactory.getRisk().getSortinoRatio(this, yrmar);
    }
	
	public TimeSerie getAnnualizedSortinoRatio(final TimeSeries index, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getAnnualizedSortinoRatio(this, index, interpolator);
    }

    public TimeSerie getAnnualizedSortinoRatio(final double yrmar) {
        return FormulaFactory.getRisk().getAnnualizedSortinoRatio(this, yrmar);
    }
	
    /**
	 * calculate the time series with code 119
	 * @return TimeSerie
	 */
	public TimeSerie getSkewness() 
	{
		TimeSerie s = this.getTimeSerie(119);
		if (s != null) return s;
		return FormulaFactory.getRisk().Skewness(this);
	}

    /**
	 * calculate the time series with code 118
	 * @return TimeSerie
	 */
	public TimeSerie getKurtosis() 
	{
		TimeSerie k = this.getTimeSerie(118);
		if (k != null) return k;
		return FormulaFactory.getRisk().Kurtosis(this);
	}

	/**
	 * calculate the time series with code 114
	 * @return TimeSerie
	 */
	public TimeSerie getCalmarRatio() 
	{
		TimeSerie r = this.getTimeSerie(114);
		if (r != null) return r;
	
		return this.CalmarRatio();
	}

	private TimeSerie CalmarRatio() {
		TimeSerie yearly = this.getAnnualizedReturn();
		TimeSerie drawdown = getDrawdown();
		
		if (yearly == null || drawdown == null) return null;
		
		yearly = yearly.getEndOfMonthValues();
		drawdown = drawdown.getEndOfMonthValues();
        
		double maxDrawdown = 0;
		
		TimeSerie sr = new TimeSerie(114);
		Collection c = yearly.getValuesAsList();
		Iterator it = c.iterator();
		
		while (it.hasNext())
		{
			TimeSerieValue tsv = (TimeSerieValue)it.next();
        		
			// The largest drawdown from the start up to this date. With no drawdown, the ratio is
			// NaN.
			TimeSerieValue min = drawdown.getMin(null, tsv._date);
		
			if (min == null)
				maxDrawdown = 0.0;
			else
				maxDrawdown = -min._value;
        	
			if (maxDrawdown != 0)
				sr.addValueWithoutReindex(new TimeSerieValue(tsv._value/maxDrawdown, tsv._date));
			else
				sr.addValueWithoutReindex(new TimeSerieValue(Double.NaN, tsv._date));
		}

		this.addTimeSerie(sr.reIndex());

		return sr;
	}

    /**
	 * calculate the time series with code 117
	 * @return TimeSerie
	 */
	public TimeSerie getSterlingRatio() 
	{
		TimeSerie sr = this.getTimeSerie(117);
		if (sr != null) return sr;
	
		return this.SterlingRatio();
	}

	private TimeSerie SterlingRatio() {
		TimeSerie yr = this.getAnnualizedReturn();
        TimeSerie drawdown = getDrawdown();
		
		if (yr == null || drawdown == null) return null;

        yr = yr.getEndOfMonthValues();
		drawdown = drawdown.getEndOfMonthValues();
        
		TimeSerie sr = new TimeSerie(117);
		Collection c = yr.getValuesAsList();
		Iterator it = c.iterator();
		
        double dbNumerator = 0;

		TimeSerieValue min = null;
		Date[] endDates = new Date[2];
		double[] maxdrawdown = {0, 0, 0};
		
        int i=0;

		while (it.hasNext()) {
            TimeSerieValue tsv = (TimeSerieValue)it.next();
       		i++;
			endDates[0] = DateTransformer.addYear(tsv._date, -2);
			endDates[1] = DateTransformer.addYear(tsv._date, -1);
        		
			// Three one-year windows back from each date. The Sterling denominator is the mean of
			// their worst drawdowns reduced by 10%. For example, -0.2, -0.1 and -0.3 average to
			// -0.2, and the denominator becomes 0.18.
			min = drawdown.getMin(DateTransformer.addYear(tsv._date, -3), endDates[0]);
			maxdrawdown[0] = min == null ? 0.0 : min._value;
			min = drawdown.getMin(endDates[0], endDates[1]);
			maxdrawdown[1] = min == null ? 0.0 : min._value;
			min = drawdown.getMin(endDates[1], tsv._date);
			maxdrawdown[2] = min == null ? 0.0 : min._value;

			dbNumerator = (maxdrawdown[0] + maxdrawdown[1] + maxdrawdown[2])/3;
			dbNumerator = -(dbNumerator - dbNumerator * 0.1);
    		
			if (dbNumerator != 0)
				sr.addValueWithoutReindex(new TimeSerieValue(tsv._value/dbNumerator, tsv._date));
			else
				sr.addValueWithoutReindex(new TimeSerieValue(Double.NaN, tsv._date));
        }	

		return sr.reIndex();
    }

    /**
	 * calculate the time series with code 115
	 * @return TimeSerie
	 */
	public TimeSerie getGainToLossRatio() 
	{
        TimeSerie r = this.getTimeSerie(115);
		if (r != null) return r;
	
		return this.GainToLossRatio();
    }

	private TimeSerie GainToLossRatio() {
        TimeSerie ag = getAverageGain();
		TimeSerie al = getAverageLoss();
		
		if (ag == null || al == null) return null;
		
		TimeSerie gtl = new TimeSerie(115);
		Iterator agIt = ag.getValuesAsList().iterator();
		Iterator alIt = al.getValuesAsList().iterator();

		TimeSerieValue ntsv = null;

        // Gains and losses are paired by position, not by date, and both series stop at the
        // shorter one.
        while (agIt.hasNext() && alIt.hasNext()) {
            TimeSerieValue agtsv = (TimeSerieValue)agIt.next();
			TimeSerieValue altsv = (TimeSerieValue)alIt.next();
		
			if (altsv._value != 0)
				ntsv = new TimeSerieValue(agtsv._value / -(altsv._value), altsv._date);
			else
				ntsv = new TimeSerieValue(Double.NaN, altsv._date);

			gtl.addValueWithoutReindex(ntsv);
		}

		this.addTimeSerie(gtl.reIndex());

		return gtl;
	}


    /**
	 * Compose this series with the given one and calculate the requested time series on the result
	 * @return TimeSerie
	 */

	public TimeSerie getCompositeReturnRate(final TimeSeries rfr, final int leadTsi, final IInterpolator interpolator) {
		TimeSeries ts = FormulaFactory.getComposite().compose(this, rfr, interpolator);
		return ts.calcTimeSerie(leadTsi);
    }

	
	public static TimeSeries GetComposedTimeSeries(final TimeSeries x, final TimeSeries rfr, final IInterpolator i) {
		return FormulaFactory.getComposite().compose(x, rfr, i);
    }
	
	/**
	 * calculate the alpha time series
	 * @return TimeSerie
	 */
	public TimeSerie getAlpha(final TimeSerie beta, final TimeSeries bench, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAlpha(this, beta, bench, interpolator);
    }

    /**
	 * calculate the alpha time series with a risk free rate
	 * @return TimeSerie
	 */
	public TimeSerie getAlpha(final TimeSerie beta, final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAlpha(this, beta, bench, rfr, interpolator);
    }

	/**
	 * Calculate the annualized alpha in relation with the benchmark.
	 * @param bench
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedAlpha(final TimeSeries bench, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedAlpha(this, null, bench, interpolator);
    }

    /**
	 * Calculate the annualized alpha in relation with the benchmark and a risk free rate.
	 * @param bench
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedAlpha(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedAlpha(this, null, bench, rfr, interpolator);
    }

    
	public TimeSerie getAnnualizedAlpha(final TimeSeries bench, final TimeSerie beta, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedAlpha(this, beta, bench, interpolator);
    }

	/**
	 *
	 * @param bench TimeSeries
	 * @param beta TimeSerie
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedAlpha(final TimeSeries bench, final TimeSeries rfr, final TimeSerie beta, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedAlpha(this, beta, bench, rfr, interpolator);
    }

	/**
	 * calculate the beta time series
	 * @return TimeSerie
	 */
	public TimeSerie getBeta(final TimeSeries bench, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getBeta(this, bench, interpolator);
    }

    /**
	 * calculate the beta time series with a risk free rate
	 * @return TimeSerie
	 */
	public TimeSerie getBeta(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getBeta(this, bench, rfr, interpolator);
    }

    /**
	 * calculate the annualized beta time series
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedBeta(final TimeSeries bench, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedBeta(this, bench, interpolator);
    }

    /**
	 * calculate the annualized beta time series with a risk free rate
	 * @return TimeSerie
	 */
	public TimeSerie getAnnualizedBeta(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getAnnualizedBeta(this, bench, rfr, interpolator);
    }
    
    public TimeSerie getAutoCorrelationCoefficient(final int lag) {
        return FormulaFactory.getRisk().getAutoCorrelationCoefficient(this, lag);
    }


    public TimeSerie getAutoCovarianceCoefficient(final int lag) {
        return FormulaFactory.getRisk().getAutoCovarianceCoefficient(this, lag);
    }

	/**
	 *  Calculate the autocorrelation for the given lag
	 * @param lag int
	 * @return double
	 */
	public double GetAutoCorrelationCoefficient(final int lag) {
        return FormulaFactory.getRisk().GetAutoCorrelationCoefficient(this, lag);
    }

	/**
	 *  Calculate the autocovariance for the given lag
	 * @param lag int
	 * @return double
	 */
	public double GetAutoCovarianceCoefficient(final int lag) {
        return FormulaFactory.getRisk().GetAutoCovarianceCoefficient(this, lag);
    }

	/**
	 *  Create a matrix of autocorrelation coefficients
	 * @return double[][]
	 */
	public double[][] GetAutoCorrelationCoefficients() {
		return FormulaFactory.getRisk().GetAutoCorrelationCoefficients(this);
	}
	
	/**
	 *  Create a matrix of autocovariance coefficients
	 * @return double[][]
	 */
	public double[][] GetAutoCovrianceCoefficients() {
		return FormulaFactory.getRisk().GetAutoCovarianceCoefficients(this);
	}
	
	
	/**
	 * Create a matrix of autocorrelation coefficients up to lagmax
	 * @param lagmax
	 * @return double[][]
	 * @throws ArrayIndexOutOfBoundsException
	 */
	
	public double[][] GetAutoCorrelationCoefficients(final int lagmax) throws ArrayIndexOutOfBoundsException {
		return FormulaFactory.getRisk().GetAutoCorrelationCoefficients(this, lagmax);
	}
	
	/**
	 * Create a matrix of autocovariance coefficients up to lagmax
	 * @param lagmax
	 * @return double[][]
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public double[][] GetAutoCovrianceCoefficients(final int lagmax) throws ArrayIndexOutOfBoundsException {
		return FormulaFactory.getRisk().GetAutoCovarianceCoefficients(this, lagmax);
	}



	/**
	 * Calculate the correlation coeffficient between 2 Monthly returns on exactly the same months
	 * @param bench TimeSeries input to correlate with
	 * @return correlation coefficient
	 */
	public TimeSerie getCorrelationCoefficient(final TimeSeries bench, final IInterpolator interpolator) {
		return FormulaFactory.getRisk().getCorrelationCoefficient(this, bench, interpolator, allowBrokenPeriodsPeriods);
	}

/**
	 * Calculate the correlation coeffficient between 2 Monthly returns on exactly the same months
	 * @param bench TimeSeries input to correlate with
	 * @return correlation coefficient
	 */
	public TimeSerie getCorrelationCoefficient(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
		return FormulaFactory.getRisk().getCorrelationCoefficient(this, bench, interpolator, allowShorterPeriod);
	}


	

    /**
	 * calculate the rolling correlation time series
	 * @return TimeSerie
	 */
    public TimeSerie getRollingCorrelation(final TimeSeries bench, final int freq, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, freq, interpolator, allowBrokenPeriodsPeriods);
    }

	public TimeSerie getRollingCorrelation(final TimeSeries bench, final int freq, final IInterpolator interpolator, final boolean allowShorterPeriod) {
		return FormulaFactory.getRisk().getRollingCorrelation(this, bench, freq, interpolator, allowShorterPeriod);
	}
        
	public TimeSerie getRollingCorrelation12(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, 12, interpolator, allowShorterPeriod);
    }

	public TimeSerie getRollingCorrelation24(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, 24, interpolator, allowShorterPeriod);
    }

	public TimeSerie getRollingCorrelation36(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, 36, interpolator, allowShorterPeriod);
    }

    public TimeSerie getRollingCorrelation48(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, 48, interpolator, allowShorterPeriod);
    }

    public TimeSerie getRollingCorrelation60(final TimeSeries bench, final IInterpolator interpolator, final boolean allowShorterPeriod) {
        return FormulaFactory.getRisk().getRollingCorrelation(this, bench, 60, interpolator, allowShorterPeriod);
    }
    
    /**
	 * calculate the coefficient of determination time series
	 * @return TimeSerie
	 */
	public TimeSerie getCoefficientOfDetermination(final TimeSerie cc, final TimeSeries bench, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getCoefficientOfDetermination(this, cc, bench, interpolator);
    }

    public TimeSerie getCoefficientOfDetermination(final TimeSeries bench, final IInterpolator interpolator) {
        return FormulaFactory.getRisk().getCoefficientOfDetermination(this, bench, interpolator);
    }

      public TimeSerie getTreynorRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getTreynorRatio(this, bench, interpolator);
      }


      public TimeSerie getTreynorRatio(final TimeSeries bench, final double rfr, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getTreynorRatio(this, bench, rfr, interpolator);
      }

      public TimeSerie getTreynorRatio(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getTreynorRatio(this, bench, rfr, interpolator);
      }
  
      public TimeSerie getJensenAlpha(final TimeSeries bench, final double rfr, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getJensenAlpha(this, bench, rfr, interpolator);
      }

      public TimeSerie getJensenAlpha(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getJensenAlpha(this, bench, rfr, interpolator);
      }


	   public TimeSerie getAnnualizedJensenAlpha(final TimeSeries bench, final TimeSeries rfr, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getAnnualizedJensenAlpha(this, bench, rfr, interpolator);
      }

      public TimeSerie getActivePremium(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getActivePremium(this, bench, interpolator);
      }
      
      public TimeSerie getInformationRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getInformationRatio(this, bench, interpolator);
      }
	
      public TimeSerie getAnnualizedInformationRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getAnnualizedInformationRatio(this, bench, interpolator);
      }

      public TimeSerie getTrackingError(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getTrackingError(this, bench, interpolator);
      }
  
      public TimeSerie getAnnualizedTrackingError(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getAnnualizedTrackingError(this, bench, interpolator);
      }

     public TimeSerie getUpPercentageRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getUpPercentageRatio(this, bench, interpolator);
      }

      public TimeSerie getDownPercentageRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getDownPercentageRatio(this, bench, interpolator);
      }

      public TimeSerie getPercentageGainRatio(final TimeSeries bench, final IInterpolator interpolator) {
          return FormulaFactory.getRisk().getPercentageGainRatio(this, bench, interpolator);
      }

	
	/**
	 * calculate the correlation between the monthly returns of two time series
	 * @return double
	 */

    public static double getCorrelation(final TimeSeries tss1, final IInterpolator inter1, final TimeSeries tss2, final IInterpolator inter2) {
        return getCorrelation(tss1, inter1, tss2, inter2, allowBrokenPeriodsPeriods);
    }

	public static double getCorrelation(final TimeSeries tss1, final IInterpolator inter1, final TimeSeries tss2, final IInterpolator inter2, final boolean allowShorterPeriods) {
		if (tss1 == null || tss2 == null) return Double.NaN;
		TimeSerie ts1 = tss1.isLogBased() ? tss1.getMonthlyReturnLog() : tss1.getMonthlyReturn(); 
		TimeSerie ts2 = tss2.isLogBased() ? tss2.getMonthlyReturnLog() : tss2.getMonthlyReturn(); 
        if (ts1 == null || ts2 == null)
            return Double.NaN;
		return getCorrelation(ts1.getEndOfMonthValues(), inter1, ts2.getEndOfMonthValues(), inter2, allowShorterPeriods);
	}
	
	
	/**
	 * Uses the configured allowBrokenPeriodsPeriods as the strict or broken period mode.
	 */
	private static double getCorrelation(final TimeSerie ts1, final IInterpolator interpolator1, final TimeSerie ts2, final IInterpolator interpolator2) {
		return getCorrelation(ts1, interpolator1, ts2, interpolator2, allowBrokenPeriodsPeriods);
	}

	private static double getCorrelation(final TimeSerie ts1, final IInterpolator interpolator1, final TimeSerie ts2, final IInterpolator interpolator2, final boolean allowShorterPeriod) {
		if (ts1 == null || ts2 == null) return 0;
			
		double Sxy = 0.0;
		double Sx = 0.0;
		double Sy = 0.0;
		double Mid = 0.0;
		double Md = 0.0;
		
		int n=0;	
		
		Date[] dates = TimeSerie.getSameMonths(ts1, ts2, false);

		if (dates == null || dates.length < 1) return Double.NaN;

		// In strict mode, both series must cover exactly the same months in the same order.
		// Otherwise the result is NaN.
		if (!allowShorterPeriod) {
			Date[] x1 = ts1.getDatesAsArray(false);
			Date[] x2 = ts2.getDatesAsArray(false);
			if (x1.length > 0 && x2.length > 0) {
                if (x1.length != x2.length) return Double.NaN;
				for (int a=0; a < x1.length; a++) {
					if (DateTransformer.getMonthlyUniqueKey(x1[a]) != DateTransformer.getMonthlyUniqueKey(x2[a])) return Double.NaN;
				}
			}
		}

		double[] serie1 = ts1.getValuesAsdoubles(dates, interpolator1);

		double[] serie2 = ts2.getValuesAsdoubles(dates, interpolator2);
		
		for (int i=0;i<serie1.length;i++)
		{
            if (!Double.isNaN(serie1[i]) && !Double.isNaN(serie2[i])) {
    			Mid += serie1[i];
    			Md += serie2[i];
                n++;
            }
		}
			
		// At least two common non-NaN months are needed. Months where either side is NaN are
		// ignored.
		if (n < 2)
			return Double.NaN;
			
		Mid = Mid / n;
		Md = Md / n;
			
		for (int i=0;i<serie1.length;i++)
		{
            if (!Double.isNaN(serie1[i]) && !Double.isNaN(serie2[i])) {
                Sx += ((serie1[i] - Mid) * (serie1[i] - Mid));
			    Sy += ((serie2[i] - Md) * (serie2[i] - Md));
			    Sxy += ((serie1[i] - Mid) * (serie2[i] - Md));
            }
		}
			
		Sx = Math.sqrt(Sx / (n - 1));
		Sy = Math.sqrt(Sy / (n - 1));
		Sxy = Sxy / (n - 1);

		// A flat series has zero deviation and gives NaN instead of a division by zero.
		if (Sx == 0 || Sy == 0)
			return Double.NaN;
			
		return (Sxy / (Sx * Sy));
	}
	
	/**
	 * Calculate the covariance between 2 Monthly returns on exactly the same months
	 * @return covariance
	 */
	
    public static double getCoVariance(final TimeSeries tss1, final IInterpolator inter1, final TimeSeries tss2, final IInterpolator inter2) {
        return getCoVariance(tss1, inter1, tss2, inter2, allowBrokenPeriodsPeriods);
    }

    public static double getCoVariance(final TimeSeries tss1, final IInterpolator inter1, final TimeSeries tss2, final IInterpolator inter2, final boolean allowShorterPeriods) {
        if (tss1 == null || tss2 == null) return Double.NaN;
        TimeSerie ts1 = tss1.isLogBased() ? tss1.getMonthlyReturnLog() : tss1.getMonthlyReturn(); 
        TimeSerie ts2 = tss2.isLogBased() ? tss2.getMonthlyReturnLog() : tss2.getMonthlyReturn(); 
        if (ts1 == null || ts2 == null)
            return Double.NaN;
        return getCoVariance(ts1.getEndOfMonthValues(), inter1, ts2.getEndOfMonthValues(), inter2, allowShorterPeriods);
    }

	private static double getCoVariance(final TimeSerie ts1, final IInterpolator interpolator1, final TimeSerie ts2, final IInterpolator interpolator2, final boolean allowShorterPeriod) {
		if (ts1 == null || ts2 == null) return 0;

        double Sxy = 0.0;
		double Mid = 0.0;
		double Md = 0.0;

		int n=0;

		Date[] dates = TimeSerie.getSameMonths(ts1, ts2, false);

		if (dates == null || dates.length < 1) return Double.NaN;

		if (!allowShorterPeriod) {
			Date[] x1 = ts1.getDatesAsArray(false);
			Date[] x2 = ts2.getDatesAsArray(false);
			if (x1.length > 0 && x2.length > 0) {
                if (x1.length != x2.length) return Double.NaN;
				for (int a=0; a < x1.length; a++) {
					if (DateTransformer.getMonthlyUniqueKey(x1[a]) != DateTransformer.getMonthlyUniqueKey(x2[a])) return Double.NaN;
				}
			}
		}

		double[] serie1 = ts1.getValuesAsdoubles(dates, interpolator1, false);
		double[] serie2 = ts2.getValuesAsdoubles(dates, interpolator2, false);

		for (int i=0;i<serie1.length;i++)
		{
            if (!Double.isNaN(serie1[i]) && !Double.isNaN(serie2[i])) {
			    Mid += serie1[i];
			    Md += serie2[i];
                n++;
            }
		}

		if (n < 1) return Double.NaN;
		Mid = Mid / n;
		Md = Md / n;

		for (int i=0;i<serie1.length;i++)
		{
			if (!Double.isNaN(serie1[i]) && !Double.isNaN(serie2[i]))
				Sxy += ((serie1[i] - Mid) * (serie2[i] - Md));
		}

		return Sxy / (n - 1);
    }

	/**
	 * calculate the time series with code 95
	 * @return TimeSerie
	 */
	public TimeSerie getConsecutivePositiveRun() 
    {
        TimeSerie r = this.getTimeSerie(95);
		if (r != null) return r;
		this.ConsecutiveRuns();
		return this.getTimeSerie(95);
    }

    /**
	 * calculate the time series with code 96
	 * @return TimeSerie
	 */
	public TimeSerie getConsecutiveNegativeRun() 
    {
        TimeSerie r = this.getTimeSerie(96);
		if (r != null) return r;
		this.ConsecutiveRuns();
		return this.getTimeSerie(96);
	}

	private void ConsecutiveRuns() {
		TimeSerie r = this.getPeriodReturns();
		TimeSerie tl = getTrackLength();
        if (r == null || tl == null)
            return;
		
        TimeSerie cpr = new TimeSerie(95);
		TimeSerie cnr = new TimeSerie(96);
		
		int countP = 0;
		int countN = 0;
		Iterator it = r.getValuesAsList().iterator();
		
        while (it.hasNext())
        {
			TimeSerieValue rr = (TimeSerieValue)it.next();
			TimeSerieValue tlv = tl.getValue(rr.getDate());
			if (tlv == null || (int)tlv.getValue() == 0) continue;
			countP++;
			countN++;
			if (NumberComparison.inferior(rr._value, 0))	{
				countP = 0;
			}
			else {
				countN = 0;
			}	
			cpr.addValueWithoutReindex(new TimeSerieValue(countP, rr._date));
			cnr.addValueWithoutReindex(new TimeSerieValue(countN, rr._date));		
        }
    
		this.addTimeSerie(cpr.reIndex());
		this.addTimeSerie(cnr.reIndex());
    }

    /**
	 * Calculate the compounded return of the last 12 monthly returns
     */
    public double getLast12MonthReturn() {
        return this.getLastnMonthReturn(12);
    }

    public double getLast24MonthReturn() {
        return this.getLastnMonthReturn(24);
    }

    public double getLastnMonthReturn(final int n) {
		double db = 1.0;
        TimeSerie rr = this.getMonthlyReturn().getEndOfMonthValues();
        ArrayList values = rr.getValuesAsList();
		// Newest first, so the first n values compound the most recent returns.
		Collections.reverse(values);
		Iterator it = values.iterator();
		for (int i=0;it.hasNext() && i < n;i++) db = db*(1+((TimeSerieValue)it.next())._value);
		
		return db - 1.0;
	}

	private static double getMin(final Collection values) {
		return getMin(values, values.size() + 1);
	}

	private static double getMin(final Collection values, final int firsts) {

        double db = Double.NaN;
		
        if (values == null) return db;
		
        TimeSerieValue tsv = null;
		Iterator it = values.iterator();

		int i = 0;
		// Only the first firsts values are considered. The single-argument overload passes size +
		// 1 to cover all values.
		while (it.hasNext() && i < firsts) {
			i++;
			tsv = (TimeSerieValue)it.next();
		
            if (Double.isNaN(db))
				db = tsv._value;
			else {
				if (tsv._value < db) db = tsv._value;
			}
		}

		return db;
    }

    /**
	 * Get the omega values for the given thresholds
	 * @param thresholds the levels to be measured
	 * @return double[][]
	 */
    public double[][] getOmegaSerie(final double[] thresholds) {
		return FormulaFactory.getOmega().getOmegaSerie(this, thresholds);
	}


	/**
	 * Get the omega values for the given number of thresholds
	 * @param thresholdsNumber int
	 * @return double[][]
	 */
    public double[][] getOmegaSerie(final int thresholdsNumber) {
		return FormulaFactory.getOmega().getOmegaSerie(this, thresholdsNumber);
	}

    /**
     * Calculate the efficient frontier
     * A set of mixes of this series and the opponent, based on the last annualized
     * return and annualized standard deviation of each and on their monthly correlation.
     *
     * S(Pij) = Sqrt(C(i)^2.S(A)^2 + C(j)^2.S(B)^2 + 2.Rho(A,B).C(i).S(A).C(j).S(B))
     * R(Pij) = C(i).R(A) + C(j).R(B)
     *
     * @param opponent The opponent to compare with. Ex: the benchmark related to the fund
     * @param step The weight step, strictly above 0 and at most 1
     * @return double[n][2] matrix of standard deviation and return, null if not available
     */

  public double[][] getEfficientFrontier(final TimeSeries opponent, final double step) {
      if ((opponent == null) || (Double.isNaN(step)) || NumberComparison.inferiorEquals(step, 0.0) || (NumberComparison.superior(step,1.0))) {
          return null;
      }
      //take monthly returns of each of the objects
      TimeSerie mr1 = this.getMonthlyReturn();
      if (mr1 == null) return null;
      TimeSerie mcr1 = mr1.getEndOfMonthValues(); //last day of the month values
      TimeSerie mr2 = opponent.getMonthlyReturn();
      if (mr2 == null) return null;
      TimeSerie mcr2 = mr2.getEndOfMonthValues(); //last day of the month values
      TimeSerie yr1 = this.getAnnualizedReturn();
      if (yr1 == null) return null;
      TimeSerie ayr1 = yr1.getEndOfMonthValues();
      TimeSerie sd1 = this.getAnnualizedStandardDeviation();
      if (sd1 == null) return null;
      TimeSerie asd1 = sd1.getEndOfMonthValues();
      TimeSerie yr2 = opponent.getAnnualizedReturn();
      if (yr2 == null) return null;
      TimeSerie ayr2 = yr2.getEndOfMonthValues();
      TimeSerie sd2 = opponent.getAnnualizedStandardDeviation();
      if (sd2 == null) return null;
      TimeSerie asd2 = sd2.getEndOfMonthValues();
      if ((mcr1 == null) || (mcr2 == null) || (ayr1 == null) || (asd1 == null) || (ayr2 == null) || (asd2 == null)) return null;
      //get the last entry records only
      TimeSerieValue tsvPerfPF = ayr1.getLastValue();
      TimeSerieValue tsvPerfO = ayr2.getLastValue();
      TimeSerieValue tsvVolPF = asd1.getLastValue();
      TimeSerieValue tsvVolO = asd2.getLastValue();
      if ((tsvPerfPF == null) || Double.isNaN(tsvPerfPF.getValue()) ||
              (tsvPerfO == null) || Double.isNaN(tsvPerfO.getValue()) ||
              (tsvVolPF == null) || Double.isNaN(tsvVolPF.getValue()) ||
              (tsvVolO == null) || Double.isNaN(tsvVolO.getValue())) return null;
      double perfPF = tsvPerfPF.getValue();
      double perfO = tsvPerfO.getValue();
      double volPF = tsvVolPF.getValue();
      double volO = tsvVolO.getValue();

      double corr = getCorrelation(mcr1, InterpolatorFactory.LASTVALUE_INTERPOLATOR, mcr2, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
      // Row count is 1/step + 1. For example, a step of 0.25 gives 5 rows, for weights 0, 0.25,
      // 0.5, 0.75 and 1.
      double[][] result = new double[(int)((1.0/step) + 1)][2]; //the number of elements in the EF, step 0.01 : 101 values
      int i = 0;
      for (double db = 0.0; NumberComparison.inferiorEquals(db, 1.0); db += step) {
          // Two-asset portfolio deviation with weight db on this series and 1 - db on the
          // opponent.
          result[i][0] = Math.sqrt( (db * db * (volPF * volPF)) + ((1.0 - db) * (1.0 - db) * (volO * volO)) + (2.0 * corr * db * volPF * (1.0 - db) * volO) );
          result[i][1] = (db * perfPF) + ((1 - db) * perfO);
          i++;
      }

      return result;
  }

  /**
  * Returns the up capture (how well the manager performed relatively when the index went "up")
  * @param benchmark The instrument/series used as benchmark base
  * @return TimeSerie
  */
  public TimeSerie getUpCapture(final TimeSeries benchmark, final IInterpolator interpolator) {
      return FormulaFactory.getCapture().getUpCapture(this, benchmark, interpolator);
  }
  /**
  * Returns the down capture (how well the manager performed relatively when the index went "down")
  * @param benchmark The instrument/series used as benchmark base
  * @return TimeSerie
  *
  */
  public TimeSerie getDownCapture(final TimeSeries benchmark, final IInterpolator interpolator) {
      return FormulaFactory.getCapture().getDownCapture(this, benchmark, interpolator);
  }

	public double getMaximumDrawDown() {
        if (this.getDrawdown() == null || this.getDrawdown().getValuesAsList() == null) return Double.NaN;
		return -getMin(this.getDrawdown().getValuesAsList());
	}

    public int getTimeToRecoveryDD() {
        TimeSerie tt = this.getTimeToRecovery();
        if (tt == null) return 0;
        TimeSerieValue ttv = tt.getMax();
        if (ttv == null) return 0;
        return (int)ttv._value;
    }

    /**
	 * Average monthly return spread between this series and the bench
	 * on the common months
	 * @param benchmark The TimeSeries bench to calculate 
	 * @return the spread series
	 */
	public TimeSerie getMtdMinusMtdBench(final TimeSeries benchmark, final IInterpolator interpolator) {
        if (benchmark == null) return null;
        // The bench returns follow this object's log mode, not the bench's own.
        TimeSerie yr = this.isLogBased() ? this.getMonthlyReturnLog() : this.getMonthlyReturn();
        TimeSerie byr = this.isLogBased() ? benchmark.getMonthlyReturnLog() : benchmark.getMonthlyReturn();
        if (yr == null || byr == null) return null;
        yr = yr.getEndOfMonthValues();
		byr = byr.getEndOfMonthValues();
		TimeSerie ap = new TimeSerie();
		Date[] dates = TimeSerie.getSameMonths(yr, byr);
		if (dates == null || dates.length < 1) return ap;
		double[] c_dep = yr.getValuesAsdoubles(dates, interpolator);
		double[] c_ndep = byr.getValuesAsdoubles(dates, interpolator);
		double sumY = 0;
		double sumB = 0;
		for(int i=0; i<c_dep.length; i++) {
			sumY += c_dep[i];
			sumB += c_ndep[i];
			// Running sums are divided by the full count of common months. So only the last value
			// is the full average spread.
			ap.addValueWithoutReindex(new TimeSerieValue(sumY/c_dep.length - sumB/c_dep.length, dates[i]));
		}

		return ap.reIndex();
    }

    public boolean isLogBased() {
        return _logBased;
    }

    public void isLogBased(final boolean b) {
        _logBased = b;
    }

    /**
     *
     * @param from Date
     * @param to Date
     * @return a copy of the lead and AUM series truncated before from and after to. Either side can be null
	 */
	public TimeSeries truncate(final Date from, final Date to) {
		TimeSeries newts = new TimeSeries(_period);
		// the settings that give the figures their meaning stay, as in the copy constructor
		newts._fiscalYear = _fiscalYear;
		newts._logBased = _logBased;
		newts._processReturnsImmediatly = _processReturnsImmediatly;
		if (_marketEvents != null)
			newts.setMarketEvents(_marketEvents.values());
		Iterator it = TimeSerieIndicator.GetLeadTimeSeries().iterator();
		//leads
		while (it.hasNext()) {
			TimeSerieIndicator i = (TimeSerieIndicator)it.next();
			TimeSerie lead = this.getTimeSerie(i.getId());
			if (lead != null) {
				if (from != null) {
					// The relative return series (code 20) passes false to truncateBefore, unlike
					// the other leads.
					lead = lead.truncateBefore(from, i.getId() != 20);
				}
				if (to != null) {
					lead = lead.truncateAfter(to);
				}
				newts.addTimeSerie(lead);
			}

		}

		Iterator it1 = TimeSerieIndicator.GetAumTimeSeries().iterator();
		while (it1.hasNext()) {
			final TimeSerieIndicator i = (TimeSerieIndicator) it1.next();
			TimeSerie aum = this.getTimeSerie(i.getId());
			if (aum != null) {
				if (from != null) {
					aum = aum.truncateBefore(from);
				}
				if (to != null) {
					aum = aum.truncateAfter(to);
				}
                newts.addTimeSerie(aum);
			}
		}
		return newts;
	}

	private Hashtable _timeseries;

	private Object _ownerKey; //main owner key
	private long _ownerClassId; //owner class identifier
	private String _ownerName; //main owner name

	private String _name;

	private byte _period = PERIOD_UNKNOWN; //level of granularity of the main values
	private boolean _processReturnsImmediatly; //first return is 0 based
	private String _fiscalYear; //for yearly and quarterly returns aggregation
	private Hashtable _marketEvents; //events
	private boolean _logBased;
}
