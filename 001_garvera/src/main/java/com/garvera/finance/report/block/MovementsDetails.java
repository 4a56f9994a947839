/*
 * Builds an iText PDF table listing the operations that touch one account, framed by that
 * account's beginning balance and a computed end-of-period balance. The constructor only stores
 * its inputs. getDetailsTables builds the table on its first call, caches it in detailsTables and
 * detailsTable, and returns that same list on later calls. createMovementDetailsHeader writes into
 * detailsTable, so it only works after getDetailsTables has created that table. Each matching
 * operation becomes one row, and its signed amount is added to a running balance.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Account;
import com.garvera.finance.report.model.Operation;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MovementsDetails implements Serializable {

	private static final long serialVersionUID = 8741055555747154923L;

	private static Logger LOGGER = Logger.getLogger(MovementsDetails.class);

	private ReportsConfiguration configuration;
	private Operation[] operations;
	private String title;
	private Account filteringAccount;

	/**
	 * Both stay null until the first getDetailsTables call; after that the list holds the one
	 * table that detailsTable refers to.
	 */
	private ArrayList<Table> detailsTables = null;
	private Table detailsTable = null;

	public MovementsDetails(ReportsConfiguration configuration, Operation[] operations, String title, Account filteringAccount) {
		super();
		this.configuration = configuration;
		this.operations = operations;
		this.title = title;
		this.filteringAccount = filteringAccount;
	}

	/**
	 * Adds the six column titles as header cells, so iText repeats them with the title rows when
	 * the table runs over several pages. It reads colour index 4 of getPdfColors, so that array
	 * needs at least five entries.
	 */
	private void createMovementDetailsHeader() {
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Operation")));
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Value date")));
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Currency")));
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Debit")));
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Credit")));
		detailsTable.addHeaderCell(
				new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.RIGHT).setFontColor(Color.WHITE).add(new Paragraph("Balance")));
	}

	public ArrayList<Table> getDetailsTables() {
		// The running balance starts from the beginning local-currency assets. filteringAccount is
		// read here before any check, so it must be non-null on every call.
		float previousBalance = filteringAccount.getBeginningAssets().localCurrency;
		// The table is built only once; later calls go straight to returning the cached list.
		if (detailsTables == null) {
			detailsTables = new ArrayList<>();
			// Relative widths: the operation name gets 8 of 19 parts, the four middle columns 2
			// each and the balance 3.
			detailsTable = new Table(new float[] { 8f, 2f, 2f, 2f, 2f, 3f });
			detailsTables.add(detailsTable);
			detailsTable.setWidthPercent(100);
			detailsTable.setTextAlignment(TextAlignment.CENTER);
			detailsTable.setFontSize(6);

			detailsTable.addHeaderCell(new Cell(1, 6).setBorder(Border.NO_BORDER).setBold().setFontSize(8).setBackgroundColor(configuration.getSequoiaGreen())
					.setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph(title)));
			detailsTable.addHeaderCell(new Cell(1, 6).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph("")));
			createMovementDetailsHeader();
			// The label spans five columns so that the amount lands under Balance. It is green for
			// zero or more and red below zero.
			detailsTable.addCell(new Cell(1, 5).setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
					.setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).setBold()
					.add(new Paragraph("Begin of period balance")));
			detailsTable.addCell(
					new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(
							TextAlignment.RIGHT).setFontColor(filteringAccount.getBeginningAssets().localCurrency >= 0 ? configuration.getSequoiaGreen() : configuration.getSequoiaRed()).setBold()
					.add(new Paragraph(configuration.getAmountFormatter().format(filteringAccount.getBeginningAssets().localCurrency))));

			// An operation is kept when its source or its target account code equals the filtered
			// account's code. Any other operation adds neither a row nor a change to the balance.
			for (Operation operation : operations) {
				if ((operation.getSourceAccount() != null
						&& operation.getSourceAccount().getCode().equals(filteringAccount.getCode())) ||
						(operation.getTargetAccount() != null
								&& operation.getTargetAccount().getCode().equals(filteringAccount.getCode()))) {

					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
							.setTextAlignment(TextAlignment.LEFT).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph(operation.getName())));

					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
							.setTextAlignment(TextAlignment.LEFT).setFontColor(configuration.getSequoiaGreen())
							.add(new Paragraph(configuration.getDateFormatter().format(operation.getValueDate()))));

					// Example: 100 sent from the filtered account to another cash account skips
					// the spot rate and is negated to -100, which shows 100 under Debit. 100
					// arriving on the filtered account at spot rate 1.1 becomes 110 under Credit.
					float amount = operation.getAmount();

					// apply the spot rate when the amount lands on a security or on the filtered account
					if (operation.getTargetAccount() == null
							|| operation.getTargetAccount().getType().indexOf("Security") >= 0
							|| (operation.getTargetAccount() != null && operation.getTargetAccount().getCode()
							.equals(filteringAccount.getCode()))) {
						// A spot rate of 0 counts as 1, so the amount is kept as is rather than
						// zeroed.
						amount = operation.getAmount()
								* (operation.getSpotRate() == 0 ? 1 : operation.getSpotRate());
					}
					// money leaving the filtered account is a debit
					if (operation.getTargetAccount() != null
							&& operation.getTargetAccount().getType().indexOf("Security") < 0
							&& operation.getSourceAccount() != null
							&& operation.getSourceAccount().getCode().equals(filteringAccount.getCode())) {
						// This applies only when the target is not a security, so an amount moved
						// into a security is left for the buy rule below.
						amount *= -1;
					}

					// a buy into a position is always a debit
					if (operation.getTargetPosition() != null
							&& operation.getOperationTypeCode().equals("OPE_TYPE_BUY") && amount >= 0) {
						// Only a non-negative amount is flipped, so an amount that is already
						// negative stays a debit instead of turning into a credit.
						amount *= -1;
					}

					// previousBalance now holds the balance after this row and ends as the
					// end-of-period figure.
					previousBalance += amount;

					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
							.setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
							.add(new Paragraph(
									filteringAccount != null ? filteringAccount.getCurrency() : operation.getTargetAccount()
											.getCurrency())));
					// A negative amount fills Debit with its absolute value and leaves Credit
					// blank. Zero or more fills Credit, so a zero amount shows as a credit of 0.
					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
							.setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaRed())
							.add(new Paragraph(amount < 0 ? configuration.getPriceFormatter().format(Math.abs(amount)) : " ")));
					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
							.setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
							.add(new Paragraph(amount >= 0 ? configuration.getPriceFormatter().format(Math.abs(amount)) : " ")));

					detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(
							TextAlignment.RIGHT).setFontColor(previousBalance >= 0 ? configuration.getSequoiaGreen() : configuration.getSequoiaRed())
							.add(new Paragraph(configuration.getAmountFormatter().format(previousBalance))));

				}
			}

			// This row mirrors the opening row. With no matching operations, the end balance
			// equals the beginning balance.
			detailsTable.addCell(new Cell(1, 5).setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
					.setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).setBold()
					.add(new Paragraph("End of period balance")));
			detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(7).setBackgroundColor(Color.WHITE)
					.setTextAlignment(TextAlignment.RIGHT).setFontColor(previousBalance >= 0 ? configuration.getSequoiaGreen() : configuration.getSequoiaRed()).setBold()
					.add(new Paragraph(configuration.getAmountFormatter().format(previousBalance))));
		}
		return detailsTables;
	}
}
