/*
 * Singleton Comparator sorting IWeighted objects heaviest first by swapping the Double.compare
 * operands.
 */
package com.welvivio.util.weight;

public class WeightDescComparator implements java.util.Comparator {
	private WeightDescComparator() {
	}

	public final static WeightDescComparator Instance = new WeightDescComparator();

	/*
	 *  (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		// A non-IWeighted first argument always counts as smaller, whatever the second is.
		if (!(o1 instanceof IWeighted))
			return (-1);
		if (!(o2 instanceof IWeighted))
			return (1);
		IWeighted w1 = (IWeighted) o1, w2 = (IWeighted) o2;
		return Double.compare(w2.getWeight(), w1.getWeight());
	}
}
