/*
 * Declares objects that carry a settable double, and nests T, a set of static helpers. They turn
 * arbitrary objects and arrays into doubles, read arrays without bounds errors, and measure the
 * gap between two values.
 */
package com.welvivio.util.number;

import com.welvivio.util.object.Checker;

public interface IDoubleValue {

	public double getValue();
	public void setValue(double value);
	
	public static class T {
		public static double variation (double ov, double nv, double div) {
			double rv = 0;
			// When Checker.isDummy(div) holds, the plain absolute difference is returned;
			// otherwise the difference is divided by div, e.g. 10, 8 and 4 give 0.5.
			if (Checker.isDummy(div)) rv = Math.abs(ov - nv);
			else rv = Math.abs((ov - nv) / div);
			return rv;
			}
		
		public static Object variation (Object ov, Object nv, Object div) {
			return new Double(IDoubleValue.T.variation(
				IDoubleValue.T.dbl(ov),
				IDoubleValue.T.dbl(nv),
				IDoubleValue.T.dbl(div)));
			}
		
		public static double item (double[] a, int i) {
			// Null arrays and out-of-range indexes give 0 rather than throwing, so a missing entry
			// can't be told apart from a stored 0.
			if (a == null || i < 0 || i >= a.length) return 0;
			return a[i];
			}
		
		public static Object item (Object[] a, int i) {
			if (a == null || i < 0 || i >= a.length) return null;
			return a[i];
			}
		
		/**
		 * Tests run in this order: null gives 0, then Number, then IDoubleValue, and anything else
		 * is parsed from its toString text by NumberTransformer.getDouble. An object that is both
		 * a Number and an IDoubleValue therefore uses doubleValue.
		 */
		public static double dbl (Object o) {
			if (o == null) return 0;
			else if (o instanceof Number) {
				return ((Number)o).doubleValue();
				}
			else if (o instanceof IDoubleValue) {
				return ((IDoubleValue)o).getValue();
				}
			else {
				return NumberTransformer.getDouble(o.toString());
				}
			}
		
		/**
		 * A null array gives null back; null elements become 0.
		 */
		public static double[] dbl (Object[] o) {
			if (o == null) return null;
			double[] rv = new double[o.length];
			for (int i=0; i<rv.length; i++) {
				rv[i] = IDoubleValue.T.dbl(o[i]);
				}
			return rv;
			}
		
		public static Double[] Dbl (double d) {
			return new Double[] {new Double(d)};
		}
		
		public static Double[] Dbl (double[] d) {
			if (d == null) return null;
			Double[] rv = new Double[d.length];
			for (int i=0; i<rv.length; i++) {
				rv[i] = new Double(d[i]);
				}
			return rv;
			}
		}
}
