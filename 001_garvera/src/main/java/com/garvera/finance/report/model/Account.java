/*
 * Builds an account record from one JSON object: its text attributes, start and end asset values,
 * net movements, profit and loss, and a breakdown of movements. The JSON constructor fills every
 * field in one pass and picks defaults when an optional block is missing. Those defaults differ by
 * block, zero for missing assets and NaN for missing movements or pnl, so readers must tell them
 * apart with Float.isNaN. fromJsonNode maps a JSON array to accounts in the same order, and the
 * setters let other code build or adjust an account by hand.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

public class Account {
	private String name;
	private String code;
	private String currency;
	private String bank;
	private String type;
	private AssetValue beginningAssets;
	private AssetValue endAssets;
	private AssetValue movements;
	private AssetValue pnl;
	private MovementDetails movementsDetails;

	public Account() {
		super();
	}
	
	/**
	 * The keys name, code, currency, type and bank must all be present, because get returns null
	 * for a missing key and the following asText call then throws NullPointerException.
	 */
	public Account(JsonNode node) {
		this.name = node.get("name").asText();
		this.code = node.get("code").asText();
		this.currency = node.get("currency").asText();
		this.type = node.get("type").asText();
		this.bank = node.get("bank").asText();
		
		this.beginningAssets = new AssetValue();
		this.endAssets = new AssetValue();
		
		if (node.has("assets")) {
			// With an assets block, both start and end must carry account, portfolio and spot;
			// each double is narrowed to the nearest float.
			this.beginningAssets.localCurrency = new Float(node.get("assets").get("start").get("account").asDouble());
			this.beginningAssets.portfolioCurrency = new Float(node.get("assets").get("start").get("portfolio").asDouble());
			this.beginningAssets.spot = new Float(node.get("assets").get("start").get("spot").asDouble());
			this.endAssets.localCurrency = new Float(node.get("assets").get("end").get("account").asDouble());
			this.endAssets.portfolioCurrency = new Float(node.get("assets").get("end").get("portfolio").asDouble());
			this.endAssets.spot = new Float(node.get("assets").get("end").get("spot").asDouble());
		}
		else {
			// Without assets the two amounts read as zero while spot is NaN, unlike movements and
			// pnl below, which default to NaN in every slot.
			this.beginningAssets.localCurrency = 0f;
			this.beginningAssets.portfolioCurrency = 0f;
			this.beginningAssets.spot = Float.NaN;
			this.endAssets.localCurrency = 0f;
			this.endAssets.portfolioCurrency = 0f;
			this.endAssets.spot = Float.NaN;
		}
		
		// A missing all_movements key passes null, which MovementDetails turns into all-zero
		// values.
		this.movementsDetails = new MovementDetails(node.get("all_movements"));

		
		this.movements = new AssetValue();
		if (node.has("movements")) {
			this.movements.localCurrency = new Float(node.get("movements").get("account").asDouble());
			this.movements.portfolioCurrency = new Float(node.get("movements").get("portfolio").asDouble());
			// Movements and pnl have no spot value in the JSON, so spot is NaN in every case.
			this.movements.spot = Float.NaN;
		} else {
			// NaN rather than zero marks the missing block; NaN never equals itself, so test it
			// with Float.isNaN and not with ==.
			this.movements.localCurrency = Float.NaN;
			this.movements.portfolioCurrency = Float.NaN;
			this.movements.spot = Float.NaN;
		}
		
		this.pnl = new AssetValue();
		if (node.has("pnl")) {
			this.pnl.localCurrency = new Float(node.get("pnl").get("account").asDouble());
			this.pnl.portfolioCurrency = new Float(node.get("pnl").get("portfolio").asDouble());
			this.pnl.spot = Float.NaN;
		} else {
			this.pnl.localCurrency = Float.NaN;
			this.pnl.portfolioCurrency = Float.NaN;
			this.pnl.spot = Float.NaN;
		}
	}
	
	/**
	 * Iterates the elements of a JSON array and keeps their order; an empty array gives an empty
	 * result, and node must not be null.
	 */
	public static Account[] fromJsonNode(JsonNode node) {
		ArrayList<Account> accounts = new ArrayList<Account>();
		for(JsonNode element : node) {
			accounts.add(new Account(element));
		}
		return accounts.toArray(new Account[0]);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public AssetValue getBeginningAssets() {
		return beginningAssets;
	}
	public void setBeginningAssets(AssetValue beginningAssets) {
		this.beginningAssets = beginningAssets;
	}
	public AssetValue getEndAssets() {
		return endAssets;
	}
	public void setEndAssets(AssetValue endAssets) {
		this.endAssets = endAssets;
	}
	public AssetValue getMovements() {
		return movements;
	}
	public void setMovements(AssetValue movements) {
		this.movements = movements;
	}
	public AssetValue getPnl() {
		return pnl;
	}
	public void setPnl(AssetValue pnl) {
		this.pnl = pnl;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}

	public MovementDetails getMovementsDetails() {
		return movementsDetails;
	}

	public void setMovementsDetails(MovementDetails movementsDetails) {
		this.movementsDetails = movementsDetails;
	}
}
