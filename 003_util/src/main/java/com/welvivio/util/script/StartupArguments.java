/*
 * Holds command-line options described by a table of names and defaults, and fills their values
 * from an argument array. The constructor preloads the defaults, and either parse method then
 * overwrites them with the options it recognizes. getValue reads the result, which is null for an
 * option that has neither a default nor a given value.
 */
package com.welvivio.util.script;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

public class StartupArguments {
	
    /**
     * Each row holds the option name at index 0 and its default, possibly null, at index 1.
     */
    private String[][] _templates;
    
    private Hashtable  _args = new Hashtable();
    
    public StartupArguments(String tempArgs[][]) {
        _templates = tempArgs;
        
        // Visit template in order to initialize with default value
        for (int i = 0 ; i < tempArgs.length ; i++) {
            String defaultValue = _templates[i][1];
            if (defaultValue != null)
                _args.put(_templates[i][0],defaultValue);
        }    
    }
    
	/**
	 * Accepts "-name=value" or "-name value", the latter consuming the next argument even if it
	 * starts with "-". A later occurrence overwrites an earlier one, and unrecognized names are
	 * reported on output. Example: "-port 80 -v=1" sets port to "80" and v to "1".
	 */
	public void parse(String args[], PrintStream output) { 
		
		for (int i = 0 ; i < args.length ; i++) {
			String arg = args[i];
			String option = arg;
			// An argument without "-", or a bare "-name" as the last argument with no value left
			// to take, is reported as unknown and skipped.
			int eqIndex = arg.indexOf('=');	
			
			// If not a valid arg
			if (!arg.startsWith("-") || eqIndex < 0 && i >= args.length - 1) {
				// Unknown options message
				output.println("Option " + args[i] + " unknown."); 
				continue;
			}

			// Catch argument
			String value;
			if ( eqIndex >= 0) {			
				value = arg.substring(eqIndex + 1);
				arg   = arg.substring(1,eqIndex);
			}
			else {
				value = args[++i];
				arg   = arg.substring(1);
			}
			
			// Verifie if is a allowed args
			int j = 0;
			for ( ; j < _templates.length ; j++) {
				String tempArg = _templates[j][0]; 

				if (arg.equals(tempArg)) {
					_args.put(arg,value);
					break;
				}
			}

			// Unknown options message
			if (j >= _templates.length)
				output.println("Option " + option + " unknown.");		
		}
	}
    /**
     * Parses the same way but prints nothing. Unknown names are returned without the dash or the
     * value, while arguments without "-" and a trailing bare "-name" are dropped silently.
     */
    public String[] parse(String args[]) {
        
        Vector tmp = new Vector();
        
        for (int i = 0 ; i < args.length ; i++) {
            String arg = args[i];
            int eqIndex = arg.indexOf('=');    
            
            // If not a valid arg
            if (!arg.startsWith("-") || eqIndex < 0 && i >= args.length - 1) 
                continue;
            
            // Catch argument
            String value;
            if ( eqIndex >= 0) {            
                value = arg.substring(eqIndex + 1);
                arg   = arg.substring(1,eqIndex);
            }
            else {
                value = args[++i];
                arg   = arg.substring(1);
            }
            
            // Verifie if is a allowed args
            int j = 0;
            for ( ; j < _templates.length ; j++) {
                String tempArg = _templates[j][0]; 

                if (arg.equals(tempArg)) {
                    _args.put(arg,value);
                    break;
                }
            }

            // Unknown options store in returned array
            if (j >= _templates.length)
                tmp.add(arg);        
        }        
        return (String[])tmp.toArray(new String[tmp.size()]); 
    }

	public String getValue(String argName) {
		return (String)_args.get(argName);
	}    
}
