/*
 * Builds the iText PDF tables for a portfolio positions report. getDetailsTables is the entry
 * point. It groups the portfolio's current positions by security type and by currency, and fills
 * one thirteen-column detail table per type through createPositionDetailsHeader and
 * createPositionDetailsData. It then builds two four-column summary tables through
 * createSummaryTable. All three helpers write into the shared detailsTable field, which
 * getDetailsTables points at a new table before using them. The finished list is cached: the
 * side-by-side summary table comes first, then the detail tables in sorted type order.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.Position;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds state between calls: the cached list and the table currently being filled. Only the first
 * getDetailsTables call does any building.
 */
public class SimplifiedPositionsDetails {

    /**
     * Supplies the colour palette, the brand green and the price, amount and percent formatters
     * used for every cell.
     */
    private ReportsConfiguration configuration;
    private Portfolio portfolio;
    private String title;
    /**
     * Stays null until the first getDetailsTables call. It then holds the built tables, so later
     * calls return the same list without rebuilding.
     */
    private ArrayList<Table> detailsTables = null;
    /**
     * The table the helper methods append to. getDetailsTables reassigns it for each security
     * type, and createSummaryTable replaces it with a new summary table on each call.
     */
    private Table detailsTable = null;

    /**
     * Only stores its arguments; no table is built until getDetailsTables is called. The title
     * becomes the prefix of every table heading.
     */
    public SimplifiedPositionsDetails(ReportsConfiguration configuration, Portfolio portfolio, String title) {
        this.configuration = configuration;
        this.portfolio = portfolio;
        this.title = title;
    }

    /**
     * Adds the thirteen column headings of a detail table, in the same order
     * createPositionDetailsData adds its cells. Reordering either side shifts values under the
     * wrong headings. The palette array must have at least five entries because index 4 is read
     * for every heading. As header cells, iText repeats them when a table breaks across pages.
     */
    private void createPositionDetailsHeader() {
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Code")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Name")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Quantity")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Currency")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Buy price")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Current price")));
        // This heading sits above getLocalCurrency, the amount in the security's own currency.
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Invested amount (security ccy)")));
        // The heading names the portfolio currency and sits above getPortfolio, the amount
        // converted into that currency.
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Invested amount (" + portfolio.getCurrency() + ")")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Weight")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Realized PnL")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Unrealized PnL")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Performance")));
        // The data rows fill this column with contribution plus FX contribution.
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[4])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Total Contribution")));
    }

    /**
     * Appends one row of thirteen cells for a position to whatever table detailsTable currently
     * points at. iText fills cells left to right and wraps at the column count, so the call order
     * fixes the columns. detailsTable must already be set, which getDetailsTables does before
     * calling it; calling it on a fresh instance dereferences null. The table-level font size of 6
     * applies because these cells set none.
     */
    public void createPositionDetailsData(Position position) {

        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(position.getCode())));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(position.getName())));
        // Quantity goes through the price formatter, like the buy and current prices, not the
        // amount formatter.
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(position.getQuantity()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(position.getCurrency())));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(position.getBuyPrice()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(position.getPrice()))));
        // The amount in the security's currency; the next cell shows the amount in portfolio
        // currency.
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getAmountFormatter().format(position.getLocalCurrency()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getAmountFormatter().format(position.getPortfolio()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(position.getWeight()))));
        // Realized and unrealized PnL use the price formatter, while weight, performance and
        // contribution use the percent formatter.
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(position.getRealizedPNL()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(position.getUnrealizedPNL()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(position.getUnrealizedPerformance()))));
        // Shows the total contribution as a sum: a contribution of 0.012 plus an FX contribution
        // of 0.003 gives 0.015 before percent formatting.
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(position.getContribution() + position.getFxContribution()))));
    }

    /**
     * Replaces detailsTable with a new four-column summary table and returns nothing. The caller
     * must take the table from the field before calling again, or it is lost. Each key yields one
     * row in list order. Every key must have an entry in positions, otherwise the getter on the
     * null lookup result throws. The title parameter shadows the field of the same name.
     */
    private void createSummaryTable(String title, ArrayList<String> keys, HashMap<String, Position> positions,
            Position totalPosition) {

        // Thin rule in the brand green, drawn above and below the total row.
        SolidBorder bigBorder = new SolidBorder(configuration.getSequoiaGreen(), 0.02F);

        // Relative widths 4, 4, 2, 2 out of 12 give the label and amount columns a third of the
        // width each, and the weight and contribution columns a sixth each.
        detailsTable = new Table(new float[]{4, 4,
            2, 2});
        detailsTable.setWidthPercent(100);
        detailsTable.setTextAlignment(TextAlignment.CENTER);
        detailsTable.setFontSize(6);
        // The title row spans all four columns.
        detailsTable.addHeaderCell(new Cell(1, 4)
                .setBorder(Border.NO_BORDER)
                .setBold()
                .setFontSize(8)
                .setBackgroundColor(configuration.getSequoiaGreen())
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE)
                .add(new Paragraph(title)));
        // Blank full-width row that leaves a gap between the title and the column headings.
        detailsTable.addHeaderCell(new Cell(1, 4)
                .setBorder(Border.NO_BORDER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("")));

        // The column headings use palette entry 2, the colour also used for the security type
        // heading in the detail tables.
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[2])
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Security type")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[2])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Invested amount (" + portfolio.getCurrency() + ")")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[2])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Weight")));
        detailsTable.addHeaderCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setFontSize(6)
                .setBold()
                .setBackgroundColor(configuration.getPdfColors()[2])
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE)
                .add(new Paragraph("Global contribution")));

        // One row per key. The caller sorts the keys, so rows appear alphabetically.
        for (String key : keys) {

            detailsTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .setTextAlignment(TextAlignment.LEFT)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(key)));
            // Looks the bucket up again for each cell; the same Position supplies amount, weight
            // and global contribution.
            detailsTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(configuration.getAmountFormatter().format(positions.get(key).getPortfolio()))));
            detailsTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(configuration.getPercentFormatter().format(positions.get(key).getWeight()))));
            detailsTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(configuration.getPercentFormatter().format(positions.get(key).getGlobalContribution()))));

        }

        // The total row leaves the label column blank and shows the grand totals in bold green
        // between the two rules.
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(bigBorder)
                .setBorderTop(bigBorder)
                .setBold()
                .setFontSize(7)
                .setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.RIGHT)
                .setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph("")));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(bigBorder)
                .setBorderTop(bigBorder)
                .setBold()
                .setFontSize(7)
                .setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(configuration.getAmountFormatter().format(totalPosition.getPortfolio()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(bigBorder)
                .setBorderTop(bigBorder)
                .setBold()
                .setFontSize(7)
                .setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(configuration.getPercentFormatter().format(totalPosition.getWeight()))));
        detailsTable.addCell(new Cell()
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(bigBorder)
                .setBorderTop(bigBorder)
                .setBold()
                .setFontSize(7)
                .setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(configuration.getPercentFormatter().format(totalPosition.getGlobalContribution()))));
    }

    /**
     * Builds every table on the first call and caches the list. Later calls skip the whole block
     * and return the same list instance, so changes a caller makes to it persist.
     */
    public ArrayList<Table> getDetailsTables() {

        if (detailsTables == null) {
            detailsTables = new ArrayList<Table>();
            // Types and currencies are collected from the current positions, while rows and totals
            // further down are drawn from getPositionsByWeight.
            Position[] currentPositions = portfolio.getCurrentPositions();

            ArrayList<String> securityTypes = new ArrayList<String>();
            ArrayList<String> currencies = new ArrayList<String>();
            HashMap<String, Integer> counts = new HashMap<String, Integer>();

            // Gathers each distinct type and currency in first-seen order, using indexOf as a
            // linear membership check.
            for (Position position : currentPositions) {

                if (securityTypes.indexOf(position.getType()) == -1) {
                    securityTypes.add(position.getType());
                    counts.put(position.getType(), 0);
                }
                if (currencies.indexOf(position.getCurrency()) == -1) {
                    currencies.add(position.getCurrency());
                }
                counts.put(position.getType(), counts.get(position.getType()) + 1);
            }

            // Natural String order is case-sensitive. For example, "Bond" precedes "Equity", and
            // any uppercase initial sorts before a lowercase one. This order decides the sequence
            // of detail tables and of summary rows.
            Collections.sort(securityTypes);
            Collections.sort(currencies);

            // Same rule style as in createSummaryTable, used for each per-type total row.
            SolidBorder bigBorder = new SolidBorder(configuration.getSequoiaGreen(), 0.02F);

            // Grand total built by adding up each type total. Only weight, portfolio amount,
            // contribution, FX contribution and global contribution are accumulated.
            Position totalAllTypes = new Position();

            // Type buckets are filled once per type after its table is done. Currency buckets grow
            // across all type iterations, because a currency can appear under several types.
            HashMap<String, Position> typesSummary = new HashMap<String, Position>();
            HashMap<String, Position> currenciesSummary = new HashMap<String, Position>();

            // Rows are taken from this ordering, so positions inside each detail table appear in
            // the portfolio's weight order.
            Position[] positionsByWeight = portfolio.getPositionsByWeight();

            // One detail table per distinct type, produced in sorted order.
            for (String securityType : securityTypes) {

                // Thirteen relative widths summing to 28.5: Code gets 2.5, Name 4, and each of the
                // other eleven columns 2, about 7% each.
                detailsTable = new Table(new float[]{2.5F, 4,
                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2});
                // The table is added to the list before it is filled. The list keeps the
                // reference, so the cells added below still appear.
                detailsTables.add(detailsTable);
                detailsTable.setWidthPercent(100);
                detailsTable.setTextAlignment(TextAlignment.CENTER);
                detailsTable.setFontSize(6);
                // Heading spanning all thirteen columns, built from the report title plus " -
                // DETAILS".
                detailsTable.addHeaderCell(new Cell(1, 13)
                        .setBorder(Border.NO_BORDER)
                        .setBold()
                        .setFontSize(8)
                        .setBackgroundColor(configuration.getSequoiaGreen())
                        .setTextAlignment(TextAlignment.LEFT)
                        .setFontColor(Color.WHITE)
                        .add(new Paragraph(title + " - DETAILS")));
                detailsTable.addHeaderCell(new Cell(1, 13)
                        .setBorder(Border.NO_BORDER)
                        .setFontColor(Color.WHITE)
                        .add(new Paragraph("")));

                String securityTypeTitle = "";

                // Turns the type into a plural heading: "Equity" becomes "Equities" and "Bond"
                // becomes "Bonds". The check is case-sensitive and looks only at the last letter.
                if (securityType.endsWith("y")) {
                    securityTypeTitle = securityType.subSequence(0, securityType.length() - 1) + "ies";
                } else {
                    securityTypeTitle = securityType + "s";
                }

                detailsTable.addHeaderCell(new Cell(1, 13)
                        .setBorder(Border.NO_BORDER)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(configuration.getPdfColors()[2])
                        .setTextAlignment(TextAlignment.LEFT)
                        .setFontColor(Color.WHITE)
                        .add(new Paragraph(securityTypeTitle)));

                // The column headings come after the three full-width header rows, so all four
                // rows form the repeated header block.
                createPositionDetailsHeader();

                // Fresh per-type accumulator, discarded into typesSummary after this type's rows.
                Position totalPerType = new Position();

                // Scans every weighted position for each type and keeps only exact, case-sensitive
                // type matches. The whole list is scanned once per type.
                for (Position position : positionsByWeight) {

                    if (position.getType().equals(securityType)) {

                        createPositionDetailsData(position);
                        // Each position is added to its type total and, just below, to its
                        // currency bucket. The type and currency summaries therefore cover the
                        // same positions.
                        totalPerType.setWeight(position.getWeight() + totalPerType.getWeight());
                        totalPerType.setPortfolio(position.getPortfolio() + totalPerType.getPortfolio());
                        totalPerType.setContribution(position.getContribution() + totalPerType.getContribution());
                        totalPerType.setFxContribution(position.getFxContribution() + totalPerType.getFxContribution());
                        totalPerType.setGlobalContribution(position.getGlobalContribution() + totalPerType.getGlobalContribution());
                        // Creates a currency bucket the first time a currency is met, then
                        // accumulates into it.
                        if (currenciesSummary.get(position.getCurrency()) == null) {
                            currenciesSummary.put(position.getCurrency(), new Position());
                        }
                        Position currencyPosition = currenciesSummary.get(position.getCurrency());
                        currencyPosition.setWeight(position.getWeight() + currencyPosition.getWeight());
                        currencyPosition.setPortfolio(position.getPortfolio() + currencyPosition.getPortfolio());
                        currencyPosition.setContribution(position.getContribution() + currencyPosition.getContribution());
                        currencyPosition.setFxContribution(position.getFxContribution() + currencyPosition.getFxContribution());
                        currencyPosition.setGlobalContribution(position.getGlobalContribution() + currencyPosition.getGlobalContribution());
                    }
                }

                // The empty cell spans the first seven columns, Code through the security-currency
                // amount. The next two totals then line up under the portfolio-currency amount and
                // Weight. The spans 7, 1, 1, 3 and 1 add up to thirteen.
                detailsTable.addCell(new Cell(1, 7)
                        .setBorder(Border.NO_BORDER)
                        .setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER)
                        .setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph("")));
                detailsTable.addCell(new Cell()
                        .setBorder(Border.NO_BORDER)
                        .setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER)
                        .setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(configuration.getAmountFormatter().format(totalPerType.getPortfolio()))));
                detailsTable.addCell(new Cell()
                        .setBorder(Border.NO_BORDER)
                        .setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER)
                        .setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(configuration.getPercentFormatter().format(totalPerType.getWeight()))));
                // Blank span over the PnL and Performance columns, whose values are not totalled.
                detailsTable.addCell(new Cell(1, 3)
                        .setBorder(Border.NO_BORDER)
                        .setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER)
                        .setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph("")));
                // The last column shows the summed global contribution, while the rows above it
                // show contribution plus FX contribution.
                detailsTable.addCell(new Cell()
                        .setBorder(Border.NO_BORDER)
                        .setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder)
                        .setBold()
                        .setFontSize(7)
                        .setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER)
                        .setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(configuration.getPercentFormatter().format(totalPerType.getGlobalContribution()))));

                // Records this type's total for the summary table and folds it into the grand
                // total.
                typesSummary.put(securityType, totalPerType);
                totalAllTypes.setWeight(totalAllTypes.getWeight() + totalPerType.getWeight());
                totalAllTypes.setPortfolio(totalAllTypes.getPortfolio() + totalPerType.getPortfolio());
                totalAllTypes.setContribution(totalAllTypes.getContribution() + totalPerType.getContribution());
                totalAllTypes.setFxContribution(totalAllTypes.getFxContribution() + totalPerType.getFxContribution());
                totalAllTypes.setGlobalContribution(totalAllTypes.getGlobalContribution() + totalPerType.getGlobalContribution());

            }

            // Two equal columns that place the type summary and the currency summary side by side.
            Table summaryTable = new Table(new float[]{10, 10
            });
            summaryTable.setWidthPercent(100);
            // Each summary is built into detailsTable and must be wrapped into its cell right
            // away, because the next createSummaryTable call replaces the field.
            createSummaryTable(title + " - Summary by security types", securityTypes, typesSummary, totalAllTypes);
            summaryTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .add(detailsTable));
            // Reuses the type grand total for the currency summary. Every position that fed a type
            // total also fed exactly one currency bucket, so the overall sums agree.
            createSummaryTable(title + " - Summary by currencies", currencies, currenciesSummary, totalAllTypes);
            summaryTable.addCell(new Cell()
                    .setBorder(Border.NO_BORDER)
                    .add(detailsTable));

            // Inserts the summary at the front, so the list holds the summary table followed by
            // one detail table per type. For an empty portfolio only the summary table exists, and
            // its total rows show a freshly constructed Position's values.
            detailsTables.add(0, summaryTable);

        }
        // Returns the cached list; no tables are rebuilt on repeat calls.
        return detailsTables;
    }

}
