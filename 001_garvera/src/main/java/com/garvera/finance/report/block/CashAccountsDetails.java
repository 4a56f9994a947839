/*
 * Builds an iText PDF table of a portfolio's cash accounts, grouped into sections for current,
 * loan, forward and guarantee accounts, with subtotals and a grand total in the portfolio
 * currency. getDetailsTable builds the table once and keeps it in detailsTable. It adds a title
 * row, then, for each of these types present, a spacer, a section banner, a column header row from
 * createAccountDetailsHeader and one row per account from createAccountDetailsData. Each account's
 * row is followed by the sub-portfolio accounts of the same currency and type. Both create methods
 * write into detailsTable, so they only work once the table exists. Every cell, data included, is
 * added with addHeaderCell.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Account;
import com.garvera.finance.report.model.Portfolio;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.util.ArrayList;

public class CashAccountsDetails {
	/**
	 * Supplies the colour palette, the amount and spot formatters and the green used for the
	 * title, totals and borders.
	 */
	private ReportsConfiguration configuration;
	/**
	 * Source of the accounts, the sub-portfolios, the reporting currency and the account types
	 * that decide which sections appear.
	 */
	private Portfolio portfolio;
	/**
	 * Text of the full-width title row at the top of the table.
	 */
	private String title;
	/**
	 * Stays null until getDetailsTable builds it or setDetailsTable sets it; both create methods
	 * dereference it without a check.
	 */
	private Table detailsTable = null;
	/**
	 * When true, each row gains a spot rate column, so every width array and column span grows by
	 * one.
	 */
	private boolean withSpot = false;
	
	
    /**
     * Cash Accounts Details Constructor
     * @param configuration ReportsConfiguration
     * @param portfolio Portfolio
     * @param title Title as a String
     * @param withSpot Add a Spot rate column to the Cash Accounts table
     */
	public CashAccountsDetails(ReportsConfiguration configuration, Portfolio portfolio, String title, boolean withSpot) { 
		// Only stores the arguments; no table is built until getDetailsTable is called.
		this.configuration = configuration;
		this.portfolio = portfolio;
		this.title = title;
		this.withSpot = withSpot;
	}
	
	/**
	 * Populate Account Details table headers
	 * @param consolidated The Portfolio that is being treated is a consolidated version of itself and sub-portfolios
	 */
	public void createAccountDetailsHeader(boolean consolidated) {
		
		/** Account Details header */
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Number")));
		// Header cells are added in column order and must match the width array chosen in
		// getDetailsTable: nine columns plain, ten with the Bank column and one more with spot.
		// Colour index 4 of the configured palette is the header background.
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Name")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Currency")));
		// The Bank column only exists in consolidated tables, matching the extra narrow width (1f)
		// in the consolidated width arrays.
		if (consolidated)
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Bank")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Initial amount")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Movements")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("PnL")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Buy/Sell")));
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Final amount")));
		// Spot rate sits between the local final amount and the portfolio-currency final amount,
		// the same position the data rows use.
		if (withSpot)
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Spot rate")));
		// The last column label carries the portfolio currency code, e.g. "Final amount (EUR)"
		// when getCurrency returns "EUR".
		detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold().setBackgroundColor(configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.WHITE).add(new Paragraph("Final amount (" + portfolio.getCurrency() + ")")));
	}

	/**
	 * Populate Account Details table cells
	 * @param account Account to process
	 * @param consolidated The Portfolio that is being treated is a consolidated version of itself and sub-portfolios
	 * @param subPortfolio The account belongs to a sub-portfolio
	 */
	public void createAccountDetailsData(Account account, boolean consolidated, boolean subPortfolio) {
		/** Account Details data */ 
		if (consolidated)
			detailsTable.addHeaderCell(new Cell(1,2).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).setBold().add(new Paragraph("Consolidated " + account.getCurrency() + " account")));
		else if (subPortfolio) {
			// Sub-portfolio rows are drawn in italic so they read as children of the row above.
			// Callers pass consolidated as false for these rows, so only this branch applies.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getCode())));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getName())));
		}
		else {
			// Plain row for a portfolio without sub-portfolios: code and name fill the first two
			// columns, with no Bank column later.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getCode())));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getName())));
		}
		// Currency is the third column in every kind of row, bold for a consolidated row and
		// italic for a sub-portfolio row. When the first branch spans two columns, currency lands
		// in the same position.
		if (subPortfolio) {
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getCurrency())));
		}
		else if (consolidated)
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setBold().setFontColor(Color.BLACK).add(new Paragraph(account.getCurrency())));
		else
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getCurrency())));
		// A consolidated row has no single bank, so a dash fills the Bank column to keep the cell
		// count equal to the header's.
		if (consolidated)
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setBold().setFontColor(Color.BLACK).add(new Paragraph("-")));
		// Sub-portfolio rows fill the Bank column with their own bank. Such rows are only added
		// when sub-portfolios exist, which is also when the Bank column is present.
		if (subPortfolio)
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.LEFT).setFontColor(Color.BLACK).add(new Paragraph(account.getBank())));
		// The five amount columns follow the header order: initial and final local balances, then
		// the three movement figures from the movements details. All are formatted with the same
		// amount formatter.
		if (subPortfolio) {
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getBeginningAssets().localCurrency))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getCashMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getImpactingMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getBuySellDifference()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().localCurrency))));
			// Spot rate is the ratio of end assets in portfolio currency to end assets in local
			// currency. For example, 1100 over 1000 gives 1.1.
			if (withSpot) {
				// When both amounts are equal and non-zero, the rate is exactly 1, which means the
				// same currency, and "N/A" is shown. When local is 0, the condition fails and the
				// division is done.
				if (account.getEndAssets().portfolioCurrency == account.getEndAssets().localCurrency && account.getEndAssets().localCurrency != 0)
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph("N/A")));
				else
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getSpotFormatter().format(account.getEndAssets().portfolioCurrency/account.getEndAssets().localCurrency))));
			}
			// The last column holds the end balance converted into the portfolio currency, the
			// same figure getDetailsTable adds into totals for parent accounts.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setItalic().setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().portfolioCurrency))));
		}
		else if (consolidated) {
			// Consolidated rows repeat the amount layout in bold. The spot cell in this branch is
			// added without bold.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getBeginningAssets().localCurrency))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getCashMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getImpactingMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getBuySellDifference()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().localCurrency))));
			if (withSpot) {
				// Same N/A test as the sub-portfolio branch: equal and non-zero portfolio and
				// local end amounts.
				if (account.getEndAssets().portfolioCurrency == account.getEndAssets().localCurrency && account.getEndAssets().localCurrency != 0)
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph("N/A")));			
				else
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getSpotFormatter().format(account.getEndAssets().portfolioCurrency/account.getEndAssets().localCurrency))));			
			}
			// Final portfolio-currency amount in bold, closing the eleven or ten cells of a
			// consolidated row.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setBold().setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().portfolioCurrency))));
		}
		else {
			// Rows for a portfolio without sub-portfolios: nine cells, or ten with spot, matching
			// the plain header.
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getBeginningAssets().localCurrency))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getCashMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getImpactingMovement()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getMovementsDetails().getBuySellDifference()))));
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().localCurrency))));
			if (withSpot) {
				if (account.getEndAssets().portfolioCurrency == account.getEndAssets().localCurrency && account.getEndAssets().localCurrency != 0)
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph("N/A")));			
				else
					detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getSpotFormatter().format(account.getEndAssets().portfolioCurrency/account.getEndAssets().localCurrency))));			
			}
			detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setFontColor(Color.BLACK).add(new Paragraph(configuration.getAmountFormatter().format(account.getEndAssets().portfolioCurrency))));
		}
	}	
	
	/**
	 * @return Current Accounts table if it is already existing, otherwise it is newly created 
	 * @param consolidated The Portfolio that is being treated is a consolidated version of itself and sub-portfolios
	 */
	public Table getDetailsTable(boolean consolidated) {
		// The table is built only on the first call. Later calls return the cached table whatever
		// consolidated is, and setDetailsTable(null) forces a rebuild.
		if (detailsTable == null) { 
			// The width array length sets the column count: 11 or 10 when consolidated, 10 or 9
			// otherwise. The rows below fill it exactly when consolidated matches the
			// sub-portfolio test they use.
			if (consolidated) {
				if (withSpot)
					detailsTable = new Table(new float[] {2.5f, 3f, 1f, 1f, 2f, 2f, 2f, 2f, 2f, 2f, 2f});
				else
					detailsTable = new Table(new float[] {2.5f, 3f, 1f, 1f, 2f, 2f, 2f, 2f, 2f, 2f});
			}
			else {
				// Without the Bank column, the Name column gets 4f instead of 3f to absorb the
				// freed width.
				if (withSpot)
					detailsTable = new Table(new float[] {2.5f, 4f, 1f, 2f, 2f, 2f, 2f, 2f, 2f, 2f});
				else
					detailsTable = new Table(new float[] {2.5f, 4f, 1f, 2f, 2f, 2f, 2f, 2f, 2f});
			}
			// Full-width rows span every column. That is 9 plain or 10 with sub-portfolios, plus 1
			// for spot; for example, sub-portfolios with spot give 11.
			int columnSpan = portfolio.getSubPortfolios().length > 0 ? 10 : 9;
			if (withSpot)
				columnSpan++;
			// Full page width, centred text and a small 6pt default font for all cells not given
			// their own size.
			detailsTable.setWidthPercent(100f); 
			detailsTable.setTextAlignment(TextAlignment.CENTER); 
			detailsTable.setFontSize(6);
			
			// The title row spans all columns on the green background. It is added first, so it
			// sits above every section.
			detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(8).setBackgroundColor(configuration.getSequoiaGreen()).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph(title)));

			// Distinct account types of the parent portfolio, deduplicated with indexOf. Its size,
			// not the number of sections drawn, decides whether subtotals appear, so a type
			// outside the four named ones still counts.
			ArrayList <String> accountTypes = new ArrayList <> ();
			for(Account account: portfolio.getAccounts())
				if(accountTypes.indexOf(account.getType()) == -1)
				accountTypes.add(account.getType());
			
			// Border width 2/100f, i.e. 0.02, used above and below each subtotal row.
			SolidBorder bigBorder = new SolidBorder(configuration.getSequoiaGreen(), 2 / 100f);
			// Sum of the section totals. It covers parent accounts only, so sub-portfolio rows
			// shown beneath never add to it.
			float globalTotal = 0;
			
			/** Open Current Accounts Table **/
			if(accountTypes.indexOf("Current account") >= 0) {
				// An empty full-width cell with white text acts as a blank spacer line between
				// sections.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph(""))); //spacer line
				// Section banner on palette colour index 2, then a fresh column header row for
				// this section.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(7).setBackgroundColor(configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Current accounts")));
				// The consolidated flag passed here is whether sub-portfolios exist, not the
				// method's argument.
				createAccountDetailsHeader(portfolio.getSubPortfolios().length > 0);
				
				// Section subtotal in portfolio currency. For example, current accounts ending at
				// 1000 and -200 give 800.
				float total = 0;
				
				// Accounts are listed in the portfolio's own order, filtered by exact type string.
				for (Account account : portfolio.getAccounts()) {
					if (account.getType().equals("Current account")) {
						// Parent accounts are shown as consolidated rows whenever the portfolio
						// has sub-portfolios.
						createAccountDetailsData(account, portfolio.getSubPortfolios().length > 0, false);
						// Every sub-portfolio account with the same currency and type is listed
						// beneath. If two parent accounts share currency and type, those
						// sub-portfolio rows appear under each of them.
						for(Portfolio subPf : portfolio.getSubPortfolios())
							for(Account wrkAccount : subPf.getAccounts())
								if(wrkAccount.getCurrency().equals(account.getCurrency()) && wrkAccount.getType().equals(account.getType()))
									createAccountDetailsData(wrkAccount,false, true);
						// Only the parent account's portfolio-currency end amount is summed,
						// because it already stands for the consolidated position shown on its
						// row.
						total += account.getEndAssets().portfolioCurrency;
					}
				}
				
				// With a single account type, the subtotal would equal the grand total, so it is
				// skipped.
				if(accountTypes.size() > 1) // subtotal only when more than one account type is present
					detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder).setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Total (" + portfolio.getCurrency() + "): " + configuration.getAmountFormatter().format(total))));
				
				// The section total is folded into the grand total whether or not its subtotal row
				// was shown.
				globalTotal += total;
			} /** Close Current Accounts Table **/

			/** Open Loan Accounts Table **/
			if(accountTypes.indexOf("Loan account") >= 0) {
				// Loan accounts follow the same steps as current accounts: spacer, banner, header,
				// rows, optional subtotal.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph(""))); //spacer line
				// Banner text for the loan section.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(7).setBackgroundColor(configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Loan accounts")));
				// Each section repeats its own column header row.
				createAccountDetailsHeader(portfolio.getSubPortfolios().length > 0);

				// Loan subtotal restarts at zero for this section.
				float total = 0;
				
				// Only accounts typed exactly "Loan account" are drawn here.
				for (Account account : portfolio.getAccounts()) {
					if (account.getType().equals("Loan account")) {
						// Parent loan account row, consolidated when sub-portfolios exist.
						createAccountDetailsData(account, portfolio.getSubPortfolios().length > 0, false);
						// Matching sub-portfolio loan accounts of the same currency follow their
						// parent row.
						for(Portfolio subPf : portfolio.getSubPortfolios())
							for(Account wrkAccount : subPf.getAccounts())
								if(wrkAccount.getCurrency().equals(account.getCurrency()) && wrkAccount.getType().equals(account.getType()))
									createAccountDetailsData(wrkAccount,false, true);
						// Parent end amount in portfolio currency feeds the loan subtotal.
						total += account.getEndAssets().portfolioCurrency;
					}
				}
				
				// Loan subtotal row, shown only when more than one account type exists.
				if(accountTypes.size() > 1) // subtotal only when more than one account type is present
					detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder).setBorderTop(bigBorder).setBorderBottom(bigBorder).setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Total (" + portfolio.getCurrency() + "): " + configuration.getAmountFormatter().format(total))));
				
				// Loan total is added to the grand total.
				globalTotal += total;
			} /** Close Loan Accounts Table **/
			
			/** Open Forwards Accounts Table **/
			if(accountTypes.indexOf("Forward account") >= 0) {
				// Forward accounts are the third section, drawn in the same way.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph(""))); //spacer line
				// Banner text for the forward section.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(7).setBackgroundColor(configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Forward accounts")));
				// Column header row for the forward section.
				createAccountDetailsHeader(portfolio.getSubPortfolios().length > 0);

				// Forward subtotal restarts at zero.
				float total = 0;
				
				// Only accounts typed exactly "Forward account" are drawn here.
				for (Account account : portfolio.getAccounts()) {
					if (account.getType().equals("Forward account")) {
						// Parent forward account row.
						createAccountDetailsData(account, portfolio.getSubPortfolios().length > 0, false);
						// Matching sub-portfolio forward accounts follow their parent row.
						for(Portfolio subPf : portfolio.getSubPortfolios())
							for(Account wrkAccount : subPf.getAccounts())
								if(wrkAccount.getCurrency().equals(account.getCurrency()) && wrkAccount.getType().equals(account.getType()))
									createAccountDetailsData(wrkAccount,false, true);
						// Forward subtotal sums parent portfolio-currency end amounts.
						total += account.getEndAssets().portfolioCurrency;
					}
				}
				
				// Forward subtotal row, shown only with more than one account type.
				if(accountTypes.size() > 1) // subtotal only when more than one account type is present
					detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder).setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Total (" + portfolio.getCurrency() + "): " + configuration.getAmountFormatter().format(total))));
				
				// Forward total is added to the grand total.
				globalTotal += total;
			} /** Close Forwards Accounts Table **/
			
			
			/** Open Guarantee Accounts Table **/
			if(accountTypes.indexOf("Guarantee account") >= 0) {
				// Guarantee accounts are the last section.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph(""))); //spacer line
				// Banner text for the guarantee section.
				detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(7).setBackgroundColor(configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE).add(new Paragraph("Guarantee accounts")));
				// Column header row for the guarantee section.
				createAccountDetailsHeader(portfolio.getSubPortfolios().length > 0);

				// Guarantee subtotal restarts at zero.
				float total = 0;
				
				// Only accounts typed exactly "Guarantee account" are drawn here.
				for (Account account : portfolio.getAccounts()) {
					if (account.getType().equals("Guarantee account")) {
						// Parent guarantee account row.
						createAccountDetailsData(account, portfolio.getSubPortfolios().length > 0, false);
						// Matching sub-portfolio guarantee accounts follow their parent row.
						for(Portfolio subPf : portfolio.getSubPortfolios())
							for(Account wrkAccount : subPf.getAccounts())
								if(wrkAccount.getCurrency().equals(account.getCurrency()) && wrkAccount.getType().equals(account.getType()))
									createAccountDetailsData(wrkAccount,false, true);
						// Guarantee subtotal sums parent portfolio-currency end amounts.
						total += account.getEndAssets().portfolioCurrency;
					}
				}
				
				// Guarantee subtotal row, shown only with more than one account type.
				if(accountTypes.size() > 1) // subtotal only when more than one account type is present
					detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder).setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE).setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen()).add(new Paragraph("Total (" + portfolio.getCurrency() + "): " + configuration.getAmountFormatter().format(total))));
				
				// Guarantee total is added to the grand total.
				globalTotal += total;
			} /** Close Guarantee Accounts Table **/
			
			
			/** Global totals **/
			detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE).add(new Paragraph(""))); //spacer line
			// The grand total row is always added, even when no section was drawn, in which case
			// it shows a formatted zero.
			detailsTable.addHeaderCell(new Cell(1,columnSpan).setBorder(Border.NO_BORDER).setBold().setFontSize(8).setBackgroundColor(configuration.getSequoiaGreen()).setTextAlignment(TextAlignment.RIGHT).setFontColor(Color.WHITE).add(new Paragraph("Grand total (" + portfolio.getCurrency() + "): " + configuration.getAmountFormatter().format(globalTotal))));

		}
		// Returns the cached table, so callers share one instance; building does not add it to any
		// document.
		return detailsTable;
	}

	/**
	 * @param detailsTable Current Accounts table to set
	 */
	public void setDetailsTable(Table detailsTable) {
		// Replaces the cached table. Setting null makes the next getDetailsTable call rebuild from
		// the current portfolio.
		this.detailsTable = detailsTable;
	}
}
