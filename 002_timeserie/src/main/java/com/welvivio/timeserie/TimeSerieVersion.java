package com.welvivio.timeserie;

/**
 * TimeSerie version number.
 *
 */
public class TimeSerieVersion
{
    /* ************************************************************************
     * Public variables
     * ********************************************************************** */

	/**
	 * The TimeSerie VERSION is : MAJOR_VERSION.CLIENT_VERSION.MINOR_VERSION - DATE_VERSION.
	 */

	private static final String MAJOR_VERSION  = "2";
	private static final String CLIENT_VERSION = "1";
	private static final String MINOR_VERSION  = "1";
	
	/**
	 * Date of the current version.
	 */
	private static final String DATE_VERSION   = "November 12, 2008";

	/**
	 * Full VERSION of the TimeSerie.
	 */
	public static String VERSION = "(to be calculated)";
	
	
    /* ************************************************************************
     * Static initialization
     * ********************************************************************** */
    
	// VERSION initialization
	static {
		// Gives "MAJOR.CLIENT.MINOR - DATE", here "2.1.1 - November 12, 2008".
		StringBuffer sb = new StringBuffer();
		sb.append(MAJOR_VERSION).append(".");
		sb.append(CLIENT_VERSION).append(".");
		sb.append(MINOR_VERSION).append(" - ");
		sb.append(DATE_VERSION);
		VERSION = sb.toString();
	}
}
