package com.welvivio.util.weight;

/**
 * Comparateur d'objets dérivant de IWeighted. Ces objets sont donc évalués en
 * fonction de leur poids.
 */
public class WeightComparator implements java.util.Comparator {
	/**
	 * Singleton; use COMPARATOR.
	 */
	private WeightComparator() {
	}

	public final static WeightComparator COMPARATOR = new WeightComparator();

	/*
	 *  (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		// Objects that are not IWeighted sort before weighted ones; if both are non-weighted the
		// result is still -1, so the ordering is not symmetric.
		if (!(o1 instanceof IWeighted))
			return (-1);
		if (!(o2 instanceof IWeighted))
			return (1);
		IWeighted w1 = (IWeighted) o1, w2 = (IWeighted) o2;
		// Ascending by weight; Double.compare also orders NaN and -0.0 consistently.
		return Double.compare(w1.getWeight(), w2.getWeight());
	}
}
