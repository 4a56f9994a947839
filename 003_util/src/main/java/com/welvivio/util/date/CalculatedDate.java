package com.welvivio.util.date;

import java.util.Date;

/**
 * A date that carries the explanation of how it was computed.
 */
public class CalculatedDate extends Date {
	private final String explain;

	/**
	 * Equality comes from Date and compares the time only, so the explanation plays no part.
	 */
	public CalculatedDate(long millis, String explain) {
		super(millis);
		this.explain = explain;
	}

	public String getExplain() {
		return explain;
	}
}
