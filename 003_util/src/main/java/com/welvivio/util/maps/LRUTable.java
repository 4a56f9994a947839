/*
 * Implements a fixed-capacity map with least-recently-used eviction: its own chained hash table
 * finds entries, while an ArrayList holds the same entries in recency order, most recent at index
 * 0. get and put move the entry they touch to the front, and putting a new key into a full table
 * first evicts the entry at the end of the list. The bucket chains, the list and the size counter
 * must change together; the map's own changing methods are synchronized on the table. The key,
 * value and entry views iterate the list in recency order and their iterators refuse removal.
 */
package com.welvivio.util.maps;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** An LRU-ordered hash table with a fixed maximum size.
  */
public class LRUTable implements Map {
	
	/**
	 * Key-value holder; setValue rejects null and returns the previous value, the finally block
	 * storing the new one after the old one is read for return.
	 */
	private static class Pair implements Map.Entry {
		public Object _key;
		public Object _value;
		public Pair(Object key, Object value) {
			_key = key;
			_value = value;
		}
		public Object getKey() { return _key; }
		public Object getValue() { return _value; }
		public Object setValue(Object value) {
			if( value == null ) {
				throw new NullPointerException();
			}
			try {
				return _value;
			} finally {
				_value = value;
			}
		}
	}
	
	/**
	 * Chain node: caches the key's hash and links to the next entry in the same bucket. The value
	 * starts null and is set by the caller.
	 */
	static class LRUEntry extends Pair {
		int _hash;
		LRUEntry _next;
		public LRUEntry(Object key, LRUEntry next) {
			super(key,null);
			_key = key;
			_hash = _key.hashCode();
			_next = next;
		}
	}

	private LRUEntry[] _table;
	/**
	 * The same entries as the buckets, ordered from most to least recently used.
	 */
	private ArrayList _entries = new ArrayList();
    private int _maxSize;
	private int _size;
	private Set _entrySet;
	private Set _valueSet;
	private Set _keySet;	

	public LRUTable(int size) {
		_maxSize = size;
		_entries = new ArrayList( size );
		// The bucket array is twice the maximum size. Size must be at least 1, since bucket
		// indices are taken modulo this length.
		_table = new LRUEntry[2*size];
	}

	public int size() {
		return _size;
	}
	
	public synchronized void clear() {
		_entries.clear();
		_size = 0;
		Arrays.fill( _table, null );
	}
	
	public boolean isEmpty() {
		if( _size == 0 )
			return true;
		return false;
	}
	
	public synchronized boolean containsKey(Object key) {
		LRUEntry tab[] = _table;
		int hash = key.hashCode();
		// Masking the sign bit keeps the index non-negative; e.g. with 16 buckets a hash of -5
		// becomes 2147483643, giving bucket 11. Unlike get, this lookup leaves the recency order
		// alone.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for( LRUEntry e = tab[index]; e != null; e = e._next ) {
			if( e._key.equals(key) )
				return true;
		}
		return false;
	}
	
	public synchronized boolean containsValue(Object value) {
		// The value view compares with equals, entry by entry in recency order.
		return values().contains( value );
	}
	
	public Collection values() {
		if( _valueSet == null ) {
			_valueSet = new ValueSet();
		}
		return _valueSet;
	}
	
	public void putAll(Map t) {
		for( Iterator i=t.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			put( e.getKey(), e.getValue() );
		}
	}
	
	private class KeySet extends AbstractSet {
		public Iterator iterator() {
			return new Iterator() {
				Iterator _base = _entries.iterator();
				public void remove() { throw new UnsupportedOperationException(); }
				public boolean hasNext() { return _base.hasNext(); }
				public Object next() {
					LRUEntry entry = (LRUEntry)_base.next();
					return entry.getKey();
				}
			};
		}
		public int size() { return LRUTable.this.size(); }
		/**
		 * Uses containsKey, so testing membership does not refresh the key's recency.
		 */
		public boolean contains(Object o) {
			return LRUTable.this.containsKey(o);
		}
		public boolean remove(Object o) {
			if( LRUTable.this.remove(o) != null )
				return true;
			return false;
		}
		public void clear() {
			LRUTable.this.clear();
		}
	}
	
	private class ValueSet extends AbstractSet {	
		public Iterator iterator() {
			return new Iterator() {
				Iterator _base = _entries.iterator();
				public void remove() { throw new UnsupportedOperationException(); }
				public boolean hasNext() { return _base.hasNext(); }
				public Object next() {
					LRUEntry entry = (LRUEntry)_base.next();
					return entry.getValue();
				}
			};
		}
		public int size() { return LRUTable.this.size(); }
		public boolean remove(Object o) {
			synchronized( LRUTable.this ) {
				// Only the most recently used entry with an equal value is removed.
				for( Iterator i = _entries.iterator(); i.hasNext(); ) {
					LRUEntry entry = (LRUEntry)i.next();
					if( entry.getValue().equals(o) ) {
						LRUTable.this.remove(entry.getKey());
						return true;
					}
				}
			}
			return false;
		}
		public void clear() {
			LRUTable.this.clear();
		}
	}
		
	private class EntrySet extends AbstractSet {	
		public Iterator iterator() {
			return new Iterator() {
				Iterator _base = _entries.iterator();
				public void remove() { throw new UnsupportedOperationException(); }
				public boolean hasNext() { return _base.hasNext(); }
				public Object next() {
					LRUEntry entry = (LRUEntry)_base.next();
					return entry;
				}
			};
		}
		public boolean contains(Object o) {
			// Only entry objects taken from this table can match: Pair does not override equals,
			// so the comparison below is by identity.
			if( !(o instanceof LRUEntry) )
				return false;
			LRUEntry entry = (LRUEntry)o;
			
			Object key = entry.getKey();
			LRUEntry tab[] = _table;
			int hash = key.hashCode();
			int index = (hash & 0x7FFFFFFF) % tab.length;
			for( LRUEntry e = tab[index]; e != null; e = e._next ) {
				if( e._hash == hash && e.equals(entry) )
					return true;
			}
			return false;
		}

		public boolean remove(Object o) {
			if( !(o instanceof LRUEntry) )
				return false;
			LRUEntry entry = (LRUEntry)o;
			
			Object key = entry.getKey();
			LRUEntry tab[] = _table;
			int hash = key.hashCode();
			int index = (hash & 0x7FFFFFFF) % tab.length;
			// Unlinks the entry from its bucket chain and drops it from the recency list without
			// going through LRUTable.remove.
			for( LRUEntry e = tab[index], prev=null; e != null; prev = e, e = e._next ) {
				if( e._hash == hash && e.equals(entry) ) {
					if( prev != null )
						prev._next = e._next;
					else
						tab[index] = e._next;

					_size--;
					_entries.remove(e);
		
					return true;
				}
			}
			return false;
		}
		public int size() { return LRUTable.this.size(); }
		public void clear() {
			LRUTable.this.clear();
		}
	}
	
	public Set keySet() {
		if( _keySet == null ) {
			_keySet = new KeySet();
		}
		return _keySet;
	}
	
	public Set entrySet() {
		if( _entrySet == null ) {
			_entrySet = new EntrySet();
		}
		return _entrySet;
	}
		
	public synchronized Object get(Object key) {
		LRUEntry tab[] = _table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for( LRUEntry e = tab[index]; e != null; e = e._next ) {
			if( e._key.equals(key) ) {
				Object v = e.getValue();
				// A read makes the entry the most recently used.
				if( _entries.remove( e ) ) _entries.add( 0, e );
				return v;
			}
		}
		return null;
	}

	public synchronized Object remove(Object key) {
		LRUEntry tab[] = _table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for( LRUEntry e = tab[index], prev=null; e != null; prev = e, e = e._next ) {
			if( e._key.equals(key) ) {
				if( prev != null )
					prev._next = e._next;
				else
					tab[index] = e._next;

				_size--;
				// The chain and size are updated before this check, so a null result can still
				// mean the key was unlinked.
				if( !_entries.remove(e) ) {
					// The entry was missing from the LRU list.
					return null;
				}
				return e.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Returns a Pair of the key and its old value when the key exists, the evicted least recently
	 * used mapping when a new key fills a full table, and null otherwise.
	 */
	public synchronized Entry putAndReturnDroppedEntry(Object key, Object value) {
		LRUEntry tab[] = _table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		LRUEntry e;
		// See if the data already exists.
		// If so, then simply move it to the front of the queue and return.
		for( e = tab[index]; e != null; e = e._next ) {
			if( e._key.equals(key) ) {
				Object v = e.getValue();
				// Move to front of queue
				if( !_entries.remove( e ) ) {
					// Lost track of this entry.
					System.err.println("Lost entry for "+e.getKey());
				}
				e.setValue( value );
				_entries.add( 0, e );
				return new Pair(key,v);
			}
		}
		
		Pair dropped = null; // By default, nothing was dropped.
		
		// Remove any entry if necessary
		if( _size >= _maxSize ) {
			// Drop last entry.
			LRUEntry todrop = (LRUEntry)_entries.get( _entries.size()-1 );
			// remove() unlinks the chain, lowers the size and returns the value it held, which is
			// compared by identity with the value read from the entry.
			Object check = remove( todrop._key );
			if( check == null ) {
				// Lost track of this entry.
				System.err.println("Lost entry for "+todrop._key);
			} else if( check != todrop._value ) {
				// Someone played with our entry
				System.err.println("Changed entry for "+todrop._key);
			}
			// Return dropped entry to the caller.
			dropped = new Pair(todrop._key,todrop._value);
		}
		
		// The new entry heads its bucket's chain and, below, the recency list.
		e = new LRUEntry(key, tab[index]);
		// setValue throws NullPointerException for a null value.
		e.setValue( value );
		tab[index] = e;
		_entries.add( 0, e );
		_size += 1;
		return dropped;
	}

	public synchronized Object put(Object key, Object value) {
		Entry pair = putAndReturnDroppedEntry(key,value);
		// A returned pair with the same key is the replaced mapping, whose old value is returned;
		// an evicted pair has another key and gives null, as does a plain insert.
		if( pair != null && pair.getKey().equals(key) )
			return pair.getValue();
		return null;
	}
}
