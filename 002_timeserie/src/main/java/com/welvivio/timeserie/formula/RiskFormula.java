/*
 * Computes date-indexed risk and performance statistics for one TimeSeries, mostly measured
 * against a benchmark, a risk-free series or a fixed rate. The statistics are downside and upside
 * deviation, alpha, beta, correlation, Sharpe, Sortino, Treynor, Jensen alpha, tracking error, hit
 * ratios, skewness, kurtosis, auto-covariance and auto-correlation. Most methods take monthly
 * returns, log or simple according to x.isLogBased(), reduce them to end-of-month values and align
 * them on shared months. They then skip leading months whose track length is zero and keep running
 * sums, so each output point covers every month from the first calculable one up to its date.
 * Points are appended with addValueWithoutReindex and indexed once by reIndex; annualized variants
 * call the base method and rescale each point.
 */
package com.welvivio.timeserie.formula;

import com.welvivio.timeserie.TimeSerie;
import com.welvivio.timeserie.TimeSerieIndicator;
import com.welvivio.timeserie.TimeSerieValue;
import com.welvivio.timeserie.TimeSeries;
import com.welvivio.timeserie.interpolator.IInterpolator;
import com.welvivio.timeserie.interpolator.InterpolatorFactory;
import com.welvivio.util.date.DateTransformer;
import com.welvivio.util.number.NumberComparison;
import com.welvivio.util.number.NumberTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Holds no per-call state apart from the public EPSILON field, so its methods can be called in any
 * order and share nothing between calls.
 */
public class RiskFormula 
	implements IFormula
{

	/**
	 * Threshold below which both getBeta overloads treat the covariance numerator or the variance
	 * denominator as zero and emit beta 0. The field is public and not final, so any change to it
	 * affects every later beta result.
	 */
	public static double EPSILON = 1e-10; 
	
	/**
	 * Running downside deviation of x against a benchmark. For each shared month it adds the
	 * squared shortfall when x's return is below the benchmark's, then emits sqrt(sum / months
	 * counted). Example with offset 0, x = [0.01, -0.02] and benchmark = [0.00, 0.01]: month 0 has
	 * no shortfall and gives 0; month 1 adds 0.0009, 0.0009/2 = 0.00045, sqrt gives about 0.0212.
	 * Returns null when the benchmark or either return series is null, and an empty series when no
	 * month is shared.
	 */
	public TimeSerie getDownsideDeviation(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
		TimeSerie tl=x.getTrackLength();
		// The log-or-simple choice follows x.isLogBased(), not the benchmark's own setting, so
		// both return series are always the same kind.
		TimeSerie benchRR=x.isLogBased()?benchmark.getMonthlyReturnLog():benchmark.getMonthlyReturn();//return on benchmark
		TimeSerie tlb=benchmark.getTrackLength();
		if(rr!=null && benchRR!=null)
		{
			// One value per month is needed so that positions in the value arrays line up with the
			// month dates returned by getSameMonths.
			rr=rr.getEndOfMonthValues();
			benchRR=benchRR.getEndOfMonthValues();
			TimeSerie dd=new TimeSerie(116);
			Date[] dates=TimeSerie.getSameMonths(rr,benchRR);
			if(dates==null||dates.length<1){return dd;}
			// Both arrays are read at the shared dates through the caller's interpolator, so they
			// have one entry per date and can be indexed together.
			double[] c_dep=rr.getValuesAsdoubles(dates,interpolator);
			double[] c_ndep=benchRR.getValuesAsdoubles(dates,interpolator);
			//skipping the non-calculable values...  check tracklength
			int offset=0;
			// Track length is looked up month by month with the same-month interpolator, whatever
			// interpolator the caller passed for the returns.
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			// offset stops at the first month where both track lengths exist and are nonzero. If
			// there is no such month, offset equals dates.length, the summing loop never runs and
			// the result has no points.
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
		    double dbSum=0;
		    // Months before offset produce no output. Months after it always count in the divisor
		    // i+1-offset, even when they add no shortfall, so quiet months pull the deviation
		    // down.
		    for(int i=offset;i<c_dep.length;i++)
		    {
		    	if(NumberComparison.inferior(c_dep[i],c_ndep[i]))
		    	{dbSum+=(c_dep[i]-c_ndep[i])*(c_dep[i]-c_ndep[i]);}
		    	dd.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbSum / (i+1-offset)),dates[i]));
		    }
		    return dd.reIndex();		    
		}
		return null;
	}

	/**
	 * Downside deviation against a minimum acceptable return instead of a benchmark. It uses
	 * period returns without end-of-month reduction, and it skips every period whose track length
	 * is missing or zero, not only the leading ones. Example with a monthly rmar of 0.005 and
	 * returns [0.01, -0.015], both tracked: the first gives 0, the second adds (-0.02)^2 = 0.0004,
	 * and sqrt(0.0004/2) is about 0.0141.
	 */
	public TimeSerie getDownsideDeviation(TimeSeries x,double yrmar)
	{
		TimeSerie rr=x.isLogBased()?x.getPeriodReturnsLog():x.getPeriodReturns(); //return on investment
		TimeSerie tl=x.getTrackLength();
		if(rr!=null && tl!=null)
		{
			TimeSerie dd=new TimeSerie(116);
			double rmar=TimeSeries.GetMonthlyRMAR(yrmar);//transforms yearly return to monthly return
			Date[] dates=rr.getDatesAsArray();
			if(dates==null||dates.length<1){return dd;}
			// values[i] is paired with dates[i] below, so both arrays must come from rr in the
			// same order.
			double[] c_values=rr.getValuesAsdoubles(true);		    
		    double dbSum=0;
		    int offset=0;
		    for(int i=0;i<c_values.length;i++)
		    {
		    	Date at=dates[i];
		    	TimeSerieValue tsv=tl.getValue(at);
		    	// Each skipped period raises offset, so the divisor i+1.0-offset counts only the
		    	// periods actually used, and a skipped period gets no output point.
		    	if(tsv==null || (int)tsv.getValue()==0){offset++;continue;}
		    	double li=0;
		    	// A return at or above rmar adds a zero square but still counts in the divisor.
		    	if(NumberComparison.inferior(c_values[i],rmar))
		    	{li=(c_values[i]-rmar);}
		    	dbSum+=li*li;
		    	dd.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbSum / (i+1.0-offset)),at));
		    }
		    return dd.reIndex();      
		}
		return null;
	}	
	
	/**
	 * Turns each point of the benchmark downside deviation into an annual figure by the SQRT12
	 * factor. It returns null when the base result is null and an empty series when the base has
	 * no dates.
	 */
	public TimeSerie getAnnualizedDownsideDeviation(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		TimeSerie te=this.getDownsideDeviation(x, benchmark, interpolator);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(127);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		// values come back in the same order as dates, so c_values[i] is written at dates[i].
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			//monthly to annual: times sqrt(12)
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12,dates[i]));
		}
		return ate.reIndex();
	}

	/**
	 * Same SQRT12 scaling as above, applied to the minimum-acceptable-return downside deviation.
	 */
	public TimeSerie getAnnualizedDownsideDeviation(TimeSeries x,double yrmar)
	{
		TimeSerie te=this.getDownsideDeviation(x, yrmar);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(127);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12, dates[i]));
		}
		return ate.reIndex();
	}
	
	/**
	 * Mirror of the benchmark downside deviation: only months where x is not below the benchmark
	 * add a squared difference. Ties therefore count as upside, but they add zero. Example with
	 * offset 0, x = [0.03, 0.00] and benchmark = [0.01, 0.02]: month 0 adds 0.0004 and gives 0.02;
	 * month 1 adds nothing, so 0.0004/2 gives about 0.0141.
	 */
	public TimeSerie getUpsideDeviation(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
		TimeSerie tl=x.getTrackLength();
		TimeSerie benchRR=x.isLogBased()?benchmark.getMonthlyReturnLog():benchmark.getMonthlyReturn();//return on benchmark
		TimeSerie tlb=benchmark.getTrackLength();
		if(rr!=null && benchRR!=null)
		{
			rr=rr.getEndOfMonthValues();
			benchRR=benchRR.getEndOfMonthValues();
			TimeSerie dd=new TimeSerie(128);
			Date[] dates=TimeSerie.getSameMonths(rr,benchRR);
			if(dates==null||dates.length<1){return dd;}
			double[] c_dep=rr.getValuesAsdoubles(dates,interpolator);
			double[] c_ndep=benchRR.getValuesAsdoubles(dates,interpolator);
			//skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
		    double dbSum=0;
		    for(int i=offset;i<c_dep.length;i++)
		    {
		    	// The negated inferior test selects the opposite months from the downside version;
		    	// a month with x equal to the benchmark falls here.
		    	if(!NumberComparison.inferior(c_dep[i],c_ndep[i]))
		    	{dbSum+=(c_dep[i]-c_ndep[i])*(c_dep[i]-c_ndep[i]);}
		    	dd.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbSum / (i+1-offset)),dates[i]));
		    }
		    return dd.reIndex();		    
		}
		return null;
	}
	
	/**
	 * Upside deviation against a minimum acceptable return. It follows the downside version step
	 * for step, including skipping untracked periods anywhere in the series, but keeps the returns
	 * at or above rmar.
	 */
	public TimeSerie getUpsideDeviation(TimeSeries x,double yrmar)
	{
		TimeSerie rr=x.isLogBased()?x.getPeriodReturnsLog():x.getPeriodReturns(); //return on investment
		TimeSerie tl=x.getTrackLength();
		if(rr!=null && tl!=null)
		{
			TimeSerie dd=new TimeSerie(128);
			double rmar=TimeSeries.GetMonthlyRMAR(yrmar);//transforms yearly return to monthly return
			Date[] dates=rr.getDatesAsArray();
			if(dates==null||dates.length<1){return dd;}
			double[] c_values=rr.getValuesAsdoubles(true);		    
		    double dbSum=0;
		    int offset=0;
		    for(int i=0;i<c_values.length;i++)
		    {
		    	Date at=dates[i];
		    	TimeSerieValue tsv=tl.getValue(at);
		    	if(tsv==null || (int)tsv.getValue()==0){offset++;continue;}
		    	double li=0;
		    	// Returns at or above rmar contribute their squared excess; lower returns
		    	// contribute zero yet still count in the divisor.
		    	if(!NumberComparison.inferior(c_values[i],rmar))
		    	{li=(c_values[i]-rmar);}
		    	dbSum+=li*li;
		    	dd.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbSum / (i+1.0-offset)),at));
		    }
		    return dd.reIndex();		     
		}
		return null;
	}	
	
	
	/**
	 * Applies the SQRT12 factor to each point of the benchmark upside deviation. It returns null
	 * or an empty series under the same conditions as the base method.
	 */
	public TimeSerie getAnnualizedUpsideDeviation( TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		TimeSerie te=this.getUpsideDeviation(x, benchmark, interpolator);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(129);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12,dates[i]));
		}
		return ate.reIndex();
	}

	/**
	 * Applies the SQRT12 factor to each point of the minimum-acceptable-return upside deviation.
	 */
	public TimeSerie getAnnualizedUpsideDeviation( TimeSeries x,double yrmar)
	{
		TimeSerie te=this.getUpsideDeviation(x, yrmar);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(129);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12, dates[i]));
		}
		return ate.reIndex();
	}

	/**
	 * Running alpha: the average return of x minus beta at that month times the average benchmark
	 * return, both averaged from the first calculable month. Example: x = [0.02, 0.01], benchmark
	 * = [0.01, 0.03] and beta 0.5 at month 2 give averages 0.015 and 0.02, so alpha = 0.015 - 0.5
	 * * 0.02 = 0.005. Returns null when x, bench or a return series is null.
	 */
	public TimeSerie getAlpha( TimeSeries x,TimeSerie beta, TimeSeries bench,IInterpolator interpolator)
	{		
		if(x==null || bench==null){return null;}
		// Callers that already hold a beta series can pass it to avoid recomputing it; it is read
		// at alpha's dates through the same interpolator.
		if(beta==null){beta=this.getBeta(x, bench, interpolator);}
		TimeSerie mr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
		TimeSerie tl=x.getTrackLength();
		TimeSerie bench_mr=x.isLogBased()?bench.getMonthlyReturnLog():bench.getMonthlyReturn();//return on benchmark
		TimeSerie tlb=bench.getTrackLength();
		if(mr!=null && bench_mr!=null)
		{
			mr=mr.getEndOfMonthValues();
			bench_mr=bench_mr.getEndOfMonthValues();
			TimeSerie alpha=new TimeSerie(131);
			// Uses the same getSameMonths(..., false) call as getBeta, so alpha and a beta
			// computed here are built on the same month set.
			Date[] dates=TimeSerie.getSameMonths(mr,bench_mr,false);
			if(dates==null||dates.length<1){return alpha;}
			double[] c_alpha=mr.getValuesAsdoubles(dates,interpolator);
			double[] c_bench=bench_mr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);
			//skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
			int alpha_idx=offset;
			double dbAverageD=0;
			double dbAverageND=0;
			double dbSomD=0;
			double dbSomND=0;
			// alpha_idx is incremented first, so alpha_idx-1 is the current month and
			// alpha_idx-offset is the number of months averaged so far.
			while(alpha_idx<c_alpha.length)
			{
				alpha_idx++;
				dbSomD+=c_alpha[alpha_idx-1];
				dbSomND+=c_bench[alpha_idx-1];
				dbAverageD=dbSomD/(alpha_idx-offset);
				dbAverageND=dbSomND/(alpha_idx-offset);
				alpha.addValueWithoutReindex(new TimeSerieValue(dbAverageD - c_beta[alpha_idx-1]*dbAverageND,dates[alpha_idx-1]));
			}
			return alpha.reIndex();		    			
		}
		return null;
	}
	
	/**
	 * Excess-return alpha: the risk-free monthly return is subtracted from both x and the
	 * benchmark before averaging, and beta defaults to the excess-return beta. Only x and bench
	 * are checked for null, so rfr must be non-null when this is called.
	 */
	public TimeSerie getAlpha( TimeSeries x,TimeSerie beta, TimeSeries bench, TimeSeries rfr, IInterpolator interpolator)
	{		
		if(x==null || bench==null){return null;}
		if(beta==null){beta=this.getBeta(x, bench, rfr, interpolator);}
		TimeSerie mr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
		TimeSerie tl=x.getTrackLength();
		TimeSerie bench_mr=x.isLogBased()?bench.getMonthlyReturnLog():bench.getMonthlyReturn();//return on benchmark
		TimeSerie rfr_mr=x.isLogBased()?rfr.getMonthlyReturnLog():rfr.getMonthlyReturn();//return on risk free rate
		TimeSerie tlb=bench.getTrackLength();
		if(mr!=null && bench_mr!=null)
		{
			mr=mr.getEndOfMonthValues();
			bench_mr=bench_mr.getEndOfMonthValues();
			// The risk-free series is reduced to month ends as well, so that it can be read at the
			// same dates as the other two.
			rfr_mr=rfr_mr.getEndOfMonthValues();
			TimeSerie alpha=new TimeSerie(131);
			Date[] dates=TimeSerie.getSameMonths(mr,bench_mr,false);
			if(dates==null||dates.length<1){return alpha;}
			double[] c_alpha=mr.getValuesAsdoubles(dates,interpolator);
			double[] c_bench=bench_mr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);
			double[] c_rfr=rfr_mr.getValuesAsdoubles(dates,interpolator);
			//skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
			int alpha_idx=offset;
			double dbAverageD=0;
			double dbAverageND=0;
			double dbSomD=0;
			double dbSomND=0;
			while(alpha_idx<c_alpha.length)
			{
				alpha_idx++;
				// The risk-free rate is subtracted month by month before summing. An average of
				// excess returns therefore equals the average return minus the average risk-free
				// rate.
				dbSomD+=c_alpha[alpha_idx-1]-c_rfr[alpha_idx-1];
				dbSomND+=c_bench[alpha_idx-1]-c_rfr[alpha_idx-1];
				dbAverageD=dbSomD/(alpha_idx-offset);
				dbAverageND=dbSomND/(alpha_idx-offset);
				alpha.addValueWithoutReindex(new TimeSerieValue(dbAverageD - c_beta[alpha_idx-1]*dbAverageND,dates[alpha_idx-1]));
			}
			return alpha.reIndex();		    			
		}
		return null;
	}	
	
	/**
	 * Annualizes the monthly alpha. Log-based series compound it as (1+a)^12-1; other series
	 * multiply it by 12. Example: a = 0.01 gives about 0.1268 when log-based and 0.12 otherwise.
	 * Returns null when the alpha is null.
	 */
	public TimeSerie getAnnualizedAlpha(TimeSeries x,TimeSerie beta, TimeSeries benchmark,IInterpolator interpolator)
	{		
		TimeSerie alpha=this.getAlpha(x, beta, benchmark, interpolator);
		if(alpha==null){return null;}
		Date[] dates=alpha.getDatesAsArray();
		if(dates==null||dates.length<1){return new TimeSerie(132);}
		TimeSerie ts=new TimeSerie(132); 
		double[] values=alpha.getValuesAsdoubles(dates,interpolator);
		double val=0d;
		for(int i=0;i<values.length;i++)
		{
            if(x.isLogBased())
            {val=(Math.pow(1+values[i],12)-1);}
            else
            {val=(values[i]*12);}
            ts.addValueWithoutReindex(new TimeSerieValue(val,dates[i]));
		}
		// The indicator key is set from the same code the series was created with, which the beta
		// annualizers also do.
		ts.setIndicatorKey(TimeSerieIndicator.GetTimeSerieIndicator(132));
		return ts.reIndex();        
	}	
	
	/**
	 * Same annualization as the previous overload, applied to the excess-return alpha.
	 */
	public TimeSerie getAnnualizedAlpha(TimeSeries x,TimeSerie beta, TimeSeries benchmark,TimeSeries rfr,IInterpolator interpolator)
	{		
		TimeSerie alpha=this.getAlpha(x, beta, benchmark, rfr, interpolator);
		if(alpha==null){return null;}
		Date[] dates=alpha.getDatesAsArray();
		if(dates==null||dates.length<1){return new TimeSerie(132);}
		TimeSerie ts=new TimeSerie(132); 
		double[] values=alpha.getValuesAsdoubles(dates,interpolator);
		double val=0d;
		for(int i=0;i<values.length;i++)
		{
            if(x.isLogBased())
            {val=(Math.pow(1+values[i],12)-1);}
            else
            {val=(values[i]*12);}
            ts.addValueWithoutReindex(new TimeSerieValue(val,dates[i]));
		}
		ts.setIndicatorKey(TimeSerieIndicator.GetTimeSerieIndicator(132));
		return ts.reIndex();
	}	
	
	
	/**
	 * Expanding-window beta, cov(benchmark, x) / var(benchmark), over all months from the first
	 * calculable one to each date. Example: x = [0.02, 0.04] and benchmark = [0.01, 0.03] have
	 * averages 0.03 and 0.02; numerator = (-0.01)(-0.01) + (0.01)(0.01) = 0.0002 and denominator =
	 * 0.0002, so beta = 1. Returns null when bench or a return series is null.
	 */
	public TimeSerie getBeta( TimeSeries x,TimeSeries bench,IInterpolator interpolator)
	{
		if(bench==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        TimeSerie rr_bench=x.isLogBased()?bench.getMonthlyReturnLog():bench.getMonthlyReturn();//return on benchmark
        TimeSerie tl=x.getTrackLength();
        TimeSerie tlb=bench.getTrackLength();
        if(rr!=null && rr_bench!=null)
        {
            rr=rr.getEndOfMonthValues();
            rr_bench=rr_bench.getEndOfMonthValues();
            TimeSerie beta=new TimeSerie(130);
            Date[] dates=TimeSerie.getSameMonths(rr,rr_bench,false);
            if(dates==null||dates.length<1){return beta;}
            double[] c_rr=rr.getValuesAsdoubles(dates,interpolator);
            double[] c_bench=rr_bench.getValuesAsdoubles(dates,interpolator);
            //skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
            int beta_idx=0;
            int beta_past_idx=0;
            double dbSomD=0;
            double dbSomND=0;
            double dbAverageD=0;
            double dbAverageND=0;
            double dbNumerator=0;
            double dbDenominator=0;
			// At least two calculable months are needed for a covariance; with fewer, the series
			// is returned with no points.
			if(c_rr.length-offset>=2)
            {
	            beta_idx=2;
	            // The first calculable month gets 0, since one observation has no spread.
	            beta.addValueWithoutReindex(new TimeSerieValue(0,dates[offset]));
	            dbSomD     = c_rr[offset]+c_rr[offset+1];
	            dbSomND    = c_bench[offset]+c_bench[offset+1];
	            dbAverageD = dbSomD/(beta_idx);
	            dbAverageND= dbSomND/(beta_idx);
	            for(beta_past_idx=offset;beta_past_idx<offset+beta_idx;beta_past_idx++)
	            {
	                dbNumerator+=(c_bench[beta_past_idx]-dbAverageND)*(c_rr[beta_past_idx]-dbAverageD);
	                dbDenominator+=(c_bench[beta_past_idx]-dbAverageND)*(c_bench[beta_past_idx]-dbAverageND);
	            }
	            double dbBeta=0;
	            // A near-zero numerator or denominator, under EPSILON, gives beta 0 instead of a
	            // division. A flat benchmark window therefore reports 0, not infinity.
	            if(!NumberComparison.isZero(dbNumerator,EPSILON) && !NumberComparison.isZero(dbDenominator,EPSILON))
	            {dbBeta=dbNumerator/dbDenominator;}
	            beta.addValueWithoutReindex(new TimeSerieValue(dbBeta,dates[offset+1]));
	            // beta_idx is reused as the exclusive end of the window, starting at offset+2.
	            // Each step widens the window by one month and recomputes the averages and both
	            // sums over the whole window, so the cost grows with the square of the series
	            // length.
	            for(beta_idx=offset+beta_idx;beta_idx<c_rr.length;)
	            {
	                beta_idx++;
	                dbSomD+=c_rr[beta_idx-1];
	                dbSomND+=c_bench[beta_idx-1];
	                dbAverageD=dbSomD/(beta_idx-offset);
	                dbAverageND=dbSomND/(beta_idx-offset);
	                dbNumerator=0;
	                dbDenominator=0;
	                for(beta_past_idx=offset;beta_past_idx<beta_idx;beta_past_idx++)
	                {
	                    dbNumerator+=(c_bench[beta_past_idx]-dbAverageND)*(c_rr[beta_past_idx]-dbAverageD);
	                    dbDenominator+=(c_bench[beta_past_idx]-dbAverageND)*(c_bench[beta_past_idx]-dbAverageND);
	                }
	                double dbBeta2=0;
		            if(!NumberComparison.isZero(dbNumerator,EPSILON) && !NumberComparison.isZero(dbDenominator,EPSILON))
		            {dbBeta2=dbNumerator/dbDenominator;}
	                beta.addValueWithoutReindex(new TimeSerieValue(dbBeta2,dates[beta_idx-1]));
	            }        
	            return beta.reIndex();
            }
			return beta;
        }
        return null;
	}
	
	/**
	 * Excess-return beta: the risk-free monthly return is subtracted from both x and the benchmark
	 * at every month before the means and products are taken. Apart from that it keeps the same
	 * two-month start, the zero first point and the EPSILON guard as the plain beta.
	 */
	public TimeSerie getBeta( TimeSeries x,TimeSeries bench,TimeSeries rfr,IInterpolator interpolator)
	{
		if(bench==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        TimeSerie rr_bench=x.isLogBased()?bench.getMonthlyReturnLog():bench.getMonthlyReturn();//return on benchmark
        // The risk-free return form also follows x.isLogBased(), so all three series are the same
        // kind of return.
        TimeSerie rr_rfr=x.isLogBased()?rfr.getMonthlyReturnLog():rfr.getMonthlyReturn();//return on risk free rate
        TimeSerie tl=x.getTrackLength();
        TimeSerie tlbench=bench.getTrackLength();
        if(rr!=null && rr_bench!=null && rfr!=null)
        {
            rr=rr.getEndOfMonthValues();
            rr_bench=rr_bench.getEndOfMonthValues();
            rr_rfr=rr_rfr.getEndOfMonthValues();
            TimeSerie beta=new TimeSerie(130);
            Date[] dates=TimeSerie.getSameMonths(rr,rr_bench,false);
            if(dates==null||dates.length<1){return beta;}
            double[] c_rr=rr.getValuesAsdoubles(dates,interpolator);
            double[] c_bench=rr_bench.getValuesAsdoubles(dates,interpolator);
            double[] c_rfr=rr_rfr.getValuesAsdoubles(dates,interpolator);
            //skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlbench.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
            int beta_idx=0;
            int beta_past_idx=0;
            double dbSomD=0;
            double dbSomND=0;
            double dbAverageD=0;
            double dbAverageND=0;
            double dbNumerator=0;
            double dbDenominator=0;
            if(c_rr.length-offset>=2)
            {
                beta_idx=2;
                beta.addValueWithoutReindex(new TimeSerieValue(0,dates[offset]));
                // Seeds the sums with the first two excess returns, matching the window of size
                // beta_idx = 2.
                dbSomD     = c_rr[offset]+c_rr[offset+1]-c_rfr[offset]-c_rfr[offset+1];
                dbSomND    = c_bench[offset]+c_bench[offset+1]-c_rfr[offset]-c_rfr[offset+1];
                dbAverageD = dbSomD/(beta_idx);
                dbAverageND= dbSomND/(beta_idx);
                for(beta_past_idx=offset;beta_past_idx<offset+beta_idx;beta_past_idx++)
                {
                	// dbTmp is the benchmark's excess deviation from its mean; it is reused as a
                	// factor in both the covariance and the variance sums.
                	double dbTmp=c_bench[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageND;
                	dbNumerator+=dbTmp*(c_rr[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageD);
                	dbDenominator+=dbTmp*(c_bench[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageND);
                }
                double dbBeta=0;
	            if(!NumberComparison.isZero(dbNumerator,EPSILON) && !NumberComparison.isZero(dbDenominator,EPSILON))
	            {dbBeta=dbNumerator/dbDenominator;}
                beta.addValueWithoutReindex(new TimeSerieValue(dbBeta,dates[offset+1]));
                for(beta_idx=offset+beta_idx;beta_idx<c_rr.length;)
                {
                    beta_idx++;
                    dbSomD+=c_rr[beta_idx-1]-c_rfr[beta_idx-1];
                    dbSomND+=c_bench[beta_idx-1]-c_rfr[beta_idx-1];
                    dbAverageD=dbSomD/(beta_idx-offset);
                    dbAverageND=dbSomND/(beta_idx-offset);
                    dbNumerator=0;
                    dbDenominator=0;
                    for(beta_past_idx=offset;beta_past_idx<beta_idx;beta_past_idx++)
                    {
                    	double dbTmp=c_bench[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageND;
                    	dbNumerator+=dbTmp*(c_rr[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageD);
                    	dbDenominator+=dbTmp*(c_bench[beta_past_idx]-c_rfr[beta_past_idx]-dbAverageND);
                    }
                    double dbBeta2=0;
		            if(!NumberComparison.isZero(dbNumerator,EPSILON) && !NumberComparison.isZero(dbDenominator,EPSILON))
		            {dbBeta2=dbNumerator/dbDenominator;}
                    beta.addValueWithoutReindex(new TimeSerieValue(dbBeta2,dates[beta_idx-1]));
                }                      	            
                return beta.reIndex();
        	}
			return beta;
        }
        return null;
	}	
	
	/**
	 * Annualizes the plain beta. Log-based series multiply it by 12; other series multiply it by
	 * sqrt(12). Example: beta 1 becomes 12 or about 3.464. Returns null when the beta is null.
	 */
	public TimeSerie getAnnualizedBeta( TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		TimeSerie beta=this.getBeta(x, benchmark, interpolator);
		if(beta==null){return null;}
		Date[] dates=beta.getDatesAsArray();
		if(dates==null||dates.length<1){return new TimeSerie(133);}
		TimeSerie ts=new TimeSerie(133); 
		double[] values=beta.getValuesAsdoubles(dates,interpolator);
		double val=0d;
		for(int i=0;i<values.length;i++)
		{
            if(x.isLogBased())
            {val=(values[i]*12);}
            else
            {val=(values[i]*Math.pow(12,0.5));}
            ts.addValueWithoutReindex(new TimeSerieValue(val,dates[i]));
		}
		ts.setIndicatorKey(TimeSerieIndicator.GetTimeSerieIndicator(133));
		return ts.reIndex();        
	}
	
	/**
	 * Same scaling as above, applied to the excess-return beta.
	 */
	public TimeSerie getAnnualizedBeta( TimeSeries x,TimeSeries benchmark,TimeSeries rfr,IInterpolator interpolator)
	{
		TimeSerie beta=this.getBeta(x, benchmark, rfr, interpolator);
		if(beta==null){return null;}
		Date[] dates=beta.getDatesAsArray();
		if(dates==null||dates.length<1){return new TimeSerie(133);}
		TimeSerie ts=new TimeSerie(133); 
		double[] values=beta.getValuesAsdoubles(dates,interpolator);
		double val=0d;
		for(int i=0;i<values.length;i++)
		{
            if(x.isLogBased())
            {val=(values[i]*12);}
            else
            {val=(values[i]*Math.pow(12,0.5));}
            ts.addValueWithoutReindex(new TimeSerieValue(val,dates[i]));
		}
		ts.setIndicatorKey(TimeSerieIndicator.GetTimeSerieIndicator(133));
		return ts.reIndex();        
	}	
	
	/**
	 * Divides each auto-covariance point by the square of the biased standard deviation taken at
	 * position i+lag of the month-end deviation series. Where that position is past the end, the
	 * divisor is NaN and so is the point.
	 */
	public TimeSerie getAutoCorrelationCoefficient(TimeSeries x,int lag)
	{
		//AutoCovarianceCoefficient/stdev^2
		if(x==null){return null;}
	    TimeSerie std=x.getBiasedStandardDeviation();
	    TimeSerie acov=x.getAutoCovarianceCoefficient(lag);
	    if(std==null || acov==null){return null;}
	    std=std.getEndOfMonthValues();
	    Date[] dates=acov.getDatesAsArray();
	    TimeSerie acor=new TimeSerie(122);
	    // An empty series is returned unless there are more than 2*lag dates, counted as
	    // dates.length/2 > lag. Example with lag 3: 7 dates give 3 <= 3 and an empty result, while
	    // 8 dates give 4 > 3.
	    if(dates==null || (dates.length/2)<=lag){return acor;}
	    double[] values=acov.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
	    double[] stdevs=std.getValuesAsdoubles(true);
	    double var;
	    for(int i=0;i<values.length;i++)
	    {
	        var=i+lag<stdevs.length?stdevs[i+lag]*stdevs[i+lag]:Double.NaN;
	        acor.addValueWithoutReindex(new TimeSerieValue(values[i]/var,dates[i]));
	    }
	    return acor.reIndex();
	}
	
	/**
	 * Single-number auto-correlation: the auto-covariance at the given lag divided by the square
	 * of the last biased standard deviation. Returns NaN when x, the deviation series or its last
	 * value is missing.
	 */
	public double GetAutoCorrelationCoefficient(TimeSeries x,int lag)
	{
		//AutoCovarianceCoefficient/stdev^2
		if(x==null){return Double.NaN;}
	    TimeSerie std=x.getBiasedStandardDeviation();
	    if(std==null){return Double.NaN;}
	    TimeSerieValue tsv=std.getLastValue();
	    if(tsv==null){return Double.NaN;}
	    double acov=x.GetAutoCovarianceCoefficient(lag);
	    return acov/(tsv._value*tsv._value);
	}
	
    /**
     * Builds a table of rows [lag, auto-correlation] for lags 0 to n/2, with row 0 fixed at [0,
     * 1]. It uses simple monthly returns whatever x.isLogBased() says. Missing input, or at most
     * one month, returns only the [0, 1] row.
     */
    public double[][] GetAutoCorrelationCoefficients(TimeSeries x)
    {
        double[][] defaultr=new double[1][2];
        defaultr[0][0]=0;
        defaultr[0][1]=1;
        if(x==null){return defaultr;}
        TimeSerie mr=x.getMonthlyReturn();
        TimeSerie std=x.getBiasedStandardDeviation();
        if(mr==null || std==null){return defaultr;}
        mr=mr.getEndOfMonthValues();
        TimeSerieValue tsv_std=std.getLastValue();
        if(tsv_std==null){return defaultr;}
        Date[] dates=mr.getDatesAsArray();
        if(dates==null || dates.length<=1){return defaultr;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        double average=mr.getAverage();
        double stdeviation=tsv_std._value;
        double sum;
        double acov;
        // n/2+1 rows, with integer division: 5 months give 3 rows, for lags 0, 1 and 2.
        double[][] rArray=new double[values.length/2+1][2];
        rArray[0][0]=0;
        rArray[0][1]=1;
        for(int lag=1;lag<=values.length/2;lag++)
        {
            sum=0;
            for (int i = 0; i < values.length - lag; i++)
            {
                sum += (values[i] - average) * (values[i + lag] - average);
            }
            // The product sum for each lag covers n-lag pairs but is divided by the full n, as the
            // biased estimator does. Example: values [0.01, 0.03, 0.02, 0.04] with an average of
            // 0.025 from getAverage give a lag-1 sum of -0.000175, and -0.000175/4 = -0.00004375.
            acov=sum/values.length;
            rArray[lag][0]=lag;
            rArray[lag][1]=acov/(stdeviation*stdeviation);
        }
        return rArray;
    }

    /**
     * Same table as the previous method, but only up to the requested lag. A negative lag returns
     * only the [0, 1] row, lag 0 gives a one-row table, and a lag above n/2 throws
     * ArrayIndexOutOfBoundsException before any sum is computed.
     */
    public double[][] GetAutoCorrelationCoefficients(TimeSeries x,int lag) throws ArrayIndexOutOfBoundsException
    {
        double[][] defaultr=new double[1][2];
        defaultr[0][0]=0;
        defaultr[0][1]=1;
        if(x==null || lag<0){return defaultr;}
        TimeSerie mr=x.getMonthlyReturn();
        TimeSerie std=x.getBiasedStandardDeviation();
        if(mr==null || std==null){return defaultr;}
        mr=mr.getEndOfMonthValues();
        TimeSerieValue tsv_std=std.getLastValue();
        if(tsv_std==null){return defaultr;}
        Date[] dates=mr.getDatesAsArray();
        if(dates==null || dates.length<=1){return defaultr;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        if(lag>values.length / 2)
		throw new ArrayIndexOutOfBoundsException("Lag is greater then half the length of this serie; Lag = " + lag + " serie length = " + values.length);                
        double average=mr.getAverage();
        double stdeviation=tsv_std._value;
        double sum;
        double acov;
        double[][] rArray = new double[lag+1][2];
        rArray[0][0]=0;
        rArray[0][1]=1;
        for(int l=1;l<=lag;l++)
        {
            sum = 0;
            for (int i = 0; i < values.length - l; ++i)
            {
                sum += (values[i]-average)*(values[i+l]-average);
            }
            acov = sum / values.length;
            rArray[l][0] = l;
            rArray[l][1] = acov / (stdeviation * stdeviation);
        }
        return rArray;

    }	
    
    /**
     * Returns rows [lag, auto-covariance] up to the requested lag, computed like the correlation
     * table but without dividing by the variance. Row 0 keeps the value 1 from the default layout,
     * not the lag-0 covariance. A lag above n/2 throws, and a negative lag returns only the
     * default row.
     */
    public double[][] GetAutoCovarianceCoefficients(TimeSeries x,int lag) throws ArrayIndexOutOfBoundsException
    {
        double[][] defaultr=new double[1][2];
        defaultr[0][0]=0;
        defaultr[0][1]=1;
        if(x==null || lag<0){return defaultr;}
        TimeSerie mr=x.getMonthlyReturn();
        if(mr==null){return defaultr;}
        mr=mr.getEndOfMonthValues();
        Date[] dates=mr.getDatesAsArray();
        if(dates==null||dates.length<=1){return defaultr;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        if(lag>values.length / 2)
		throw new ArrayIndexOutOfBoundsException("Lag is greater then half the length of this serie; Lag = " + lag + " serie length = " + values.length);                
        double average=mr.getAverage();
        double sum;
        double acov;
        double[][] rArray = new double[lag+1][2];
        rArray[0][0]=0;
        rArray[0][1]=1;
        for(int l=1;l<=lag;l++)
        {
            sum = 0;
            for (int i = 0; i < values.length - l; ++i)
            {
                sum += (values[i]-average)*(values[i+l]-average);
            }
            acov = sum / values.length;
            rArray[l][0] = l;
            rArray[l][1] = acov;
        }
        return rArray;

    }	    

    /**
     * Auto-covariance table for every lag from 1 to n/2, using the same biased sum/n estimate and
     * the same [0, 1] first row.
     */
    public double[][] GetAutoCovarianceCoefficients(TimeSeries x)
    {
        double[][] defaultr=new double[1][2];
        defaultr[0][0]=0;
        defaultr[0][1]=1;
        if(x==null){return defaultr;}
       TimeSerie mr=x.getMonthlyReturn();
        if(mr==null){return defaultr;}
        mr=mr.getEndOfMonthValues();
        Date[] dates=mr.getDatesAsArray();
        if(dates==null||dates.length<=1){return defaultr;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        double average=mr.getAverage();
        double sum;
        double acov;
        double[][] rArray=new double[values.length/2+1][2];
        rArray[0][0]=0;
        rArray[0][1]=1;
        for(int lag=1;lag<=values.length/2;lag++)
        {
            sum=0;
            for (int i = 0; i < values.length - lag; i++)
            {
                sum += (values[i] - average) * (values[i + lag] - average);
            }
            acov=sum/values.length;
            rArray[lag][0]=lag;
            rArray[lag][1]=acov;
        }
        return rArray;
    }
    
    /**
     * Single auto-covariance at one lag over all month-end simple returns. It returns NaN when
     * there are no more months than the lag.
     */
    public double GetAutoCovarianceCoefficient(TimeSeries x,int lag)
    {
        if(x==null){return Double.NaN;}
        TimeSerie mr=x.getMonthlyReturn();
        if(mr==null){return Double.NaN;}
        mr=mr.getEndOfMonthValues();
        Date[] dates=mr.getDatesAsArray();
        if(dates==null||dates.length<=lag){return Double.NaN;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        double average=mr.getAverage();
        double sum=0;
        for(int i=0;i<values.length - lag;++i)
        {sum+=(values[i]-average)*(values[i+lag]-average);}
        return sum/values.length;
    }
    
    /**
     * Builds an expanding auto-covariance series. For each i it takes the mean of
     * values[0..i+lag], sums the products of deviations at distance lag for k = 0..i, divides by
     * i+lag+1 and dates the point at dates[i]. Example with lag 1 and values [0.01, 0.03, 0.02]:
     * at i = 0 the mean is 0.02 and the product is (-0.01)(0.01) = -0.0001, so the point is
     * -0.00005.
     */
    public TimeSerie getAutoCovarianceCoefficient(TimeSeries x,int lag)
    {
        if(x==null){return null;}
        TimeSerie mr=x.getMonthlyReturn();
        if(mr==null){return null;}
        mr=mr.getEndOfMonthValues();
        Date[] dates=mr.getDatesAsArray();
        TimeSerie acvc= new TimeSerie(123);
        if(dates==null||dates.length<=lag){return acvc;}
        double[] values=mr.getValuesAsdoubles(dates,InterpolatorFactory.LASTVALUE_INTERPOLATOR);
        double sum_i=0;
        double average=0;
        double cov=0;
        int i,j,k;
        for(i=0;i<values.length - lag;++i)
        {
            sum_i+=values[i];
            // average starts from the running sum of values[0..i], and the inner loop adds the
            // next lag values, so it covers i+lag+1 values.
            average=sum_i;
            for(j=i+1;j<i+lag+1;++j)
            {average+=values[j];}
            average=average/(i+lag+1);
            cov=0;
            for(k=0;k<=i;++k)
            {cov+=(values[k]-average)*(values[k+lag]-average);}
        acvc.addValueWithoutReindex(new TimeSerieValue(cov/(i+lag+1),dates[i]));
        }
        return acvc.reIndex();
    }
	
    /**
     * Correlation over an expanding window from the first calculable month; freq -1 tells the
     * shared routine not to roll.
     */
    public TimeSerie getCorrelationCoefficient(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator,boolean allowShorterPeriod)
    {
    	return getCorrelationCoefficient(x, benchmark, -1, allowShorterPeriod, interpolator);    	
    }
    
    /**
     * Correlation over a rolling window of freq months. Dates without a full window get NaN.
     */
    public TimeSerie getRollingCorrelation(TimeSeries x,TimeSeries benchmark,int freq,IInterpolator interpolator,boolean allowShorterPeriod)
    {
    	return getCorrelationCoefficient(x,benchmark,freq,allowShorterPeriod,interpolator);    	    	
    }    
    
	/**
	 * Shared correlation routine. freq picks the window (-1 means expanding) and the result code;
	 * a freq other than those in the switch keeps code -1. When allowShorterPeriod is false and
	 * both month-end series have dates, they must have equal length and the same month at every
	 * position, otherwise the empty R is returned. Returns null when the benchmark or a return
	 * series is null.
	 */
	private TimeSerie getCorrelationCoefficient(TimeSeries x,TimeSeries benchmark,int freq,boolean allowShorterPeriod,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        TimeSerie rr_b=x.isLogBased()?benchmark.getMonthlyReturnLog():benchmark.getMonthlyReturn();//return on benchmark
        if(rr!=null && rr_b!=null)
        {
            rr=rr.getEndOfMonthValues();
            rr_b=rr_b.getEndOfMonthValues();
            TimeSerie R=new TimeSerie(-1);
            switch(freq)
            {
            	case -1:R.setCode(134);break;
            	case 12:R.setCode(145);break;
            	case 24:R.setCode(146);break;
            	case 36:R.setCode(147);break;
            	case 48:R.setCode(148);break;
            	case 60:R.setCode(149);break;            
            	default:break;
            }
            Date[] dates=TimeSerie.getSameMonths(rr,rr_b,false);
            if(!allowShorterPeriod)
            {
            	Date[] x1=rr.getDatesAsArray(false);
            	Date[] x2=rr_b.getDatesAsArray(false);
            	if(x1.length>0 && x2.length>0)
            	{
	            	// A mismatch in date count or in any month key rejects the pair outright; the
	            	// series are not trimmed to their overlap.
	            	if(x1.length!=x2.length){return R;}
	            	for(int a=0;a<x1.length;a++)
	            	{
	            		if(DateTransformer.getMonthlyUniqueKey(x1[a])!=DateTransformer.getMonthlyUniqueKey(x2[a]))
	            		{
	            			return R;
	            		}
	            	}
            	}
            }
            if(dates==null||dates.length<1){return R;}
            double[] c_rr=rr.getValuesAsdoubles(dates,interpolator);
            double[] c_b=rr_b.getValuesAsdoubles(dates,interpolator);
            TimeSerie tl=x.getTrackLength();
            TimeSerie tlb=benchmark.getTrackLength();
            int rr_idx=0;
            int rr_past_idx=0;
            double dbValue=0;
            double dbS_xy=0;
            double dbS_x=0;
            double dbS_y=0;
            double dbSomND=0;
            double dbSomD=0;
            double dbAverageND=0;
            double dbAverageD=0;
            //skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}            
            while(rr_idx<c_rr.length)
            {
            	rr_idx++;
            	dbSomD=0;
            	dbSomND=0;
            	dbAverageD=0;
            	dbAverageND=0;
            	int startIndex=offset;
            	// In rolling mode the window ends at the current month and is freq long. Example
            	// with freq 12 and offset 0: positions 1 to 11 give a negative start and a NaN
            	// point, and position 12 uses months 0 to 11.
            	if(freq>-1)
            	{startIndex=rr_idx-freq;}
            	if(startIndex<offset)
            	{
            		R.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[rr_idx-1]));            		            		
            	}
            	else
            	{
	                for(rr_past_idx=startIndex;rr_past_idx<rr_idx;rr_past_idx++)
	                {
	                    dbSomD+=c_rr[rr_past_idx];
	                    dbSomND+=c_b[rr_past_idx];
	                }
	                dbAverageD=dbSomD/(rr_idx-startIndex);
	                dbAverageND=dbSomND/(rr_idx-startIndex);
	                dbS_xy=0;
	                dbS_x=0;
	                dbS_y=0;
	                for(rr_past_idx=startIndex;rr_past_idx<rr_idx;rr_past_idx++)
	                {
	                    dbS_xy+=(c_b[rr_past_idx]-dbAverageND)*(c_rr[rr_past_idx]-dbAverageD);
	                    dbS_x+=(c_b[rr_past_idx]-dbAverageND)*(c_b[rr_past_idx]-dbAverageND);
	                    dbS_y+=(c_rr[rr_past_idx]-dbAverageD)*(c_rr[rr_past_idx]-dbAverageD);
	                }
	                // Population covariance and standard deviations, all divided by the window
	                // length. The ratio is the Pearson coefficient.
	                dbS_xy/=(rr_idx - startIndex);
	                dbS_x=Math.sqrt(dbS_x/(rr_idx - startIndex));
	                dbS_y=Math.sqrt(dbS_y/(rr_idx - startIndex));
	                // If either window is flat, the product is 0, and the double division gives
	                // NaN or infinity, not an exception.
	                dbValue=dbS_xy/(dbS_x*dbS_y);
	                R.addValueWithoutReindex(new TimeSerieValue(dbValue,dates[rr_idx-1]));
            	}
            }
            return R.reIndex();            		
        }
        return null;		
	}
	
	/**
	 * Coefficient of determination from a correlation already computed: each point is squared, so
	 * r = -0.6 gives 0.36. A null r makes the method delegate to x's own
	 * getCoefficientOfDetermination.
	 */
	public TimeSerie getCoefficientOfDetermination(TimeSeries x,TimeSerie r,TimeSeries bench,IInterpolator interpolator)
	{
		if(r==null){return x.getCoefficientOfDetermination(bench, interpolator);}
		TimeSerie r2=new TimeSerie(135);  
		Date[] dates=r.getDatesAsArray();
		if(dates==null||dates.length<1){return r2;}
		double[] c_r=r.getValuesAsdoubles(true);
		for(int r_idx=0;r_idx<c_r.length;r_idx++)
		{
			r2.addValueWithoutReindex(new TimeSerieValue(c_r[r_idx]*c_r[r_idx],dates[r_idx]));
		}
		return r2.reIndex();	
	}
	
	/**
	 * Computes the correlation through x with allowShorterPeriod false, so a benchmark whose
	 * months don't match x one for one yields an empty result; each point is then squared.
	 */
	public TimeSerie getCoefficientOfDetermination(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie r=x.getCorrelationCoefficient(benchmark,interpolator,false);
		if(r==null){return null;}
		TimeSerie r2=new TimeSerie(135);
		Date[] dates=r.getDatesAsArray();
		if(dates==null||dates.length<1){return r2;}
		double[] c_values=r.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			r2.addValueWithoutReindex(new TimeSerieValue(c_values[i] * c_values[i],dates[i]));	
		}
		return r2.reIndex();
	}
	
	/**
	 * Sharpe ratio against an index series. For log-based x it uses the running mean of monthly
	 * log returns minus the running mean of index log returns, divided by the monthly deviation
	 * and scaled by SQRT12. Otherwise it takes, point by point, (annualized return - index
	 * annualized return) / annualized deviation. Example: 0.10, 0.04 and 0.15 give 0.4. Months
	 * with zero track length are skipped.
	 */
	public TimeSerie getSharpeRatio(TimeSeries x,TimeSeries index,IInterpolator interpolator)
	{
		if(index==null){return null;}
        TimeSerie yearly;
        TimeSerie volatility;
        TimeSerie indexYearly;
        if(x.isLogBased()) 
        { 
            yearly = x.getMonthlyReturnLog();
            volatility = x.getMonthlyStandardDeviation();
            indexYearly = index.getMonthlyReturnLog();
        } 
        else 
        {
            yearly = x.getAnnualizedReturn();
            volatility = x.getAnnualizedStandardDeviation(); 
            indexYearly = index.getAnnualizedReturn();
        }
        TimeSerie tracklength = x.getTrackLength();
		if(yearly!=null && volatility!=null && indexYearly!=null&& tracklength!=null)
		{
			
			yearly= yearly.getEndOfMonthValues();
			volatility = volatility.getEndOfMonthValues();
			indexYearly = indexYearly.getEndOfMonthValues();
			TimeSerie sr=new TimeSerie(110);
			Collection yearlyv=yearly.getValuesAsList();
			Iterator ity=yearlyv.iterator();
			TimeSerieValue y,v,iy,tlv;
			double db,sumMtd,sumIdx,cnt;
			sumMtd=0;
			sumIdx=0;
			cnt=0;
			while(ity.hasNext()) 
			{	                
				y = (TimeSerieValue)ity.next();
				v = volatility.getValue(y._date, interpolator);
				iy = indexYearly.getValue(y._date, interpolator);
				
				tlv = tracklength.getValue(y._date,interpolator);				
				// A zero track length drops the month completely: no point is written, and in log
				// mode it is not counted in the running mean.
				if ( tlv.getValue() == 0)
					continue;
				db=0;
        		if(x.isLogBased())
        		{
					cnt+=1;
					sumMtd+=y._value;
					// A month with no index value still raises cnt but adds nothing to sumIdx, so
					// missing index months pull the index average toward zero.
					if(iy!=null)
					{
						sumIdx+=iy._value;
					}
	        		// With no index value at that date, the ratio falls back to the return alone
	        		// over the deviation. A zero deviation gives NaN.
	        		if(iy==null && !NumberComparison.isZero(v._value))
	        		{db=(sumMtd/cnt)/v._value;}
	        		else if(!NumberComparison.isZero(v._value))
	        		{db=((sumMtd/cnt)-(sumIdx/cnt))/v._value;}
	        		else
	        		{db=Double.NaN;}        		
	        		if(!Double.isNaN(db)){db*=SQRT12;}
        		}
        		else
        		{
	        		if(iy==null && !NumberComparison.isZero(v._value))
	        		{db=y._value/v._value;}
	        		else if(!NumberComparison.isZero(v._value))
	        		{db=(y._value-iy._value)/v._value;}			
	        		else
	        		{db=Double.NaN;}
        		}				
        		sr.addValueWithoutReindex( new TimeSerieValue(db,y._date));	                
			}           
			// The index name is stored in the result's comments to record which index the ratio
			// was taken against.
			sr.setComments(index.getName());
			return sr.reIndex();
		}
		return null;
	}	
	
	/**
	 * Sharpe ratio against a fixed yearly rate. For log-based x it uses the running mean of
	 * relative log returns minus rate/12, over the monthly deviation and times SQRT12. Otherwise
	 * it takes (annualized return - rate) / annualized deviation; example: 0.12, 0.02 and 0.2 give
	 * 0.5. A zero deviation gives NaN.
	 */
	public TimeSerie getSharpeRatio(TimeSeries x,double rate01based)
	{
        TimeSerie yearly;
        TimeSerie volatility;        
        if(x.isLogBased()) 
        { 
            yearly = x.getRelativeReturnLog();
            volatility = x.getMonthlyStandardDeviation();
        } 
        else 
        {
            yearly = x.getAnnualizedReturn();
            volatility = x.getAnnualizedStandardDeviation(); 
        }
		if(yearly!=null && volatility!=null)
		{
			yearly= yearly.getEndOfMonthValues();
			volatility = volatility.getEndOfMonthValues();
			TimeSerie sr=new TimeSerie(110);
			Collection yearlyv=yearly.getValuesAsList();
			Iterator ity=yearlyv.iterator();
			TimeSerieValue y=null;
			TimeSerieValue v=null;
			double db=0, sum=0 , cnt=0, monthRate01based= rate01based / 12;
			while(ity.hasNext()) 
			{	                
				y = (TimeSerieValue)ity.next();
				// Volatility is read with the last-value interpolator, so a date without its own
				// deviation takes the latest one before it.
				v = volatility.getValue(y._date, InterpolatorFactory.LASTVALUE_INTERPOLATOR);
				db=0;
        		if(x.isLogBased())
        		{
					cnt+=1;
					sum+=y._value;
	        		if(!NumberComparison.isZero(v._value))
	        		{db=((sum/cnt)-monthRate01based)/v._value;
				db= db * SQRT12;}
	        		else
	        		{db=Double.NaN;}        					
        		}
        		else
        		{
	        		if(!NumberComparison.isZero(v._value))
	        		{db=(y._value-rate01based)/v._value;}
	        		else
	        		{db=Double.NaN;}
        		}				
        		sr.addValueWithoutReindex( new TimeSerieValue(db,y._date));	                
			}           
			// The rate is stored as a percentage text in the comments, for example 0.02 becomes
			// 2.00%.
			sr.setComments(NumberTransformer.format(rate01based,"#,##0.00%"));
			return sr.reIndex();
		}
		return null;
	}	
	
	/**
	 * Returns the same series as getSharpeRatio, which already annualizes in both modes.
	 */
	public TimeSerie getAnnualizedSharpeRatio(TimeSeries x,TimeSeries index,IInterpolator interpolator)
	{
		return getSharpeRatio(x, index, interpolator);
	}
	
	/**
	 * Returns the same series as the fixed-rate getSharpeRatio, with no further scaling.
	 */
	public TimeSerie getAnnualizedSharpeRatio(TimeSeries x,double rate01based)
	{
		return getSharpeRatio(x, rate01based);
	}
	
	/**
	 * Sortino ratio against a benchmark. For log-based x it divides the running mean of monthly
	 * log excess returns by the down semi-deviation at that date. Otherwise it takes (annualized
	 * return - benchmark annualized return, or 0 when that is missing) / (benchmark downside
	 * deviation * SQRT12). Example: 0.08 - 0.05 = 0.03 over 0.01 * 3.464 gives about 0.866.
	 */
	public TimeSerie getSortinoRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie myYearly=x.isLogBased()?x.getMonthlyReturnLog():x.getAnnualizedReturn();
		TimeSerie benchYearly=x.isLogBased()?benchmark.getMonthlyReturnLog():benchmark.getAnnualizedReturn();
		TimeSerie dd=x.isLogBased()?x.getDownSemiDeviation():x.getDownsideDeviation(benchmark,interpolator);
		TimeSerie tl=x.getTrackLength();
		if(myYearly!=null && benchYearly!=null && dd!=null)
		{
			TimeSerie sr=new TimeSerie(113);
			Collection myYearlyv=myYearly.getValuesAsList();
			TimeSerieValue v1,v2,v3,v4;
			double db;
			double dbLogAvg=0.0d;
			int counter=0;
			Iterator itm=myYearlyv.iterator();
			while(itm.hasNext())
			{			
				v1=(TimeSerieValue) itm.next();
				v2=benchYearly.getValue(v1._date, interpolator);
				v3=dd.getValue(v1._date, interpolator);
				v4=tl.getValue(v1._date, interpolator);
				// Only a track-length value that exists and is zero drops the month; a missing
				// value keeps it.
				if ( v4!= null && (int)v4.getValue() == 0)
					continue;
				db=Double.NaN;
				if(x.isLogBased())
				{
					// counter counts only months with both returns present and not NaN, so the
					// running mean skips gaps instead of treating them as zero.
					if(v1!=null && v2!=null && !Double.isNaN(v1._value) && !Double.isNaN(v2._value))
					{
						counter++;
						dbLogAvg+=(v1._value-v2._value);
						if(v3!=null && !Double.isNaN(v3._value))
						{
							db=(dbLogAvg/counter)/v3._value;
						}
					}
				}
				else
				{
					// A missing, NaN or zero deviation gives NaN, so no division by zero happens
					// here.
					db=(v3!=null && !Double.isNaN(v3._value) && !NumberComparison.isZero(v3._value))?((v1._value-(v2!=null?v2._value:0))/(v3._value*SQRT12)):Double.NaN;
				}
				sr.addValueWithoutReindex(new TimeSerieValue(db,v1._date));
			}
			return sr.reIndex();
		}
		return null;		
	}
	
	/**
	 * Multiplies the Sortino ratio by sqrt(12) for log-based series, whose ratio is monthly.
	 */
	public TimeSerie getAnnualizedSortinoRatio(TimeSeries x,TimeSeries index,IInterpolator interpolator)
	{
		// Null propagates from getSortinoRatio, and each point is then copied or rescaled into a
		// series with its own code.
		TimeSerie ts=getSortinoRatio(x,index,interpolator);
		if(ts==null){return null;}
		TimeSerie sr=new TimeSerie(126);
		TimeSerieValue v;
		double db;
		Iterator it=ts.getValuesAsList().iterator();
		while(it.hasNext())
		{
			v=(TimeSerieValue) it.next();
			db=x.isLogBased()?v._value * SQRT12:v._value;
			sr.addValueWithoutReindex(new TimeSerieValue(db,v._date));
		}
		return sr.reIndex();
	}
	
	/**
	 * Copies the fixed-rate Sortino values unchanged into a series with the annualized code,
	 * because that ratio is already annualized. The base result is used without a null check, so
	 * it must be non-null.
	 */
	public TimeSerie getAnnualizedSortinoRatio(TimeSeries x,double rfr)
	{
		TimeSerie ts=getSortinoRatio(x,rfr);
		
		TimeSerie sr=new TimeSerie(126);
		TimeSerieValue v;
		double db;
		Iterator it=ts.getValuesAsList().iterator();
		while(it.hasNext())
		{
			v=(TimeSerieValue) it.next();
			db=v._value;
			sr.addValueWithoutReindex(new TimeSerieValue(db,v._date));
		}
		return sr.reIndex();
	}
	
	/**
	 * Sortino ratio against a minimum acceptable yearly return: (annualized return - yrmar) /
	 * (downside deviation * SQRT12) on each date of the annualized return. Example: 0.10, 0.04 and
	 * 0.02 give 0.06/0.0693, about 0.866. A missing, NaN or zero input gives NaN.
	 */
	public TimeSerie getSortinoRatio(TimeSeries x,double yrmar)
	{
		TimeSerie yearly=x.getAnnualizedReturn();
		TimeSerie ddmar=x.getDownsideDeviation(yrmar);
		if(yearly!=null && ddmar!=null)
		{
			TimeSerie sr=new TimeSerie(113);
			Date[] dates=yearly.getDatesAsArray();
			if(dates==null||dates.length<1){return sr;}
			TimeSerieValue y,d;
			double db;			
			for(int i=0;i<dates.length;i++)
			{
				y=yearly.getValue(dates[i]);
				// The downside deviation is looked up at the exact dates of the annualized return,
				// without an interpolator.
				d=ddmar.getValue(dates[i]);
				db=(y!=null && !Double.isNaN(y._value) && d!=null && !NumberComparison.isZero(d._value))?((y._value-yrmar)/(d._value*SQRT12)):Double.NaN;
				sr.addValueWithoutReindex(new TimeSerieValue(db,dates[i]));
			}			
			return sr.reIndex();
		}
		return null;
	}	
	
	/**
	 * Treynor ratio: (annualized return - benchmark annualized return) / beta, on the months
	 * shared by all three series. A zero beta gives NaN. Example: 0.12 - 0.08 over beta 0.8 gives
	 * 0.05.
	 */
	public TimeSerie getTreynorRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark  ==null){return null;}
		TimeSerie yr=x.getAnnualizedReturn();
		TimeSerie b_yr=benchmark.getAnnualizedReturn();
		TimeSerie beta=x.getBeta(benchmark,interpolator);
		if(yr!=null && b_yr!=null && beta!=null)
		{
			yr=yr.getEndOfMonthValues();
			b_yr=b_yr.getEndOfMonthValues();
			beta=beta.getEndOfMonthValues();
			TimeSerie tr=new TimeSerie(138);
			Date[] dates=TimeSerie.getSameMonths(yr,b_yr);
			// This overload narrows the shared months further to those also present in beta.
			dates=TimeSerie.getSameMonths(dates,beta);
			if(dates==null||dates.length<1){return tr;}			
			double[] c_dep=yr.getValuesAsdoubles(dates,interpolator);
			double[] c_ndep=b_yr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);

			for(int i=0;i<c_dep.length;i++)
			{
				if(NumberComparison.isZero(c_beta[i]))
				{tr.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));}
				else
				{tr.addValueWithoutReindex(new TimeSerieValue((c_dep[i]-c_ndep[i])/(c_beta[i]),dates[i]));}
			}
			return tr.reIndex();		    
		}
		return null;
	}
	
	/**
	 * Treynor ratio with a fixed rate in place of the benchmark return: (annualized return - rfr)
	 * / beta. The benchmark is still needed, both for beta and for choosing the shared months.
	 */
	public TimeSerie getTreynorRatio(TimeSeries x,TimeSeries benchmark,double rfr,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie yr=x.getAnnualizedReturn();
		TimeSerie b_yr=benchmark.getAnnualizedReturn();
		TimeSerie beta=x.getBeta(benchmark,interpolator);
		if(yr!=null && b_yr!=null && beta!=null)
		{
			yr=yr.getEndOfMonthValues();
			b_yr=b_yr.getEndOfMonthValues();
			beta=beta.getEndOfMonthValues();
			TimeSerie tr=new TimeSerie(138);
			Date[] dates=TimeSerie.getSameMonths(yr,b_yr);
			dates=TimeSerie.getSameMonths(dates,beta);
			if(dates==null||dates.length<1){return tr;}			
			double[] c_dep=yr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);
			for(int i=0;i<c_dep.length;i++)
			{
				if(NumberComparison.isZero(c_beta[i]))
				{tr.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));}
				else
				{tr.addValueWithoutReindex(new TimeSerieValue((c_dep[i]-rfr)/(c_beta[i]),dates[i]));}
			}
			return tr.reIndex();		    
		}
		return null;
	}
	
	/**
	 * Treynor ratio with a risk-free series. Its annualized return is subtracted at each shared
	 * month, and the dates are narrowed across all four series.
	 */
	public TimeSerie getTreynorRatio(TimeSeries x,TimeSeries benchmark,TimeSeries rfr,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie yr=x.getAnnualizedReturn();
		TimeSerie b_yr=benchmark.getAnnualizedReturn();
		TimeSerie beta=x.getBeta(benchmark,interpolator);
		TimeSerie y_rfr=rfr.getAnnualizedReturn();
		if(yr!=null && b_yr!=null && beta!=null && y_rfr!=null)
		{
			yr=yr.getEndOfMonthValues();
			b_yr=b_yr.getEndOfMonthValues();
			beta=beta.getEndOfMonthValues();
			y_rfr=y_rfr.getEndOfMonthValues();
			TimeSerie tr=new TimeSerie(138);
			Date[] dates=TimeSerie.getSameMonths(yr,b_yr);
			dates=TimeSerie.getSameMonths(dates,beta);
			dates=TimeSerie.getSameMonths(dates,y_rfr);
			if(dates==null||dates.length<1){return tr;}			
			double[] c_dep=yr.getValuesAsdoubles(dates,interpolator);
			double[] c_rfr=y_rfr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);
			for(int i=0;i<c_dep.length;i++)
			{
				if(NumberComparison.isZero(c_beta[i]))
				{tr.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));}
				else
				{tr.addValueWithoutReindex(new TimeSerieValue((c_dep[i]-c_rfr[i])/(c_beta[i]),dates[i]));}
			}
			return tr.reIndex();		    
		}
		return null;
	}
	
	/**
	 * Jensen alpha with a fixed rate: (avg x - rfr) - beta * (avg benchmark - rfr), using running
	 * averages of simple monthly returns and no track-length offset. rfr is subtracted from
	 * monthly averages, so it must be given per month. Example: averages 0.01 and 0.008, rfr 0.002
	 * and beta 1.2 give 0.008 - 1.2 * 0.006 = 0.0008.
	 */
	public TimeSerie getJensenAlpha(TimeSeries x,TimeSeries benchmark,double rfr,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie mr=x.getMonthlyReturn();		
		TimeSerie bench_mr=benchmark.getMonthlyReturn();
		TimeSerie beta=x.getBeta(benchmark,interpolator);		
		if(mr!=null && bench_mr!=null && beta!=null)
		{
			mr=mr.getEndOfMonthValues();
			bench_mr=bench_mr.getEndOfMonthValues();
			beta=beta.getEndOfMonthValues();
			TimeSerie ja=new TimeSerie(139);
			Date[] dates=TimeSerie.getSameMonths(mr,bench_mr);
			if(dates==null||dates.length<1){return ja;}
			double[] c_dep=mr.getValuesAsdoubles(dates,interpolator);
			double[] c_ndep=bench_mr.getValuesAsdoubles(dates,interpolator);
			double[] c_beta=beta.getValuesAsdoubles(dates,interpolator);
			double dbSomD=0,dbSomND=0,dbAverageD=0,dbAverageND=0;
			int idx=0;
			while(idx<c_dep.length) 
			{                    
				idx++;
				dbSomD+=c_dep[idx-1];
				dbSomND+=c_ndep[idx-1];
				dbAverageD=dbSomD/idx;
				dbAverageND=dbSomND/idx;
				ja.addValueWithoutReindex(new TimeSerieValue((dbAverageD-rfr)-c_beta[idx-1]*(dbAverageND-rfr),dates[idx-1]));
			}
			return ja.reIndex();
		}
		return null;
	}
	
	/**
	 * Annualizes Jensen alpha by compounding, (1+a)^12-1; 0.0008 becomes about 0.00965.
	 */
	public TimeSerie getAnnualizedJensenAlpha(TimeSeries x,TimeSeries benchmark,TimeSeries rfr,IInterpolator interpolator)
	{
		TimeSerie te=this.getJensenAlpha(x, benchmark, rfr, interpolator);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(159);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(Math.pow(1+c_values[i], 12)-1,dates[i]));	
		}
		return ate.reIndex();
	}
	
	/**
	 * Jensen alpha with a risk-free series. Each month it appends the excess returns to two series
	 * wrapped in their own TimeSeries, recomputes beta from them, and combines running averages of
	 * x, benchmark and risk-free returns. Returns null when the benchmark, rfr or a return series
	 * is null, and an empty series when no month is shared by all three.
	 */
	public TimeSerie getJensenAlpha(TimeSeries x,TimeSeries benchmark,TimeSeries rfr,IInterpolator interpolator)
	{
		if(benchmark==null||rfr==null){return null;}
		TimeSerie rr=x.getMonthlyReturn();
		TimeSerie bench_rr=benchmark.getMonthlyReturn();
		TimeSerie varRfr=rfr.getMonthlyReturn();
		TimeSerie track=x.getTrackLength();
		if(rr!=null && bench_rr!=null && varRfr!=null)
		{
			rr=rr.getEndOfMonthValues();
			bench_rr=bench_rr.getEndOfMonthValues();
			varRfr=varRfr.getEndOfMonthValues();
			TimeSerie ja=new TimeSerie(139);
			TimeSerie xadj=new TimeSerie(20);
			TimeSerie badj=new TimeSerie(20);
			TimeSeries xadjs=new TimeSeries();
			TimeSeries badjs=new TimeSeries();
			xadjs.addTimeSerie(xadj);
			badjs.addTimeSerie(badj);
			Date[] dates=TimeSerie.getSameMonths(rr,bench_rr);
			// The shared months are narrowed to the risk-free series as well, so all four value
			// arrays are read at the same dates.
			dates=TimeSerie.getSameMonths(dates, varRfr);
			if(dates==null||dates.length<1){return ja;}
			double[] rr_values=rr.getValuesAsdoubles(dates,interpolator);
			double[] bench_values=bench_rr.getValuesAsdoubles(dates,interpolator);
			double[] rfr_values=varRfr.getValuesAsdoubles(dates,interpolator);
			double[] track_values=track.getValuesAsdoubles(dates, interpolator);
			double dbSomD=0,dbSomND=0,dbSumRFR=0,dbAverageD,dbAverageND,dbAverageRFR,dbBeta;
			int i=0;
			int offset=0;
			while(i<rr_values.length)
			{
				i++;
				// A month with zero track length is skipped and counted in offset, so the averages
				// divide only by the months used.
				if(track_values[i-1]==0.0D){offset++;continue;}
				dbSomD+=rr_values[i-1];
				dbSomND+=bench_values[i-1];
				dbSumRFR+=rfr_values[i-1];
				xadj.addValue(new TimeSerieValue((rr_values[i-1]-rfr_values[i-1]),dates[i-1]));
				badj.addValue(new TimeSerieValue((bench_values[i-1]-rfr_values[i-1]),dates[i-1]));
				// Previous calculations on the wrappers are cleared after each new month is added,
				// before beta is asked for again.
				xadjs.flushPreviousCalculations();
				badjs.flushPreviousCalculations();
				// beta is recomputed over all months so far on every pass, so the cost grows much
				// faster than the series length.
				TimeSerie beta=FormulaFactory.getRisk().getBeta(xadjs, badjs, interpolator);
				dbAverageD  = dbSomD/(i-offset);
				dbAverageND = dbSomND/(i-offset);
				dbAverageRFR= dbSumRFR/(i-offset);
				TimeSerieValue betaValue=beta.getValue(dates[i-1]);
				// A month whose beta has no value at that date gets no alpha point, though its
				// returns stay in the running sums.
				if(betaValue==null)
				{continue;}
				dbBeta=betaValue.getValue();
				ja.addValueWithoutReindex(new TimeSerieValue((dbAverageD-dbAverageRFR)-dbBeta*(dbAverageND-dbAverageRFR),dates[i-1]));
			}
			return ja.reIndex();
		}
		return null;
	}	
	
	/**
	 * Tracking error: the standard deviation of the benchmark-minus-x difference from the first
	 * calculable month. The mean is taken once over the whole period, so later months change
	 * earlier points. Example with differences [0.01, 0.03]: the mean is 0.02, and the second
	 * point is sqrt((0.0001 + 0.0001)/1), about 0.0141.
	 */
	public TimeSerie getTrackingError(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        TimeSerie rr_b=x.isLogBased()?benchmark.getMonthlyReturnLog():benchmark.getMonthlyReturn();//return on benchmark
        TimeSerie tl=x.getTrackLength();
        TimeSerie tlb=benchmark.getTrackLength();
        if(rr!=null && rr_b!=null)
        {
            rr=rr.getEndOfMonthValues();
            rr_b=rr_b.getEndOfMonthValues();
            TimeSerie te=new TimeSerie(136);
            Date[] dates=TimeSerie.getSameMonths(rr,rr_b);
            if(dates==null||dates.length<1){return te;}
            double[] c_dep=rr.getValuesAsdoubles(dates,interpolator);
            double[] c_ndep=rr_b.getValuesAsdoubles(dates,interpolator);
            //skipping the non-calculable values...  check tracklength
			int offset=0;
			IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
			for(offset=0;offset<dates.length;offset++)
			{
				TimeSerieValue tlv1=tl.getValue(dates[offset],interpol);
				TimeSerieValue tlv2=tlb.getValue(dates[offset],interpol);
				if(tlv1!=null && (int)tlv1.getValue()!=0 && tlv2!=null && (int) tlv2.getValue()!=0)
				{
					break;
				}
			}
            
            // The first calculable month gets NaN, because one difference has no spread.
            if(offset<dates.length){te.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[offset]));}
			// At least two calculable months are needed; otherwise only the NaN point is returned.
			if(c_dep.length<1+1+offset){return te;}
            double dbAverage=0,dbValue=0;
            int idx=offset;
            while (idx < c_dep.length) 
            {
                dbAverage+=c_ndep[idx]-c_dep[idx];
                idx++;
            }
            dbAverage/=idx-offset;
            idx=offset;
            dbValue=(c_ndep[idx]-c_dep[idx]-dbAverage)*(c_ndep[idx]-c_dep[idx]-dbAverage);
			idx++;
            while (idx < c_dep.length) 
            {
                dbValue+=(c_ndep[idx]-c_dep[idx]-dbAverage)*(c_ndep[idx]-c_dep[idx]-dbAverage);
				// Dividing by idx-offset, one less than the number of months summed, makes this a
				// sample deviation.
				te.addValueWithoutReindex(new TimeSerieValue(Math.sqrt(dbValue / (idx-offset)),dates[idx]));
                idx++;
            }
            return te.reIndex();		            
        }
        return null;        
	}
	
	/**
	 * Applies the SQRT12 factor to each tracking-error point. It returns null or an empty series
	 * under the same conditions as the base method.
	 */
	public TimeSerie getAnnualizedTrackingError(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		TimeSerie te=this.getTrackingError(x, benchmark, interpolator);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(137);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12,dates[i]));
		}
		return ate.reIndex();
	}	

	/**
	 * Active premium: annualized return of x minus that of the benchmark at each shared month;
	 * 0.09 and 0.07 give 0.02.
	 */
	public TimeSerie getActivePremium(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie yr=x.getAnnualizedReturn();
		TimeSerie byr=benchmark.getAnnualizedReturn();
		if(yr!=null && byr!=null)
		{
			yr=yr.getEndOfMonthValues();
			byr=byr.getEndOfMonthValues();
			TimeSerie ap=new TimeSerie(140);
			Date[] dates=TimeSerie.getSameMonths(yr,byr);
			if(dates==null||dates.length<1){return ap;}
			double[] c_dep=yr.getValuesAsdoubles(dates,interpolator);
			double[] c_ndep=byr.getValuesAsdoubles(dates,interpolator);
			for(int i=0;i<c_dep.length;i++)
			{ap.addValueWithoutReindex(new TimeSerieValue(c_dep[i]-c_ndep[i],dates[i]));}
			return ap.reIndex();
		}
		return null;
	}
	
	/**
	 * Information ratio: x.getMtdMinusMtdBench divided by the tracking error on their shared
	 * months. A zero tracking error gives NaN.
	 */
	public TimeSerie getInformationRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie ap=x.getMtdMinusMtdBench(benchmark,interpolator);
		TimeSerie te=x.getTrackingError(benchmark,interpolator);
		if(ap!=null && te!=null)
		{
			ap=ap.getEndOfMonthValues();
			te=te.getEndOfMonthValues();
			TimeSerie ir=new TimeSerie(141);
			Date[] dates=TimeSerie.getSameMonths(ap,te);
			if(dates==null||dates.length<1){return ir;}			
			double[] c_ap=ap.getValuesAsdoubles(dates,interpolator);
			double[] c_te=te.getValuesAsdoubles(dates,interpolator);
			for(int i=0;i<c_ap.length;i++)
			{
				if(NumberComparison.isZero(c_te[i]))
				{ir.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));}
				else
				{ir.addValueWithoutReindex(new TimeSerieValue(c_ap[i]/c_te[i],dates[i]));}
			}
			return ir.reIndex();
		}
		return null;
	}
	
	/**
	 * Applies the SQRT12 factor to each information-ratio point.
	 */
	public TimeSerie getAnnualizedInformationRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		TimeSerie te=this.getInformationRatio(x, benchmark, interpolator);
		if(te==null){return null;}
		TimeSerie ate=new TimeSerie(143);
		Date[] dates=te.getDatesAsArray();
		if(dates==null||dates.length<1){return ate;}		
		double c_values[]=te.getValuesAsdoubles(true);
		for(int i=0;i<c_values.length;i++)
		{
			ate.addValueWithoutReindex(new TimeSerieValue(c_values[i] * SQRT12,dates[i]));
		}
		return ate.reIndex();		
	}

	/**
	 * Up percentage ratio, kept as a running total: among months where the benchmark return is at
	 * least 0, the share where x is at least the benchmark. Points are NaN until the first such
	 * month. Example: benchmark [0.01, -0.02, 0.03] and x [0.02, 0.00, 0.01] give 1, 1, then 0.5.
	 */
	public TimeSerie getUpPercentageRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.getMonthlyReturn();//return on investment
		TimeSerie rr_b=benchmark.getMonthlyReturn();//return on benchmark
		if(rr!=null && rr_b!=null)
		{
			rr=rr.getEndOfMonthValues();
			rr_b=rr_b.getEndOfMonthValues();
			TimeSerie upr=new TimeSerie(154);
			Date[] dates=TimeSerie.getSameMonths(rr,rr_b);
			if(dates==null||dates.length<1){return upr;}
			double c_dep[]=rr.getValuesAsdoubles(dates,interpolator);
			double c_ndep[]=rr_b.getValuesAsdoubles(dates,interpolator);
			double T=0;
			double TD=0;
			for(int i=0;i<c_dep.length;i++)
			{		
				if((c_dep[i]>=		c_ndep[i]) && (c_ndep[i]>=0)){T++;}
				if((c_ndep[i]>=0)){TD++;}
				if(TD!=0){upr.addValueWithoutReindex( new TimeSerieValue(T/TD,dates[i]));}
				else {upr.addValueWithoutReindex( new TimeSerieValue(Double.NaN,dates[i]));}
			}			
			return upr.reIndex();
		}
		return null;
	}

	/**
	 * Down percentage ratio, kept as a running total: among months where the benchmark is
	 * negative, the share where x is at least the benchmark. Points are NaN until the first
	 * negative benchmark month.
	 */
	public TimeSerie getDownPercentageRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.getMonthlyReturn();//return on investment
		TimeSerie rr_b=benchmark.getMonthlyReturn();//return on benchmark
		if(rr!=null && rr_b!=null)
		{
			rr=rr.getEndOfMonthValues();
			rr_b=rr_b.getEndOfMonthValues();
			TimeSerie dpr=new TimeSerie(155);
			Date[] dates=TimeSerie.getSameMonths(rr,rr_b);
			if(dates==null||dates.length<1){return dpr;}
			double c_dep[]=rr.getValuesAsdoubles(dates,interpolator);
			double c_ndep[]=rr_b.getValuesAsdoubles(dates,interpolator);
			double T=0;
			double TD=0;
			for(int i=0;i<c_dep.length;i++)
			{		
				if((c_dep[i]>= c_ndep[i]) && (c_ndep[i]<0)){T++;}
				if((c_ndep[i]<0)){TD++;}
				if(TD!=0){dpr.addValueWithoutReindex( new TimeSerieValue(T/TD,dates[i]));}
				else {dpr.addValueWithoutReindex( new TimeSerieValue(Double.NaN,dates[i]));}
			}			
			return dpr.reIndex();
		}
		return null;
	}
	
	/**
	 * Percentage gain ratio: the running count of months with x at least 0 over the count with the
	 * benchmark at least 0. The ratio can exceed 1; 3 such months for x against 2 for the
	 * benchmark give 1.5. Points are NaN until the benchmark has such a month.
	 */
	public TimeSerie getPercentageGainRatio(TimeSeries x,TimeSeries benchmark,IInterpolator interpolator)
	{
		if(benchmark==null){return null;}
		TimeSerie rr=x.getMonthlyReturn();//return on investment
		TimeSerie rr_b=benchmark.getMonthlyReturn();//return on benchmark
		if(rr!=null && rr_b!=null)
		{
			rr=rr.getEndOfMonthValues();
			rr_b=rr_b.getEndOfMonthValues();
			TimeSerie gpr=new TimeSerie(156);
			Date[] dates=TimeSerie.getSameMonths(rr,rr_b);
			if(dates==null||dates.length<1){return gpr;}
			double c_dep[]=rr.getValuesAsdoubles(dates,interpolator);
			double c_ndep[]=rr_b.getValuesAsdoubles(dates,interpolator);
			double T=0;
			double TD=0;
			for(int i=0;i<c_dep.length;i++)
			{		
				if(c_dep[i]>=0){T++;}
				if(c_ndep[i]>=0){TD++;}
				if(TD!=0){gpr.addValueWithoutReindex( new TimeSerieValue(T/TD,dates[i]));}
				else {gpr.addValueWithoutReindex( new TimeSerieValue(Double.NaN,dates[i]));}
			}			
			return gpr.reIndex();
		}
		return null;
	}
	
	/**
	 * Expanding sample skewness, n/((n-1)(n-2)) * sum(z^3), with z taken against the sample
	 * deviation, over months from the first tracked one. xxx = i-offset is n-1, so
	 * (xxx+1)/(xxx(xxx-1)) is that factor. At least three calculable months are needed, and a zero
	 * deviation gives NaN.
	 */
	public TimeSerie Skewness(TimeSeries x)
	{
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        TimeSerie tl=x.getTrackLength();
        if(rr==null){return null;}
        rr=rr.getEndOfMonthValues();
        TimeSerie sk=new TimeSerie(119);
        // Dates and values are both read with the false flag, so the two arrays pair up by index.
        Date[] dates=rr.getDatesAsArray(false);
        if(dates==null||dates.length<1){return sk;}
        double[] c_values=rr.getValuesAsdoubles(false);
        //skipping the non-calculable values...  check tracklength
		int offset=0;
		IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
		// Only x's own track length decides offset here, since no benchmark is involved.
		for(offset=0;offset<dates.length;offset++)
		{
			TimeSerieValue tlv=tl.getValue(dates[offset],interpol);
			if(tlv!=null && (int)tlv.getValue()!=0)
			{
				break;
			}
		}
        int i,j,k;
        if(dates.length<3+offset)
        {
            // With too few months, and only if the static TimeSeries switch is set, the raw
            // returns are written as placeholder points; otherwise the result has no points.
            if (TimeSeries.allowSkewKurtFirstValues)
            {
	            for(i=0;i<dates.length;++i)
	            {
	                sk.addValueWithoutReindex(new TimeSerieValue(c_values[i],dates[i]));
	            }
            }
            return sk.reIndex();
        }
        // When the switch is set, the first two calculable months carry their raw returns as
        // placeholders, since skewness needs three values.
        if (TimeSeries.allowSkewKurtFirstValues)
        {
	        sk.addValueWithoutReindex(new TimeSerieValue(c_values[offset],dates[offset]));
	        sk.addValueWithoutReindex(new TimeSerieValue(c_values[offset+1],dates[offset+1]));
        }
        double dbSum=c_values[offset]+c_values[offset+1];
        double dbAverage=0;
        double dbStdDev=0;
        double dbStdSum;
        double dbSkSum=0;
        for(i=2+offset;i<c_values.length;++i)
        {
            dbSum += c_values[i];
            dbAverage = dbSum / (i-offset+1.0);
            dbStdSum = 0;
            for (j = offset; j < i+1; ++j)
            {
                dbStdSum += (c_values[j] - dbAverage) * (c_values[j] - dbAverage);
            }
            // Dividing by i-offset, that is n-1, gives the sample standard deviation used to
            // standardize each value.
            dbStdDev = Math.sqrt(dbStdSum / (i-offset));
            if(!NumberComparison.isZero(dbStdDev))
            {
	            dbSkSum = 0;
	            for (k = offset; k < i+1; ++k)
	            {
	                dbSkSum += ((c_values[k]-dbAverage)/dbStdDev) * ((c_values[k]-dbAverage)/dbStdDev) * ((c_values[k]-dbAverage)/dbStdDev);
	            }
	            int xxx=i-offset;
	            sk.addValueWithoutReindex(new TimeSerieValue(((xxx+1.0) / (xxx * (xxx - 1.0))) * dbSkSum,dates[i]));		            
            }
            else
            {
            	sk.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));
            }
        }
        return sk.reIndex();		        
	}
	
	/**
	 * Expanding sample excess kurtosis, n(n+1)/((n-1)(n-2)(n-3)) * sum(z^4) -
	 * 3(n-1)^2/((n-2)(n-3)), written with xxx = n-1. At least four calculable months are needed,
	 * and a zero deviation gives NaN.
	 */
	public TimeSerie Kurtosis(TimeSeries x)
	{
		TimeSerie rr=x.isLogBased()?x.getMonthlyReturnLog():x.getMonthlyReturn();//return on investment
        if(rr==null){return null;}
        rr=rr.getEndOfMonthValues();
        TimeSerie tl=x.getTrackLength();
        TimeSerie kur=new TimeSerie(118) ;
        Date[] dates=rr.getDatesAsArray(false);
        if(dates==null||dates.length<1){return kur;}
        double[] c_values=rr.getValuesAsdoubles(false);        		
        //skipping the non-calculable values...  check tracklength
		int offset=0;
		IInterpolator interpol=InterpolatorFactory.SAMEMONTH_INTERPOLATOR;
		for(offset=0;offset<dates.length;offset++)
		{
			TimeSerieValue tlv=tl.getValue(dates[offset],interpol);
			if(tlv!=null && (int)tlv.getValue()!=0)
			{
				break;
			}
		}
        int i,j,k;
        if(dates.length<4+offset)
        {
        	// With too few months, and only if the static switch is set, raw returns from offset
        	// onward are written as placeholders.
        	if (TimeSeries.allowSkewKurtFirstValues)
        	{
	            for(i=offset;i<dates.length;++i)
	            {
	                kur.addValueWithoutReindex(new TimeSerieValue(c_values[i],dates[i]));
	            }
        	}
            return kur.reIndex();
        }
        // The first three calculable months get raw-return placeholders when the switch is set,
        // since kurtosis needs four values.
        if (TimeSeries.allowSkewKurtFirstValues)
        {
	        kur.addValueWithoutReindex(new TimeSerieValue(c_values[offset],dates[offset]));
	        kur.addValueWithoutReindex(new TimeSerieValue(c_values[offset+1],dates[offset+1]));
	        kur.addValueWithoutReindex(new TimeSerieValue(c_values[offset+2],dates[offset+2]));
        }
        double dbSum=c_values[offset]+c_values[offset+1]+c_values[offset+2];
        double dbAverage=0;
        double dbStdSum,dbStdDev=0;
        double dbKurSum=0;
        for(i=3+offset;i<c_values.length;++i)
        {
            dbSum += c_values[i];
            dbAverage = dbSum / (i-offset+1.0);
            dbStdSum = 0;
            for (j = offset; j < i+1; ++j)
            {
                dbStdSum += (c_values[j] - dbAverage) * (c_values[j] - dbAverage);
            }
            dbStdDev = Math.sqrt(dbStdSum / (i-offset));
            if(!NumberComparison.isZero(dbStdDev))
            {
            	dbKurSum = 0;
	            int xxx=i-offset;
	            for (k = offset; k < i+1; ++k)
	            {
	                dbKurSum += ((c_values[k]-dbAverage)/dbStdDev) * ((c_values[k]-dbAverage)/dbStdDev) * ((c_values[k]-dbAverage)/dbStdDev) * ((c_values[k]-dbAverage)/dbStdDev);
	            }
	            kur.addValueWithoutReindex(new TimeSerieValue((xxx+1.0) * (xxx+2.0) / (xxx * (xxx - 1.0) * (xxx - 2.0)) * dbKurSum - 3.0 * (xxx*xxx) / ((xxx - 1.0) * (xxx - 2.0)),dates[i]));       
            }
            else
            {
            	kur.addValueWithoutReindex(new TimeSerieValue(Double.NaN,dates[i]));
            }
        }
        return kur.reIndex();	        	    
	}	
	
    /**
     * Gain standard deviation: at each period, the sample deviation of all positive returns so
     * far. It is recomputed only when the current period is a gain and at least two gains exist,
     * and any other period repeats the last value, starting from 0. Example: returns [0.02, -0.01,
     * 0.04] give 0, 0, then sqrt(0.0002), about 0.0141.
     */
    public TimeSerie GainStandardDeviation(TimeSeries x)
    {
    	TimeSerie rr=x.getPeriodReturns();//return on investment
        if(rr==null){return null;}
        
        TimeSerie gsd=new TimeSerie(47);
        Collection c= rr.getValuesAsList();
        Iterator it= c.iterator();
        ArrayList valuesInThePast=new ArrayList(c.size());
        TimeSerieValue tsvPast;
        int nbOfGainPeriods = 0;
        double dbValue = 0;
        double dbAverageGain = 0;
        TimeSerieValue tsv;
        Iterator itPast;
        while(it.hasNext())
        {
            tsv=(TimeSerieValue) it.next();
            valuesInThePast.add(tsv);
            if(tsv._value > 0)
            {nbOfGainPeriods+=1;}
            if (nbOfGainPeriods > 1 && tsv._value > 0)
            {
                dbValue = 0;
                dbAverageGain = 0;
                itPast=valuesInThePast.iterator();
                while( itPast.hasNext() )
                {
                    tsvPast=(TimeSerieValue)itPast.next();
                    if (tsvPast._value > 0)
                    {dbAverageGain+=tsvPast._value;}
                }
                dbAverageGain/=nbOfGainPeriods;
                itPast=valuesInThePast.iterator();
                 while ( itPast.hasNext() )
                 {
                     tsvPast=(TimeSerieValue)itPast.next();
                     if (tsvPast._value > 0)
                     {dbValue+=(tsvPast._value-dbAverageGain)*(tsvPast._value-dbAverageGain);}
                 }
                // The divisor nbOfGainPeriods-1 gives the sample variance; at least two gains are
                // guaranteed here, so it is never 0.
                dbValue=Math.sqrt( dbValue/(nbOfGainPeriods-1) );
            }                
            gsd.addValueWithoutReindex(new TimeSerieValue( dbValue , tsv._date));
    	}
        // The reindexed series is also registered on x through addTimeSerie, while the method
        // returns gsd itself.
        x.addTimeSerie(gsd.reIndex());
        return gsd;
    }	
	
    /**
     * Loss standard deviation: the same scheme as the gain version but over negative returns. It
     * is recomputed only on a loss period once two losses exist, and carried forward otherwise.
     * Example: returns [-0.02, -0.04] give 0, then a mean of -0.03 and sqrt(0.0002), about 0.0141.
     */
    public TimeSerie LossStandardDeviation(TimeSeries x)
    {
        TimeSerie rr=x.getPeriodReturns();//return on investment
        if(rr==null){return null;}
        TimeSerie lsd=new TimeSerie(48);
        Collection c= rr.getValuesAsList();
        Iterator it= c.iterator();
        ArrayList valuesInThePast=new ArrayList(c.size());
        TimeSerieValue tsvpast;
        int nbOfLossPeriods = 0;
        double dbValue = 0;
        double dbAverageLoss = 0;
        TimeSerieValue tsv;
        Iterator itPast;
        while(it.hasNext())
        {
            tsv=(TimeSerieValue) it.next();
            valuesInThePast.add(tsv);
            if(tsv._value < 0)
            {nbOfLossPeriods+=1;}
            if (nbOfLossPeriods > 1 && tsv._value < 0)
            {
                dbAverageLoss = 0;
                dbValue = 0;
                itPast=valuesInThePast.iterator();
                while( itPast.hasNext() )
                {
                    tsvpast=(TimeSerieValue)itPast.next();
                    if (tsvpast._value < 0){dbAverageLoss+=tsvpast._value;}
                }
                dbAverageLoss/=nbOfLossPeriods;
                itPast=valuesInThePast.iterator();
                while( itPast.hasNext() )
                {
                    tsvpast=(TimeSerieValue)itPast.next();
                    if(tsvpast._value < 0)
                    {
                    	dbValue+=(tsvpast._value-dbAverageLoss)*(tsvpast._value-dbAverageLoss);
                    }
                }
               dbValue=Math.sqrt( dbValue/(nbOfLossPeriods-1) );
            }                
            lsd.addValueWithoutReindex(new TimeSerieValue( dbValue , tsv._date));
        }
        // The reindexed series is registered on x, and lsd is returned.
        x.addTimeSerie(lsd.reIndex());
        return lsd;
    }	
    
}
