/*
 * Keeps changeable number-format patterns, one for each kind of financial value and looked up by
 * integer id, and uses them to format, parse and round doubles. Each pattern setter stores the new
 * pattern, rebuilds the cached DecimalFormat where one exists and, for most kinds, pushes a
 * tolerance derived from the pattern's decimal count into NumberComparison. setup reads a
 * Hashtable of settings, picks the locale and grouping separator, and sends every key ending in
 * ".format" to the matching setter by reflection. It then calls init to reapply the symbols. All
 * state is static, so every caller in the process shares it; the class also converts doubles to
 * and from their exact decimal expansion.
 */
package com.welvivio.util.number;

import com.welvivio.util.string.StringTransformer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class NumberTransformer {
  public static final double PRECISION = 1000000000.;


  public static String RATIO_FORMAT = "#,##0.00";
  public static String RATIO_PERCENT_FORMAT = "#,##0%";


  public static final String INTEGER_FORMAT = "#,##0";
  public static final String DOUBLE_FORMAT = "#,##0.00";

  /**
   * Ids accepted by getFormat and isPercent; INDX_QUOTE_FORMAT_ID selects INDEX_QUOTE_FORMAT.
   */
  public static final int DEFAULT_FORMAT_ID = 0;
  public static final int PERCENT_FORMAT_ID = 1;
  public static final int AMOUNT_FORMAT_ID = 2;
  public static final int WEIGHT_FORMAT_ID = 3;
  public static final int PERFORMANCE_FORMAT_ID = 4;
  public static final int CONTRIBUTION_FORMAT_ID = 5;
  public static final int FUND_QUANTITY_FORMAT_ID = 6;
  public static final int FUND_QUOTE_FORMAT_ID = 7;
  public static final int INDEX_QUANTITY_FORMAT_ID = 8;
  public static final int INDX_QUOTE_FORMAT_ID = 9;
  public static final int STOCK_QUANTITY_FORMAT_ID = 10;
  public static final int STOCK_QUOTE_FORMAT_ID = 11;
  public static final int FXFORWARDRATE_QUANTITY_FORMAT_ID = 12;
  public static final int FXFORWARDRATE_QUOTE_FORMAT_ID = 13;
  public static final int FUTURE_QUANTITY_FORMAT_ID = 14;
  public static final int FUTURE_QUOTE_FORMAT_ID = 15;
  public static final int RATEFUTURE_QUANTITY_FORMAT_ID = 16;
  public static final int RATEFUTURE_QUOTE_FORMAT_ID = 17;
  public static final int RATE_QUANTITY_FORMAT_ID = 18;
  public static final int RATE_QUOTE_FORMAT_ID = 19;
  public static final int FEES_RATE_FORMAT_ID = 20;
  public static final int STATISTICAL_FORMAT_ID = 21;
  public static final int PERFORMANCE_MAXPRECISION_FORMAT_ID = 22;
  public static final int PIPS_FORMAT_ID = 23;
  public static final int PERFORMANCE_SHORT_FORMAT_ID = 24;
  public static final int OPTION_QUANTITY_FORMAT_ID = 25;
  public static final int OPTION_QUOTE_FORMAT_ID = 26;
  public static final int RATIO_PERCENT_FORMAT_ID = 27;
  public static final int TRACKER_QUANTITY_FORMAT_ID = 28;
  public static final int TRACKER_QUOTE_FORMAT_ID = 29;

  /**
   * These patterns are public and non-final: the set...Format methods replace them, and getFormat
   * returns whichever value is current.
   */
  public static String DEFAULT_FORMAT = "#,##0.00";
  public static String AMOUNT_FORMAT = "#,##0.00";
  public static String PERCENT_FORMAT = "#,##0.0000%";
  public static String WEIGHT_FORMAT = "#,##0.0000%";
  public static String PERFORMANCE_FORMAT = "#,##0.000%";
  public static String PERFORMANCE_SHORT_FORMAT = "#,##0.00%";
  public static String CONTRIBUTION_FORMAT = "#,##0.0000%";
  public static String PIPS_FORMAT = "#,##0.0000%";

  public static String FUND_QUANTITY_FORMAT = "#,##0.00000";
  public static String FUND_QUOTE_FORMAT = "#,##0.00000";
  public static String FXFORWARDRATE_QUOTE_FORMAT = "#,##0.00000";
  public static String FXFORWARDRATE_QUANTITY_FORMAT = "#,##0.00000";
  public static String INDEX_QUOTE_FORMAT = "#,##0.00000";
  public static String INDEX_QUANTITY_FORMAT = "#,##0.00000";
  public static String STOCK_QUOTE_FORMAT = "#,##0.00000";
  public static String STOCK_QUANTITY_FORMAT = "#,##0.00000";
  public static String FUTURE_QUOTE_FORMAT = "#,##0.00000";
  public static String FUTURE_QUANTITY_FORMAT = "#,##0.00000";

  public static String OPTION_QUOTE_FORMAT = "#,##0.00000";
  public static String OPTION_QUANTITY_FORMAT = "#,##0.00000";
  public static String TRACKER_QUOTE_FORMAT = "#,##0.00000";
  public static String TRACKER_QUANTITY_FORMAT = "#,##0.00000";

  public static String RATEFUTURE_QUOTE_FORMAT = "#,##0.00000";
  public static String RATEFUTURE_QUANTITY_FORMAT = "#,##0.00000";
  public static String RATE_QUOTE_FORMAT = "#,##0.00000";
  public static String RATE_QUANTITY_FORMAT = "#,##0.00000";

  public static String FEES_RATE_FORMAT = "#,##0.000%";
  public static String STATISTICAL_FORMAT = "#,##0.0000";
  public static String PERFORMANCE_MAXPRECISION_FORMAT = "#,##0.000000000%";
  public static String QUANTITY_MAXPRECISION_FORMAT = "#,##0.000000000";

  /**
   * One unit at the precision GetPrecision computes: "#,##0.00" gives 2 and so 0.01, while
   * "#,##0.0000%" gives 6 and so 0.000001, which is 0.0001% written as a plain fraction. The
   * default of 6 is never reached from the setters, because they return early on null.
   */
  private static double getDelta(String fmt) {
    return Math.pow(10, -GetPrecision(fmt, 6));
  }

  /**
   * Returns at once on null or on the current pattern, so repeating a value neither rebuilds the
   * formatter nor changes the delta. The new DecimalFormat starts with the JVM default locale's
   * symbols, and DEFAULT_DFS goes back on it only when init runs again, as setup does at its end.
   * The delta is zero only if the precision is large enough for Math.pow to underflow; in that
   * case the old delta is kept.
   */
  public static void setAmountFormat(String fmt) {
    if (fmt == null || fmt.equals(AMOUNT_FORMAT)) {
      return;
    }
    AMOUNT_FORMAT = fmt;
    _AmountDF = new DecimalFormat(AMOUNT_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.AMOUNT_DELTA = delta;
    }
  }

  /**
   * Keeps no cached formatter, so only the pattern and NumberComparison.STATISTICAL_DELTA change.
   */
  public static void setStatisticalFormat(String fmt) {
    if (fmt == null || fmt.equals(STATISTICAL_FORMAT)) {
      return;
    }
    STATISTICAL_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.STATISTICAL_DELTA = delta;
    }
  }

  public static void setPercentFormat(String fmt) {
    if (fmt == null || fmt.equals(PERCENT_FORMAT)) {
      return;
    }
    PERCENT_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.PERCENT_DELTA = delta;
    }
  }

  public static void setWeightFormat(String fmt) {
    if (fmt == null || fmt.equals(WEIGHT_FORMAT)) {
      return;
    }
    WEIGHT_FORMAT = fmt;
    _WeightDF = new DecimalFormat(WEIGHT_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.WEIGHT_DELTA = delta;
    }
  }

  public static void setPerformanceFormat(String fmt) {
    if (fmt == null || fmt.equals(PERFORMANCE_FORMAT)) {
      return;
    }
    PERFORMANCE_FORMAT = fmt;
    _PerforDF = new DecimalFormat(PERFORMANCE_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.PERFORMANCE_DELTA = delta;
    }
  }

  /**
   * Writes the same NumberComparison.PERFORMANCE_DELTA as setPerformanceFormat. When setup applies
   * both, the delta comes from whichever key the Hashtable iteration reaches last.
   */
  public static void setPerformanceShortFormat(String fmt) {
    if (fmt == null || fmt.equals(PERFORMANCE_SHORT_FORMAT)) {
      return;
    }
    PERFORMANCE_SHORT_FORMAT = fmt;
    _PerforShortDF = new DecimalFormat(PERFORMANCE_SHORT_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.PERFORMANCE_DELTA = delta;
    }
  }
  
  /**
   * Rebuilds _PipsF but leaves every NumberComparison delta alone.
   */
  public static void setPipsFormat(String fmt) {
    if (fmt == null || fmt.equals(PIPS_FORMAT)) {
      return;
    }
    PIPS_FORMAT = fmt;
    _PipsF = new DecimalFormat(PIPS_FORMAT);
  }

  /**
   * Stores the pattern only; no formatter or delta here depends on it.
   */
  public static void setRatioFormat(String fmt) {
    if (fmt == null || fmt.equals(RATIO_FORMAT)) {
      return;
    }

    RATIO_FORMAT = fmt;
  }

  public static void setRatioPercentFormat(String fmt) {
    if (fmt == null || fmt.equals(RATIO_PERCENT_FORMAT)) {
      return;
    }

    RATIO_PERCENT_FORMAT = fmt;
  }

  public static void setPerformanceMaxprecisionFormat(String fmt) {
    if (fmt == null || fmt.equals(PERFORMANCE_MAXPRECISION_FORMAT)) {
      return;
    }
    PERFORMANCE_MAXPRECISION_FORMAT = fmt;
    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.PERFORMANCE_MAXPRECISION_DELTA = delta;
    }
  }

  public static void setQuantityMaxPrecisionFormat(String fmt) {
    if (fmt == null || fmt.equals(QUANTITY_MAXPRECISION_FORMAT)) {
      return;
    }
    QUANTITY_MAXPRECISION_FORMAT = fmt;
    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.QUANTITY_MAXPRECISION_DELTA = delta;
    }
  }

  /**
   * Rebuilds _ContribDF, which formatContribution uses; no delta is derived.
   */
  public static void setContributionFormat(String fmt) {
    if (fmt == null || fmt.equals(CONTRIBUTION_FORMAT)) {
      return;
    }
    CONTRIBUTION_FORMAT = fmt;
    _ContribDF = new DecimalFormat(CONTRIBUTION_FORMAT);
  }

  /**
   * _QtyDF, which formatQuantity uses, follows the fund quantity pattern.
   */
  public static void setFundQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(FUND_QUANTITY_FORMAT)) {
      return;
    }
    FUND_QUANTITY_FORMAT = fmt;
    _QtyDF = new DecimalFormat(FUND_QUANTITY_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FUND_QUANTITY_DELTA = delta;
    }
  }

  /**
   * _PriceDF, which formatPrice uses, follows the fund quote pattern.
   */
  public static void setFundQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(FUND_QUOTE_FORMAT)) {
      return;
    }
    FUND_QUOTE_FORMAT = fmt;
    _PriceDF = new DecimalFormat(FUND_QUOTE_FORMAT);

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FUND_QUOTE_DELTA = delta;
    }
  }

  public static void setFxforwardrateQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(FXFORWARDRATE_QUOTE_FORMAT)) {
      return;
    }
    FXFORWARDRATE_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FXFORWARDRATE_QUOTE_DELTA = delta;
    }
  }

  public static void setFxforwardrateQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(FXFORWARDRATE_QUANTITY_FORMAT)) {
      return;
    }
    FXFORWARDRATE_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FXFORWARDRATE_QUANTITY_DELTA = delta;
    }
  }

  public static void setIndexQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(INDEX_QUOTE_FORMAT)) {
      return;
    }
    INDEX_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.INDEX_QUOTE_DELTA = delta;
    }
  }

  public static void setIndexQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(INDEX_QUANTITY_FORMAT)) {
      return;
    }
    INDEX_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.INDEX_QUANTITY_DELTA = delta;
    }
  }

  public static void setStockQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(STOCK_QUOTE_FORMAT)) {
      return;
    }
    STOCK_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.STOCK_QUOTE_DELTA = delta;
    }
  }

  public static void setStockQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(STOCK_QUANTITY_FORMAT)) {
      return;
    }
    STOCK_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.STOCK_QUANTITY_DELTA = delta;
    }
  }

  public static void setFutureQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(FUTURE_QUOTE_FORMAT)) {
      return;
    }
    FUTURE_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FUTURE_QUOTE_DELTA = delta;
    }
  }

  public static void setFutureQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(FUTURE_QUANTITY_FORMAT)) {
      return;
    }
    FUTURE_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FUTURE_QUANTITY_DELTA = delta;
    }
  }

  public static void setRatefutureQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(RATEFUTURE_QUOTE_FORMAT)) {
      return;
    }
    RATEFUTURE_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.RATEFUTURE_QUOTE_DELTA = delta;
    }
  }

  public static void setRatefutureQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(RATEFUTURE_QUANTITY_FORMAT)) {
      return;
    }
    RATEFUTURE_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.RATEFUTURE_QUANTITY_DELTA = delta;
    }
  }

  public static void setRateQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(RATE_QUOTE_FORMAT)) {
      return;
    }
    RATE_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.RATE_QUOTE_DELTA = delta;
    }
  }

  public static void setRateQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(RATE_QUANTITY_FORMAT)) {
      return;
    }
    RATE_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.RATE_QUANTITY_DELTA = delta;
    }
  }

  public static void setOptionQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(OPTION_QUANTITY_FORMAT)) {
      return;
    }
    OPTION_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.OPTION_QUANTITY_DELTA = delta;
    }
  }

  public static void setOptionQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(OPTION_QUOTE_FORMAT)) {
      return;
    }
    OPTION_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.OPTION_QUOTE_DELTA = delta;
    }
  }

  public static void setTrackerQuantityFormat(String fmt) {
    if (fmt == null || fmt.equals(TRACKER_QUANTITY_FORMAT)) {
      return;
    }
    TRACKER_QUANTITY_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.TRACKER_QUANTITY_DELTA = delta;
    }
  }

  public static void setTrackerQuoteFormat(String fmt) {
    if (fmt == null || fmt.equals(TRACKER_QUOTE_FORMAT)) {
      return;
    }
    TRACKER_QUOTE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.TRACKER_QUOTE_DELTA = delta;
    }
  }

  public static void setFeesRateFormat(String fmt) {
    if (fmt == null || fmt.equals(FEES_RATE_FORMAT)) {
      return;
    }
    FEES_RATE_FORMAT = fmt;

    double delta = getDelta(fmt);
    if (delta != 0) {
      NumberComparison.FEES_RATE_DELTA = delta;
    }
  }

  /**
   * Returns the current pattern for an id, or null for an id with no case, which includes the
   * option and tracker ids 25, 26, 28 and 29.
   */
  public static String getFormat(int fmtid) {
    switch (fmtid) {
      case DEFAULT_FORMAT_ID:
        return DEFAULT_FORMAT;
      case AMOUNT_FORMAT_ID:
        return AMOUNT_FORMAT;
      case PERCENT_FORMAT_ID:
        return PERCENT_FORMAT;
      case WEIGHT_FORMAT_ID:
        return WEIGHT_FORMAT;
      case PERFORMANCE_FORMAT_ID:
        return PERFORMANCE_FORMAT;
      case PERFORMANCE_SHORT_FORMAT_ID:
        return PERFORMANCE_SHORT_FORMAT;
      case CONTRIBUTION_FORMAT_ID:
        return CONTRIBUTION_FORMAT;
      case FUND_QUANTITY_FORMAT_ID:
        return FUND_QUANTITY_FORMAT;
      case FUND_QUOTE_FORMAT_ID:
        return FUND_QUOTE_FORMAT;
      case FXFORWARDRATE_QUOTE_FORMAT_ID:
        return FXFORWARDRATE_QUOTE_FORMAT;
      case FXFORWARDRATE_QUANTITY_FORMAT_ID:
        return FXFORWARDRATE_QUANTITY_FORMAT;
      case INDX_QUOTE_FORMAT_ID:
        return INDEX_QUOTE_FORMAT;
      case INDEX_QUANTITY_FORMAT_ID:
        return INDEX_QUANTITY_FORMAT;
      case STOCK_QUOTE_FORMAT_ID:
        return STOCK_QUOTE_FORMAT;
      case STOCK_QUANTITY_FORMAT_ID:
        return STOCK_QUANTITY_FORMAT;
      case FUTURE_QUOTE_FORMAT_ID:
        return FUTURE_QUOTE_FORMAT;
      case FUTURE_QUANTITY_FORMAT_ID:
        return FUTURE_QUANTITY_FORMAT;
      case RATEFUTURE_QUOTE_FORMAT_ID:
        return RATEFUTURE_QUOTE_FORMAT;
      case RATEFUTURE_QUANTITY_FORMAT_ID:
        return RATEFUTURE_QUANTITY_FORMAT;
      case RATE_QUOTE_FORMAT_ID:
        return RATE_QUOTE_FORMAT;
      case RATE_QUANTITY_FORMAT_ID:
        return RATE_QUANTITY_FORMAT;
      case FEES_RATE_FORMAT_ID:
        return FEES_RATE_FORMAT;
      case STATISTICAL_FORMAT_ID:
        return STATISTICAL_FORMAT;
      case PERFORMANCE_MAXPRECISION_FORMAT_ID:
        return PERFORMANCE_MAXPRECISION_FORMAT;
      case RATIO_PERCENT_FORMAT_ID:
        return RATIO_PERCENT_FORMAT;

      default:
        return null;
    }
  }

  /**
   * Decides by id alone, so a setter that gives one of these kinds a pattern without '%' does not
   * change the answer.
   */
  public static boolean isPercent(int fmtid) {
    switch (fmtid) {
      case PERCENT_FORMAT_ID:
        return true;
      case WEIGHT_FORMAT_ID:
        return true;
      case PERFORMANCE_FORMAT_ID:
        return true;
      case PERFORMANCE_SHORT_FORMAT_ID:
        return true;
      case FEES_RATE_FORMAT_ID:
        return true;
      case PERFORMANCE_MAXPRECISION_FORMAT_ID:
        return true;
      case RATIO_PERCENT_FORMAT_ID:
        return true;
      default:
        return false;
    }
  }

  /**
   * Text that format and litteralFormat return for NaN instead of calling DecimalFormat.
   */
  public static String NAN = "nan";

  /**
   * Exact powers 10^0 to 10^11 for TenPow; larger exponents are computed by Pow.
   */
  private final static long Pow10[] = {
      1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000,
      1000000000, 10000000000L, 100000000000L};
  /**
   * Powers 10^0 down to 10^-13 for TenInvertPow.
   */
  private final static double PowN10[] = {
      1, .1, .01, .001, .0001, .00001, .000001,
      .0000001, .00000001, .000000001, .0000000001, .00000000001, .000000000001,
      .0000000000001};

  /**
   * Formatters behind formatAmount, formatPrice and the other fixed format methods; init creates
   * any that are missing, and the matching setters replace them.
   */
  private static DecimalFormat _AmountDF,
      _PriceDF,
      _WeightDF,
      _PerforDF,
      _PerforShortDF,
      _ContribDF,
      _QtyDF,
      _PipsF;

  /**
   * Grouping separator from the "thousands.separator" setting; 0 means none was given. Because it
   * is static, it survives later setup calls and is reapplied to each DEFAULT_DFS that setup
   * builds.
   */
  private static char _thsSeparator = 0;

  /**
   * Returns a clone, so changes made by the caller do not reach the shared DEFAULT_DFS.
   */
  public static DecimalFormatSymbols getDefaultDecimalFormatSymbols() {
    return (DecimalFormatSymbols) DEFAULT_DFS.clone();
  }

  /**
   * Cannot be instantiated; every member is static.
   */
  private NumberTransformer() {
  }

  public static Locale getDefaultLocale(){
    return _locale;
  }

  /**
   * Fixed symbols, '.' for decimals and an apostrophe for grouping, that GetNeededPrecision uses
   * so its search for '.' does not depend on the locale.
   */
  public static final DecimalFormatSymbols INTERNAL_DFS = new DecimalFormatSymbols();
  static {
    INTERNAL_DFS.setDecimalSeparator('.');
    INTERNAL_DFS.setGroupingSeparator('\'');
  }
  public static final DecimalFormatSymbols LOCAL_DFS = new DecimalFormatSymbols();

  /**
   * English until setup reads "language.code".
   */
  private static Locale _locale=new Locale("en");
  /**
   * Symbols used by init, by cached formatters built with no language, and by the parse methods.
   * It must be declared before the static block that calls init, because static initializers run
   * in textual order and init reads it.
   */
  private static DecimalFormatSymbols DEFAULT_DFS=new DecimalFormatSymbols(_locale);

  /**
   * Creates any formatter that is still null, then reapplies DEFAULT_DFS to six of them. After
   * setup replaces DEFAULT_DFS, calling this again is what carries the new locale and separator
   * into those formatters.
   */
  public static void init() {
    if (_AmountDF == null) {
      _AmountDF = new DecimalFormat(AMOUNT_FORMAT);
    }
    if (_PriceDF == null) {
      _PriceDF = new DecimalFormat(FUND_QUOTE_FORMAT);
    }
    if (_WeightDF == null) {
      _WeightDF = new DecimalFormat(WEIGHT_FORMAT);
    }
    if (_PerforDF == null) {
      _PerforDF = new DecimalFormat(PERFORMANCE_FORMAT);
    }
    if (_PerforShortDF == null) {
      _PerforShortDF = new DecimalFormat(PERFORMANCE_SHORT_FORMAT);
    }
    if (_ContribDF == null) {
      _ContribDF = new DecimalFormat(CONTRIBUTION_FORMAT);
    }
    if (_QtyDF == null) {
      _QtyDF = new DecimalFormat(FUND_QUANTITY_FORMAT);
    }
    if (_PipsF == null) {
      _PipsF = new DecimalFormat(PIPS_FORMAT);
    }

    // Only these six formatters get the current symbols. _QtyDF and _PipsF keep those of their own
    // construction.
    _AmountDF.setDecimalFormatSymbols(DEFAULT_DFS);
    _PriceDF.setDecimalFormatSymbols(DEFAULT_DFS);
    _WeightDF.setDecimalFormatSymbols(DEFAULT_DFS);
    _PerforDF.setDecimalFormatSymbols(DEFAULT_DFS);
    _PerforShortDF.setDecimalFormatSymbols(DEFAULT_DFS);
    _ContribDF.setDecimalFormatSymbols(DEFAULT_DFS);
  }

  /**
   * Reflection handles for setup: this class, and the single String parameter that every pattern
   * setter takes.
   */
  private static final Class NUMBER_TRANSFORMER_CLASS;
  private static final Class[] SETTER_PARMS;
  static {
    // Runs before any caller can reach formatWeight and the other fixed format methods, which
    // would otherwise fail on null fields.
    init();

    NUMBER_TRANSFORMER_CLASS = NumberTransformer.class;
    SETTER_PARMS = new Class[] { String.class };
  }

  /**
   * Cache for getCachedDecimalFormat, keyed by pattern plus language. Entries are never removed
   * here. An entry built without a language keeps the DEFAULT_DFS of the moment it was built, even
   * after setup replaces it.
   */
  private static Map FMTS = new HashMap();

  /**
   * A "language.code" of "system" takes the JVM default locale, any other value becomes a Locale
   * with that language, and a missing key keeps the current locale and DEFAULT_DFS.
   */
  public static void setup(Hashtable entries) {
    String lc=(String)entries.get("language.code");
    if(lc!=null){
      if(lc.equals("system")){
        _locale=Locale.getDefault();
      }else{
        _locale=new Locale(lc);
      }

      DEFAULT_DFS=new DecimalFormatSymbols(_locale);
    }

    String gs=(String)entries.get("thousands.separator");
    if(gs!=null && gs.length()>0){
      _thsSeparator=gs.charAt(0);
    }

    // Checked separately from the key above, because DEFAULT_DFS may just have been rebuilt with
    // the locale's own separator, and a separator from an earlier call must still override it.
    if(_thsSeparator!=0){
      DEFAULT_DFS.setGroupingSeparator(_thsSeparator);
    }

    // Each "xxx.yyy.format" entry is passed to the static setter "setXxxYyyFormat".
    for (Iterator keys = entries.keySet().iterator(); keys.hasNext(); ) {
      String key = (String) keys.next();

      if (!key.endsWith(".format")) {
        continue;
      }

      // Capitalizes each dot-separated token: "fund.quote.format" becomes setFundQuoteFormat and
      // "quantity.max.precision.format" becomes setQuantityMaxPrecisionFormat. StringTokenizer
      // yields no empty tokens, so charAt(0) always has a character to read.
      StringBuffer buf = new StringBuffer("set");
      for (StringTokenizer parser = new StringTokenizer(key, "."); parser.hasMoreTokens(); ) {
        String token = parser.nextToken();
        buf.append(Character.toUpperCase(token.charAt(0)));
        buf.append(token.substring(1));
      }
      String setterName = buf.toString();

      // getMethod finds only public methods. A key with no matching setter raises
      // NoSuchMethodException, which is ignored, so unknown keys are skipped silently.
      try {
        Method setter = NUMBER_TRANSFORMER_CLASS.getMethod(setterName, SETTER_PARMS);

        if (Modifier.isStatic(setter.getModifiers())) {
          String value = (String) entries.get(key);
          try {
            // The receiver is null because the setter is static; a failing setter is printed and
            // the loop goes on with the next key.
            setter.invoke(null, new Object[] { value });
          } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
          } catch (IllegalAccessException ex) {
            ex.printStackTrace();
          } catch (InvocationTargetException ex) {
            ex.printStackTrace();
          }
        }
      } catch (SecurityException ex) {
        ex.printStackTrace();
      } catch (NoSuchMethodException ex) {
      }
    }
    // Reapplies the possibly new DEFAULT_DFS to the formatters that init updates, among them any
    // that the setters just rebuilt with default-locale symbols.
    init();
  }


  // Writes the exact decimal expansion of the double's binary value.
  public static String formatExact(double db) {
    // Infinities and NaN have no decimal expansion and give null. Positive and negative zero both
    // give "0." because the sign bit is removed before the zero check.
    if (Double.isInfinite(db) || Double.isNaN(db)) {
      return null;
    }
    long bits = Double.doubleToLongBits(db);
    boolean negative = bits < 0;
    bits =  bits & 0x7FFFFFFFFFFFFFFFL;
    if (bits == 0) {
      return "0.";
    }
    // For a normal number, removing the bias and putting back the implicit leading 1 makes the
    // value equal bits times 2^exponent, with bits a 53-bit integer.
    int exponent = (int) (bits >> 52);
    exponent = exponent - 1023;
    bits = bits & 0xFFFFFFFFFFFFFL;
    bits = bits | 0x10000000000000L;
    exponent = exponent - 52;
    // Drops trailing zero bits while the exponent is negative, so fewer halvings are needed. For
    // example, 1.0 ends as bits 1 with exponent 0 and takes the integer branch, giving "1" with no
    // dot.
    while ((bits & 1) == 0 && exponent < 0) {
      bits = bits >> 1;
      exponent++;
    }
    String lstr = Long.toString(bits);
    if (exponent >= 0) {
      // Uses BigInteger because bits shifted left by exponent can go past the range of long.
      return (negative ? "-" : "") + BigInteger.valueOf(bits).shiftLeft(exponent);
    }
    // hl counts the digits before the decimal point. Trace for 3.25 (bits 13, exponent -2): "13"
    // halves to "065", the leading zero is dropped to give "65" with hl 1, that halves to "325",
    // and the dot goes after one digit: "3.25".
    StringBuffer buf = new StringBuffer(lstr);
    int hl = buf.length();
    int l = hl;
    // Halve the decimal digit string once per negative binary exponent step.
    for (int i = 0; i < (-exponent); i++) {
      for (int j = l - 1; j >= 0; j--) {
        char c = buf.charAt(j);
        boolean odd = c % 2 == 1;
        // An odd digit leaves a half, which is 5 in the next lower place. It is either appended as
        // a new last digit or added to the digit on its right, which was already halved and so is
        // at most 4.
        if (odd) {
          if (j == l - 1) {
            buf.append('5');
            l++;
          } else {
            buf.setCharAt(j + 1, (char) (buf.charAt(j + 1) + 5));
          }
        }
        c = (char) (c - '0');
        c = (char) (c / 2);
        c = (char) (c + '0');
        buf.setCharAt(j, c);
        // A leading zero is removed and hl lowered. hl turns negative for values below 0.1; for
        // example, 0.0625 ends as "625" with hl -1.
        while (j == 0 && c == '0') {
          buf.delete(0, 1);
          l--;
          hl--;
          c = buf.charAt(0);
        }
      }
    }
    // Prepends -hl zeros and "0.", so "625" with hl -1 becomes "0.0625".
    if (hl <= 0) {
      for (int j = 0; j < (-hl); j++) {
        buf.insert(0, '0');
      }
      buf.insert(0, '.');
      buf.insert(0, '0');
    } else {
      buf.insert(hl, '.');
    }
    if (negative) {
      buf.insert(0, '-');
    }
    return buf.toString();
  }


  // Inverse of formatExact: returns NaN when the text is not an exact double.
  public static double parseExact(String s) {
    // Accepts the forms formatExact produces: an optional '-', digits, an optional '.', and "0."
    // for zero.
    boolean negative;
    if (s.startsWith("-")) {
      negative = true;
      s = s.substring(1);
    } else {
      negative = false;
    }
    if (s.endsWith(".")) {
      s = s.substring(0, s.length() - 1);
    }
    if (s.equals("0")) {
      return 0.;
    }
    // Once the point is removed, dot is the count of integer digits. An integer part of "0" is
    // dropped, so "0.5" becomes "5" with dot 0.
    int dot = s.indexOf('.');
    int exponent = 0;
    if (dot < 0) {
      dot = s.length();
    } else {
      String pre = s.substring(0, dot);
      String post = s.substring(dot + 1);
      if (pre.equals("0")) {
        pre = "";
        dot--;
      }
      s = pre + post;
    }
    int l = s.length();
    StringBuffer buf = new StringBuffer(s);
    // Double the digit string until no fractional digits remain.
    while (dot < l && buf.charAt(l - 1) == '5') {
      // The decimal expansion of a finite binary fraction always ends in 5, so a trailing 5 is the
      // condition to keep doubling, and each pass decrements exponent. Trace for "3.25": "325"
      // doubles to "65" (the trailing 0 is dropped), then to "13" with dot 2 after the carry, with
      // exponent -2, so the value is 13 times 2^-2.
      boolean carry = false;
      for (int j = l - 1; j >= 0; j--) {
        char c = buf.charAt(j);
        int d = c - '0';
        d *= 2;
        d = d % 10;
        // The carry from digit j+1, set when that digit was 5 or more, is added after this digit's
        // own doubled value is reduced mod 10.
        if (carry) {
          d++;
          carry = false;
        }
        carry = c >= '5';
        c = (char) (d + '0');
        // A zero produced in the last place of the fractional part is dropped so the fraction
        // shrinks; the j >= dot test keeps integer digits from being dropped.
        if (d == 0 && j == l - 1 && j >= dot) {
          buf.delete(j, j + 1);
          l--;
        } else {
          buf.setCharAt(j, c);
        }
      }
      // A carry out of the first digit adds a new leading digit, which is one more integer digit.
      if (carry) {
        buf.insert(0, '1');
        l++;
        dot++;
      }
      exponent--;
    }
    // Fraction digits that remain without ending in 5 cannot be a finite binary fraction, so the
    // text matches no double exactly.
    if (dot < l) {
      return Double.NaN;
    }
    while (dot > l) {
      buf.append('0');
      l++;
    }
    String tmp = buf.toString();
    long bits;
    try {
      bits = Long.parseLong(tmp);
    } catch (Exception ex) {
      return Double.NaN;
    }
    // Any bit above 52 means the integer needs more than the 53 bits a double's mantissa holds.
    if ( (bits & 0xFFE0000000000000L) != 0) {
      return Double.NaN;
    }
    exponent += 52;
    // Shifts until the leading 1 sits at bit 52, the implicit bit, then clears it and adds the
    // 1023 bias. For "0.5", bits 1 with exponent -1 end as biased exponent 1022 with a zero
    // fraction.
    while ( (bits & 0x10000000000000L) == 0) {
      bits = bits << 1;
      exponent--;
    }
    bits = bits & ~0x10000000000000L;
    exponent += 1023;
    // Biased exponents above 2047 do not fit the 11-bit field.
    if (exponent > 2047) {
      return Double.NaN;
    }
    bits = bits | (long) exponent << 52;
    if (negative) {
      bits = bits | 0x8000000000000000L;
    }
    return Double.longBitsToDouble(bits);
  }

  /**
   * NaN gives NAN; any other value goes through the shared formatter from getCachedDecimalFormat.
   */
  public static String format(double db,String fmt,String lang) {
    if(Double.isNaN(db))
      return NAN;

    DecimalFormat df=getCachedDecimalFormat(fmt,lang);

    return df.format(db);
  }
  public static String format(double db,String fmt) {
    return format(db,fmt,null);
  }

  /**
   * The key is pattern and language joined, so "#,##0.00" with "de" is cached as "#,##0.00de"; a
   * null pattern means DEFAULT_FORMAT. The returned instance is shared by every later lookup with
   * the same key, so a caller that changes it changes it for all of them.
   */
  public static DecimalFormat getCachedDecimalFormat(String fmt,String lang){
    String xfmt=(fmt!=null)?fmt:DEFAULT_FORMAT;
    String key=xfmt;
  
    if(lang!=null){
      key+=lang;
    }

    DecimalFormat df=(DecimalFormat)FMTS.get(key);

    if(df==null){
      df=new DecimalFormat(xfmt);

      // Without a language, the DEFAULT_DFS current at this moment is used; with one, the symbols
      // of a Locale built from that language code are used.
      if(lang==null){
        df.setDecimalFormatSymbols(DEFAULT_DFS);
      }else{
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale(lang)));
      }

      FMTS.put(key,df);
    }

    return df;
  }

  /**
   * Builds a new DecimalFormat on every call with the JVM default locale's symbols, bypassing both
   * the cache and DEFAULT_DFS.
   */
  public static String litteralFormat(double db,String fmt) {
    if(Double.isNaN(db))
      return NAN;

    String xfmt=(fmt!=null)?fmt:DEFAULT_FORMAT;
    NumberFormat df=new DecimalFormat(xfmt);

    return df.format(db);
  }


  /**
   * These fixed formatters are set by init, which the static block runs, and follow the pattern
   * and symbols of the last setter and init calls.
   */
  public static String formatWeight(double db) {
    return _WeightDF.format(db);
  }

  public static String formatQuantity(double db) {
    return _QtyDF.format(db);
  }

  public static String formatAmount(double db) {
    return _AmountDF.format(db);
  }

  /**
   * Prefixes the currency text and a space; with the default English symbols, "USD" and 1234.5
   * give "USD 1,234.50".
   */
  public static String formatAmount(double db, String currency) {
    return currency + " " + formatAmount(db);
  }

  public static String formatPrice(double db) {
    return _PriceDF.format(db);
  }

  public static String formatPerformance(double db) {
    return _PerforDF.format(db);
  }

  public static String formatContribution(double db) {
    return _ContribDF.format(db);
  }

  public static String formatPips(double db) {
    return _PipsF.format(db);
  }

  /**
   * Strict parse: no separators or '%' are removed, so "1,234" is false here while getInt accepts
   * it.
   */
  public static boolean isInteger(String num) {
    try {
      Integer.parseInt(num);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public static boolean isLong(String num) {
    try {
      Long.parseLong(num);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public static boolean isValidFormat(String f) {
    try {
      new DecimalFormat(f);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * With no symbols only '%' is removed, so "12.5%" is true and "1,234.5" is false.
   */
  public static boolean isDouble(String num) {
    try {
      Double.parseDouble(getCleanedDecimalString(num, null));
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Removes the grouping separator of dfs and maps its decimal separator to '.' before parsing.
   */
  public static boolean isDouble(String num, DecimalFormatSymbols dfs) {
    try {
      num = getCleanedDecimalString(num, dfs);
      Double.parseDouble(num);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Returns 0 on any parse failure, so a bad string cannot be told apart from "0".
   */
  public static double getDouble(String num) {
    try {
      return Double.parseDouble(getCleanedDecimalString(num, null));
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Number and IDoubleValue values are read directly; anything else is parsed from toString with
   * '%' removed. def is returned for null or unparseable input.
   */
  public static double getDouble(Object val, double def) {
    if (val == null)
      return def;
    if (val instanceof Number) {
      return ((Number) val).doubleValue();
    }
    if (val instanceof IDoubleValue) {
      return ((IDoubleValue) val).getValue();
    }
    try {
      return Double.parseDouble(getCleanedDecimalString(val.toString(),
          null));
    } catch (Exception exception) {
      return def;
    }
  }

  /**
   * Uses DEFAULT_DFS, so the separators follow the locale and separator last chosen by setup;
   * failure gives 0.
   */
  public static double getFormattedDouble(String num) {
    try {
      return Double.parseDouble(getCleanedDecimalString(num, DEFAULT_DFS));
    } catch (Exception ex) {
    }
    return 0;
  }

  /**
   * A valid lang selects that language's symbols; otherwise DEFAULT_DFS is used. With "de", the
   * text "1.234,5" drops the '.' grouping, maps ',' to '.', and parses as 1234.5.
   */
  public static double getFormattedDouble(String num, String lang) {
    DecimalFormatSymbols dfs=DEFAULT_DFS;
    if (StringTransformer.isValidString(lang)){
      java.util.Locale l = new java.util.Locale(lang);
      dfs = new DecimalFormatSymbols(l);
    }
    return getFormattedDouble(num,dfs);
  }

  public static double getFormattedDouble(String num, DecimalFormatSymbols dfs) {
    try {
      return Double.parseDouble(getCleanedDecimalString(num, dfs));
    } catch (Exception ex) {
    }
    return 0;
  }

  /**
   * Parses after getCleanedIntegralString, so "1'234" gives 1234; any failure, including a value
   * too large for int, gives 0.
   */
  public static int getInt(String num) {
    try {
      return Integer.parseInt(getCleanedIntegralString(num));
    } catch (Exception ex) {
    }
    return 0;
  }

  public static long getLong(String num) {
    try {
      return Long.parseLong(getCleanedIntegralString(num));
    } catch (Exception ex) {
    }
    return 0;
  }

  /**
   * Removes apostrophes, dots, commas and '%' alike, so a decimal part is joined rather than
   * dropped: "1,234.56" becomes "123456" and "12.5" becomes "125".
   */
  private static String getCleanedIntegralString(String amount) {
    amount = StringTransformer.delete(amount, "'");
    amount = StringTransformer.delete(amount, ".");
    amount = StringTransformer.delete(amount, ",");
    amount = StringTransformer.delete(amount, "%");
    return amount;
  }

  /**
   * Grouping is removed before the decimal separator is mapped, so when grouping is '.' and
   * decimals use ',', the real decimal point is not deleted. The percent sign is removed without
   * dividing by 100, so "12.5%" parses as 12.5.
   */
  private static String getCleanedDecimalString(String amount,
                                                DecimalFormatSymbols dfs) {
    String gs = null;
    String pct = "%";
    char ds = '.';
    if(dfs!=null){
      gs = Character.toString(dfs.getGroupingSeparator());
      ds = dfs.getDecimalSeparator();
      if(dfs.getPercent()!='%')
        pct=Character.toString(dfs.getPercent());
    }
    if (gs != null)
      amount = StringTransformer.delete(amount, gs);
    if (ds != '.')
      amount = amount.replace(ds, '.');
    amount = StringTransformer.delete(amount, pct);
    return amount;
  }

  public static double getNumberOfShares(double dbGlobal, double dbPrice, int nbDecimales, int method)
  {
     // Worked example: 1000 / 33 with 2 decimals is 30.3030...; method 0 rounds to 30.30, 1 floors
     // to 30.30, 2 ceils to 30.31, and any other method leaves l at 0 and returns 0.
     double dbUnitary = dbGlobal / dbPrice;

     // nbDecimales must be zero or more, because TenPow indexes its table with it.
     long Factor = TenPow(nbDecimales);
     long l=0;
     switch (method) {
       case 0:
         l=Math.round(dbUnitary * Factor);
         break;
       case 1:
         l=(long)Math.floor(dbUnitary * Factor);
         break;
       case 2:
         l=(long)Math.ceil(dbUnitary * Factor);
         break;
       default:
         break;
     }
     return (double) l / (double) Factor;
  }
  public static double getNumberOfShares(double dbGlobal, double dbPrice,
                                         int nbDecimales) {
     return getNumberOfShares(dbGlobal,dbPrice,nbDecimales,0);
  }


  /**
   * Repeated multiplication: a pow of 0 or less gives 1, and results beyond the range of long wrap
   * without error.
   */
  public static long Pow(int arg, int pow) {
    long l = 1;
    for (int i = 0; i < pow; i++) {
      l *= arg;
    }
    return l;
  }

  /**
   * pow must not be negative, since a negative index passes the length test but cannot index the
   * array.
   */
  public static long TenPow(int pow) {
    if (pow < Pow10.length) {
      return Pow10[pow];
    }
    return Pow(10, pow);
  }

  /**
   * Uses the table for 0 to 13 and 1 / Pow(10, pow) above that.
   */
  public static double TenInvertPow(int pow) {
    if (pow < PowN10.length) {
      return PowN10[pow];
    }
    return 1. / Pow(10, pow);
  }

  /**
   * A negative precision rounds to tens, hundreds and so on: Round(1234, -2, 0) uses factor 0.01,
   * rounds 12.34 to 12 and returns 1200. Method 0 uses Math.round, 1 floor and 2 ceil; any other
   * method returns 0. NaN is returned unchanged.
   */
  public static double Round(double arg, int precision, byte method) {
    if (Double.isNaN(arg)) {
      return arg;
    }
    double factor = precision < 0 ? 1.0 / TenPow( -precision) :
        TenPow(precision);
    double l=0;
    switch (method) {
      case 0:
        l = Math.round(arg * factor);
        break;
      case 1:
        l = Math.floor(arg * factor);
        break;
      case 2:
        l = Math.ceil(arg * factor);
        break;
      default:
        break;
    }
    return l / factor;
  }

  /**
   * Math.round sends halves toward positive infinity, so Round(-0.125, 2) gives -0.12 and
   * Round(0.125, 2) gives 0.13.
   */
  public static double Round(double arg, int precision) {
    return Round(arg, precision, (byte) 0);
  }

  /**
   * Rounds the magnitude to two decimals, with a remainder of exactly 0.5 going down, then
   * restores the sign: 0.125 gives 0.12 and -0.125 gives -0.12, unlike Round.
   */
  public static double CommercialRound(double arg) {
    if(Double.isNaN(arg))
      return arg;
    
    double dbf = Math.abs(arg) * 100;
    double dbr = dbf - Math.floor(dbf);

    if (dbr <= 0.5) {
      dbf = Math.floor(dbf);
    }
    else {
      dbf = Math.ceil(dbf);
    }

    dbf /= 100;

    if (arg < 0) {
      return - dbf;
    }
    return dbf;
  }

  /**
   * Both arguments are truncated to long, and integer division gives the multiple of closeto
   * toward zero: 1234.7 with 100 gives 1200.
   */
  public static double RoundClosest(double amount, double closeto) {
    if(NumberComparison.isZero(closeto)) return amount;
    long al = (long)amount;
    long cl = (long)closeto;
    long factor = al / cl;
    double round = (double)(factor * cl);
    return round;
  }

  /**
   * Counts the characters after the last '.', the '%' included, plus one for a percent pattern,
   * giving the decimals of the value as a plain fraction. "#,##0.00" gives 2, "#,##0.0000%" gives
   * 6, and "#,##0%", with no '.', gives 2.
   */
  public static int GetPrecision(String fmt, int defaultPrecision) {
    if(fmt==null)
      return defaultPrecision;

    boolean percent=fmt.endsWith("%");

    int index = fmt.lastIndexOf('.') ;
    if (index < 0) {
      return percent?2:0;
    }
    return fmt.length() - index - 1 + (percent?1:0);
  }

  /**
   * Gives the same count for patterns with a '.', e.g. 6 for "#,##0.0000%", but a pattern without
   * '.' gives defaultPrecision instead of 0 or 2.
   */
  public static int getDecimalPlaces(String fmt, int defaultPrecision) {
    if (fmt == null) return defaultPrecision;
    boolean percent = fmt.endsWith("%");
    int index = fmt.lastIndexOf('.');
    if (index++ < 0) return defaultPrecision;
    int end = fmt.length();
    if (percent) end--;
    int places = end - index;
    if (percent) places+=2;
    return places;
  }

  /**
   * Formats with 16 fixed decimals and subtracts the trailing zeros: 1.25 gives
   * "1.2500000000000000", 16 minus 14, so 2; a whole number gives 0.
   */
  public static int GetNeededPrecision(double d, int defaultPrecision) {
    String fmt2= new DecimalFormat("#,##0.0000000000000000", INTERNAL_DFS).format(d);
    int index = fmt2.lastIndexOf('.') ;

    if (index < 0) {
      return defaultPrecision;
    }

    int x=fmt2.length()-index-1;

    // Count trailing zeros.
    int y=0;
    // The loop stops at the first non-zero character, at worst the '.' itself, so it never runs
    // past the start.
    for(int i=fmt2.length();'0'==fmt2.charAt(i-1-y);y++){
    }

    return x-y;
  }

  public static String buildFormat(int precision){
    return buildFormat("#,##0.",precision);
  }

  /**
   * Builds "#,##0" followed by a dot and precision zeros, so 3 gives "#,##0.000" and zero or a
   * negative value gives "#,##0".
   */
  public static String buildFormat(String firstPart,int precision){
    StringBuffer sb=new StringBuffer("#,##0");

    if(precision<=0){
      return sb.toString();
    }

    sb.append(".");

    for(int i=0;i<precision;i++){
      sb.append('0');
    }

    return sb.toString();
  }

  /**
   * For 1.25 the needed precision is 2 and the result is "#,##0.00"; a value that needs no
   * decimals gives "#0".
   */
  public static String GetPrecisionFormat(double d, int defaultPrecision) {
    int prec=GetNeededPrecision(d, defaultPrecision);

    if(prec==0){
      return "#0";
    }
    StringBuffer sb1=new StringBuffer("#,");
    StringBuffer sb2=new StringBuffer("0.");
    for(int i=0;i<prec;i++){
      sb1.append("#");
      sb2.append("0");
    }
    sb1.append(sb2);

    return sb1.toString();
  }

  public static String toRomanNumber(int num) {
    return new RomanNumeral(num).toString();
  }

  /**
   * Scales num1 to units of 1e-9 with rounding, multiplies by num2, truncates toward zero and
   * scales back, so the product keeps at most 9 decimals: multiply(0.1, 3) gives 0.3.
   */
  public static final double multiply(double num1, double num2) {
    long value = Math.round(num1 * 1000000000.0D);
    value = (long) ((double) value * num2);
    return (double) value / 1000000000.0D;
  }

  /**
   * new BigDecimal(double) holds the exact binary value of each argument, so the sum is exact and
   * doubleValue rounds it only once, back to a double.
   */
  public static final double add(double num1, double num2) {
    BigDecimal bd1 = new BigDecimal(num1);
    BigDecimal bd2 = new BigDecimal(num2);
    return bd1.add(bd2).doubleValue();
  }

}
