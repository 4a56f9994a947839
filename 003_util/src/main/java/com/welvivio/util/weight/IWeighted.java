package com.welvivio.util.weight;

public interface IWeighted {
	/** Obtenir la valeur de l'élément pondérée.
	 * @return la valeur de l'élément pondérée
	 */	
	public double getWeight();
	
	/**
	 * Replaces the weight held by the element.
	 */
	public void setWeight(double weight);
}
