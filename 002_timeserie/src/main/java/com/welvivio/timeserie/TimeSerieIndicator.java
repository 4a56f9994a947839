package com.welvivio.timeserie;

import com.welvivio.util.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Describes one indicator by id, names, unit and group. The static part holds the registry:
 * constant ids, the built-in lists, the id map and the constant-name map that setup() uses.
 */
public final class TimeSerieIndicator implements java.io.Serializable,
        ITimeSerieIndicator {
    /**
     * Selects the number format in GetTimeSerieFormat; setup() can change it per indicator.
     */
    public final static int UNIT_PERFORMANCE = 0;
    public final static int UNIT_AMOUNT = 1;
    public final static int UNIT_RATIO = 2;
    public final static int UNIT_INT = 3;
    public final static int UNIT_STATISTICAL = 4;
    public final static int UNIT_RATIO_PERCENT = 5;

    /**
     * Group ids are used only to compare with getGroup and are excluded from the name map.
     */
    public final static int GROUP_BASICS = 100;
    public final static int GROUP_RETURNS = 200;
    public final static int GROUP_DEVIATION = 300;
    public final static int GROUP_AVERAGE = 400;
    public final static int GROUP_REWARD = 500;
    public final static int GROUP_LENGTH = 600;
    public final static int GROUP_RISK = 700;
    public final static int GROUP_BENCHMARK = 800;
    public final static int GROUP_AUM = 900;
    /**
     * Also used as the id offset for the _LOG constants, so 1000+20 gives RELATIVERETURN_LOG =
     * 1020.
     */
    public final static int GROUP_CUSTOM = 1000;

    /**
     * Do not use this timeserie.
     */
    public final static int NONE = -1;
    // WARNING #0 SHOULD NOT BE USED
    /**
     * Do not use!
     */
    public final static int ALL = 0;

    // BASIC TIMESERIE
    /**
     * Net Asset Value
     */
    public final static int NAV = 1;
    /**
     * Turn Over in % (not in amount)
     */
    public final static int TURNOVER = 9;
    /**
     * Yield, the difference between the asset value of two consecutive periods
     */
    public final static int YIELD = 10;
    /**
     * Gross Asset Value
     */
    public final static int GAV = 11;
    /**
     * AUM on Shore funds, the sum of all classes on Shore funds
     */
    public final static int AUMONSHORE = 12;
    /**
     * AUM on Off Shore funds, the sum of all classes on Off Shore funds
     */
    public final static int AUMOFFSHORE = 13;
    /**
     * AUM on Managed Account, the sum of all classes on Managed Accounts
     */
    public final static int AUMMANAGEDACCOUNT = 14;
    /**
     * Total AUM , the sum of all assets
     */
    public final static int AUMTOTAL = 15;
    /**
     * Leverage, the ratio GAV/NAV
     */
    public final static int LEVERAGE = 16;
    /**
     * Fund Capacity
     */
    public final static int CAPACITYTOTAL = 17;
    /**
     * Amount allocated to the fund
     */
    public final static int CAPACITYALLOCATED = 18;
    /**
     * Cash flow induced by subscriptions and redemptions.
     */
    public final static int CASHFLOW = 19;
    /**
     * Relative return, the difference between the asset value of two consecutive
     * periods divided by the older asset value
     */
    public final static int RELATIVERETURN = 20;
    /**
     * Without the 1 (1000+20 where 1000 is the group custom)
     */
    public final static int RELATIVERETURN_LOG = GROUP_CUSTOM+RELATIVERETURN;

    // RETURNS
    /**
     * Cumulative return since the beginning of the data track
     */
    public final static int CUMULATIVERETURN = 21;

    /**
     * 3 months return
     */
    public final static int _3MTHROLLINGRETURN = 22;
    /**
     * 6 months return
     */
    public final static int _6MTHROLLINGRETURN = 23;
    /**
     * 12 months return
     */
    public final static int _12MTHROLLINGRETURN = 24;
    /**
     * 24 months return
     */
    public final static int _24MTHROLLINGRETURN = 25;
    /**
     * Annualized return since the beginning of the data track
     */
    public final static int ANNUALIZED_RETURN = 26;
    /**
     * Annual return (Year To Date return)
     */
    public final static int YEARLY_RETURN = 27;
    /**
     * Monthly returns (Month To Date return)
     */
    public final static int MONTHLY_RETURN = 28;

    /**
     * Without the 1 (1000+28 where 1000 is the group custom)
     */
    public final static int MONTHLY_RETURN_LOG = GROUP_CUSTOM+MONTHLY_RETURN;

    /**
     * Quarterly return (Quarter To Date return)
     */
    public final static int QUARTER_RETURN = 29;


    /**
     * Vami (SI=1000)
     */
    public final static int VAMI = 30;
    /**
     * 3 years return
     */
    public final static int _36MTHROLLINGRETURN = 31;
    /**
     * 4 years return
     */
    public final static int _48MTHROLLINGRETURN = 33;
    /**
     * 5 years return
     */
    public final static int _60MTHROLLINGRETURN = 32;

    /**
     * Weekly return (Week To Date return)
     */
    public final static int WEEKLY_RETURN = 34;

    /**
     * Without the 1 (1000+34 where 1000 is the group custom)
     */
    public final static int WEEKLY_RETURN_LOG = GROUP_CUSTOM+WEEKLY_RETURN;

    /**
     * Daily return (Day To Date return)
     */
    public final static int DAILY_RETURN = 35;

    /**
     * Without the 1 (1000+35 where 1000 is the group custom)
     */
    public final static int DAILY_RETURN_LOG = GROUP_CUSTOM+DAILY_RETURN;

    /**
     * Semimonthly return (Semi-Month To Date return)
     */
    public final static int SEMIMONTHLY_RETURN = 36;

    /**
     * Without the 1 (1000+36 where 1000 is the group custom)
     */
    public final static int SEMIMONTHLY_RETURN_LOG = GROUP_CUSTOM+SEMIMONTHLY_RETURN;


    // STANDARD DEVIATIONS
    /**
     * Standard deviation calculated with the formula
     * n
     * SUM (ri-mean)2
     * sqrt( 1/n * i=0 )
     */
    public final static int STANDARD_DEVIATION = 40;
    /**
     * Monthly standard deviation (set annualized is false in calculation parameter)
     * n
     * SUM (ri-mean)2
     * sqrt( 1/n * i=0 )
     */
    public final static int MONTHLY_STANDARD_DEVIATION = 41;
    /**
     * Annualized standard deviation
     */
    public final static int ANNUALIZED_STANDARD_DEVIATION = 42;
    /**
     * 3 months standard deviation
     */
    public final static int _3MTHDEVIATION = 43;
    /**
     * 6 months standard deviation
     */
    public final static int _6MTHDEVIATION = 44;
    /**
     * 12 months standard deviation (copy of Monthly std dev)
     */
    public final static int _12MTHDEVIATION = 45;
    /**
     * 24 months standard deviation
     */
    public final static int _24MTHDEVIATION = 46;
    /**
     * Standard deviation of all positive value (upside)
     */
    public final static int GAIN_STANDARD_DEVIATION = 47;
    /**
     * Standard deviation of all negative value (downside)
     */
    public final static int LOSS_STANDARD_DEVIATION = 48;
    /**
     * Standard deviation below 0%
     */
    public final static int SEMI_DEVIATION = 49;
    /**
     * Unbiased standard deviation calculated with the formula
     * n
     * SUM (ri-mean)2
     * sqrt( 1/(n-1) * i=0 )
     */
    public final static int BIASED_STANDARD_DEVIATION = 50;
    /**
     * 3 years standard deviation
     */
    public final static int _36MTHDEVIATION = 51;
    /**
     * 5 years standard deviation
     */
    public final static int _60MTHDEVIATION = 52;
    /**
     * Up Semi Deviation;
     */
    public final static int UP_SEMI_DEVIATION = 53;
    /**
     * Down Semi Deviation;
     */
    public final static int DOWN_SEMI_DEVIATION = 54;
    /**
     * Annualized Up Semi Deviation;
     */
    public final static int ANNUALIZED_UP_SEMI_DEVIATION = 55;
    /**
     * Annualized Down Semi Deviation;
     */
    public final static int ANNUALIZED_DOWN_SEMI_DEVIATION = 56;
    /**
     * 4 years standard deviation;
     */
    public final static int _48MTHDEVIATION = 57;
    /**
     * 12 months annualized standard deviation;
     */
    public final static int _12MTHANNDEVIATION = 58;
    /**
     * 24 months annualized standard deviation;
     */
    public final static int _24MTHANNDEVIATION = 59;

    /**
     * 36 months annualized standard deviation;
     */
    public final static int _36MTHANNDEVIATION = 10060;

    /**
     * 48 months annualized standard deviation;
     */
    public final static int _48MTHANNDEVIATION = 10061;

    /**
     * 60 months annualized standard deviation;
     */
    public final static int _60MTHANNDEVIATION = 10062;


    // AVERAGES
    /**
     * Average return since the beginning of the track.
     */
    public final static int AVERAGE_RETURN = 60;
    /**
     * 3 months moving average return
     */
    public final static int _3MTHAVERAGE = 61;
    /**
     * 6 months moving average return
     */
    public final static int _6MTHAVERAGE = 62;
    /**
     * 12 months moving average return
     */
    public final static int _12MTHAVERAGE = 63;
    /**
     * 24 months moving average return
     */
    public final static int _24MTHAVERAGE = 64;
    /**
     * Average gain since the beginning of the track
     */
    public final static int AVERAGE_GAIN = 65;
    /**
     * Average loss since the beginning of the track
     */
    public final static int AVERAGE_LOSS = 66;
    /**
     * 3 years moving average return
     */
    public final static int _36MTHAVERAGE = 67;
    /**
     * 5 years moving average return
     */
    public final static int _60MTHAVERAGE = 68;

    // REWARD
    /**
     * Return / Standard Deviation ratio
     */
    public final static int SIREWARD = 80;
    /**
     * Return / 3 months Standard Deviation ratio
     */
    public final static int _3MTHREWARD = 81;
    /**
     * Return / 6 months Standard Deviation ratio
     */
    public final static int _6MTHREWARD = 82;
    /**
     * Return / 12 months Standard Deviation ratio
     */
    public final static int _12MTHREWARD = 83;
    /**
     * Return / 24 months Standard Deviation ratio
     */
    public final static int _24MTHREWARD = 84;

    // TRACK LENGTH
    /**
     * Track Length : the number on information in the serie
     */
    public final static int TRACKLENGTH = 90;
    /**
     * The maximum monthly return for all period
     */
    public final static int MAXRETURN = 91;
    /**
     * The minimum monthly return for all period
     */
    public final static int MINRETURN = 92;
    /**
     * The number of positive months
     */
    public final static int POSITIVEMONTHS = 93;
    /**
     * The number of negative months
     */
    public final static int NEGATIVEMONTHS = 94;
    /**
     * The number of consecutive positive months
     */
    public final static int CONSECUTIVE_POSITIVE_RUN = 95;
    /**
     * The number of consecutive negative months
     */
    public final static int CONSECUTIVE_NEGATIVE_RUN = 96;
    /**
     * The number of profitable months
     */
    public final static int PROFITABLEMONTHS = 97;
    /**
     * The number of months over mean of all returns.
     */
    public final static int NBMONTHS_OVER_MEAN = 98;

    // RISK
    /**
     * Sharpe ratio calculated with the formula :
     * (ri - rf) / std
     * where:
     * ri = nth period return
     * rf = nth period risk free return
     * std = standard deviation for those period
     */
    public final static int SHARPERATIO = 110;
    /**
     * Annualized Sharpe ratio =
     * (ri - rf) / std
     */
    public final static int ANNUALIZED_SHARPERATIO = 125;
    /**
     * Drawdown, the loss on a fund outraging the hypothetic entry point.
     */
    public final static int DRAWDOWN = 111;
    /**
     * Maximal time to recovery from a drawndown, if there is more than one
     * great drawndown, the longest is kept.
     */
    public final static int TIMETORECOVERY = 112;
    /**
     * Sortino ratio, is sharpe calculated with only the return below the riskfree
     * anualized strandard deviation.
     */
    public final static int SORTINORATIO = 113;
    /**
     * Sortino ratio, is sharpe calculated with only the return below the riskfree
     * monthly strandard deviation.
     */
    public final static int ANNUALIZED_SORTINORATIO = 126;
    /**
     * Ratio between the 12 months rolling averages
     * and the 36 months maximum historical drawdowns
     */
    public final static int CALMAR_RATIO = 114;
    /**
     * Gain Loss ratio, an mesure of reward based on the gain and the loss
     */
    public final static int GAINLOSS_RATIO = 115;

    /**
     * Downside deviation,  an mesure of risk based on downside movement
     */
    public final static int
            DOWNSIDE_DEVIATION = 116;
    /**
     * Sterling ratio,  an mesure of reward based on average return and drawdown
     */
    public final static int STERLING_RATIO = 117;

    /**
     * Kurtosis, an Measures the relative peakedness or flatness of a distribution
     */
    public final static int KURTOSIS = 118;

    /**
     * Skewness, an Measures the lack of symmetry in a distribution
     */
    public final static int SKEWNESS = 119;
    /**
     * Omega, An Omega calculation
     */
    public final static int OMEGA = 120;
    /**
     * Turn, An Turn calculation
     */
    public final static int UPTURN = 121;

    /**
     * Autocorrelation coefficient
     */
    public final static int AUTOCORRELATION_COEFFICIENT = 122;

    /**
     * Autocovariance coefficient
     */
    public final static int AUTOCOVARIANCE_COEFFICIENT = 123;

    /**
     * Absolute Drawdown
     */
    public final static int ABSOLUTE_DRAWDOWN = 124;


    /**
     * Annualized Downside Deviation
     */
    public final static int
            ANNUALIZED_DOWNSIDE_DEVIATION = 127;


    /**
     * Upside Deviation
     */
    public final static int
            UPSIDE_DEVIATION = 128;

    /**
     * Annualized Upside Deviation
     */
    public final static int
            ANNUALIZED_UPSIDE_DEVIATION = 129;

    // BENCHMARK
    /** Beta*/
    public final static int BETA = 130;
    /** Montly Alpha, where alpha = fund Rate - (beta*index Rate);*/
    public final static int ALPHA = 131;
    /** Annualized Alpha, where alpha = fund Rate - (beta*index Rate);*/
    public final static int ANNUALIZED_ALPHA = 132;
    /** Annualized Beta*/
    public final static int ANNUALIZED_BETA = 133;
    /** Correlation coefficient*/
    public final static int CORRELATION_COEFFICIENT = 134;
    /** Coefficient of determination  */
    public final static int COEFFICIENT_OF_DETERMINATION = 135;
    /** Track error  */
    public final static int TRACKING_ERROR = 136;
    /** Annualized Track Error  */
    public final static int ANNUALIZED_TRACKING_ERROR = 137;
    /** Treynor ratio  */
    public final static int TREYNOR_RATIO = 138;
    /** Jensen Alpha = (Rate of return of the portfolio) - (Rate of return on a benchmark)*/
    public final static int JENSEN_ALPHA = 139;

    /** Annualized Jensen Alpha = (Rate of return of the portfolio) - (Rate of return on a benchmark)*/
    public final static int ANNUALIZED_JENSEN_ALPHA = 159;

    /** Active Premium (active returns - alpha)*/
    public final static int ACTIVE_PREMIUM = 140;
    /** Information Ratio (active returns / active risk)*/
    public final static int INFORMATION_RATIO = 141;
    /** Annualized Information Ratio (active returns / active risk)*/
    public final static int ANNUALIZED_INFORMATION_RATIO = 143;
    /** Composite return rate (weighted)*/
    public final static int COMPOSITE_RETURN_RATE = 142;

    /** 12 months correlation coefficient*/
    public final static int _12MTHROLLINGCORRELATION = 145;
    /** 24 months correlation coefficient*/
    public final static int _24MTHROLLINGCORRELATION = 146;
    /** 36 months correlation coefficient*/
    public final static int _36MTHROLLINGCORRELATION = 147;
    /** 48 months correlation coefficient*/
    public final static int _48MTHROLLINGCORRELATION = 148;
    /** 60 months correlation coefficient*/
    public final static int _60MTHROLLINGCORRELATION = 149;
    /** Capture Ratio*/
    public final static int UP_CAPTURE_RATIO = 150;
    /** Down Capture Ratio*/
    public final static int DOWN_CAPTURE_RATIO = UP_CAPTURE_RATIO + 1;
    /** Up Percentage Ratio*/
    public final static int UP_PERCENTAGE_RATIO = DOWN_CAPTURE_RATIO + 3;
    /** Down Percentage Ratio*/
    public final static int DOWN_PERCENTAGE_RATIO = UP_PERCENTAGE_RATIO + 1;
    /** Percent Gain Ratio*/
    public final static int PERCENT_GAIN_RATIO = DOWN_PERCENTAGE_RATIO + 1;
    /** Percent Profitable Ratio*/
    public final static int PERCENT_PROFITABLE_RATIO = PERCENT_GAIN_RATIO + 1;
    /** Change return*/
    public final static int CHANGE_RETURN = PERCENT_PROFITABLE_RATIO + 1;

    /**
     * 12 months return
     */
    public final static int _12MTHANNROLLINGRETURN = 160;

    /**
     * 24 months return
     */
    public final static int _24MTHANNROLLINGRETURN = _12MTHANNROLLINGRETURN + 1;

    /**
     * 36 months return
     */
    public final static int _36MTHANNROLLINGRETURN = _24MTHANNROLLINGRETURN + 1;

    /**
     * 48 months return
     */
    public final static int _48MTHANNROLLINGRETURN = _36MTHANNROLLINGRETURN + 1;

    /**
     * 60 months return
     */
    public final static int _60MTHANNROLLINGRETURN = _48MTHANNROLLINGRETURN + 1;

    /**
     * Master offset for custom indicators.
     * This indicators will be created on user request and the id will be
     * CUSTOM_INDICATOR_BASE + request Id.
     */
    public final static int CUSTOM_INDICATOR_BASE = 200;

    /**
     * Each list holds its own instances; the same id in two lists means two objects with separate
     * names and units.
     */
    private static Collection LEADS_INDICATORS = new ArrayList(7);
    private static Collection ALL_INDICATORS;
    private static Collection BENCH_INDICATORS;
    private static Collection AUM_INDICATORS;
    private static java.util.Map INDICATORS;
    private static java.util.Map INDICATORSBYSYMBOLIC;

    static {
        // Built with no group, except Yield, so these entries have group NONE.
        LEADS_INDICATORS.add(new TimeSerieIndicator("NAV", NAV, UNIT_AMOUNT));
        LEADS_INDICATORS.add(new TimeSerieIndicator("GAV", GAV, UNIT_AMOUNT));
        LEADS_INDICATORS.add(new TimeSerieIndicator("Yield", YIELD, UNIT_PERFORMANCE, GROUP_BASICS));
        LEADS_INDICATORS.add(new TimeSerieIndicator("Relative return", RELATIVERETURN, UNIT_PERFORMANCE));
        LEADS_INDICATORS.add(new TimeSerieIndicator("Change return", CHANGE_RETURN, UNIT_PERFORMANCE));

        // Benchmark ids are registered in INDICATORS only from this list; none of them is in
        // ALL_INDICATORS.
        BENCH_INDICATORS = new ArrayList(40);
        BENCH_INDICATORS.add(new TimeSerieIndicator("Alpha", ALPHA, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized alpha", ANNUALIZED_ALPHA, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Beta", BETA, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized beta", ANNUALIZED_BETA, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Correlation coefficient", CORRELATION_COEFFICIENT, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Coefficient of determination", COEFFICIENT_OF_DETERMINATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("AutoCorrelation coefficient", AUTOCORRELATION_COEFFICIENT, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("AutoCovariance coefficient", AUTOCOVARIANCE_COEFFICIENT, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Sharpe ratio", SHARPERATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized Sharpe ratio", ANNUALIZED_SHARPERATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Sortino Ratio", SORTINORATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized Sortino Ratio", ANNUALIZED_SORTINORATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Downside deviation", DOWNSIDE_DEVIATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Upside deviation", UPSIDE_DEVIATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Treynor ratio", TREYNOR_RATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Tracking error", TRACKING_ERROR, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized Tracking Error", ANNUALIZED_TRACKING_ERROR, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Up capture ratio", UP_CAPTURE_RATIO, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Down capture ratio", DOWN_CAPTURE_RATIO, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Active premium", ACTIVE_PREMIUM, UNIT_AMOUNT, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Information Ratio", INFORMATION_RATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Annualized Information Ratio", ANNUALIZED_INFORMATION_RATIO, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Up % ratio", UP_PERCENTAGE_RATIO, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Down % ratio", DOWN_PERCENTAGE_RATIO, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Gain % ratio", PERCENT_GAIN_RATIO, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("Composite return rate", COMPOSITE_RETURN_RATE, UNIT_PERFORMANCE, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("12 months correlation", _12MTHROLLINGCORRELATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("24 months correlation", _24MTHROLLINGCORRELATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("36 months correlation", _36MTHROLLINGCORRELATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("48 months correlation", _48MTHROLLINGCORRELATION, UNIT_RATIO, GROUP_BENCHMARK));
        BENCH_INDICATORS.add(new TimeSerieIndicator("60 months correlation", _60MTHROLLINGCORRELATION, UNIT_RATIO, GROUP_BENCHMARK));

        // Duplicates of the AUM entries in ALL_INDICATORS; only those in ALL_INDICATORS are in the
        // map.
        AUM_INDICATORS = new ArrayList(7);
        AUM_INDICATORS.add(new TimeSerieIndicator("AUM OnShore", AUMONSHORE, UNIT_AMOUNT, GROUP_AUM));
        AUM_INDICATORS.add(new TimeSerieIndicator("AUM OffShore", AUMOFFSHORE, UNIT_AMOUNT, GROUP_AUM));
        AUM_INDICATORS.add(new TimeSerieIndicator("AUM Managed Account", AUMMANAGEDACCOUNT, UNIT_AMOUNT, GROUP_AUM));
        AUM_INDICATORS.add(new TimeSerieIndicator("AUM Total", AUMTOTAL, UNIT_AMOUNT, GROUP_AUM));

        // The order of adds is the order GetAllTimeSeries and GetGroup return.
        ALL_INDICATORS = new ArrayList(100);
        ALL_INDICATORS.add(new TimeSerieIndicator("NAV", NAV, UNIT_AMOUNT, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("GAV", GAV, UNIT_AMOUNT, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Turnover", TURNOVER, UNIT_PERFORMANCE, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Yield", YIELD, UNIT_PERFORMANCE, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("AUM OnShore", AUMONSHORE, UNIT_AMOUNT, GROUP_AUM));
        ALL_INDICATORS.add(new TimeSerieIndicator("AUM OffShore", AUMOFFSHORE, UNIT_AMOUNT, GROUP_AUM));
        ALL_INDICATORS.add(new TimeSerieIndicator("AUM Managed Account", AUMMANAGEDACCOUNT, UNIT_AMOUNT, GROUP_AUM));
        ALL_INDICATORS.add(new TimeSerieIndicator("AUM Total", AUMTOTAL, UNIT_AMOUNT, GROUP_AUM));
        ALL_INDICATORS.add(new TimeSerieIndicator("Leverage", LEVERAGE, UNIT_AMOUNT, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Capacity Total", CAPACITYTOTAL, UNIT_AMOUNT, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Capacity Allocated", CAPACITYALLOCATED, UNIT_AMOUNT, GROUP_BASICS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Relative return", RELATIVERETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Change return", CHANGE_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Cumulative return", CUMULATIVERETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Value Added Monthly Index", VAMI, UNIT_AMOUNT, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Day to Date", DAILY_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Week to Date", WEEKLY_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Semi-Month to Date", SEMIMONTHLY_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Month to Date", MONTHLY_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Quarter to Date", QUARTER_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Year to Date", YEARLY_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Annualized return", ANNUALIZED_RETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("3 months rolling return", _3MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("6 months rolling return", _6MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months rolling return", _12MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months rolling return", _24MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("36 months rolling return", _36MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("48 months rolling return", _48MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("60 months rolling return", _60MTHROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months annualized rolling return", _12MTHANNROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months annualized rolling return", _24MTHANNROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("36 months annualized rolling return", _36MTHANNROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("48 months annualized rolling return", _48MTHANNROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("60 months annualized rolling return", _60MTHANNROLLINGRETURN, UNIT_PERFORMANCE, GROUP_RETURNS));
        ALL_INDICATORS.add(new TimeSerieIndicator("Standard Deviation", STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Annualized Standard Deviation", ANNUALIZED_STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Monthly Standard Deviation", MONTHLY_STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Biased Standard Deviation", BIASED_STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Gain Standard Deviation", GAIN_STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Loss Standard Deviation", LOSS_STANDARD_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Semi-Deviation", SEMI_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Semi-Deviation Up", UP_SEMI_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Semi-deviation down", DOWN_SEMI_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Annualized Semi-Deviation Up", ANNUALIZED_UP_SEMI_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Annualized Semi-Deviation Down", ANNUALIZED_DOWN_SEMI_DEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("3 months deviation", _3MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("6 months deviation", _6MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months deviation", _12MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months deviation", _24MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("36 months deviation", _36MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("48 months deviation", _48MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("60 months deviation", _60MTHDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months annualized deviation", _12MTHANNDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months annualized deviation", _24MTHANNDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("36 months annualized deviation", _36MTHANNDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("48 months annualized deviation", _48MTHANNDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("60 months annualized deviation", _60MTHANNDEVIATION, UNIT_PERFORMANCE, GROUP_DEVIATION));
        ALL_INDICATORS.add(new TimeSerieIndicator("Average return", AVERAGE_RETURN, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("Average gain", AVERAGE_GAIN, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("Average loss", AVERAGE_LOSS, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("3 months average return", _3MTHAVERAGE, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("6 months average return", _6MTHAVERAGE, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months average return", _12MTHAVERAGE, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months average return", _24MTHAVERAGE, UNIT_PERFORMANCE, GROUP_AVERAGE));
        ALL_INDICATORS.add(new TimeSerieIndicator("Reward", SIREWARD, UNIT_PERFORMANCE, GROUP_REWARD));
        ALL_INDICATORS.add(new TimeSerieIndicator("3 months reward", _3MTHREWARD, UNIT_PERFORMANCE, GROUP_REWARD));
        ALL_INDICATORS.add(new TimeSerieIndicator("6 months reward", _6MTHREWARD, UNIT_PERFORMANCE, GROUP_REWARD));
        ALL_INDICATORS.add(new TimeSerieIndicator("12 months reward", _12MTHREWARD, UNIT_PERFORMANCE, GROUP_REWARD));
        ALL_INDICATORS.add(new TimeSerieIndicator("24 months reward", _24MTHREWARD, UNIT_PERFORMANCE, GROUP_REWARD));
        ALL_INDICATORS.add(new TimeSerieIndicator("Track length", TRACKLENGTH, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Maximum month", MAXRETURN, UNIT_PERFORMANCE, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Minimum month", MINRETURN, UNIT_PERFORMANCE, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Positive months", POSITIVEMONTHS, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Negative months", NEGATIVEMONTHS, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Consecutive Positive Run", CONSECUTIVE_POSITIVE_RUN, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Consecutive Negative Run", CONSECUTIVE_NEGATIVE_RUN, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Profitable months", PROFITABLEMONTHS, UNIT_RATIO_PERCENT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Number of Months over Mean", NBMONTHS_OVER_MEAN, UNIT_INT, GROUP_LENGTH));
        ALL_INDICATORS.add(new TimeSerieIndicator("Drawdown", DRAWDOWN, UNIT_PERFORMANCE, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Absolute Drawdown", ABSOLUTE_DRAWDOWN, UNIT_PERFORMANCE, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Up Turn", UPTURN, UNIT_PERFORMANCE, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Time to recovery", TIMETORECOVERY, UNIT_INT, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Skewness", SKEWNESS, UNIT_STATISTICAL, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Kurtosis", KURTOSIS, UNIT_STATISTICAL, GROUP_RISK));
        ALL_INDICATORS.add(new TimeSerieIndicator("Calmar Ratio", CALMAR_RATIO, UNIT_RATIO, GROUP_RISK));
        // Must come after every list is filled, since it copies their contents into the maps.
        initializableMap();
    }

    /**
     * Returns a new list each time, so callers may add or remove without touching the static list,
     * but the elements are the same shared objects.
     */
    public final static Collection GetLeadTimeSeries() {
        return new ArrayList(LEADS_INDICATORS);
    }

    public final static Collection GetBenchTimeSeries() {
        return new ArrayList(BENCH_INDICATORS);
    }

    public final static Collection GetAumTimeSeries() {
        return new ArrayList(AUM_INDICATORS);
    }

    /**
     * Same copy rule as GetLeadTimeSerie; it is also what initializableMap iterates.
     */
    public final static ArrayList GetAllTimeSeries() {
        return new ArrayList(ALL_INDICATORS);
    }

    /**
     * Scans only ALL_INDICATORS, so entries that live only in BENCH_INDICATORS are not returned;
     * custom indicators added later are. An unknown group gives an empty list.
     */
    public final static ArrayList GetGroup(int group) {
        ArrayList matches = new ArrayList();
        Iterator it = ALL_INDICATORS.iterator();
        while (it.hasNext()) {
            TimeSerieIndicator tsi = (TimeSerieIndicator) it.next();
            if (tsi.getGroup() == group) {
                matches.add(tsi);
            }
        }
        return matches;
    }

    /**
     * Builds both lookup maps; it runs last in the static block because it reads ALL_INDICATORS
     * and BENCH_INDICATORS, which must already be filled. INDICATORS takes ALL_INDICATORS first
     * and bench second, so a bench entry would replace an entry of the same id. LEADS_INDICATORS
     * and AUM_INDICATORS are never put in the map: their objects are separate copies, and changes
     * made through setup() do not reach them.
     */
    private final static void initializableMap() {
        INDICATORS = new HashMap();
        Iterator it = GetAllTimeSeries().iterator();
        while (it.hasNext()) {
            TimeSerieIndicator tsi = (TimeSerieIndicator) it.next();
            // Keys are Long, so every lookup must also build a Long; an Integer key, such as the
            // one getKey() returns, never matches.
            INDICATORS.put(new Long(tsi.getId()), tsi);
        }
        it = GetBenchTimeSeries().iterator();
        while (it.hasNext()) {
            TimeSerieIndicator tsi = (TimeSerieIndicator) it.next();
            INDICATORS.put(new Long(tsi.getId()), tsi);
        }
        INDICATORSBYSYMBOLIC = new HashMap();
        // The symbolic map uses the Java constant name as key, for example "NAV" or
        // "_12MTHROLLINGRETURN", not the display name. It also takes NONE, ALL,
        // CUSTOM_INDICATOR_BASE and the _LOG ids, which have no entry in INDICATORS, so looking
        // them up by name ends in null. The instance fields _id, _unit and _group are int too but
        // fail the static test.
        try {
            // Maps every static int constant name (except groups and units) to its id
            TimeSerieIndicator template = new TimeSerieIndicator();
            java.lang.reflect.Field[] fields = template.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == Integer.TYPE &&
                    !fields[i].getName().startsWith("GROUP_") &&
                    !fields[i].getName().startsWith("UNIT_") &&
                    (fields[i].getModifiers() &
                     java.lang.reflect.Modifier.STATIC) ==
                    java.lang.reflect.Modifier.STATIC) {
                    // For a static field getInt ignores the object passed, so the empty template
                    // only serves to reach the Class.
                    INDICATORSBYSYMBOLIC.put(fields[i].getName(),
                                             new Integer(fields[i].getInt(
                            template)));
                }
            }
        } catch (Exception e) {
            // A reflection failure is only printed; the map stays partly filled and name lookups
            // for the missing constants return null.
            e.printStackTrace();
        }
    }

    /**
     * The id is CUSTOM_INDICATOR_BASE + offset, so offset 10 gives id 210; a negative offset is
     * refused with null. The new indicator joins ALL_INDICATORS and INDICATORS but not the
     * symbolic map, so setup() cannot address it by name. Adding the same offset twice leaves two
     * list entries while the map keeps only the last.
     */
    public final static TimeSerieIndicator AddCustomIndicator(String name, int unit,
            int offset) {
        if (offset < 0) {
            return null;
        }
        TimeSerieIndicator tsi = new TimeSerieIndicator(name, CUSTOM_INDICATOR_BASE +
                offset, unit, GROUP_CUSTOM);
        ALL_INDICATORS.add(tsi);
        // Replaces any map entry with the same id, built-in or custom.
        INDICATORS.put(new Long(tsi.getId()), tsi);
        return tsi;
    }

    /**
     * Removes the first list entry with id CUSTOM_INDICATOR_BASE + offset and its map entry; a
     * negative offset or an unknown id does nothing. Any built-in indicator whose id equals that
     * sum is removed the same way.
     */
    public final static void RemoveCustomIndicator(int offset) {
        if (offset < 0) {
            return;
        }
        int x = CUSTOM_INDICATOR_BASE + offset;
        Iterator it = ALL_INDICATORS.iterator();
        while (it.hasNext()) {
            TimeSerieIndicator tsi = (TimeSerieIndicator) it.next();
            if (tsi.getId() == x) {
                it.remove();
                // Stops after one match, so a second entry added with the same offset stays in
                // ALL_INDICATORS.
                break;
            }
        }
        INDICATORS.remove(new Long(x));
    }

    /**
     * Builds new display objects on every call; the group constant sits in the id field, the unit
     * is 0 and the group is NONE, so these are never found in INDICATORS.
     */
    public final static Collection GetGroups() {
        ArrayList groups = new ArrayList();
        groups.add(new TimeSerieIndicator("Basics", GROUP_BASICS, 0));
        groups.add(new TimeSerieIndicator("Returns", GROUP_RETURNS, 0));
        groups.add(new TimeSerieIndicator("Standard Deviation",
                                          GROUP_DEVIATION, 0));
        groups.add(new TimeSerieIndicator("Average", GROUP_AVERAGE, 0));
        groups.add(new TimeSerieIndicator("Reward", GROUP_REWARD, 0));
        groups.add(new TimeSerieIndicator("Tracks", GROUP_LENGTH, 0));
        groups.add(new TimeSerieIndicator("Risk Analysis",
                                          GROUP_RISK, 0));
        groups.add(new TimeSerieIndicator("Benchmark Analysis",
                                          GROUP_BENCHMARK, 0));
        groups.add(new TimeSerieIndicator("Custom", GROUP_CUSTOM, 0));
        return groups;
    }

    /**
     * Same as GetTimeSerieIndicator(int).
     * @param id int
     * @return TimeSerieIndicator
     */
    public final static TimeSerieIndicator GetTimeSerie(int id) {
        // Kept for callers; forwards with no extra handling.
        return GetTimeSerieIndicator(id);
    }

    /**
     * Same as GetTimeSerieIndicator(int).
     * @param id int
     * @return TimeSerieIndicator
     */
    public final static TimeSerieIndicator GetBenchTimeSerie(int id) {
        // Forwards to the shared map, which holds benchmark and other ids alike.
        return GetTimeSerieIndicator(id);
    }

    /**
     * Returns null for any id not registered, including the _LOG ids and groups.
     */
    public final static TimeSerieIndicator GetTimeSerieIndicator(int id) {
        return (TimeSerieIndicator) INDICATORS.get(new Long(id));
    }

    /**
     * Two steps: the Java constant name to its int, then the int to the registered instance; null
     * when either step misses.
     */
    public final static TimeSerieIndicator GetTimeSerieIndicator(String name) {

        Integer id = (Integer) INDICATORSBYSYMBOLIC.get(name);
        if (id == null) {
            return null;
        }

        return GetTimeSerieIndicator(id.intValue());
    }

    /**
     * Ids above GROUP_CUSTOM that have no entry fall back to the id minus 1000, so 1028
     * (MONTHLY_RETURN_LOG) uses the format of MONTHLY_RETURN (28). Exactly 1000 is not shifted. If
     * neither id is found the format is "#,##0.00".
     */
    public final static String GetTimeSerieFormat(int code) {
        TimeSerieIndicator tsi = GetTimeSerieIndicator(code);
        if (tsi == null && code > GROUP_CUSTOM) {
            tsi = GetTimeSerieIndicator(code - GROUP_CUSTOM);
        }
        return GetTimeSerieFormat(tsi);
    }

    /**
     * A null indicator gets "#,##0.00"; an unit outside the UNIT_ constants gets the default
     * format.
     */
    public final static String GetTimeSerieFormat(TimeSerieIndicator tsi) {
        if (tsi == null) {
            return "#,##0.00";
        }
        switch (tsi.getUnit()) {
        case UNIT_PERFORMANCE:
            return com.welvivio.util.number.NumberTransformer.
                    PERFORMANCE_FORMAT;
        case UNIT_AMOUNT:
            return com.welvivio.util.number.NumberTransformer.AMOUNT_FORMAT;
        case UNIT_INT:
            return "#,##0";
        case UNIT_RATIO:
            return com.welvivio.util.number.NumberTransformer.RATIO_FORMAT;
        case UNIT_STATISTICAL:
            return com.welvivio.util.number.NumberTransformer.STATISTICAL_FORMAT;
        case UNIT_RATIO_PERCENT:
            return com.welvivio.util.number.NumberTransformer.
                    RATIO_PERCENT_FORMAT;
        default:
            return com.welvivio.util.number.NumberTransformer.DEFAULT_FORMAT;
        }
    }

    private int _id;
    private String _name;
    private String _shortName;
    private String _customName;
    private int _unit;
    private int _group;

    /**
     * Needed for the reflection template in initializableMap; all fields keep their defaults, so
     * the id and unit are 0 and the names are null.
     */
    public TimeSerieIndicator() {
    }

    /**
     * Indicators made this way get the group NONE, so GetGroup never returns them.
     */
    public TimeSerieIndicator(String n, int id, int unit) {
        setName(n);
        setId(id);
        setUnit(unit);
        setGroup(NONE);
    }

    public TimeSerieIndicator(String n, int id, int unit, int group) {
        setName(n);
        setId(id);
        setUnit(unit);
        setGroup(group);
    }

    public int getId() {
        return _id;
    }

    /**
     * Boxes the id as Integer, while INDICATORS is keyed by Long.
     */
    public Object getKey() {
        return new Integer(_id);
    }

    /**
     * Falls back to the built-in name only while no custom name has been set.
     */
    public String getUsualName() {
        return (_customName == null ? _name : _customName);
    }

    public String getName() {
        return _name;
    }

    public String getShortName() {
        return _shortName;
    }

    public String getCustomName() {
        return _customName;
    }

    public int getUnit() {
        return _unit;
    }

    public int getGroup() {
        return _group;
    }

    public String toString() {
        return getUsualName();
    }

    /**
     * The key must be an Integer; any other type throws ClassCastException, and null throws
     * NullPointerException.
     */
    public void setKey(Object key) {
        _id = ((Integer) key).intValue();
    }

    public void setId(int i) {
        _id = i;
    }

    public void setName(String n) {
        _name = n;
    }

    public void setShortName(String n) {
        _shortName = n;
    }

    public void setCustomName(String n) {
        _customName = n;
    }

    public void setUnit(int i) {
        _unit = i;
    }

    public void setGroup(int i) {
        _group = i;
    }

    /**
     * Returns 1 for benchmark indicators, 0 otherwise.
     *
     * @return calculation type
     */
    public int getCalculationType() {
        // Group is the only test, so an indicator moved into GROUP_BENCHMARK by setGroup switches
        // to type 1.
        return _group == GROUP_BENCHMARK ? 1 : 0;
    }

    /**
     * Cached lazily by setup() for the logger lookup and filled on first call; nothing else in
     * this class reads it.
     */
    static Class classRef;

    /**
     * Loads user setup properties from the given entries. Properties
     * looks like that : <code>timeserie.<timeserie name>.<property name>.
     * The supported properties for a timeserie are:
     * Here are the properties names:
     *
     * <ul><li>alias: the custom name
     * <li>shortname: the short name
     * <li>unit: the calculation unit, performance is %
     * </ul>
     *
     * Here a few samples properties setting:
     * <br><i> timeserie.NAV.alias = The old name is now a name
     * <br><i> timeserie.NAV.shortname = the old short name
     * </i> timeserie.NAV.unit = percent
     *
     *
     * @param entries Hashtable
     */
    public static void setup(java.util.Hashtable entries) {
        // Resolves the class once and keeps it in classRef for later calls.
        Logger LOGGER = Logger.getLogger(classRef != null ? classRef :
                                         (classRef =
                                          com.welvivio.timeserie.TimeSerieIndicator.class));

        String key = null;
        String value = null;
        // Hashtable order is not defined, so the order of the log lines is not fixed; each key
        // holds one value, so no property is applied twice.
        Iterator keys = entries.keySet().iterator();
        while (keys.hasNext()) {
            key = (String) keys.next();
            value = entries.get(key).toString();
            // Keys outside the "timeserie." prefix are skipped without a log line.
            if (!key.startsWith("timeserie.")) {
                continue;
            }
            // Needs at least three dot-separated parts, as in "timeserie.NAV.alias"; with fewer,
            // nextToken throws NoSuchElementException and the rest of the entries are not read.
            // Tokens after the third are ignored.
            StringTokenizer parser = new StringTokenizer(key, ".");
            parser.nextToken();
            String indicator = parser.nextToken();
            // The second part must be the constant name, not the display text: "NAV" works, "Net
            // Asset Value" is logged as a bad name.
            TimeSerieIndicator tsi = GetTimeSerieIndicator(indicator);
            if (tsi == null) {
                LOGGER.error("Bad timeserie name in setup properties:" + key);
                continue;
            }
            // Property names are matched case-sensitively; an unknown one such as "Alias" is
            // ignored with no log.
            String token = parser.nextToken();
            if (token.equals("alias")) {
                String alias = value;
                // Sets only the custom name; getUsualName and toString then return it, while
                // getName keeps the built-in name.
                tsi.setCustomName(alias);
                LOGGER.info("TimeSerie renamed from '" + tsi.getName() +
                            "' to '" + alias + "'.");
            } else
            if (token.equals("shortname")) {
                String shortname = value;
                tsi.setShortName(shortname);
                LOGGER.info("TimeSerie short name changed from '" +
                            tsi.getName() +
                            "' to '" + shortname + "'.");
            } else
            if (token.equals("unit")) {
                // Unit words are matched ignoring case; "integer" and "int" both give UNIT_INT,
                // and "percent" gives UNIT_RATIO_PERCENT, not UNIT_PERFORMANCE.
                String unit = value;
                int theUnit = tsi.getUnit();
                boolean ok = true;
                if ("amount".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_AMOUNT;
                } else
                if ("ratio".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_RATIO;
                } else
                if ("integer".equalsIgnoreCase(unit) ||
                    "int".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_INT;
                } else
                if ("percent".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_RATIO_PERCENT;
                } else
                if ("performance".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_PERFORMANCE;
                } else
                if ("statistical".equalsIgnoreCase(unit)) {
                    theUnit = UNIT_STATISTICAL;
                } else {
                    LOGGER.
                            error("Unknown timeserie unit: " + unit);
                    // An unknown word leaves the unit as it was.
                    ok = false;
                }
                if (ok) {
                    int previousUnit = tsi.getUnit();
                    tsi.setUnit(theUnit);
                    // Units are logged as their int values, so "0" to "5" means UNIT_PERFORMANCE
                    // to UNIT_RATIO_PERCENT.
                    LOGGER.info("TimeSerie unit changed from '" +
                                previousUnit +
                                "' to '" + theUnit + "'.");
                }
            }
        }
    }
}
