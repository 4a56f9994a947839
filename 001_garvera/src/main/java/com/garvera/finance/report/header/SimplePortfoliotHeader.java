/*
 * Builds a one-row iText table split evenly between the logo on the left and the portfolio name
 * and code on the right, boxed by thin gray borders. The constructor does all the work and stores
 * the table for getHeader; if the logo image cannot be created, the error is printed and getHeader
 * returns null.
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
import com.itextpdf.layout.property.VerticalAlignment;

import java.net.MalformedURLException;

public class SimplePortfoliotHeader {    
  
    private Table header = null;

    public SimplePortfoliotHeader(ReportsConfiguration configuration,ReportInformation reportInfo, Portfolio portfolio, String operationName){
        try {                                              
            // Created first, so a failure leaves header null; the path is resourcesPath with the
            // logo path appended directly, scaled to 20%.
            Image logo = new Image(ImageDataFactory.create(configuration.getResourcesPath() + reportInfo.getPathToLogo()));
            logo.scale(0.2f,0.2f);
            
            // The leading, middle and trailing line breaks put name and code on separate lines and
            // add blank space above and below them in the cell.
            Paragraph portfolioElement = new Paragraph("\r\n" + portfolio.getName() + "\r\n" + portfolio.getCode() + "\r\n\r\n");
            portfolioElement.setBold();
            portfolioElement.setFontSize(10);
            portfolioElement.setFontColor(configuration.getSequoiaGreen());
            portfolioElement.setVerticalAlignment(VerticalAlignment.MIDDLE);
            
            // Equal relative widths split the full available width in half.
            header = new Table (new float[]{5,5});
            header.setBorder(Border.NO_BORDER);
            header.setWidthPercent(100); 
            // Top, bottom and outer side borders on both cells close a box around the row.
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(Color.GRAY,0.01f)).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderLeft(new SolidBorder(Color.GRAY,0.01f)).add(logo));
            // The text cell is centered both ways, so the padded name and code sit in the middle
            // beside the logo.
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderBottom(new SolidBorder(Color.GRAY,0.01f)).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderRight(new SolidBorder(Color.GRAY,0.01f)).setVerticalAlignment(VerticalAlignment.MIDDLE).setTextAlignment(TextAlignment.CENTER).add(portfolioElement));
            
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
