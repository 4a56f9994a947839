/*
 * Mutable IWeighted value with an optional related object, whose toString gives that object or ?=
 * when null, then " = " and the weight, so a null object and 2.5 print ?= = 2.5.
 */
package com.welvivio.util.weight;

public class Weight implements IWeighted,java.io.Serializable {
	public Weight() {
	}

	public Weight(double w) {
		weight = w;
	}
	
	public Weight(double w, Object o) {
		this(w);
		relatedTo = o;
	}

	public double getWeight() {
		return this.weight;
	}

	public void setWeight(double w) {
		this.weight = w;
	}
	
	/**
	 * Adds w to the weight in place.
	 */
	public void addt(double w) {
		weight +=w;
	}

	public String toString() {
		return new StringBuffer().append(relatedTo == null ? "?=" : relatedTo).append(" = ").append(weight).toString();
	}

	public Object relatedTo;
	public double weight;
}
