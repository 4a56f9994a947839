/*
 * Builds a one-row, two-column iText table with the operation name on the left and the report logo
 * on the right. The constructor does all the work and stores the table, which callers read through
 * getHeader; if the logo image cannot be created, the error is printed and getHeader returns null.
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
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.VerticalAlignment;

import java.net.MalformedURLException;

public class ContractNoteHeader {
    
    private Table header = null;

    public ContractNoteHeader(ReportsConfiguration configuration,ReportInformation reportInfo, Portfolio portfolio, String operationName){
        try {                                              
            // The image comes first, so a failure here leaves header null; the path is
            // resourcesPath with the logo path appended directly, scaled to 20% in both
            // directions.
            Image logo = new Image(ImageDataFactory.create(configuration.getResourcesPath() + reportInfo.getPathToLogo()));
            logo.scale(0.2f,0.2f);
            
            Paragraph portfolioElement = new Paragraph(operationName);
            portfolioElement.setBold();
            portfolioElement.setFontSize(16);
            portfolioElement.setFontColor(configuration.getSequoiaGreen());
            
            // Relative widths 6 and 4 give the title 60% of the available width. Cells are header
            // cells, so iText repeats them when the table breaks across pages; only top and outer
            // side borders are drawn, as thin gray lines.
            header = new Table (new float[]{6,4});
            header.setBorder(Border.NO_BORDER);
            header.setWidthPercent(100); 
            header.addHeaderCell(new Cell().setBorder(Border.NO_BORDER).setBorderTop(new SolidBorder(Color.GRAY,0.01f)).setBorderLeft(new SolidBorder(Color.GRAY,0.01f)).setVerticalAlignment(VerticalAlignment.MIDDLE).setHorizontalAlignment(HorizontalAlignment.CENTER).add(portfolioElement));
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
