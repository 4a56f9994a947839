/*
 * Holds the defaults the report code reads: two file paths, three date formatters, two CMYK brand
 * colors, a font path, four number formatters, a queue name and four ten-step color ramps, two as
 * iText PDF colors and two as AWT colors for charts. Building an instance runs the inherited
 * constructor, which calls the empty initialize(), then the field initializers below; the
 * InputStream constructor then passes the stream to overrideDefaults so its key=value lines
 * replace defaults. Getters and setters hand out and store the same object references, so changing
 * a returned array or formatter changes this configuration.
 */
package com.garvera.finance.report.config;

import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.color.DeviceCmyk;
import com.itextpdf.kernel.color.DeviceRgb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * The class defines the different attributes that are required to create the reports.
 */
public class ReportsConfiguration extends AbstractConfiguration implements Serializable{

    /**
     * A generated Serial UID.
     */
    private static final long serialVersionUID = 5360987466550189643L;
    
    /**
     * The header classes append the logo path straight onto resourcesPath, so an override must
     * keep the trailing separator: resourcesPath=c:/res/ plus logo/a.png gives c:/res/logo/a.png.
     * These two fields, defaultFont and requestQueueName are the only fields here whose type
     * overrideDefaults converts a value into.
     */
    private String workingPath = "c:\\DEV\\Tests\\FinanCE\\";
    private String resourcesPath = "c:\\DEV\\Sources\\gso_finance_reports\\resources\\";
        
    /**
     * The pretty pattern quotes its literal words, prints the day unpadded and the month as full
     * text in the default locale, so the fifth of March gives " the 5 of March" then the year,
     * with a leading space.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateTimePrettyFormatter = new SimpleDateFormat("' the' d 'of' MMMMM yyyy");
    /**
     * The int CMYK components are percentages from 0 to 100.
     */
    private Color sequoiaRed = new DeviceCmyk(5,96,76,22);
    private Color sequoiaGreen = new DeviceCmyk(47,18,41,40); 
    private String defaultFont = "fonts"+File.separator+"Radikal-Medium.otf";
    /**
     * Grouping every three digits with no fixed fraction: 1234567.8 gives 1,234,568 here,
     * 1,234,567.8 with the price pattern, and 1.23456 gives 1.2346 with the spot pattern. The
     * percent pattern multiplies by 100 without grouping, so 0.125 gives 12.5%.
     */
    private DecimalFormat amountFormatter = new DecimalFormat("###,###");
    private DecimalFormat priceFormatter = new DecimalFormat("###,###.##");
    private DecimalFormat spotFormatter = new DecimalFormat("###,###.####");
    private DecimalFormat percentFormatter = new DecimalFormat("###.##%");
    private String requestQueueName = "REPORTS-REQUEST-QUEUE";    
    
    /**
     * Each of red, green and blue rises from the first entry to the last, so index 0 is darkest;
     * chartsColors holds the same ten values as AWT colors.
     */
    private Color[] pdfColors = new Color[]{
            new DeviceRgb(113,134,116),
            new DeviceRgb(125,142,125),
            new DeviceRgb(139,152,137),
            new DeviceRgb(154,164,150),
            new DeviceRgb(167,175,164),
            new DeviceRgb(182,187,178),
            new DeviceRgb(196,200,192),
            new DeviceRgb(210,213,207),
            new DeviceRgb(225,226,223),
            new DeviceRgb(240,240,239)
    };
        
    /**
     * Same darkest-first order as pdfColors; chartsColorsRed repeats these values as AWT colors.
     */
    private Color[] pdfColorsRed = new Color[]{
            new DeviceRgb(170,39,47),
            new DeviceRgb(176,56,55),
            new DeviceRgb(184,79,71),
            new DeviceRgb(191,103,90),
            new DeviceRgb(198,122,110),
            new DeviceRgb(205,145,131),
            new DeviceRgb(213,166,154),
            new DeviceRgb(221,188,178),
            new DeviceRgb(229,209,202),
            new DeviceRgb(237,231,230)
    };  
    
    
    private java.awt.Color[] chartsColors = new java.awt.Color[]{
            new java.awt.Color(113,134,116),
            new java.awt.Color(125,142,125),
            new java.awt.Color(139,152,137),
            new java.awt.Color(154,164,150),
            new java.awt.Color(167,175,164),
            new java.awt.Color(182,187,178),
            new java.awt.Color(196,200,192),
            new java.awt.Color(210,213,207),
            new java.awt.Color(225,226,223),
            new java.awt.Color(240,240,239)
    };
        
    private java.awt.Color[] chartsColorsRed = new java.awt.Color[]{
            new java.awt.Color(170,39,47),
            new java.awt.Color(176,56,55),
            new java.awt.Color(184,79,71),
            new java.awt.Color(191,103,90),
            new java.awt.Color(198,122,110),
            new java.awt.Color(205,145,131),
            new java.awt.Color(213,166,154),
            new java.awt.Color(221,188,178),
            new java.awt.Color(229,209,202),
            new java.awt.Color(237,231,230)
    };   
    
    public ReportsConfiguration() {    
    }
    
    /**
     * Runs after the field initializers, so stream values replace defaults rather than being
     * overwritten. Lines without an equals sign, or whose key names no field declared in this
     * class, are logged and skipped.
     */
    public ReportsConfiguration(InputStream is) throws IOException {    
        overrideDefaults(is);
    }

    /**
     * Called from the superclass constructor before this class's field initializers run, so values
     * assigned here would be replaced by the declarations.
     */
    @Override
    protected void initialize() {
    }

    public String getWorkingPath() {
        return workingPath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    public SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) {
        this.dateFormatter = dateFormatter;
    }
    
    public Color getSequoiaRed() {
        return sequoiaRed;
    }

    public void setSequoiaRed(Color sequoiaRed) {
        this.sequoiaRed = sequoiaRed;
    }

    public Color getSequoiaGreen() {
        return sequoiaGreen;
    }

    public void setSequoiaGreen(Color sequoiaGreen) {
        this.sequoiaGreen = sequoiaGreen;
    }

    public String getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(String defaultFont) {
        this.defaultFont = defaultFont;
    }

    public DecimalFormat getAmountFormatter() {
        return amountFormatter;
    }

    public void setAmountFormatter(DecimalFormat amountFormatter) {
        this.amountFormatter = amountFormatter;
    }

    public DecimalFormat getPercentFormatter() {
        return percentFormatter;
    }

    public void setPercentFormatter(DecimalFormat percentFormatter) {
        this.percentFormatter = percentFormatter;
    }

    public java.awt.Color[] getChartsColors() {
        return chartsColors;
    }

    public void setChartsColors(java.awt.Color[] chartsColors) {
        this.chartsColors = chartsColors;
    }

    public Color[] getPdfColors() {
        return pdfColors;
    }

    public void setPdfColors(Color[] pdfColors) {
        this.pdfColors = pdfColors;
    }
 

    public DecimalFormat getSpotFormatter() {
        return spotFormatter;
    }

    public void setSpotFormatter(DecimalFormat spotFormatter) {
        this.spotFormatter = spotFormatter;
    }

    public DecimalFormat getPriceFormatter() {
        return priceFormatter;
    }

    public void setPriceFormatter(DecimalFormat priceFormatter) {
        this.priceFormatter = priceFormatter;
    }

    public Color[] getPdfColorsRed() {
        return pdfColorsRed;
    }

    public void setPdfColorsRed(Color[] pdfColorsRed) {
        this.pdfColorsRed = pdfColorsRed;
    }

    public java.awt.Color[] getChartsColorsRed() {
        return chartsColorsRed;
    }

    public void setChartsColorsRed(java.awt.Color[] chartsColorsRed) {
        this.chartsColorsRed = chartsColorsRed;
    }

    public String getRequestQueueName() {
        return requestQueueName;
    }

    public void setRequestQueueName(String requestQueueName) {
        this.requestQueueName = requestQueueName;
    }

    public SimpleDateFormat getDateTimeFormatter() {
        return dateTimeFormatter;
    }

    public void setDateTimeFormatter(SimpleDateFormat dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
    }

    public SimpleDateFormat getDateTimePrettyFormatter() {
        return dateTimePrettyFormatter;
    }

    public void setDateTimePrettyFormatter(SimpleDateFormat dateTimePrettyFormatter) {
        this.dateTimePrettyFormatter = dateTimePrettyFormatter;
    }
    
}
