/*
 * Holds the parts of an account's movements read from JSON and adds them into several totals. The
 * totals differ only in which parts they include: cash movement plus impacting movement equals
 * getTotalNoBuySell, and getTotal adds the buy-sell difference on top. A null node gives all
 * zeros, so callers can pass an absent JSON key straight in.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.Date;

public class MovementDetails implements Serializable{
	private static final long serialVersionUID = -6420538651363623515L;
	/**
	 * The constructor never sets applicationDate, so it stays null until setApplicationDate is
	 * called.
	 */
	private Date applicationDate;
	private double positive = 0;
	private double negative = 0;
	private double securityTransfer = 0;
	private double pnl = 0;
	private double fees = 0;
	private double loan = 0;
	private double buySellDifference = 0;

	public MovementDetails(JsonNode node) {
		if (node == null) {
			this.positive = 0;
			this.negative = 0;
			this.securityTransfer = 0;
			this.fees = 0;
			this.loan = 0;
			this.buySellDifference = 0;
			this.pnl = 0;			
		} else {
			// A non-null node must carry every key, because get returns null for a missing key and
			// asDouble on it throws NullPointerException.
			this.positive = node.get("positive").asDouble();
			this.negative = node.get("negative").asDouble();
			this.securityTransfer = node.get("sec_transfer").asDouble();
			this.fees = node.get("fees").asDouble();
			this.loan = node.get("loan").asDouble();
			this.buySellDifference = node.get("bs_difference").asDouble();
			this.pnl = node.get("pnl").asDouble();
		}
		
	}
	
	/**
	 * Example: positive 100, negative -40, security transfer 5 and loan 10 give a cash movement of
	 * 75.
	 */
	public double getCashMovement() {
		return positive + negative + securityTransfer + loan;
	}
	
	/**
	 * With fees -3 and pnl 2 this gives -1, so the total without buy-sell is 75 + (-1) = 74.
	 */
	public double getImpactingMovement() {
		return fees + pnl;
	}
	
	public double getTotalNoBuySell() {
		return positive + negative + securityTransfer + loan + fees + pnl;
	}
	
	public double getTotal() {
		// Adding a buy-sell difference of 1 to that 74 gives 75.
		return positive + negative + securityTransfer + loan + fees + buySellDifference + pnl;
	}
	
	public Date getApplicationDate() {
		return applicationDate;
	}
	public void setApplicationDate(Date applicationDate) {
		this.applicationDate = applicationDate;
	}
	public double getPositive() {
		return positive;
	}
	public void setPositive(double positive) {
		this.positive = positive;
	}
	public double getNegative() {
		return negative;
	}
	public void setNegative(double negative) {
		this.negative = negative;
	}
	public double getSecurityTransfer() {
		return securityTransfer;
	}
	public void setSecurityTransfer(double securityTransfer) {
		this.securityTransfer = securityTransfer;
	}
	public double getPnl() {
		return pnl;
	}
	public void setPnl(double pnl) {
		this.pnl = pnl;
	}
	public double getFees() {
		return fees;
	}
	public void setFees(double fees) {
		this.fees = fees;
	}
	public double getLoan() {
		return loan;
	}
	public void setLoan(double loan) {
		this.loan = loan;
	}
	public double getBuySellDifference() {
		return buySellDifference;
	}
	public void setBuySellDifference(double buySellDifference) {
		this.buySellDifference = buySellDifference;
	}

}
