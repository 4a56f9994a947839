package com.garvera.finance.report.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The class that contains some utility methods used by different objects that needs to be
 * configured from a file and override the default properties
 */
public abstract class AbstractConfiguration implements Serializable{
    /**
     * The class logger.
     */
    private static final Logger LOGGER = Logger.getLogger (AbstractConfiguration.class);
    /**
     * A generated Serial UID.
     */
    private static final long serialVersionUID = 3403614148212942854L;
    
    //-------------Shared Configuration Attributes------------------
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    
    //-------------Constructors-------------------------------------
    
    /**
     * The basic Constructor of the instance.
     */
    public AbstractConfiguration () {
        // initialize() runs before any subclass field initializers, so a subclass must not rely on
        // its own fields here; anything it assigns to a field that also has an initializer is
        // overwritten afterwards.
        initialize ();
    }
    
    //-------------Inner Methods------------------------------------
    
    /**
     * This method initializes the configuration with default values.
     */
    protected abstract void initialize();
    
    /**
     * Overrides the current default values for configuration using a InputStream, read
     * line by line, using a equal (=) delimiter to split the String.
     *
     * @param is The InputStream to read the data from, containing lines
     *      in the format: [parameter name]=[parameter value] Example: tifPath=c:/myPath
     * @throws IOException if something went wrong during read operations or if there is
     *      a NULL input stream.
     */
    public void overrideDefaults(InputStream is) throws IOException {
        //Set up the structures for reading each line
        InputStreamReader isReader = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isReader);
        String line = null;        
        //Reads the lines
        while((line = br.readLine()) != null){
            String[] data = new String[2];
            int index = line.indexOf("=");
            if(index != -1){
                try{
                    data[0] = line.substring(0, index).trim();
                    data[1] = line.substring(index + 1).trim();
                    // The key must match a field declared directly on the runtime class; fields
                    // inherited from a superclass are not found and only log an error.
                    Field f = getClass().getDeclaredField(data[0].trim());
                    f.setAccessible(true);
                    Class<?> clazz = f.getType();
                    Object o = null;
                    // Only Integer, Double, Boolean, String and Date fields are converted; any
                    // other type leaves o null, so the set below either clears the field or fails
                    // for a primitive.
                    if ((clazz == Integer.class) || (clazz == Integer.TYPE)) {
                        // A non-numeric value throws NumberFormatException, which is not caught
                        // here and aborts the whole read, leaving the remaining lines unapplied.
                        o = new Integer(data[1].trim());
                    } else if ((clazz == Double.class) || (clazz == Double.TYPE)) {
                        o = new Double(data[1].trim());
                    } else if ((clazz == Boolean.class) || (clazz == Boolean.TYPE)) {
                        // Any text other than "true", ignoring case, becomes false, e.g. "yes"
                        // sets false.
                        o = new Boolean(data[1]);
                    } else if (clazz == String.class) {
                        o = data[1];
                    } else if (clazz == Date.class) {
                        try {
                            // SimpleDateFormat is not thread-safe and this formatter is shared by
                            // all instances, so concurrent overrides can corrupt parsing.
                            o = DATE_FORMATTER.parse(data[1]);
                        } catch (ParseException e) {
                            LOGGER.error("The date value is not in the proper format", e);
                        }
                    }
                    // After a failed date parse o is still null, so the Date field is cleared
                    // rather than left at its default.
                    f.set (this,  o);
                }catch(NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e){
                    LOGGER.error("The configuration cannot be written", e);
                }
            } else {
                // Lines without '=' are skipped, including blank lines; a value may itself contain
                // '=', since only the first one splits.
                LOGGER.warn("The current line [" + line + "] does not contain a key/value pair in the proper format");
            }
        }
        //Closes resources
        br.close();
        isReader.close();
        // The caller's stream is closed here as well, so it cannot be reused after this call.
        is.close();        
    }
}
