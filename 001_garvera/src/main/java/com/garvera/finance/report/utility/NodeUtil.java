package com.garvera.finance.report.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvera.finance.report.model.MovementDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class NodeUtil {
	

	
	
	/**
	 * @param node Node whose field names are dates (yyyy-MM-dd) mapped to numeric values
	 * @return The values by date
	 * @throws ParseException
	 */
	public static HashMap<Date,Float> trackFromNode(JsonNode node) throws ParseException 
	{
		// A new formatter per call keeps each call's parsing independent, since SimpleDateFormat
		// holds mutable state and is not thread-safe.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		HashMap<Date,Float> track=new HashMap<Date,Float>();
		Iterator<String> dateIterator=node.fieldNames();
		while (dateIterator.hasNext())
		{
			String key=dateIterator.next();
			// Any field name not matching yyyy-MM-dd throws ParseException and abandons the whole
			// map; non-numeric values read through floatValue rather than failing.
			track.put(dateFormatter.parse(key),node.get(key).floatValue());
			
		}
		return track;
	}
	
	/**
	 * @param node Node whose field names are dates (yyyy-MM-dd) mapped to movement details
	 * @return The movement details by date
	 * @throws ParseException
	 */
	public static HashMap<Date,MovementDetails> movementsTrackFromNode(JsonNode node) throws ParseException 
	{
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		HashMap<Date,MovementDetails> track=new HashMap<Date,MovementDetails>();
		Iterator<String> dateIterator=node.fieldNames();
		while (dateIterator.hasNext())
		{
			String key=dateIterator.next();
			MovementDetails details=new MovementDetails(node.get(key));
			// The key is parsed twice, once for the details and once for the map key, giving two
			// equal but separate Date objects.
			details.setApplicationDate(dateFormatter.parse(key));
			// Dates parsing to the same day overwrite each other, so only the last entry for a
			// duplicated date survives.
			track.put(dateFormatter.parse(key),details);
			
		}
		return track;
	}
	
	

}
