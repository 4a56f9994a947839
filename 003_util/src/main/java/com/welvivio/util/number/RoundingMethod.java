/*
 * Enum-like type with three shared instances, standard, down and up, each holding a byte id and a
 * display name that toString returns. GetAll builds a fresh list of them on every call, and Get
 * scans that list, so only those three can be found by id.
 */
package com.welvivio.util.number;

import java.util.ArrayList;
import java.util.Iterator;

public class RoundingMethod
	{
	// Constants
	public static final byte SHARE_ROUNDING_STANDARD = 0;
	public static final byte SHARE_ROUNDING_DOWN = 1;
	public static final byte SHARE_ROUNDING_UP = 2;
	// Constants
	public static final String SHARE_ROUNDING_STANDARD_TXT = "Standard";
	public static final String SHARE_ROUNDING_DOWN_TXT = "Rounding down";
	public static final String SHARE_ROUNDING_UP_TXT = "Rounding up";

	public static final RoundingMethod standard = new RoundingMethod(SHARE_ROUNDING_STANDARD,SHARE_ROUNDING_STANDARD_TXT),
			up = new RoundingMethod(SHARE_ROUNDING_UP,SHARE_ROUNDING_UP_TXT),
			down = new RoundingMethod(SHARE_ROUNDING_DOWN,SHARE_ROUNDING_DOWN_TXT);

	public static ArrayList GetAll () {
		ArrayList al = new ArrayList();
		al.add(RoundingMethod.standard);
		al.add(RoundingMethod.down);
		al.add(RoundingMethod.up);
		return al;
		}

	/**
	 * Returns null for any id other than 0, 1 or 2.
	 */
	public static RoundingMethod Get (byte id) {
		ArrayList all = RoundingMethod.GetAll();
		for (Iterator iter=all.iterator(); iter.hasNext();) {
			RoundingMethod element = (RoundingMethod) iter.next();
			if (element._id == id) return element;
			}
		return null;
		}
		
	private byte _id;
	private String _name;

	public RoundingMethod (byte id, String name)
		{ _id = id; _name = name; }
		
	/**
	 * Expects a Byte and throws ClassCastException for any other type. Calling it on a shared
	 * instance changes the id that Get matches for all callers.
	 */
	public void setKey (Object o)
		{ _id = ((Byte) o).byteValue(); }
		
	/**
	 * Boxes the id as a new Byte, the same type setKey expects back.
	 */
	public Object getKey () { return new Byte(_id); }

	public String toString () { return this.getUsualName(); }

	public String getUsualName ()
		{ return _name; }
	}
