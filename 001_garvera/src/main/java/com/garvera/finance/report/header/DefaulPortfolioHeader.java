/*
 * Builds a two-row, two-column iText table heading a portfolio report: the portfolio name and a
 * report line beside the logo, then bank and style beneath. The constructor does all the work and
 * stores the table for getHeader; if the logo image cannot be created, the error is printed and
 * getHeader returns null.
 */
package com.garvera.finance.report.header;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.Portfolio;
import com.garvera.finance.report.model.ReportInformation;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.net.MalformedURLException;

public class DefaulPortfolioHeader {
    
    private Table header = null;

    public DefaulPortfolioHeader(ReportsConfiguration configuration,ReportInformation reportInfo, Portfolio portfolio, String reportName){
        try {                                              
            // Created before anything else, so a failure leaves header null; the path is
            // resourcesPath with the logo path appended directly, scaled to 20%.
            Image logo = new Image(ImageDataFactory.create(configuration.getResourcesPath() + reportInfo.getPathToLogo()));
            logo.scale(0.2f,0.2f);
            
            Paragraph portfolioElement = new Paragraph("Portfolio: " + portfolio.getName());
            portfolioElement.setBold();
            portfolioElement.setFontColor(configuration.getSequoiaRed());
            
            // For report "Holdings" and currency EUR this reads "Holdings as of " then the working
            // date as yyyy-MM-dd, then " - Currency: EUR".
            Paragraph reportElement = new Paragraph(reportName +" as of " + configuration.getDateFormatter().format(reportInfo.getWorkingDate()) + " - Currency: " + portfolio.getCurrency());
            reportElement.setFontColor(configuration.getSequoiaGreen());
            reportElement.setFontSize(8);
            
            Paragraph bankElement = new Paragraph("Bank: " + portfolio.getBank());
            bankElement.setFontSize(6);
            
            Paragraph styleElement = new Paragraph("Style: " + portfolio.getStyle());
            styleElement.setFontSize(6);
            
            // Relative widths 7 and 3 give 70% and 30%; with two columns, the four cells fill row
            // by row, left then right.
            header = new Table (new float[]{7,3});
            header.setBorder(Border.NO_BORDER);
            header.setWidthPercent(100); 
            // The border settings draw a thin gray box: top on every cell, left on left cells,
            // right on right cells and bottom on the second row only.
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderLeft(new SolidBorder(Color.GRAY,0.01f)).add(portfolioElement).add(reportElement));
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderRight(new SolidBorder(Color.GRAY,0.01f)).add(logo));
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderBottom(new SolidBorder(Color.GRAY,0.01f)).setBorderLeft(new SolidBorder(Color.GRAY,0.01f)).add(bankElement));
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderBottom(new SolidBorder(Color.GRAY,0.01f)).setBorderRight(new SolidBorder(Color.GRAY,0.01f)).add(styleElement).setTextAlignment(TextAlignment.RIGHT));
            
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }       
    }

    public Table getHeader() {
        return header;
    }

    public void setHeader(Table header) {
        this.header = header;
    }

}
