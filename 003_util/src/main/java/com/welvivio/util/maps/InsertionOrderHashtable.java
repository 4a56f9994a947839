/*
 * Keeps a Hashtable's mappings in the order their keys were first added: an ArrayList of keys
 * shadows the table, and each method that can add or drop a key updates both while holding the
 * table's own lock. put() appends only new keys, so overwriting a value keeps the key's place.
 * remove() and the conditional and compute methods drop or add the key to match the table. keys(),
 * elements() and the keySet, entrySet and values views all walk that list, so iteration follows
 * insertion order. The views are built once, cached, lock on the table itself, refuse add, and
 * send removals back through the table so list and table change together.
 */
package com.welvivio.util.maps;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public class InsertionOrderHashtable extends Hashtable {
	private ArrayList _keys;
	private Set _keySet;
	private Set _entrySet;
	private Set _valueSet;

	public InsertionOrderHashtable() {
		super();
		_keys = new ArrayList();
	}
	
	public InsertionOrderHashtable(int initialCapacity) {
		super(initialCapacity);
		// A zero initial capacity is given to the list as one; the table itself gets the value
		// unchanged.
		_keys = new ArrayList( initialCapacity == 0 ? 1 : initialCapacity );
	}

	public InsertionOrderHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		_keys = new ArrayList( initialCapacity == 0 ? 1 : initialCapacity );
	}

	public InsertionOrderHashtable(InsertionOrderHashtable t) {
		super(t);
		// Hashtable's copy constructor adds the source's mappings through put(), which creates the
		// list and fills it in the source's entry order; only an empty source leaves the field
		// still null here.
		if( _keys == null ) {
			_keys = new ArrayList();
		}
	}
	
	public InsertionOrderHashtable(SortedMap t) {
		super(t);
		// The copy starts out in the sorted map's key order, since put() sees the keys in that
		// order; an empty source leaves the list unset until this point.
		if( _keys == null ) {
			_keys = new ArrayList();
		}
	}
	
	public synchronized Object put(Object key, Object value) {
		// The copying constructors call put() before _keys is assigned.
		if( _keys == null ) {
			_keys = new ArrayList();
		}
		// An existing key keeps its first position and only its value is replaced, so putting
		// ("a",1), ("b",2), then ("a",3) still iterates a, b.
		if( !containsKey(key) ) {
			_keys.add( key );
		}
		return super.put(key,value);
	}
	
	public synchronized Object remove(Object key) {
		if( !containsKey(key) ) {
			// COMPLIANCE: must not modify list if unsuccessful.
			return null;
		}
		// ArrayList.remove(Object) scans the list, so removal takes time linear in the number of
		// keys.
		_keys.remove( key );
		return super.remove(key);
	}
	
	// Hashtable's conditional and compute methods change the table without calling put() or
	// remove(), so each one brings _keys in line for its key afterwards.
	public synchronized Object putIfAbsent(Object key, Object value) {
		// On a new key the mapping is added and syncKey appends the key at the end; on a present
		// key the table is unchanged and so is the list.
		return syncKey(key, super.putIfAbsent(key, value));
	}

	public synchronized boolean remove(Object key, Object value) {
		// The base method's Boolean is handed back through syncKey as an Object, hence the cast.
		return (Boolean) syncKey(key, super.remove(key, value));
	}

	public synchronized Object computeIfAbsent(Object key, Function mappingFunction) {
		return syncKey(key, super.computeIfAbsent(key, mappingFunction));
	}

	public synchronized Object computeIfPresent(Object key, BiFunction remappingFunction) {
		// A remapping function that returns null removes the mapping, and syncKey then drops the
		// key from the list.
		return syncKey(key, super.computeIfPresent(key, remappingFunction));
	}

	public synchronized Object compute(Object key, BiFunction remappingFunction) {
		return syncKey(key, super.compute(key, remappingFunction));
	}

	public synchronized Object merge(Object key, Object value, BiFunction remappingFunction) {
		return syncKey(key, super.merge(key, value, remappingFunction));
	}

	/**
	 * Adds the key to _keys if the table now holds it, or drops it if the table no longer does, and
	 * hands back the base method's result.
	 */
	private Object syncKey(Object key, Object result) {
		// Checking the table after the base call covers every outcome in one place: a removal, a
		// new mapping, or no change, in which case neither branch touches the list.
		if( !containsKey(key) ) {
			_keys.remove( key );
		} else if( !_keys.contains(key) ) {
			_keys.add( key );
		}
		return result;
	}

	public synchronized Enumeration keys() {
		return new Enumeration() {
			// The iterator is taken under the table's lock, but the enumeration itself is not
			// locked; changing the table meanwhile makes the list iterator fail fast.
			Iterator _ks = _keys.iterator();
			public boolean hasMoreElements() { return _ks.hasNext(); }
			public Object nextElement() { return _ks.next(); }
		};
	}	
	
	/**
	 * Base for the three views: size and emptiness come from the key list, and the lock is the
	 * outer table, the same monitor its synchronized methods hold, so a view read waits for any
	 * table update under way.
	 */
	private abstract class CoSyncSet extends AbstractSet {
		protected Object mutex;
		public CoSyncSet() {
			mutex = InsertionOrderHashtable.this;
		}
		public int size() {
			synchronized( mutex ) {
				return _keys.size();
			}
		}
		public boolean isEmpty() {
			synchronized( mutex ) {
				return _keys.isEmpty();
			}
		}
		public boolean add(Object o) {
			throw new UnsupportedOperationException();
		}
		public boolean addAll(Collection coll) {
			throw new UnsupportedOperationException();
		}
		public void clear() {
			// Clearing any view clears the whole table, since every view is backed by the same key
			// list.
			InsertionOrderHashtable.this.clear();
		}
		/**
		 * Walks the list from the end so that removing the key at index i shifts no key still to
		 * be visited; each removal goes through the table's remove() so list and table change
		 * together. Returns true if the predicate passed for any key.
		 */
		protected boolean syncWith(Collection coll, Predicate pred) {
			synchronized( mutex ) {
				boolean modified = false;
				for( int i=_keys.size()-1; i>=0; --i ) {
					Object k = _keys.get( i );
					if( pred.passes(k) ) {
						InsertionOrderHashtable.this.remove(k);
						modified = true;
					}
				}
				return modified;
			}
		}
	}
	
	private interface Predicate {
		boolean passes(Object element);
	}
	
	public Set keySet() {
		if( _keySet == null ) {
			_keySet = new CoSyncSet() {
				public boolean contains(Object o) {
					synchronized( mutex ) {
						return _keys.contains(o);
					}
				}
				public Object[] toArray() {
					synchronized( mutex ) {
						return _keys.toArray();
					}
				}
				public Object[] toArray(Object[] a) {
					synchronized( mutex ) {
						return _keys.toArray(a);
					}
				}
				public Iterator iterator() {
					// Iterating takes no lock.
					final Iterator ks = _keys.iterator();
					return new Iterator() {
						private Object last;
						public boolean hasNext() { return ks.hasNext(); }
						public Object next() { last = ks.next(); return last; }
						public void remove() {
							ks.remove();
							// Calls Hashtable's remove directly: this class's remove() would take
							// the key out of the list a second time, outside this iterator, and
							// the iterator's next call to next() would fail.
							InsertionOrderHashtable.super.remove(last);
						}
					};
				}
				public boolean remove(Object o) {
					// COMPLIANCE: must not modify set if unsuccessful
					if( InsertionOrderHashtable.this.remove(o) != null ) {
						return true;
					}
					return false;
				}
				public boolean removeAll(final Collection coll) {
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							return coll.contains(k);
						}
					});
				}
				public boolean retainAll(final Collection coll) {
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							// Keys the collection lacks are removed; e.g. keys a, b, c with the
							// collection {b} removes c, then a.
							return !coll.contains(k);
						}
					});
				}
				public boolean containsAll(Collection coll) {
					synchronized( mutex ) {
						return _keys.containsAll(coll);
					}
				}

				public String toString() {
					synchronized( mutex ) {
						return _keys.toString();
					}
				}
			};
		}
		return _keySet;
	}
	
	public synchronized Enumeration elements() {
		return new Enumeration() {
			Iterator _ks = _keys.iterator();
			public boolean hasMoreElements() { return _ks.hasNext(); }
			public Object nextElement() {
				Object k = _ks.next();
				return get(k);
			}
		};
	}	
	
	public Set entrySet() {
		if( _entrySet == null ) {
			_entrySet = new CoSyncSet() {
				public boolean contains(Object o) {
					if( !(o instanceof Map.Entry) )
						return false;
					synchronized( mutex ) {
						// Membership is decided by the entry's key alone; its value is not
						// compared.
						return _keys.contains( ((Map.Entry)o).getKey() );
					}
				}
				public Object[] toArray() {
					synchronized( mutex ) {
						// AbstractSet's toArray walks iterator(), so the lock is held for the
						// whole walk.
						return super.toArray();
					}
				}
				public Object[] toArray(Object[] a) {
					synchronized( mutex ) {
						return super.toArray(a);
					}
				}
				public Iterator iterator() {
					final Iterator ks = keySet().iterator();
					return new Iterator() {
						public boolean hasNext() { return ks.hasNext(); }
						public Object next() {
							Object k = ks.next();
							// Each entry is a fresh SimpleEntry holding the value read now;
							// setting its value does not change the table.
							return new AbstractMap.SimpleEntry(k, get(k));
						}
						// Removes the key from the order list and the mapping from the
						// hash table.
						public void remove() { ks.remove(); }
					};
				}
				public boolean remove(Object o) {
					if( !(o instanceof Map.Entry) )
						return false;
					// COMPLIANCE: must not modify set if unsuccessful
					if( InsertionOrderHashtable.this.remove( ((Map.Entry)o).getKey() ) != null ) {
						return true;
					}
					return false;
				}
				public boolean removeAll(final Collection coll) {
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							// COMPLIANCE: must not modify set if unsuccessful
							for( Iterator items = coll.iterator(); items.hasNext(); ) {
								Object item = items.next();
								if( item instanceof Map.Entry ) {
									// Does k equal the key in the entry?
									if( k.equals( ((Map.Entry)item).getKey() ) ) {
										return true;
									}
								}
							}
							return false;
						}
					});
				}
				public boolean retainAll(final Collection coll) {
					// Keys named by no Map.Entry in the collection are removed, so a collection
					// without entries empties the table; e.g. keys a, b, c with [("a",1)] removes
					// c, then b.
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							// COMPLIANCE: must not modify set if unsuccessful
							for( Iterator items = coll.iterator(); items.hasNext(); ) {
								Object item = items.next();
								if( item instanceof Map.Entry ) {
									// Does k equal the key in the entry?
									if( k.equals( ((Map.Entry)item).getKey() ) ) {
										return false;
									}
								}
							}
							return true;
						}
					});
				}
				public boolean containsAll(Collection coll) {
					synchronized( mutex ) {
						for( Iterator items = coll.iterator(); items.hasNext(); ) {
							Object item = items.next();
							// Items that are not entries are skipped.
							if( item instanceof Map.Entry
									&& !_keys.contains( ((Map.Entry)item).getKey() ) )
								return false;
						}
						return true;
					}
				}
				public String toString() {
					synchronized( mutex ) {
						return super.toString();
					}
				}				
			};
		}
		return _entrySet;
	}	
	
	public Collection values() {
		if( _valueSet == null ) {
			_valueSet = new CoSyncSet() {
				// Returns the list index of the first key, in insertion order, whose value equals
				// the given one, or -1.
				private int getKeyIndex(Object value) {
					int n = _keys.size();
					for( int i=0; i<n; ++i ) {
						Object k = _keys.get(i);
						if( value.equals( get(k) ) )
							return i;
					}
					return -1;
				}
				public boolean contains(Object o) {
					// Hashtable's containsValue is itself synchronized, so no extra lock is taken
					// here.
					return containsValue(o);
				}
				public Object[] toArray() {
					synchronized( mutex ) {
						return super.toArray();
					}
				}
				public Object[] toArray(Object[] a) {
					synchronized( mutex ) {
						return super.toArray(a);
					}
				}
				public Iterator iterator() {
					final Iterator ks = keySet().iterator();
					return new Iterator() {
						public boolean hasNext() { return ks.hasNext(); }
						public Object next() { return get(ks.next()); }
						public void remove() { ks.remove(); }
					};
				}
				public boolean remove(Object o) {
					synchronized( mutex ) {
						int i = getKeyIndex(o);
						if( i < 0 )
							return false;
						// Only the earliest mapping holding the value is removed, even when later
						// keys map to an equal value.
						return InsertionOrderHashtable.this.remove( _keys.get(i) ) != null;
					}
				}
				public boolean removeAll(final Collection coll) {
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							Object v = get(k);
							// removeAll drops every key whose value is in the collection, so all
							// keys sharing such a value go.
							return coll.contains(v);
						}
					});
				}
				public boolean retainAll(final Collection coll) {
					return syncWith(coll, new Predicate() {
						public boolean passes(Object k) {
							Object v = get(k);
							return !coll.contains(v);
						}
					});
				}
				public boolean containsAll(Collection coll) {
					synchronized( mutex ) {
						return super.containsAll(coll);
					}
				}

				public String toString() {
					synchronized( mutex ) {
						return super.toString();
					}
				}				
			};
		}
		return _valueSet;
	}
	
	public synchronized void clear() {
		// Table and list are emptied together under the table's lock; the cached views stay
		// attached and show an empty table.
		super.clear();
		_keys.clear();
	}

	public synchronized Object clone() {
		InsertionOrderHashtable t = (InsertionOrderHashtable)super.clone();
		// Hashtable's clone copies fields by reference, so without this the copy and this table
		// would share one key list.
		t._keys = (ArrayList)t._keys.clone();
		// The cached views belong to this table, not to the copy.
		t._keySet = null;
		t._entrySet = null;
		t._valueSet = null;
		return t;
	}
	
}
