package com.welvivio.timeserie.formula;

/**
 * Marker interface for formula
 */
public interface IFormula {

  /**
   * Square root of 12
   */
  public static final double SQRT12 = 3.46410161513775;

}
