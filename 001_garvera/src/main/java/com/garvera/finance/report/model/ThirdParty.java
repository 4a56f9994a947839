package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

/**
 * A company or person related to a portfolio: its management company, relationship manager or
 * a contact. The keys that are missing read as empty text.
 */
public class ThirdParty {
	private String name;
	private String code;
	private String email;
	private String city;
	private String currencyCode;
	private String signatureAddress;

	/**
	 * The node itself must not be null. Every key is read with path, so no key is required.
	 */
	public ThirdParty(JsonNode node) {
		this.name = node.path("name").asText();
		this.code = node.path("code").asText();
		this.email = node.path("email").asText();
		this.city = node.path("city").asText();
		this.currencyCode = node.path("currency_code").asText();
		this.signatureAddress = node.path("signature_address").asText();
	}

	/**
	 * A null node gives an empty array.
	 */
	public static ThirdParty[] fromJsonNode(JsonNode node) {
		ArrayList<ThirdParty> parties = new ArrayList<ThirdParty>();
		if (node != null) {
			// An element that is not an object still gives a party, with every field empty.
			for (JsonNode element : node) {
				parties.add(new ThirdParty(element));
			}
		}
		return parties.toArray(new ThirdParty[0]);
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getEmail() {
		return email;
	}

	public String getCity() {
		return city;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getSignatureAddress() {
		return signatureAddress;
	}
}
