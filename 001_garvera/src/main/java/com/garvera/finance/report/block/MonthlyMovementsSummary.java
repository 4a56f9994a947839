/*
 * Builds, once per instance, an iText table that shows a portfolio's movements month by month
 * across twelve columns plus a TOTAL column. getDetailsTable first picks the window. The window
 * starts eleven months before the portfolio's working date and moves forward past any leading
 * months that lack a MONTHLY_PERFORMANCE entry. It then adds a title row, a spacer row, a month
 * heading row and nine data rows, each read by end-of-month date from the portfolio's
 * movement-details map. Every cell, data rows included, goes in through addHeaderCell, and the
 * finished table is cached in a field for later calls.
 */
package com.garvera.finance.report.block;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.MovementDetails;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.utility.DateUtil;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the inputs given to the constructor and the table built from them; nothing is laid out
 * until getDetailsTable runs.
 */
public class MonthlyMovementsSummary {
    private ReportsConfiguration configuration;
    private Portfolio portfolio;
    /**
     * Stays null until the first getDetailsTable call and then holds the built table. The null
     * check is the only guard, so the build runs once per instance, and later changes to the
     * portfolio or configuration do not reach the table.
     */
    private Table detailsTable = null;
    /**
     * Formats month headings as an abbreviated month name followed by a two-digit year, in the
     * default locale. SimpleDateFormat is not thread-safe, and this instance belongs to this
     * object alone.
     */
    private SimpleDateFormat tableDateFormatter = new SimpleDateFormat("MMM-yy");
    /**
     * Text of the first row; the constructor always replaces the empty default.
     */
    private String title = "";

    /**
     * Only stores the three references. The table is built on first request, so the portfolio must
     * hold its tracks and movement details by the time getDetailsTable is called.
     */
    public MonthlyMovementsSummary(ReportsConfiguration configuration, Portfolio portfolio, String title) {
        this.configuration = configuration;
        this.portfolio = portfolio;
        this.title = title;
    }

    /**
     * Returns the cached table when there is one; otherwise builds it in the order the cells are
     * added. iText fills cells left to right and wraps after fourteen columns, so every row must
     * add exactly fourteen cells, or all later rows slide out of their columns.
     */
    public Table getDetailsTable() {
        if (detailsTable == null) {
            // Fourteen relative widths: a label column twice as wide as each of the twelve month
            // columns and the TOTAL column. The label therefore takes 2 of 15 width units, about
            // 13 percent of the full width.
            detailsTable = new Table(new float[]{2f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});
            detailsTable.setBorder(new SolidBorder(Color.GRAY, 0.01f));
            detailsTable.setWidthPercent(100f);
            // The right alignment and 6-point font set here apply to every cell that does not
            // override them; only the title cell switches to left alignment and 8 points.
            detailsTable.setTextAlignment(TextAlignment.RIGHT);
            detailsTable.setFontSize(6f);

            // skip leading months without performance data
            Date startDate = DateUtil.addOrRemoveMonths(portfolio.getWorkingDate(), -11);
            // Number of leading months in the window without performance data, from 0 when the
            // first month has data up to 12 when none does.
            int shift = 0;
            // Walks the twelve candidate months oldest first and stops at the first one that has
            // data. The tracks map must hold a MONTHLY_PERFORMANCE map; without it the lookup
            // below calls get on null and throws a NullPointerException.
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                // Counts only the leading months with no MONTHLY_PERFORMANCE entry: the first month
                // with data ends the count, so a gap in the middle or at the end does not move the
                // window. The map lookup needs the same end-of-month Date the track was keyed with,
                // or every month counts as missing.
                if (((HashMap) portfolio.getTracks().get("MONTHLY_PERFORMANCE")).get(workDate) == null) {
                    shift++;
                } else {
                    break;
                }
            }

            // Moves the window start past the empty months while keeping twelve columns. Example:
            // if the first three months lack data, shift is 3, and the columns cover offsets 3 to
            // 14 from the original start. That runs from the first month with data to three months
            // after the working date's month. If no month has data, shift is 12 and every column
            // falls after the working date's month.
            startDate = DateUtil.addOrRemoveMonths(startDate, shift);

            //row #1
            detailsTable.addHeaderCell(
                    new Cell(1, 14).setBorder(Border.NO_BORDER)
                            .setBold()
                            .setFontSize(8f)
                            .setBackgroundColor(configuration.getSequoiaGreen())
                            .setTextAlignment(TextAlignment.LEFT)
                            .setFontColor(Color.WHITE)
                            .add(new Paragraph(title)
                            )
            );

            //row #2
            detailsTable.addHeaderCell(
                    new Cell(1, 14).setBorder(Border.NO_BORDER)
                            .setFontColor(Color.WHITE)
                            .add(new Paragraph(""))
            );

            //row #3
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setBackgroundColor(configuration.getSequoiaGreen())
                            .setFontColor(Color.WHITE)
                            .add(new Paragraph(""))
            );
            // Completes the heading row that the blank label cell started: twelve month names,
            // then TOTAL, for fourteen cells. Rows #1 and #2 each fill all fourteen columns with
            // one spanning cell, and the second is an empty spacer.
            for (int i = 0; i < 12; i++) {
                // Takes the end of month first and then adds months, the reverse of the data
                // loops. Only the formatted month and year reach the page, so this date does not
                // have to match a map key exactly.
                Date workDate = DateUtil.addOrRemoveMonths(DateUtil.getEndOfMonth(startDate), i);

                Paragraph month = new Paragraph(tableDateFormatter.format(workDate));
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .setBackgroundColor(configuration.getSequoiaGreen())
                                .setFontColor(Color.WHITE)
                                .add(month)
                );
            }
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setBackgroundColor(configuration.getSequoiaGreen())
                            .setFontColor(Color.WHITE)
                            .add(new Paragraph("TOTAL"))
            );
            // One paragraph, a dash at 4 points, is placed in every cell that has no value, both
            // for months missing from the map and for row totals of zero.
            Paragraph noData = new Paragraph("-");
            noData.setFontSize(4f);

            //Withdrawals (negative movements)
            HashMap<Date, MovementDetails> allDetails = portfolio.getMovementsDetails();
            // Running row sum for the TOTAL column; it is reset to zero before each of the nine
            // data rows.
            double total = 0.0d;

            // Each data row has the same shape: a green label cell, twelve month cells and one
            // total cell, which keeps the row at fourteen cells and in line with the headings.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Withdrawals:"))
            );
            // Rebuilds each month's end-of-month key from startDate exactly as the shift loop did,
            // so the lookups use the dates the movement map is keyed by.
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                // A month with no entry shows the dash and adds nothing to the total, while a
                // month whose entry holds zero shows the formatted zero.
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getNegative())))
                    );
                    // Adds the same value that was printed, so the total equals the sum of the
                    // month cells shown in this row.
                    total += details.getNegative();
                }
            }
            // The total is compared exactly with 0.0. A row with no data, a row of all-zero
            // entries and a row whose values cancel, such as 500 in one month and -500 in another,
            // all print the dash instead of a formatted zero.
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //Fees
            total = 0.0d;
            // Fees follow the same loop and total rule as withdrawals, reading getFees for each
            // month.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Fees:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getFees())))
                    );
                    total += details.getFees();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //Contributions (positive movements)
            total = 0.0d;
            // Contributions read getPositive per month; their missing-month and zero-total
            // handling matches the rows above.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Contributions:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getPositive())))
                    );
                    total += details.getPositive();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //Profit and loss
            total = 0.0d;
            // The label names coupons, dividends and accruals, but the row reads getPnl for each
            // month.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Coupons/Dividends/Accrued/...:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getPnl())))
                    );
                    total += details.getPnl();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //Loans
            total = 0.0d;
            // Loans read getLoan per month under the same dash and total rules.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Loans:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getLoan())))
                    );
                    total += details.getLoan();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //Securities movements
            total = 0.0d;
            // Transferred securities read getSecurityTransfer per month; transfers in and out both
            // land in this one value.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Transferred securities (in/out):"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getSecurityTransfer())))
                    );
                    total += details.getSecurityTransfer();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //TOTAL
            total = 0.0d;
            // Bold label; this row reads getTotalNoBuySell from each month's details rather than
            // adding up the rows above it, so its cells show whatever that getter returns.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .setBold()
                            .add(new Paragraph("TOTAL MOVEMENTS:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getTotalNoBuySell())))
                    );
                    total += details.getTotalNoBuySell();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //securities BUY/SELL
            total = 0.0d;
            // Bought and sold securities appear on their own row after TOTAL MOVEMENTS, reading
            // getBuySellDifference per month.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .add(new Paragraph("Bought/sold securities:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getBuySellDifference())))
                    );
                    total += details.getBuySellDifference();
                }
            }
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

            //OVERALL TOTAL
            total = 0.0d;
            // Bold label; the last row reads getTotal for each month, and its TOTAL cell sums
            // those twelve values under the same exact-zero rule.
            detailsTable.addHeaderCell(
                    new Cell().setBorder(Border.NO_BORDER)
                            .setFontColor(configuration.getSequoiaGreen())
                            .setBold()
                            .add(new Paragraph("OVERALL MOVEMENTS:"))
            );
            for (int i = 0; i < 12; i++) {
                Date workDate = DateUtil.getEndOfMonth(DateUtil.addOrRemoveMonths(startDate, i));
                MovementDetails details = allDetails.get(workDate);

                if (details == null) {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(noData)
                    );
                } else {
                    detailsTable.addHeaderCell(
                            new Cell().setBorder(Border.NO_BORDER)
                                    .add(new Paragraph(configuration.getAmountFormatter().format(details.getTotal())))
                    );
                    total += details.getTotal();
                }
            }
            // As in every row, a yearly sum of exactly zero prints the shared dash.
            if (total != 0.0d) {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(new Paragraph(configuration.getAmountFormatter().format(total)))
                );
            } else {
                detailsTable.addHeaderCell(
                        new Cell().setBorder(Border.NO_BORDER)
                                .add(noData)
                );
            }

        }
        // Returns the same Table object on every call, including the first, so two callers that
        // place it in a document share one instance.
        return detailsTable;
    }

}
