package com.welvivio.util.hash;

import com.welvivio.util.collection.CollectionTools;
import com.welvivio.util.key.IMultipleKeyMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
A PolyHashTable is just a table having a fixed number of degrees to access its content.
Each "mono" table is associated to an ID, from 0 to N-1,
where N is the arity of the poly hash table (or #vertices of the hypergraph).
Keys may clash in a given mono table, in which case the key references
the last element put with it.
*/
public class PolyHashTable
{
//Prefix for generated Ids
public static final String ID_PREFIX = "ID#";

//When an object has no keys
public static final Object [] ID_NULL = {"NULL_ID" };

//Arity = amount of tables
private int _arity;

//One Id per table
private Object   [ ] _ids     ;
/**
 * Maps each id to its table index as an Integer; getIndexForId returns -1 for an unknown id.
 */
private Hashtable    _ids2index;

//One MonoHashRecord per table.
private MonoHashRecord [ ] _records;
//Keys for each Object
private Hashtable    _obj2keys;

//In case one object has no keys...
private Object _noKeyObject;

/* ------------------------------------
Ctor: Specify the number of mono records this will contain.
------------------------------------ */
public PolyHashTable (int arity, Object [] ids)
{this (arity, ids, null);}


/* ------------------------------------
Ctor: Specify the number of mono records this will contain.
------------------------------------ */
public PolyHashTable (int arity, Object [] ids, Comparator [] comps)
{
// Only the first arity ids and comparators are used; extra entries are ignored.
if (arity <= 0)
	throw new RuntimeException ("Arity must be greater than 0!");

//Valid Ids ?
if (ids != null && ids.length < arity)
	throw new RuntimeException ("Not enough Ids(" + ids.length + ") for specified arity(" + arity + ")!");

//Valid Comparators ?
if (comps != null && comps.length < arity)
	throw new RuntimeException ("Not enough Comparators(" + comps.length + ") for specified arity(" + arity + ")!");

_arity = arity;
//Set Arity
//Do we have specific Ids ?
if (ids != null)
	{
	//Retain only "arity" first elements
	//(note we copy the specified ids: one can modify _ids[] without impacting ids[])
	_ids = Arrays.asList (ids).subList (0, arity).toArray ();
	// Duplicate ids would make _ids2index keep only the last index for that id, which is why
	// construction fails on them.
	ensureIdsUnique (_ids);
	}
else
	_ids = createIds (); //No: create new one.

// Order matters: initIds2index reads _ids and _arity, so both must be set before it runs.
_records   = initRecords (comps);
_ids2index = initIds2index ();
_obj2keys  = initObj2keys ();
}//ctor


/* ------------------------------------
Init. the Hashtable that binds an Id to its index in the table.
------------------------------------ */
private final Hashtable initIds2index ()
{
// Sizing only; e.g. arity 4 gives initial capacity 3, and the table grows as needed.
Hashtable retour = new Hashtable ((int) (_arity * 0.75), 0.75f);
for (int i = 0; i < _ids.length; i++)
	retour.put (_ids [i], new Integer (i));
return retour;
}//initIds2index


/* ------------------------------------
Init. the table that binds a value to the keys it is reachable with.
------------------------------------ */
private final Hashtable initObj2keys ()
{return new Hashtable ( (int) (_arity * 0.75), 0.75f);}


/* ------------------------------------
Init. the mono hash tables that will contain keys => values for one degree only.
------------------------------------ */
private final MonoHashRecord [ ] initRecords (Comparator [] comps)
{
MonoHashRecord [ ] retour = new MonoHashRecord [_arity];
for (int i = 0; i < retour.length; i++)
	retour [i] = new MonoHashRecord ( (comps != null) ? comps [i] : null);

return retour;
}//initRecords


/* ------------------------------------
All keys are null (or ID_NULL) ?
I.e. the object has no keys associated.
------------------------------------ */
private final boolean isObjectWithNoKeys (Object [ ] keys)
{
if (keys == null)
	return false;

// Compares array identity, since arrays inherit Object.equals; this holds only for the shared
// ID_NULL instance, and a copy of it falls through to the null scan below.
if (ID_NULL.equals (keys))
	return true;

for (int i = 0; i < keys.length; i++)
	if (keys [i] != null)
		return false;

return true;
}//isObjectWithNoKeys


/* ------------------------------------
Create the new series of Ids.
------------------------------------ */
private final Object [ ] createIds ()
{
// Default ids are strings of the form ID_PREFIX plus index, unique by construction, so they skip
// ensureIdsUnique.
Object [ ] retour = new String [_arity];
for (int i = 0; i < retour.length; i++)
	retour [i] = makeDefaultId (i);
return retour;
}//createIds


/* ------------------------------------
Ensure Ids are unique
Called on construction time.
------------------------------------ */
private void ensureIdsUnique (Object [ ] ids)
{
if (ids == null)
	return;

//Do not accept a list containing several times the same Id.
HashSet hs = new HashSet ();
Object id;
for (int i = 0; i < ids.length; i++)
	{
	id = ids [i];
	if (hs.contains (id))
		throw new RuntimeException (id + " already exists!");

	//This one is valid, try next one
	hs.add (id);
	}//for
}//ensureIdsUnique


/* ------------------------------------
Create a default Id, e.g. for the fourth record: "ID#3"
------------------------------------ */
public Object makeDefaultId (int i)
{return (ID_PREFIX + i);}//makeDefaultId


/* ------------------------------------
Get a value from the mono record associated to the specified id.
------------------------------------ */
public final Object get (Object id, Object key)
{
if (id == null)
	return null;

//Can we get the index associated to the id ?
int index = getIndexForId (id);
// Unknown ids yield null instead of throwing; the int overload throws for an index at or above
// arity.
if (index < 0)
	return null;

//Do the search
return get (index, key);
}//get


/* ------------------------------------
Get the object registered with no keys...
------------------------------------ */
public final Object getNoKeyObject () {return _noKeyObject;}



/* ------------------------------------
Do the get of a value from the specified index of Mono Record
------------------------------------ */
public final Object get (int nth, Object key)
{
//key is mandatory
if (key == null)
	return null;

//Valid index ?
if (nth >= _arity)
	throw new RuntimeException ("Specified index(" + nth + ") exceeds arity(" + _arity + ")!");

//Do we have such a table ?
MonoHashRecord ht = _records [nth];
// Records are all created in the constructor, so ht is not null in practice.
if (ht == null)
	return null;

//retrieve the value
return ht.get (key);
}//get


/* ------------------------------------
Put a value in the mono record associated to the specified id.
------------------------------------ */
public final boolean put (Object id, Object key, Object value)
{
if (id == null)
	return false;

//Can we get the index associated to the id ?
int index = getIndexForId (id);
if (index < 0)
	return false;

return put (index, key, value);
}//put


/* ------------------------------------
put of a value with defined keys.
------------------------------------ */
public final boolean put (Object [ ] keys, Object value)
{
//Value is mandatory
if (value == null)
	return false;

//Drop any former registration of the value
remove (value);

//Associate all keys to the value
if (keys != null && !isObjectWithNoKeys (keys))
	{
	// keys[i] is stored for table i; a keys array shorter than arity leaves the later tables
	// unset, and a longer one fails in the int put, which throws for i at or above arity.
	_obj2keys.put (value, keys);
	for (int i = 0; i < keys.length; i++)
		{
		//Some keys may be null
		Object key = keys [i];
		if (key != null)
			put (i, key, value);
		}
	return true;
	}

//No keys
_noKeyObject = value;
_obj2keys.put (value, ID_NULL);
return true;
}//put


/* ------------------------------------
Put all the specfied Objects in this PolyHashTable,
using a MultipleKeyMaker that returns the Keys associated
to each Object.
------------------------------------ */
public final void putAll (Collection objects, IMultipleKeyMaker maker)
{
if (CollectionTools.isEmpty (objects))
	return;

if (maker == null)
	throw new RuntimeException ("Keymaker is null!");

// The key maker must supply at least arity keys per object, or later key slots would be lost.
if (maker.getArity () < _arity)
	throw new RuntimeException ("Keymaker Arity is insufficient!");

Object o;
for (Iterator iter = objects.iterator (); iter.hasNext (); )
	{
	o = iter.next ();
	put (maker.makeKeys (o), o);
	}
}//putAll


/* ------------------------------------
Clear the content of this PolyHashTable.
------------------------------------ */
public void clear ()
{
for (int i = 0; i < _records.length; i++)
	{
	MonoHashRecord rec = _records [i];
	rec.clear ();
	}//clear each record

_obj2keys.clear ();
_noKeyObject = null;
}//clear



/* ------------------------------------
put of a value at the specified index of Mono Record
------------------------------------ */
public final boolean put (int nth, Object key, Object value)
{
//Value is mandatory
if (value == null)
	return false;

//Valid index ?
if (nth >= _arity)
	throw new RuntimeException ("Specified index(" + nth + ") exceeds arity(" + _arity + ")!");

//Do we have such a table ?
MonoHashRecord ht = _records [nth];
if (ht == null)
	{
	ht = new MonoHashRecord ();
	_records [nth] = ht;
	}//create the missing table


/* If not yet registered, we need to keep trace of the key.
We may want to remove this object as we know how to associate it with all its keys:
--> get the keys associated to this object (or create an entry if none).
*/
Object [ ] keys = getKeysForObject (value);
//Is it already registered with empty keys ?
if (isObjectWithNoKeys (keys))
	{
	// A value registered without keys is removed and registered without keys again, so the key
	// passed here is ignored for it.
	remove (value);
	put (null, value);
	}
else
//No, register (or re-register) key space
	{
	//Update: remove the old one!
	if (keys != null)
		{
		// The old key of slot nth is dropped from this table; a null key leaves the slot null
		// below.
		if (keys.length <= nth)
			{
			keys = Arrays.copyOf (keys, _arity);
			_obj2keys.put (value, keys);
			}//extend a short key array to arity
		Object oldKey = keys [nth];
		ht.remove (oldKey);
		}//get the old key and remove it
	if (key != null)
		ht.put (key, value);

	//Force creating the entry
	if (keys == null)
		{
		// The new key array is stored by reference, so the writes below also update the entry in
		// _obj2keys.
		keys = new Object [_arity]; //Always from 0 to N-1
		_obj2keys.put (value, keys);
		}//Initialize a new key array for this value

	//Update the new key structure
	keys [nth] = key;

	//Are we empty now
	if (isObjectWithNoKeys (keys))
		{
		// Once every slot is null, the value drops to the keyless state; it then replaces
		// _noKeyObject.
		remove (value);
		put (null, value);
		}
	}

return true;
}//put


/* ------------------------------------
removes the specified object from the poly table.
Returns the keys the object was registered with
(ID_NULL if it had no keys), or null if it was not contained.
------------------------------------ */
public final Object [ ] remove (Object obj)
{
// Returns the keys the object held, which is ID_NULL when it was keyless, or null when it was not
// registered.
if (obj == null)
	return null;

//Get the keys
Object [ ] keys = (Object [ ]) _obj2keys.remove (obj);
if (keys == null)
	return null;

//Object with no keys ?
if (ID_NULL.equals (keys))
	{
	// Clearing _noKeyObject assumes obj is that object; another keyless entry still in _obj2keys
	// would clear it as well.
	_noKeyObject = null;
	return keys;
	}

//Normal case
//Remove each key
for (int i = 0; i < keys.length; i++)
	{
	Object currKey = keys [i];
	if (currKey != null)
		_records [i].remove (currKey);
	}//for

//Return the modified keyspace
return keys;
}//remove


/* ------------------------------------
Removed a (key=>value) pair from the specified hashtable.
------------------------------------ */
public final Object remove (Object id, Object key)
{
if (id == null)
	return null;

//Can we get the index associated to the id ?
int index = getIndexForId (id);
if (index < 0)
	return null;

return remove (index, key);
}//remove

/* ------------------------------------
Remove the value referenced by the key in the specified
table, together with all its other keys.
------------------------------------ */
public final Object remove (int nth, Object key)
{
//key is mandatory
if (key == null)
	return null;

//Valid index ?
if (nth >= _arity)
	throw new RuntimeException ("Specified index(" + nth + ") exceeds arity(" + _arity + ")!");

//return the removed value (is it null ?)
Object o = get (nth, key);
if (o == null)
	return null;

//remove keys associated with this value
Object [ ] keys = (Object [ ]) _obj2keys.remove (o);
// Values reachable through a table always have a keys entry; reaching this point means the
// internal maps disagree.
if (keys == null)
	throw new RuntimeException (o + " should have had some keys!");

for (int i = 0; i < keys.length; i++)
	{
	Object currKey = keys [i];
	if (currKey != null)
		_records [i].remove (currKey);
	}//for
//Return the removed object
return o;
}//remove


/* ------------------------------------
Ensure poly-table is coherent:
For each object, each Ids,
is there only one key per object and vice-versa ?
Return true if the set is coherent, false otherwise.
------------------------------------ */
public boolean ensureCoherence ()
{
boolean retour = true;
StringBuffer comments = new StringBuffer ();

// Checks only that each stored key leads back to its object, and reports on standard output only
// when a clash is found.
for (Iterator iter = _obj2keys.entrySet ().iterator (); iter.hasNext (); )
	{
	Map.Entry e = (Map.Entry) iter.next ();

	//Get each object and associated keys
	Object o = e.getKey ();
	Object keys = e.getValue ();

	//Analyse
	//Object has no key
	if (ID_NULL.equals (keys))
		{
		// Keyless objects other than the current _noKeyObject are reported as clashes.
		if (_noKeyObject != null && !_noKeyObject.equals (o))
			{
			comments.append (o + " clashes with " + _noKeyObject + "!" + "\n");
			retour = false;
			}
		continue;
		}//object with no keys

	//Object has some keys
	Object [ ] keysA = (Object [ ] ) keys;
	for (int i = 0; i < keysA.length; i++)
		{
		Object key = keysA [i];
		//If all things are sane, then one table should contain the key #I mapped to "o".
		Object value = _records [i].get (key);
		//Contains something, and if it's not o, then this object o is referenced but ignored by the other object
		if (value != null && !value.equals (o))
			{
			comments.append (o + " clashes with " + value + " on table " + _ids[i] + " for key [" + key + "]!\n");
			retour = false;
			}
		}//for
	}//for

if (!retour)
	System.out.println (comments.toString ());
return retour;
}//ensureCoherence

/* ------------------------------------
Get the number of values (vertices) contained in this PolyHashTable.
We chose the coherence assumption (i.e. each object actually
is referenced by each of its keys) and use _obj2keys map.
------------------------------------ */
public final int size ()
{
// Counts every registered value, keyless ones included.
Collection coll = _obj2keys.keySet ();
return (coll != null) ? coll.size () : 0;
}//size


/* ------------------------------------
Get the arity of this polyhashtable.
------------------------------------ */
public final int getArity () {return _arity;}


/* ------------------------------------
Get the list of Ids associated to hash tables.
------------------------------------ */
public final Object [ ] getIds () {return _ids;}

/* ------------------------------------
Get the index of the mono hash record where
the specified Id is found.
------------------------------------ */
public final int getIndexForId (Object id)
{
if (id == null)
	return -1;

// Ids compare by equals and hashCode, so mutable ids must not change after construction.
Integer i = (Integer) _ids2index.get (id);
if (i == null)
	return -1;

return i.intValue ();
}//getIndexForId


/* ------------------------------------
Get the keys the specified value is reachable with:
keys[i] is the key of the value in the i-th table (null if none),
or ID_NULL if the value has no keys at all.

Returns null if the object is not contained in this poly hash table.
------------------------------------ */
public final Object [ ] getKeysForObject (Object o)
{
if (o == null)
	return null;

return (Object [ ] ) _obj2keys.get (o);
}//getKeysForObject

/* ------------------------------------
Get a sorted list of the keys associated to values
in the specified hash table
------------------------------------ */
public ArrayList getSortedKeys (Object id, boolean reverse)
{
if (id == null)
	return null;

// An unknown id gives -1, which the int overload rejects with an exception.
int index = getIndexForId (id);
return getSortedKeys (index, reverse);
}//getSortedKeys

/* ------------------------------------
Get a sorted list of the keys associated to values
in the specified hash table (index must be valid!).
------------------------------------ */
public ArrayList getSortedKeys (int nth, boolean reverse)
{
// The range check here also rejects negative indexes, which the get, put and remove overloads do
// not check.
if (nth < 0 || nth >= _arity)
	throw new RuntimeException ("invalid index: " + nth);

return _records [nth].getSortedKeys (reverse);
}//getSortedKeys


/* ------------------------------------
Get the values:
------------------------------------ */
public Collection getValues ()
{return _obj2keys.keySet ();}


/**************************************************************/
/**************************************************************/
/* ------------------------------------
Inner class in charge of hashing key to values for
one specified degree in the owner global poly hash table
------------------------------------ */
private class MonoHashRecord
{
private Hashtable _table;
private Comparator _keyComparator;

/* ------------------------------------
Ctor: used by poly hash table class
------------------------------------ */
public MonoHashRecord (Comparator keyComparator)
{
// Hashtable rejects null keys and values, hence the null guards in the methods below.
_table = new Hashtable ();
_keyComparator = keyComparator;
}//ctor

/* ------------------------------------
Default Ctor: no specific Key Comparator
------------------------------------ */
public MonoHashRecord ()
{this (null);}


public void clear ()
{_table.clear ();}


/* ------------------------------------
keys will never support null object !
Any key that is null will be ignored.
------------------------------------ */
public boolean containsKey (Object key)
{return (key != null) ? _table.containsKey (key) : false;}


public Set entrySet ()
{return _table.entrySet ();}


/* ------------------------------------
keys will never support null object !
Any key that is null will be ignored.
------------------------------------ */
public  Object get (Object key)
{return (key != null) ? _table.get (key) : null;}


public boolean isEmpty ()
{return _table.isEmpty ();}


public Set keySet ()
{return _table.keySet ();}


/* ------------------------------------
keys will never support null object !
Any key that is null will be ignored.
------------------------------------ */
public Object put (Object key, Object value)
{return (key != null && value != null) ? _table.put (key, value) : null;}


/* ------------------------------------
A null map is ignored.
------------------------------------ */
public void putAll (Map t)
{
if (t != null)
	_table.putAll (t);
}//putAll


/* ------------------------------------
keys will never support null object !
Any key that is null will be ignored.
------------------------------------ */
public Object remove (Object key)
{return (key != null) ? _table.remove (key) : null;}


public int size ()
{return _table.size ();}


public Collection values ()
{return _table.values ();}


/* ------------------------------------
Get the comparator associated to this record:
------------------------------------ */
public final Comparator getKeyComparator () {return _keyComparator;}


/* ------------------------------------
Set the comparator for this record:
------------------------------------ */
public final void setKeyComparator (Comparator keyComparator)
{_keyComparator = keyComparator;}


/* ------------------------------------
Get the list of sorted keys.
------------------------------------ */
public ArrayList getSortedKeys (boolean reverse)
{
//Get the list of keys:
ArrayList retour = new ArrayList (keySet ());

//Sort it (with or without key comparator):
if (_keyComparator == null)
	Collections.sort (retour);
else
	Collections.sort (retour, _keyComparator);

// Reversing after the sort gives descending order in the comparator's sense, or natural order when
// no comparator is set; keys must then be mutually Comparable.
if (reverse)
	Collections.reverse (retour);
//Return it
return retour;
}//getSortedKeys

}//class MonoHashRecord



/* ------------------------------------
Are the specified keys empty (ID_NULL or all null) ?
------------------------------------ */
public final boolean isEmptyKey (Object keysForObject)
{
if (ID_NULL.equals (keysForObject))
	return true;

// Besides the ID_NULL instance, any Object array whose elements are all null counts as empty;
// other types never do.
if (keysForObject instanceof Object [ ])
	return isObjectWithNoKeys ( (Object [ ]) keysForObject);

return false;
}//isEmptyKey


}//class end
