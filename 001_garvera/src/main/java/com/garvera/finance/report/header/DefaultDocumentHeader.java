/*
 * Builds a one-row, two-column iText table with the report name and its working date on the left
 * and the logo on the right, for reports not tied to a portfolio. The constructor does all the
 * work and stores the table for getHeader; if the logo image cannot be created, the error is
 * printed and getHeader returns null.
 */
package com.garvera.finance.report.header;

import com.garvera.finance.report.config.ReportsConfiguration;
import com.garvera.finance.report.model.ReportInformation;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.border.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;

import java.net.MalformedURLException;

public class DefaultDocumentHeader {
    
    private Table header = null;

    public DefaultDocumentHeader(ReportsConfiguration configuration,ReportInformation reportInfo, String reportName){
        try {                                              
            // Created first, so a failure leaves header null; the path is resourcesPath with the
            // logo path appended directly, scaled to 20%.
            Image logo = new Image(ImageDataFactory.create(configuration.getResourcesPath() + reportInfo.getPathToLogo()));
            logo.scale(0.2f,0.2f);
            
            Paragraph portfolioElement = new Paragraph(reportName);
            portfolioElement.setBold();
            portfolioElement.setFontColor(configuration.getSequoiaRed());
            
            // The date uses the configured yyyy-MM-dd pattern, giving "As of " followed by, for
            // example, a date in the form 2000-01-31.
            Paragraph reportElement = new Paragraph("As of " + configuration.getDateFormatter().format(reportInfo.getWorkingDate()));
            reportElement.setFontColor(configuration.getSequoiaGreen());
            reportElement.setFontSize(8);
            
            // Relative widths 7 and 3 give the text 70% of the available width; only top and outer
            // side borders are drawn, and header cells repeat if the table breaks across pages.
            header = new Table (new float[]{7,3});
            header.setBorder(Border.NO_BORDER);
            header.setWidthPercent(100); 
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderLeft(new SolidBorder(Color.GRAY,0.01f)).add(portfolioElement).add(reportElement));
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderRight(new SolidBorder(Color.GRAY,0.01f)).add(logo));
            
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
