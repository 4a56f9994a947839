/*
 * Builds iText layout tables for a PDF portfolio report: one or more detail tables per security
 * type that list each current position with a totals row, plus a two-column summary table that
 * groups the same positions by security type and by currency. getDetailsTables is the entry point;
 * it builds the list on first call and returns the cached list afterwards. The detailsTable field
 * is shared working state: createPositionDetailsHeader and createPositionDetailsData append to
 * whatever table it holds, and createSummaryTable replaces it, so the calling code must point it
 * at the right table first. The summary table is placed at index 0, ahead of every detail table.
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

public class PositionsDetails {
    private ReportsConfiguration configuration;
    private Portfolio portfolio;
    private String title;
    /**
     * Cached result of getDetailsTables; null means the tables have not been built yet, and any
     * non-null value is returned unchanged on later calls.
     */
    private ArrayList<Table> detailsTables=null;
    /**
     * The table that the header, row and summary helpers write into; it is reassigned for each
     * security type, for each 16-row continuation and by createSummaryTable, and it stays null
     * until getDetailsTables runs.
     */
    private Table detailsTable=null;


    /**
     * Only stores its arguments; no table is built until getDetailsTables is called, so the
     * portfolio's positions are read at that moment rather than here.
     */
    public PositionsDetails(ReportsConfiguration configuration, Portfolio portfolio, String title) {
        this.configuration = configuration;
        this.portfolio = portfolio;
        this.title = title;
    }

    /**
     * Appends the 15 column headings to the current detailsTable, in the same order that
     * createPositionDetailsData fills its cells. Both must stay in step with the 15 widths used
     * when the detail tables are created. Because these are header cells, iText repeats them when
     * a table breaks across pages. The background colour is read from index 4 of getPdfColors, so
     * that array needs at least five entries.
     */
    private void createPositionDetailsHeader() {
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE).add(new Paragraph("Code")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE).add(new Paragraph("Name")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Quantity")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Currency")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Buy price")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Current price")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Invested amount (security ccy)")));
        // The portfolio's own currency goes into the heading, so this column is labelled with the
        // reporting currency, while the column before it is per security.
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Invested amount (" + this.portfolio.getCurrency() + ")")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Weight")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Realized PnL")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Unrealized PnL")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Performance")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Market Contribution")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Forex Contribution")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[4]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Total Contribution")));
    }
    
    /**
     * Appends one data row of 15 cells for position p to the current detailsTable. The caller must
     * already have created that table and its headers, because a null detailsTable fails on the
     * first addCell. Quantities and prices use the price formatter, amounts use the amount
     * formatter, and weights and contributions use the percent formatter.
     */
    public void createPositionDetailsData(Position p) {
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.BLACK).add(new Paragraph(p.getCode())));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.BLACK).add(new Paragraph(p.getName())));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(p.getQuantity()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK).add(new Paragraph(p.getCurrency())));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(p.getBuyPrice()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(p.getPrice()))));
        // getLocalCurrency supplies the amount in the security's currency and getPortfolio the
        // amount in the portfolio currency, matching the two "Invested amount" headings.
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getAmountFormatter().format(p.getLocalCurrency()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getAmountFormatter().format(p.getPortfolio()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(p.getWeight()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(p.getRealizedPNL()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPriceFormatter().format(p.getUnrealizedPNL()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(p.getUnrealizedPerformance()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(p.getContribution()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter().format(p.getFxContribution()))));
        // The last column is not stored on the position but summed here. For example, a
        // contribution of 0.012 and an FX contribution of -0.003 give 0.009, which the percent
        // formatter then renders.
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.BLACK)
                .add(new Paragraph(configuration.getPercentFormatter()
                        .format(p.getContribution() + p.getFxContribution()))));
    }
    
    /**
     * Builds a new 4-column summary table and leaves it in detailsTable instead of returning it,
     * so the caller must read detailsTable before anything else reassigns it. One row is written
     * per entry of keys, in list order, and each key must be present in positions. If a key is
     * missing, get returns null and the getPortfolio call fails. totalPosition supplies the bold
     * footer row.
     */
    private void createSummaryTable(String title, ArrayList<String> keys, HashMap<String, Position> positions,
            Position totalPosition) {
        // A thin line in the getSequoiaGreen colour that frames the totals row above and below.
        final SolidBorder bigBorder = new SolidBorder(configuration.getSequoiaGreen(), 0.02f);

        // Relative widths 4:4:2:2 give the label and amount columns twice the space of the weight
        // and contribution columns.
        detailsTable = new Table(new float[] { 4f,4f,2f,2f });
        detailsTable.setWidthPercent(100);
        detailsTable.setTextAlignment(TextAlignment.CENTER);
        detailsTable.setFontSize(6);

        // The title row and the empty spacer row below it each span all 4 columns, so the column
        // headings start on the third header row.
        detailsTable.addHeaderCell(new Cell(1, 4).setBorder(Border.NO_BORDER).setBold().setFontSize(8)
                .setBackgroundColor(this.configuration.getSequoiaGreen()).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE).add(new Paragraph(title)));
        detailsTable.addHeaderCell(new Cell(1, 4).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE)
                .add(new Paragraph("")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT)
                .setFontColor(Color.WHITE).add(new Paragraph("Security type")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Invested amount (" + this.portfolio.getCurrency() + ")")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Weight")));
        detailsTable.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setFontSize(6).setBold()
                .setBackgroundColor(this.configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.CENTER)
                .setFontColor(Color.WHITE).add(new Paragraph("Global contribution")));
        // Rows follow the order of keys, which the caller has already sorted, so the summary is
        // alphabetical. An empty keys list leaves only the headers and the totals row.
        for (String key : keys) {
            detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT)
                    .setFontColor(Color.BLACK).add(new Paragraph(key)));
            detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(configuration.getAmountFormatter().format(positions.get(key).getPortfolio()))));
            detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK)
                    .add(new Paragraph(configuration.getPercentFormatter().format(positions.get(key).getWeight()))));
            detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(Color.BLACK).add(new Paragraph(
                            configuration.getPercentFormatter().format(positions.get(key).getGlobalContribution()))));
        }

        // The totals row has no label: its first cell is an empty, framed cell so the border still
        // runs across the whole width.
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.RIGHT).setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph("")));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(configuration.getAmountFormatter().format(totalPosition.getPortfolio()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(configuration.getPercentFormatter().format(totalPosition.getWeight()))));
        detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                .add(new Paragraph(
                        configuration.getPercentFormatter().format(totalPosition.getGlobalContribution()))));
    }

    /**
     * Builds every detail table and the summary table on the first call, then returns the same
     * list object on each later call. Calls are therefore not rebuilt from the portfolio, and
     * changes made to the returned list persist. With no current positions, the list holds only
     * the summary table, whose footer shows the empty totals.
     */
    public ArrayList<Table> getDetailsTables() {
        if (this.detailsTables == null) {
            this.detailsTables = new ArrayList<Table>();
            
            // In one pass over the positions, this collects the distinct security types and
            // currencies in first-seen order and counts the positions per type. indexOf is a
            // linear scan, so duplicates are detected by equals.
            ArrayList<String> securityTypes = new ArrayList<String>();
            ArrayList<String> currencies = new ArrayList<String>();
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            for (Position p : portfolio.getCurrentPositions()) {
                if (securityTypes.indexOf(p.getType()) == -1) {
                    securityTypes.add(p.getType());
                    // The count starts at 0 when a type is first seen and is then incremented on
                    // the line below, so the first position already counts as 1. For types Equity,
                    // Bond, Equity this gives Equity=2 and Bond=1.
                    counts.put(p.getType(), Integer.valueOf(0));
                }
                if (currencies.indexOf(p.getCurrency()) == -1) {
                    currencies.add(p.getCurrency());
                }
                counts.put(p.getType(), counts.get(p.getType()).intValue() + 1);
            }
            // Both lists are sorted by String natural order, which is case-sensitive. This fixes
            // the order of the detail tables and of the summary rows.
            Collections.sort(securityTypes);
            Collections.sort(currencies);

            // The same thin frame line as in createSummaryTable, used for the totals row of each
            // detail table.
            final SolidBorder bigBorder = new SolidBorder(configuration.getSequoiaGreen(), 0.02f);

            // These accumulators assume a new Position starts with zero weight, amount and
            // contributions, since every sum below adds onto those initial values.
            Position totalAllTypes = new Position();
            HashMap<String, Position> typesSummary = new HashMap<String, Position>();
            HashMap<String, Position> currenciesSummary = new HashMap<String, Position>();
            for (String securityType : securityTypes) {
                // Fifteen relative widths, one per heading in createPositionDetailsHeader; the
                // wider first two hold code and name.
                detailsTable = new Table(new float[] {2.5f,4f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f});
                detailsTables.add(detailsTable);
                detailsTable.setWidthPercent(100);
                detailsTable.setTextAlignment(TextAlignment.CENTER);
                detailsTable.setFontSize(6);

                // The report title spans all 15 columns, followed by an empty spacer row, the
                // pluralised type name and then the column headings.
                detailsTable.addHeaderCell(
                        new Cell(1, 15).setBorder(Border.NO_BORDER).setBold().setFontSize(8)
                                .setBackgroundColor(this.configuration.getSequoiaGreen())
                                .setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE)
                                .add(new Paragraph(title + " - DETAILS")));
                detailsTable.addHeaderCell(new Cell(1, 15).setBorder(Border.NO_BORDER).setFontColor(Color.WHITE)
                        .add(new Paragraph("")));
                // A crude plural for the type heading: a trailing "y" becomes "ies", so "Equity"
                // becomes "Equities"; any other name gets an "s", so "Bond" becomes "Bonds".
                String securityTypeTitle = "";
                if (securityType.endsWith("y")) {
                    securityTypeTitle = securityType.subSequence(0, securityType.length() - 1) + "ies";
                } else {
                    securityTypeTitle = securityType + "s";
                }
                detailsTable.addHeaderCell(new Cell(1, 15).setBorder(Border.NO_BORDER).setBold().setFontSize(7)
                        .setBackgroundColor(this.configuration.getPdfColors()[2]).setTextAlignment(TextAlignment.LEFT)
                        .setFontColor(Color.WHITE).add(new Paragraph(securityTypeTitle)));
                createPositionDetailsHeader();

                // Every position is scanned again for each type and filtered by equals, so within
                // a type the rows keep the portfolio's own order.
                Position totalPerType = new Position();
                int counter = 0;
                for (Position p : portfolio.getCurrentPositions()) {
                    if (p.getType().equals(securityType)) {
                        // Data
                        createPositionDetailsData(p);
                        // Only weight, portfolio amount and the three contribution figures are
                        // summed; quantities and prices are not additive across securities, so
                        // they are left out of the totals.
                        totalPerType.setWeight(p.getWeight() + totalPerType.getWeight());
                        totalPerType.setPortfolio(p.getPortfolio() + totalPerType.getPortfolio());
                        totalPerType.setContribution(p.getContribution() + totalPerType.getContribution());
                        totalPerType.setFxContribution(p.getFxContribution() + totalPerType.getFxContribution());
                        totalPerType.setGlobalContribution(
                                p.getGlobalContribution() + totalPerType.getGlobalContribution());

                        // Sum-up currencies
                        if (currenciesSummary.get(p.getCurrency()) == null) {
                            currenciesSummary.put(p.getCurrency(), new Position());
                        }
                        Position currencyPosition = currenciesSummary.get(p.getCurrency());
                        currencyPosition.setWeight(p.getWeight() + currencyPosition.getWeight());
                        currencyPosition.setPortfolio(p.getPortfolio() + currencyPosition.getPortfolio());
                        currencyPosition.setContribution(p.getContribution() + currencyPosition.getContribution());
                        currencyPosition.setFxContribution(p.getFxContribution() + currencyPosition.getFxContribution());
                        currencyPosition.setGlobalContribution(
                                p.getGlobalContribution() + currencyPosition.getGlobalContribution());

                        // Continue on a new table every 16 rows, unless this was the last position of the type
                        counter++;
                        // After every 16th row, a fresh table is started with the same title,
                        // spacer, type and column headers, unless that row was the type's last.
                        // For 32 positions, a new table starts after row 16; after row 32 the
                        // counter equals the count, so no empty table is opened and the totals row
                        // lands on the second table. With 17 positions, the second table holds one
                        // row plus the totals.
                        if (counter % 16 == 0 && counter != counts.get(securityType).intValue()) {
                            detailsTable = new Table(new float[] {2.5f,4f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f,2f});
                            // Each continuation table is appended to the list right away, so the
                            // detail tables appear in the order their rows were written.
                            detailsTables.add(detailsTable);
                            detailsTable.setWidthPercent(100);
                            detailsTable.setTextAlignment(TextAlignment.CENTER);
                            detailsTable.setFontSize(6);

                            detailsTable.addHeaderCell(
                                    new Cell(1, 15).setBorder(Border.NO_BORDER).setBold().setFontSize(8)
                                            .setBackgroundColor(this.configuration.getSequoiaGreen())
                                            .setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE)
                                            .add(new Paragraph(title + " - DETAILS")));
                            detailsTable.addHeaderCell(new Cell(1, 15).setBorder(Border.NO_BORDER)
                                    .setFontColor(Color.WHITE).add(new Paragraph("")));
                            detailsTable.addHeaderCell(new Cell(1, 15).setBorder(Border.NO_BORDER).setBold()
                                    .setFontSize(7).setBackgroundColor(this.configuration.getPdfColors()[2])
                                    .setTextAlignment(TextAlignment.LEFT).setFontColor(Color.WHITE)
                                    .add(new Paragraph(securityTypeTitle)));
                            createPositionDetailsHeader();
                        }
                    }
                }

                // Sum-up positions
                detailsTable.addCell(new Cell(1, 7).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph("")));
                detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(configuration.getAmountFormatter().format(totalPerType.getPortfolio()))));
                detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(configuration.getPercentFormatter().format(totalPerType.getWeight()))));
                // This 3-column gap skips Realized PnL, Unrealized PnL and Performance, which are
                // not totalled. The remaining three cells sit under Market, Forex and Total
                // Contribution.
                detailsTable.addCell(new Cell(1, 3).setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph("")));
                detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(
                                configuration.getPercentFormatter().format(totalPerType.getContribution()))));
                detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(
                                configuration.getPercentFormatter().format(totalPerType.getFxContribution()))));
                // Under Total Contribution, the totals row shows the summed global contribution,
                // whereas each data row shows contribution plus FX contribution.
                detailsTable.addCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(bigBorder)
                        .setBorderTop(bigBorder).setBold().setFontSize(7).setBackgroundColor(Color.WHITE)
                        .setTextAlignment(TextAlignment.CENTER).setFontColor(configuration.getSequoiaGreen())
                        .add(new Paragraph(
                                configuration.getPercentFormatter().format(totalPerType.getGlobalContribution()))));

                // Each type's totals feed both the by-type summary rows and the overall footer;
                // totalAllTypes adds up the per-type sums field by field.
                typesSummary.put(securityType, totalPerType);
                totalAllTypes.setWeight(totalAllTypes.getWeight() + totalPerType.getWeight());
                totalAllTypes.setPortfolio(totalAllTypes.getPortfolio() + totalPerType.getPortfolio());
                totalAllTypes.setContribution(totalAllTypes.getContribution() + totalPerType.getContribution());
                totalAllTypes
                        .setFxContribution(totalAllTypes.getFxContribution() + totalPerType.getFxContribution());
                totalAllTypes.setGlobalContribution(
                        totalAllTypes.getGlobalContribution() + totalPerType.getGlobalContribution());
            }
            
            // Two equal columns place the by-type and by-currency summaries side by side.
            Table summaryTable = new Table(new float[] {10f,10f});
            summaryTable.setWidthPercent(100);
            // createSummaryTable leaves its result in detailsTable, so the table must be wrapped
            // into a cell before the next call replaces it. Swapping these two lines would put the
            // currency summary in twice.
            createSummaryTable(title + " - Summary by security types", securityTypes, typesSummary, totalAllTypes);
            summaryTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(detailsTable));
            // The currency summary reuses totalAllTypes as its footer, because grouping by
            // currency covers the same set of positions as grouping by type.
            createSummaryTable(title + " - Summary by currencies", currencies, currenciesSummary, totalAllTypes);
            summaryTable.addCell(new Cell().setBorder(Border.NO_BORDER).add(detailsTable));
            
            // Inserted at index 0 so the summary comes before every detail table in the returned
            // list.
            this.detailsTables.add(0,summaryTable);
        }
        return this.detailsTables;

    }
}
