/*
 * Plain holder of three float amounts, filled directly by Account.
 */
package com.garvera.finance.report.model;

public class AssetValue {
	public float localCurrency;
	public float portfolioCurrency;
	public float spot;
}
