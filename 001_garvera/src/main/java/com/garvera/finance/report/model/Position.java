/*
 * Holds one holding of a portfolio, read from JSON or created zeroed. fromJsonNode turns a JSON
 * array into Position[]. Only the portfolio amount, the weight and the three contributions have
 * setters; every other field is fixed once the constructor has run.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

public class Position {
	private String code;
	private String name;
	private String type;
	private String currency;
	private String bloomberg;
	private boolean quantityBased;
	private float quantity;
	private float buyPrice;
	private float price;
	/**
	 * Filled from the key assets, while portfolio below is filled from assets_pf.
	 */
	private float localCurrency;
	private float portfolio;
	private float weight;
	private float realizedPNL;
	private float unrealizedPNL;
	private float unrealizedPerformance;
	private float contribution;
	private float fxContribution;
	private float globalContribution;

	/**
	 * A zeroed position, used to accumulate totals.
	 */
	public Position() {
		// Fields keep Java defaults: numbers 0, quantityBased false and every String null. So
		// getBloomberg returns null here but empty text on a position read from JSON without that
		// key.
		super();
	}

	/**
	 * Percentages (weight, performance, contributions) are fractions, so 0.25 is 25%. The numbers
	 * that are missing stay at zero.
	 */
	public Position(JsonNode node) {
		// code, name, type and currency are read with get, so a node missing any of them fails
		// with a NullPointerException. The remaining keys are optional.
		this.code = node.get("code").asText();
		this.name = node.get("name").asText();
		this.type = node.get("type").asText();
		this.currency = node.get("currency").asText();
		this.bloomberg = node.has("bloomberg") ? node.get("bloomberg").asText() : "";
		// The has check short-circuits, so an absent key gives false without calling get.
		this.quantityBased = node.has("quantity_based") && node.get("quantity_based").asBoolean();
		this.quantity = (float) node.path("quantity").asDouble();
		this.buyPrice = (float) node.path("buy_price").asDouble();
		this.price = (float) node.path("price").asDouble();
		this.localCurrency = (float) node.path("assets").asDouble();
		this.portfolio = (float) node.path("assets_pf").asDouble();
		this.weight = (float) node.path("weight").asDouble();
		this.realizedPNL = (float) node.path("realized_pnl").asDouble();
		this.unrealizedPNL = (float) node.path("unrealized_pnl").asDouble();
		this.unrealizedPerformance = (float) node.path("unrealized_performance").asDouble();
		this.contribution = (float) node.path("contribution").asDouble();
		this.fxContribution = (float) node.path("fx_contribution").asDouble();
		this.globalContribution = (float) node.path("global_contribution").asDouble();
	}

	/**
	 * A null node gives an empty array.
	 */
	public static Position[] fromJsonNode(JsonNode node) {
		ArrayList<Position> positions = new ArrayList<Position>();
		if (node != null) {
			// Iterating a JsonNode yields the elements of an array, or the values of an object.
			for (JsonNode element : node) {
				positions.add(new Position(element));
			}
		}
		// The result is never null; no elements give a zero-length array.
		return positions.toArray(new Position[0]);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCurrency() {
		return currency;
	}

	public String getBloomberg() {
		return bloomberg;
	}

	public boolean isQuantityBased() {
		return quantityBased;
	}

	public float getQuantity() {
		return quantity;
	}

	public float getBuyPrice() {
		return buyPrice;
	}

	public float getPrice() {
		return price;
	}

	public float getLocalCurrency() {
		return localCurrency;
	}

	public float getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(float portfolio) {
		this.portfolio = portfolio;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getRealizedPNL() {
		return realizedPNL;
	}

	public float getUnrealizedPNL() {
		return unrealizedPNL;
	}

	public float getUnrealizedPerformance() {
		return unrealizedPerformance;
	}

	public float getContribution() {
		return contribution;
	}

	public void setContribution(float contribution) {
		this.contribution = contribution;
	}

	public float getFxContribution() {
		return fxContribution;
	}

	public void setFxContribution(float fxContribution) {
		this.fxContribution = fxContribution;
	}

	public float getGlobalContribution() {
		return globalContribution;
	}

	public void setGlobalContribution(float globalContribution) {
		this.globalContribution = globalContribution;
	}
}
