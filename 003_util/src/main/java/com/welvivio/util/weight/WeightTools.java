package com.welvivio.util.weight;

import com.welvivio.util.number.NumberComparison;

import java.util.Collection;
import java.util.Iterator;

/** Classe contenant des méthodes générales associées aux objets pondérés. */
public class WeightTools {

	/**
	 * Static helpers only; not instantiable.
	 */
	private WeightTools() {
	}

	/**
	 * Rebase toutes les valeurs des objets pondérés de la collection donnée.
	 * @param weights collection pondérée
	 */ 
	public static void Rebase(Collection weights) {
		// First pass sums all weights.
		double db = 0, dbRatio;

		for (Iterator it = weights.iterator(); it.hasNext();) {
			IWeighted fr = (IWeighted) it.next();
			db += fr.getWeight();
		}

		// A zero total cannot be divided by, so each element instead gets an equal share 1/size.
		boolean nullw = NumberComparison.isZero(db);
		dbRatio = 0;
		// Example: weights 1, 3 give a total of 4 and become 0.25, 0.75. An empty collection gives
		// a ratio of 1/0 but has nothing to update.
		if (!nullw)
			dbRatio = 1 / db;
		else
			dbRatio = 1 / ((double) weights.size());

		for (Iterator it = weights.iterator(); it.hasNext();) {
			IWeighted fr = (IWeighted) it.next();
			if (!nullw)
				fr.setWeight(fr.getWeight() * dbRatio);
			else
				fr.setWeight(dbRatio);
		}
	}

	/**
	 * Rebase toutes les valeurs des objets pondérés de la collection donnée.
	 * @param weights collection pondérée
	 */
	public static void Rebase(float[] weights) {
		// Same normalisation as the Collection version, done in place on the array.
		double db = 0, dbRatio;

		for (int i = 0; i < weights.length; i++) {
			db += weights[i];
		}

		boolean nullw = NumberComparison.isZero(db);
		dbRatio = 0;
		if (!nullw)
			dbRatio = 1 / db;
		else
			dbRatio = 1 / ((double) weights.length);

		for (int i = 0; i < weights.length; i++) {
			// Products are narrowed back to float, so the result sums to 1 only within float
			// precision.
			if (!nullw)
				weights[i] *= dbRatio;
			else
				weights[i] = (float) dbRatio;
		}
	}

	/**
	 * Elimine de la collection donnée toutes les valeurs nulles des objets
	 * pondérés.
	 * @param weights collection pondérée
	 * @return le nombre de valeurs nulles éliminées
	 */
	public static int FlushNulls(Collection weights) {
		// Removes elements whose weight is zero through the iterator, so the collection must
		// support remove.
		int i = 0;

		for (Iterator it = weights.iterator(); it.hasNext();) {
			IWeighted fr = (IWeighted) it.next();
			// NumberComparison.isZero decides the tolerance, not exact equality.
			if (NumberComparison.isZero(fr.getWeight())) {
				it.remove();
				i++;
			}
		}

		return i;
	}

	/**
	 * Compute the sum of the weighted collection
	 * @param weights the weighted collection
	 * @return the sum of all the weighted object values
	 */
	public static double Sum(Collection weights) {
		// Every element must be IWeighted; any other element throws ClassCastException.
		double db = 0;

		for (Iterator it = weights.iterator(); it.hasNext();) {
			IWeighted fr = (IWeighted) it.next();
			db += fr.getWeight();
		}

		return db;
	}

	/**
	 * Récupérer le poids minimum d'un objet de la collection donnée.
	 * @param weights collection pondérée
	 * @return le poids minimum des objets de la collection
	 */
	public static double GetMin(Collection weights) {
		// Null or empty input gives NaN rather than a weight.
		if (weights == null || weights.isEmpty())
			return Double.NaN;// on ne peut rien faire

		Iterator it = weights.iterator();
		// Starts at Double.MAX_VALUE, so if every weight is NaN or above it, MAX_VALUE itself is
		// returned.
		double db = Double.MAX_VALUE;
		while (it.hasNext()) {
			IWeighted fr = (IWeighted) it.next();
			if (fr.getWeight() < db) {
				db = fr.getWeight();
			}
		}
		return db;
	}

	/**
	 * Récupérer l'objet porteur du poids minimum d'un objet de la collection
	 * donnée.
	 * @param weights collection pondérée
	 * @return l'objet porteur du poids minimum des objets de la collection
	 */
	public static IWeighted GetMinHolder(Collection weights) {
		// Returns null for null or empty input.
		if (weights == null || weights.isEmpty())
			return null;// on ne peut rien faire

		Iterator it = weights.iterator();
		double db = Double.MAX_VALUE;
		IWeighted holder = null;
		while (it.hasNext()) {
			IWeighted fr = (IWeighted) it.next();
			// Strict less-than: on ties, the first minimum found in iteration order is kept.
			if (fr.getWeight() < db) {
				db = fr.getWeight();
				holder = fr;
			}
		}
		return holder;
	}

	/**
	 * Récupérer le poids maximum d'un objet de la collection donnée.
	 * @param weights collection pondérée
	 * @return le poids maximum des objets de la collection
	 */
	public static double GetMax(Collection weights) {
		if (weights == null || weights.isEmpty())
			return Double.NaN;

		Iterator it = weights.iterator();
		// -MAX_VALUE is the lowest finite double, the mirror of the seed used by GetMin.
		double db = -Double.MAX_VALUE;
		while (it.hasNext()) {
			IWeighted fr = (IWeighted) it.next();
			if (fr.getWeight() > db) {
				db = fr.getWeight();
			}
		}
		return db;
	}

	/**
	 * Récupérer l'objet porteur du poids maximum d'un objet de la collection
	 * donnée.
	 * @param weights collection pondérée
	 * @return l'objet porteur du poids maximum des objets de la collection
	 */
	public static IWeighted GetMaxHolder(Collection weights) {
		if (weights == null || weights.isEmpty())
			return null;

		Iterator it = weights.iterator();
		double db = -Double.MAX_VALUE;
		IWeighted holder = null;
		while (it.hasNext()) {
			IWeighted fr = (IWeighted) it.next();
			// Strict greater-than keeps the first maximum found; holder stays null if no weight
			// exceeds -MAX_VALUE.
			if (fr.getWeight() > db) {
				db = fr.getWeight();
				holder = fr;
			}
		}
		return holder;
	}

	/**
	 * Donner le même poids strictement à chacun des objets de la collection donnée.
	 * Le poids final sera équivalant à la valeur 1/collection.size().
	 * @param weights collection pondérée
	 * @see WeightTools#Rebase(Collection)
	 */
	public static void Equiweight(Collection weights) {
		// All weights are set to 1 so that Rebase divides by a total of size, giving 1/size each,
		// e.g. 4 items get 0.25.
		for (Iterator it = weights.iterator(); it.hasNext();) {
			IWeighted fr = (IWeighted) it.next();
			fr.setWeight(1d);
		}

		Rebase(weights);
	}
}
