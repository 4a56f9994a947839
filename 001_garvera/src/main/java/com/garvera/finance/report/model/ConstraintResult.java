/*
 * Builds the result of one portfolio constraint from a Jackson JSON node in its constructor; after
 * that the getters only read the copied fields. The keys broken and name are read with get, so a
 * node missing either fails with a NullPointerException, while message and the three numbers use
 * path and come out as empty text or 0.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The result of one constraint on a portfolio; minimum, maximum and value are fractions.
 */
public class ConstraintResult {
	private boolean constraintBroken;
	private String name;
	private String message;
	private float minimum;
	private float maximum;
	private float value;

	public ConstraintResult(JsonNode node) {
		this.constraintBroken = node.get("broken").asBoolean();
		this.name = node.get("name").asText();
		this.message = node.path("message").asText();
		this.minimum = (float) node.path("minimum").asDouble();
		this.maximum = (float) node.path("maximum").asDouble();
		this.value = (float) node.path("value").asDouble();
	}

	public boolean isConstraintBroken() {
		return constraintBroken;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public float getMinimum() {
		return minimum;
	}

	public float getMaximum() {
		return maximum;
	}

	public float getValue() {
		return value;
	}
}
