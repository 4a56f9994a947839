package com.garvera.config;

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
 * Class implementation for the {@link AbstractConfiguration} class
 *
 */
public abstract class AbstractConfiguration implements Serializable {
	
	// Creation of the LOGGER instance
	private static final Logger LOGGER = Logger.getLogger(AbstractConfiguration.class);

	// Creation of the Serial unique identifier
	private static final long serialVersionUID = 3403614148212942854L;
	
	// The dateFormatter to use to read the Date
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Main constructor of the class
	 */
	public AbstractConfiguration() {
		// The subclass hook runs before the subclass's own field initializers, so any field
		// initializer in a subclass will overwrite what initialize() set.
		initialize();
	}
	
	/**
	 * Sets the default values
	 */
	protected abstract void initialize();
	
	/**
	 * Permits to override the default values of the declared fields by the values of the specified property stream
	 */
	public void overrideDefaults(InputStream stream) throws IOException {

		// Creates the InputStreamReader and the BufferedReader
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader br = new BufferedReader(reader);

		// Checks and overrides all the data corresponding to a value in the configured file
		String line = null;
		// Each line is handled independently, so a key that appears twice keeps the value from its
		// last line.
		while ((line = br.readLine()) != null) {

			// Initializes the String array used to store the attribute and the value
			String[] data = new String[2];
			
			// Retrieves the index level of the equal sign to retrieve the value and the correlated attribute
			int index = line.indexOf("=");
			
			// If the line is not in the right format, it is skipped
			if (index != -1) {
				
				// Retrieves the name of the attribute and the corresponding value
				try {
					
					// Stores the name of the attribute and the value
					data[0] = line.substring(0, index).trim();
					// Only the first equal sign splits the line, so "a=b=c" assigns "b=c" to field
					// "a"; an empty value reaches the parsers below.
					data[1] = line.substring(index + 1).trim();

					// Gets the corresponding declared field with the given name
					Field field = this.getClass().getDeclaredField(data[0].trim());
					
					// Allows the access to the field even if it is private
					field.setAccessible(true);
					
					// Retrieves the type of the field
					Class<?> type = field.getType();
					
					// Prepares the value to assign to the field associated with this attribute
					Object value = null;
					if (type == Integer.class || type == int.class) {
						// A non-numeric or empty value throws NumberFormatException, which the
						// catch below does not list, so it aborts the whole read and leaves later
						// lines unapplied.
						value = new Integer(data[1].trim());
					} else if (type == Double.class || type == double.class) {
						value = new Double(data[1].trim());
					} else if (type == Boolean.class || type == boolean.class) {
						// Anything other than "true" in any case becomes false, so a typo silently
						// sets the flag off.
						value = new Boolean(data[1]);
					} else if (type == String.class) {
						value = data[1];
					} else if (type == Date.class) {
						try {
							// SimpleDateFormat is not thread-safe, and this shared static instance
							// is used by every configuration.
							value = DATE_FORMATTER.parse(data[1]);
						} catch(ParseException e) {
							// On a bad date, value stays null and is still written to the field,
							// clearing the default.
							LOGGER.error("The date value is not in the proper format", e);
						}
					}
					
					// Sets the retrieved value to the field
					field.set(this, value);
				} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
					// Only the field named on the current line is skipped; for a primitive field
					// of an unlisted type, a null value fails here as IllegalArgumentException.
					LOGGER.error("The configuration cannot be written", e);
				}
			} else {
				LOGGER.warn(new StringBuilder("The current line [").append(line).append("] does not contain a key/value pair in the proper format").toString());
			}
				
		}

		// Closes the buffered reader, the input stream reader and the input stream
		br.close();
		// These closes run only when every line was read without an exception escaping the loop.
		reader.close();
		stream.close();
	}
	
}
