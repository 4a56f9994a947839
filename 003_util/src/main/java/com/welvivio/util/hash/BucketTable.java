package com.welvivio.util.hash;

import com.welvivio.util.collection.IFilter;
import com.welvivio.util.key.IKeyMaker;
import com.welvivio.util.key.ISharedKeyMaker;
import com.welvivio.util.object.IDuplicatable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * A Bucket Table is a Map of Buckets
 * Buckets are just Collections (i.e. Lists, usually array lists).
 * A Bucket Table is to Bucket as a HashTable of ArrayLists is to an ArrayList
 * (note Buckets are ArrayLists by default in this class).
 * So it may be confusing: though Bucket Table are Maps of Buckets, you cannot manage them as
 * regular Maps.
 * For example, you can remove entirely a bucket from the table
 * but not an element from a bucket.
 */
public class BucketTable implements Serializable
{

/* ------------------------------------
Main Table
------------------------------------ */
private Hashtable _table;
/**
 * Initial capacity given to each new bucket ArrayList; it only presizes the list and never limits
 * how many values a bucket can hold.
 */
private int _bucketInitialSize;

/* ------------------------------------
Default Ctor :
------------------------------------ */
public BucketTable ()
{this (11, 11);}

/* ------------------------------------
Ctor:
------------------------------------ */
public BucketTable (int tableInitialCapacity, int bucketInitialSize)
{
_table = new Hashtable(tableInitialCapacity);
_bucketInitialSize = bucketInitialSize;
}//ctor


/**************************************************************/
/**                       Inflators                         **/

public BucketTable feed (Collection values, IKeyMaker km)
{return feed (values, km, null);}

/* ------------------------------------
Inflate :
------------------------------------ */
public BucketTable feed (Collection values, IKeyMaker km, IFilter filter)
{
if (values != null)
	{
	// When the key maker is an ISharedKeyMaker, a key is duplicated only when it first creates a
	// bucket; later lookups use the raw key, which must still be equal to the stored copy.
	ISharedKeyMaker skm = (km instanceof ISharedKeyMaker) ? (ISharedKeyMaker) km
		: null;

	ArrayList list;
	Object k, v;
	for (Iterator it = values.iterator (); it.hasNext ();)
		{
		// Null values are skipped before the filter and the key maker run, so neither of them ever
		// receives null.
		if ((v = it.next ()) == null)
			continue;

		if (filter != null && !filter.eligible (v))
			continue;

		// A null key reaches Hashtable.get and throws NullPointerException; the key maker must
		// never return null for an eligible value.
		k = km.makeKey (v);
		// Buckets are created lazily on the first value for a key, so the table never holds an
		// empty bucket produced by feed.
		if ((list = (ArrayList) _table.get (k)) == null)
		    _table.put ( (skm != null) ? skm.duplicate (k) : k,
		        list = new ArrayList (_bucketInitialSize));

		list.add (v);
		}//for
	return this;
	}//values is valid

return this;
}//feed

/* ------------------------------------
Put a value:
------------------------------------ */
public boolean put (IDuplicatable key, Object value)
{
// Returns true only when a new bucket was created, false when the value joined an existing bucket
// or the input was rejected.
if (key == null
    ||
    value == null)
	return false;

ArrayList list = (ArrayList) _table.get (key);
boolean retour = false;
if (list == null)
	{
	// The key is duplicated only when it is first stored, so the caller may keep changing its own
	// instance; later calls with an equal key reuse the stored copy.
	_table.put (key.duplicate (), list = new ArrayList (_bucketInitialSize));
	retour = true;
	}

list.add (value);
return retour;
}//put


/* ------------------------------------
Put a value:
------------------------------------ */
public boolean put (Object key, Object value)
{
if (key == null
    ||
    value == null)
	return false;

ArrayList list = (ArrayList) _table.get (key);
boolean retour = false;
if (list == null)
	{
	// Unlike the IDuplicatable overload, the key is stored as given, so mutating it afterwards can
	// make its bucket unreachable.
	_table.put (key, list = new ArrayList (_bucketInitialSize));
	retour = true;
	}

list.add (value);
return retour;
}//put


/* ------------------------------------
Put a collection of values:
------------------------------------ */
public boolean put (Object key, Collection values)
{
// Values are not checked: a null collection throws from addAll, and an empty one still leaves an
// empty bucket behind.
if (key == null)
	return false;

ArrayList list = (ArrayList) _table.get (key);
boolean retour = false;
if (list == null)
	{
	_table.put (key, list = new ArrayList (_bucketInitialSize));
	retour = true;
	}

// Duplicates and null elements of values are added as they are, so a bucket filled here may
// contain nulls.
list.addAll (values);
return retour;
}//put


/**************************************************************/
/**                       Extractors                        **/

/* ------------------------------------
Remove a bucket of values:
------------------------------------ */
public ArrayList remove (Object key)
{return (ArrayList) _table.remove (key);}


/* ------------------------------------
Get a bucket of values:
------------------------------------ */
public ArrayList get (Object key)
{
// Hashtable rejects null keys, so null is answered here instead of throwing; remove has no such
// guard and throws on null.
if (key == null)
	return null;

return (ArrayList) _table.get (key);
}//get

/**************************************************************/
/**                       Accessors                        **/

/* ------------------------------------
Get a unique bucket of values: (such as with a Set)
------------------------------------ */
public HashSet getUnique (Object key)
{
if (key == null
    ||
     _table.get (key) == null)
	return null;

// A fresh set is built on each call, so changing it does not touch the bucket; duplicate values
// collapse by equals.
return new HashSet ( (ArrayList) _table.get (key));
}//get

/* ----------------------------------------------------
----------------- Trivial implementation --------------
---------------------------------------------------- */
public void clear ()
{_table.clear ();}

/**
 * Delegates to the inner table, so a BucketTable compares equal to another BucketTable or a Map
 * holding the same buckets; keep equals and hashCode delegating together.
 */
public boolean equals (Object obj)
{return (obj instanceof BucketTable) ? _table.equals ( ((BucketTable) obj)._table) : _table.equals (obj);}

public int hashCode ()
{return _table.hashCode ();}

public String toString ()
{
StringBuffer sb = new StringBuffer ();
List values;
Object key;
for (Iterator iter = _table.keySet ().iterator (); iter.hasNext (); )
    {
    key = iter.next ();
    values = (List) _table.get (key);
    // A key never maps to null in a Hashtable, so the "-" branch is not reached through the shown
    // put methods.
    sb.append (key.toString () + ":: ");
    if (values == null)
        sb.append ("-");
    else//not null
        sb.append (values.toString ());
    //That's not the last one ?
    if (iter.hasNext ())
        sb.append ("\n");
    }//for
return sb.toString ();
}//toString

/**************************************************************/
/**                      Data extractors                   **/

/* ------------------------------------
key Set:
------------------------------------ */
public Set keySet ()
{return _table.keySet ();}

/* ------------------------------------
entry Set:
------------------------------------ */
public Set entrySet ()
{return _table.entrySet ();}


/* ------------------------------------
All the Values:
------------------------------------ */
public Collection values ()
{return _table.values ();}


/* ------------------------------------
Return a list of all the values contained in
all the buckets:
------------------------------------ */
public ArrayList flatten ()
{
ArrayList retour = new ArrayList ();
// _table is assigned once in the constructor and is never null after it.
if (_table == null)
	return retour;

Collection element;
// Values keep their bucket order, but the bucket order follows Hashtable iteration, which is
// unspecified.
for (Iterator iter = _table.values ().iterator (); iter.hasNext (); )
	{
	element = (Collection) iter.next ();
	retour.addAll (element);
	}//for
return retour;
}//flatten


/* ------------------------------------
Return whether the specified collection contains
the given key:
------------------------------------ */
public boolean containsKey (Object o)
{
if (o == null)
	return false;

return _table.containsKey (o);
}//containsKey


/* ------------------------------------
Return a set of all the values contained in
all the buckets:
------------------------------------ */
public HashSet flattenUnique ()
{
HashSet retour = new HashSet ();
if (_table == null)
	return retour;

Collection element;
for (Iterator iter = _table.values ().iterator (); iter.hasNext (); )
	{
	element = (Collection) iter.next ();
	// Unlike flatten, a null bucket is tolerated here; duplicates across buckets are removed by
	// equals.
	if (element != null)
		retour.addAll (element);
	}//for
return retour;
}//flattenUnique


/* ------------------------------------
Return the main Hash (Map) if needed:
------------------------------------ */
public Map getMap ()
{return _table;}

}//class end
