/*
 * Turns one portfolio JSON node into an object tree: plain figures, arrays of accounts, positions,
 * breakdowns and contacts, sub-portfolios built recursively by the same constructor, and
 * date-keyed tracks and movements read through NodeUtil. Everything is read once in the
 * constructor. The getters hand out the fields themselves, so a caller that changes a returned
 * array or map changes the portfolio. Only getPositionsByWeight works on a copy.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.utility.NodeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Portfolio {
	private String name;
	private String code;
	private String currency;
	private String bank;
	private String style;
	private String mandate;
	private Date inceptionDate;
	private Date workingDate;
	private float startAUM;
	private float endAUM;
	private float movements;
	private float averageInvestedAUM;
	private float pnl;
	private float fxPnl;
	private float performance;
	private float vatRate;
	private Account[] accounts;
	private Position[] currentPositions;
	private Portfolio[] subPortfolios;
	private Breakdown[] securityTypeBreakdown;
	private Breakdown[] currencyBreakdown;
	/**
	 * Keyed by track name, then by date. It starts empty, so a node without tracks leaves an empty
	 * map rather than null.
	 */
	private HashMap<String, HashMap<Date, Float>> tracks = new HashMap<String, HashMap<Date, Float>>();
	/**
	 * Replaced as a whole by the NodeUtil result when all_movements is present. Otherwise it stays
	 * the empty map.
	 */
	private HashMap<Date, MovementDetails> movementsDetails = new HashMap<Date, MovementDetails>();
	/**
	 * Only assigned when its key is present, so it and relationshipManager stay null otherwise.
	 */
	private ThirdParty managementCompany;
	private ThirdParty relationshipManager;
	private ThirdParty[] contacts;

	/**
	 * Name, code and currency must be present. Performance and VAT rate are fractions, dates are
	 * yyyy-MM-dd; the arrays that are missing are empty.
	 */
	public Portfolio(JsonNode node) {
		this.name = node.get("name").asText();
		this.code = node.get("code").asText();
		this.currency = node.get("currency").asText();
		this.bank = node.path("bank").asText();
		this.style = node.path("style").asText();
		this.mandate = node.path("mandate").asText();
		// parseDate returns null for a missing key, a JSON null or text that is not yyyy-MM-dd. It
		// prints the stack trace instead of throwing, so a bad date never stops the parse.
		this.inceptionDate = ReportInformation.parseDate(node.get("inception_date"));
		this.workingDate = ReportInformation.parseDate(node.get("working_date"));
		this.startAUM = (float) node.path("start_aum").asDouble();
		this.endAUM = (float) node.path("end_aum").asDouble();
		this.movements = (float) node.path("movements").asDouble();
		this.averageInvestedAUM = (float) node.path("average_invested_aum").asDouble();
		this.pnl = (float) node.path("pnl").asDouble();
		this.fxPnl = (float) node.path("fx_pnl").asDouble();
		this.performance = (float) node.path("performance").asDouble();
		this.vatRate = (float) node.path("vat_rate").asDouble();
		this.accounts = node.has("accounts") ? Account.fromJsonNode(node.get("accounts")) : new Account[0];
		// Passed get, which may be null; Position.fromJsonNode turns null into an empty array.
		this.currentPositions = Position.fromJsonNode(node.get("positions"));
		ArrayList<Portfolio> subs = new ArrayList<Portfolio>();
		if (node.has("sub_portfolios")) {
			// Each element goes through this same constructor, so every sub-portfolio also needs
			// name, code and currency, and its own sub-portfolios are read the same way.
			for (JsonNode element : node.get("sub_portfolios")) {
				subs.add(new Portfolio(element));
			}
		}
		this.subPortfolios = subs.toArray(new Portfolio[0]);
		this.securityTypeBreakdown = Breakdown.fromJsonNode(node.get("security_type_breakdown"));
		this.currencyBreakdown = Breakdown.fromJsonNode(node.get("currency_breakdown"));
		try {
			if (node.has("tracks")) {
				// Each key of the tracks object becomes a track name, so {"tracks":{"nav":{...}}}
				// is read back with getTracks().get("nav").
				Iterator<String> names = node.get("tracks").fieldNames();
				while (names.hasNext()) {
					String track = names.next();
					tracks.put(track, NodeUtil.trackFromNode(node.get("tracks").get(track)));
				}
			}
			if (node.has("all_movements")) {
				movementsDetails = NodeUtil.movementsTrackFromNode(node.get("all_movements"));
			}
		} catch (ParseException e) {
			// NodeUtil's ParseException is checked; wrapping it keeps the constructor free of a
			// throws clause, and no half-built portfolio is returned.
			throw new IllegalArgumentException(e);
		}
		if (node.has("management_company"))
			this.managementCompany = new ThirdParty(node.get("management_company"));
		if (node.has("relationship_manager"))
			this.relationshipManager = new ThirdParty(node.get("relationship_manager"));
		// get may give null here; ThirdParty.fromJsonNode returns an empty array for it.
		this.contacts = ThirdParty.fromJsonNode(node.get("contacts"));
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getCurrency() {
		return currency;
	}

	public String getBank() {
		return bank;
	}

	public String getStyle() {
		return style;
	}

	public String getMandate() {
		return mandate;
	}

	public Date getInceptionDate() {
		return inceptionDate;
	}

	public Date getWorkingDate() {
		return workingDate;
	}

	public float getStartAUM() {
		return startAUM;
	}

	public float getEndAUM() {
		return endAUM;
	}

	public float getMovements() {
		return movements;
	}

	public float getAverageInvestedAUM() {
		return averageInvestedAUM;
	}

	public float getPnl() {
		return pnl;
	}

	public float getFxPnl() {
		return fxPnl;
	}

	public float getPerformance() {
		return performance;
	}

	public float getVatRate() {
		return vatRate;
	}

	public Account[] getAccounts() {
		return accounts;
	}

	public Position[] getCurrentPositions() {
		return currentPositions;
	}

	/**
	 * The current positions, largest weight first.
	 */
	public Position[] getPositionsByWeight() {
		// Sorts a clone so the order of currentPositions is left as parsed.
		Position[] positions = currentPositions.clone();
		// Comparing p2 to p1 gives descending order: weights 0.1, 0.4, 0.25 come out as 0.4, 0.25,
		// 0.1. Arrays.sort on objects is stable, so equal weights keep their parsed order.
		// Float.compare ranks NaN above every number, so NaN weights come first.
		Arrays.sort(positions, (p1, p2) -> Float.compare(p2.getWeight(), p1.getWeight()));
		return positions;
	}

	public Portfolio[] getSubPortfolios() {
		return subPortfolios;
	}

	public Breakdown[] getSecurityTypeBreakdown() {
		return securityTypeBreakdown;
	}

	public Breakdown[] getCurrencyBreakdown() {
		return currencyBreakdown;
	}

	/**
	 * The live map is returned, not a copy.
	 */
	public HashMap<String, HashMap<Date, Float>> getTracks() {
		return tracks;
	}

	public HashMap<Date, MovementDetails> getMovementsDetails() {
		return movementsDetails;
	}

	public ThirdParty getManagementCompany() {
		return managementCompany;
	}

	public ThirdParty getRelationshipManager() {
		return relationshipManager;
	}

	public ThirdParty[] getContacts() {
		return contacts;
	}
}
