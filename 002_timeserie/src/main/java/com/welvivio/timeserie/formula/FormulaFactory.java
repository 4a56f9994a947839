package com.welvivio.timeserie.formula;

/**
 * Formula factory
 */
public class FormulaFactory {

  /**
   * One shared instance per formula; the formulas keep no fields, so callers can share them.
   */
  private static final CaptureFormula Capture = new CaptureFormula();

  private static final OmegaFormula Omega = new OmegaFormula();

  private static final RiskFormula Risk = new RiskFormula();

  private static final CompositeFormula Composite = new CompositeFormula();

  /**
   * @return shared instance of capture formula
   */
  public static final CaptureFormula getCapture() {
    return Capture;
  }

  /**
   * @return shared instance of omega formula : see {@link OmegaFormula}
   */
  public static final OmegaFormula getOmega() {
    return Omega;
  }

  /**
   * @return shared instance of risk formula : see {@link RiskFormula}
   */
  public static final RiskFormula getRisk() {
    return Risk;
  }

  /**
   * @return shared instance of composite formula: see {@link CompositeFormula}
   */
  public static final CompositeFormula getComposite() {
    return Composite;
  }

}
