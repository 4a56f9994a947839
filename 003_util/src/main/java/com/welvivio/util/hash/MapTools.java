package com.welvivio.util.hash;

import com.welvivio.util.collection.CollectionTools;
import com.welvivio.util.key.IKeyMaker;
import com.welvivio.util.key.ISharedKeyMaker;
import com.welvivio.util.object.IValueMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class MapTools
{
/* ------------------------------------
Include all the elements of the specified collection
in a Map.
Keys will be used to identify the uniqueness of the elements.
Only the first element encountered for a given key is kept.
------------------------------------ */
public static Map toHash (Collection c, IKeyMaker km, IValueMaker vm, Map map)
{return toHash (c, km, true, false, map, vm, 0);}


/* ------------------------------------
Initialise a map from the given collection using a keymaker to generate
the map keys.
Use a key maker to identify uniquely each element by key.
Return the map object.

if inString, keys are transformed from generic objects to strings.
This avoids having 2 object with same String representation having 2 different
keys.
/!\ Beware that in this case, you will be unable to retrieve the object of the Map
using map.get(<original key object>)
but using a String equivalent, i.e. map.get(<String repr.>).

If firstOnly is set to true, only the first element with the same Key encountered is stored.
Subsequent elements that would match the same key are not added.
Otherwise, all the elements are added in a Collection object matching the key (an ArrayList).

valBase is the offset to use in your valuifyer should it need it (if it needs
to know the position of the element in the given collection, valBase must probably
be 0 (this is the default value})

if an element returns a null key, it will be skipped.
------------------------------------ */
public static Map toHash (Collection c, IKeyMaker km, boolean firstOnly, boolean inString, Map map, IValueMaker vm, int valBase)
{
// A map passed in is filled in place and returned; entries already in it count as earlier ones, so
// in firstOnly mode an existing key is never replaced.
Map rv = map;
if (rv == null)
	rv = new HashMap ();

if (CollectionTools.isEmpty (c))
	return rv;

//Preconditions (validate args)
if (km == null)
	km = IKeyMaker.Self;

// A null key maker or value maker falls back to Self, so the element itself serves as key or
// value.
if (vm == null)
	vm = IValueMaker.Self;

//Is it a key maker who duplicates keys internally ?
boolean isShared = (!inString && (km instanceof ISharedKeyMaker));
ISharedKeyMaker skm = (isShared) ? (ISharedKeyMaker) km : null;

Object o, k;
// valBase advances for every element, skipped ones included, so with base 0 an index value equals
// the element's position in c; e.g. c = [a, null, b] gives b the value 2.
for (Iterator it = c.iterator (); it.hasNext (); valBase++)
	{
	//Mandatory element
	if ((o = it.next ()) == null)
		continue;

	//We need the key to store the object. It might be null.
	if ((k = km.makeKey (o)) == null)
		continue;

	//If Strings, key are naturally shared.
	if (inString)
		k = k.toString ();

	//First encountered objects are the ones kept
	if (firstOnly)
		{
		// Only the first element per key is kept, while put with bCollection false would
		// overwrite, so this check is what makes the first one win.
		if (!rv.containsKey (k))
			put (rv, k, vm.makeValue (o, valBase), skm, false, isShared);

		continue;
		}//first only

	//Keep track of colliding occurences associated to the same key
	put (rv, k, vm.makeValue (o, valBase), skm, true, isShared);
	}
return rv;
}//toHash


/**
 * When bCollection is true, the value at k must be a Collection; a map whose entries were stored
 * in firstOnly mode fails with ClassCastException here.
 */
private static void put (Map m, Object k, Object v, ISharedKeyMaker km, boolean bCollection, boolean isShared)
{
if (m == null || k == null)
	return;

//Single value per key: replaces any previous one
if (!bCollection)
	{
	// Keys are duplicated only when inserted, never on lookup, so one copy is kept per distinct
	// key.
	if (isShared && km != null)
		k = km.duplicate (k);

	m.put (k, v);
	return;
	}//last occurence

//All occurence are kept in a Collection
Collection cink = (Collection) m.get (k);
// The list is created on the first occurrence of a key and the key copied at that moment, so later
// equal keys reuse the stored copy.
if (cink == null)
	{
	cink = new ArrayList ();
	if (isShared && km != null)
		k = km.duplicate (k);

	m.put (k, cink);
	}
//add the value with the same key (maybe)
cink.add (v);
}//put


/**
 * These shortcuts keep only the first element per key and always fill a new map; the toIndexMap
 * forms map each key to its position as made by IValueMaker.Index.
 */
public static Map toHashMap (Collection c, IKeyMaker km) {return toHash (c, km, true, false, new HashMap (), IValueMaker.Self, 0);} //toMap
public static Map toHashMap (Collection c, boolean inString, IKeyMaker km) {return toHash (c, km, true, inString, new HashMap (), IValueMaker.Self, 0);} //toMap
public static Map toHashMap (Collection c, IKeyMaker km, boolean firstOnly) {return toHash (c, km, firstOnly, false, new HashMap (), IValueMaker.Self, 0);} //toMap
public static Map toHashMap (Collection c, IKeyMaker km, IValueMaker vm) {return toHash (c, km, true, false, new HashMap (), vm, 0);} //toMap
public static Map toHashTable (Collection c, IKeyMaker km, IValueMaker vm) {return toHash (c, km, true, false, new Hashtable (), vm, 0);} //toMap
public static Map toIndexMap (Collection c) {return toHash (c, IKeyMaker.Self, true, false, new HashMap (), IValueMaker.Index, 0);} //toIndexMap
public static Map toIndexMap (Collection c, IKeyMaker km) {return toHash (c, km, true, false, new HashMap (), IValueMaker.Index, 0);} //toIndexMap
public static Map toIndexMap (Collection c, int base) {return toHash (c, IKeyMaker.Self, true, false, new HashMap (), IValueMaker.Index, base);} //toIndexMap
public static Map toIndexMap (Collection c, boolean inString) {return toHash (c, IKeyMaker.Self, true, inString, new HashMap (), IValueMaker.Index, 0);} //toIndexMap
public static Map toIndexMap (Collection c, IKeyMaker km, int base) {return toHash (c, km, true, false, new HashMap (), IValueMaker.Index, base);} //toIndexMap
public static Map toIndexMap (Collection c, IKeyMaker km, boolean inString) {return toHash (c, km, true, inString, new HashMap (), IValueMaker.Index, 0);} //toIndexMap
public static Map toIndexMap (Collection c, IKeyMaker km, int base, boolean inString) {return toHash (c, km, true, inString, new HashMap (), IValueMaker.Index, base);} //toIndexMap
}//class end
