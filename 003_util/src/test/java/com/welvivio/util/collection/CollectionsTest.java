/*
 * Exercises the utility collections one class at a time. It covers explanation trails and
 * tooltips, list and iterator helpers and filters, and the LRU, insertion-order, multi-key,
 * bucket, two-level and lazy tables. It also covers set operations and the key and name classes.
 * Every test builds its own instances, so the tests share no state. The later tests target edge
 * cases of the same classes: removal through map views, a value moved to new keys in
 * PolyHashTable, reads that refresh LRU order, and non-string keys.
 */
package com.welvivio.util.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvivio.util.hash.BucketTable;
import com.welvivio.util.hash.MapTools;
import com.welvivio.util.hash.PolyHashTable;
import com.welvivio.util.key.DoubleKey;
import com.welvivio.util.key.DummyKeyPair;
import com.welvivio.util.key.DummyKeyPairComparator;
import com.welvivio.util.key.GenericKeyInfo;
import com.welvivio.util.key.IKeyMaker;
import com.welvivio.util.key.MultiPartKey;
import com.welvivio.util.key.SortedName;
import com.welvivio.util.key.UniqueName;
import com.welvivio.util.lazy.IComputable;
import com.welvivio.util.lazy.LazyHashtable;
import com.welvivio.util.maps.InsertionOrderHashtable;
import com.welvivio.util.maps.LRUTable;
import com.welvivio.util.number.ExplainedLong;
import com.welvivio.util.set.Sets;
import com.welvivio.util.string.ExplainedString;
import com.welvivio.util.string.HistoricalCalculationExplanation;
import com.welvivio.util.tooltip.ExpandableToolTipString;
import com.welvivio.util.twinhashtable.TwinHashtable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	/**
	 * Collects what is left of an iterator into a list, so a whole sequence can be compared with
	 * one assertEquals; the iterator is used up afterwards.
	 */
	private static List<Object> drain(Iterator<?> it) {
		List<Object> out = new ArrayList<>();
		while (it.hasNext()) out.add(it.next());
		return out;
	}

	@Test
	void keepsExplanationTrailsAndTooltips() { // job U21
		HistoricalCalculationExplanation trail = new HistoricalCalculationExplanation();
		trail.addExplanation("start from NAV");
		trail.addExplanation("take end of month");
		assertEquals(2, trail.size());
		assertEquals("take end of month", trail.getLastExplanation());
		assertTrue(trail.getToolTip().contains("take end of month ... Press 'F2'"));
		// toString ends every entry with a newline, including the last.
		assertEquals("start from NAV\ntake end of month\n", trail.toString());
		assertEquals("42", new ExplainedString("t", "42", "why").getActual());
		assertEquals("why", new ExplainedLong(7L, "why").getExplanation());
		ExpandableToolTipString tip = new ExpandableToolTipString();
		// Ten characters over the normal limit is enough to make the tip expandable.
		tip.setToolTip("x".repeat(ExpandableToolTipString.NORMAL_TOOLTIP_MAX_SIZE + 10));
		assertTrue(tip.isExpandable());
	}

	@Test
	void helpsWithCollectionsAndFilters() { // job U22
		List<String> letters = Arrays.asList("a", "b", "c", "d", "e");
		// Numbering is off here (the counted-list test shows the first flag turns it on). The
		// limit of 3 prints a, b and c, then the given ellipsis stands in for the other two.
		assertEquals("a,b,c,...", CollectionTools.toString(letters, ",", false, false, 3, "..."));
		assertEquals(Arrays.asList("1", "2"), new ArrayList<>(CollectionTools.toCollection("1,2", ",")));
		IFilter vowel = o -> "aeiou".indexOf(o.toString()) >= 0;
		IFilter notE = new NotFilter(o -> o.equals("e"));
		// AndFilter accepts only what both filters accept: a passes, e is rejected by the
		// NotFilter, and b is rejected by the vowel filter.
		assertTrue(new AndFilter(vowel, notE).eligible("a"));
		assertFalse(new AndFilter(vowel, notE).eligible("e"));
		assertFalse(new AndFilter(vowel, notE).eligible("b"));
	}

	@Test
	void buildsIteratorsLazily() { // job U23
		// append takes single objects as well as arrays, and an array is flattened into its
		// elements, so the iterator gives a, b, c, d.
		IteratorBuilder b = new IteratorBuilder().append("a").append(new Object[] {"b", "c"}).append("d");
		assertEquals(Arrays.asList("a", "b", "c", "d"), drain(b.buildIterator()));
		assertEquals(Arrays.asList("x", "y"), drain(IteratorBuilder.chain(IteratorBuilder.single("x"),
				IteratorBuilder.array(new Object[] {"y"}))));
	}

	@Test
	void dropsTheLeastRecentlyUsedEntry() { // job U24
		LRUTable t = new LRUTable(2);
		t.put("a", 1);
		t.put("b", 2);
		// Putting b again updates it in place without adding an entry. With capacity 2, putting c
		// then evicts a, the least recently used, and b keeps its newer value 3.
		t.put("b", 3);
		t.put("c", 4);
		assertFalse(t.containsKey("a"));
		assertEquals(3, t.get("b"));
		assertEquals(2, t.size());
	}

	@Test
	void keepsTheInsertionOrder() { // job U25
		InsertionOrderHashtable t = new InsertionOrderHashtable();
		for (String k : new String[] {"zeta", "alpha", "mid"}) t.put(k, k.length());
		t.remove("alpha");
		t.put("beta", 4);
		// alpha is removed and beta is added after it, so beta goes last; keySet and the keys()
		// enumeration must give the same order.
		assertEquals(Arrays.asList("zeta", "mid", "beta"), new ArrayList<>(t.keySet()));
		assertEquals(Arrays.asList("zeta", "mid", "beta"), Collections.list(t.keys()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void conditionalAndComputeMethodsKeepTheKeyOrder() {
		InsertionOrderHashtable t = new InsertionOrderHashtable();
		// Each default Map method adds its key in call order, so the keys come out a, b, c, d.
		t.putIfAbsent("a", 1);
		t.computeIfAbsent("b", k -> 2);
		t.compute("c", (k, v) -> 3);
		t.merge("d", 4, (v, w) -> w);
		assertEquals(Arrays.asList("a", "b", "c", "d"), new ArrayList<>(t.keySet()));
		assertTrue(t.remove("a", 1));
		// A remapping function that returns null removes the entry, as the Map contract requires;
		// with a removed earlier, the table ends up empty.
		t.computeIfPresent("b", (k, v) -> null);
		t.compute("c", (k, v) -> null);
		t.merge("d", 5, (v, w) -> null);
		assertEquals(Collections.emptyList(), Collections.list(t.keys()));
	}

	@Test
	void removingThroughAViewRemovesTheMapping() {
		InsertionOrderHashtable t = new InsertionOrderHashtable();
		for (String k : new String[] {"a", "b", "c"}) t.put(k, k.toUpperCase());
		for (Collection<?> view : Arrays.asList(t.entrySet(), t.values(), t.keySet())) {
			Iterator<?> it = view.iterator();
			it.next();
			// Iterator.remove on each view deletes one mapping, the first remaining in order, so
			// three views over three keys empty the table.
			it.remove();
		}
		assertTrue(t.isEmpty());
		LRUTable lru = new LRUTable(3);
		lru.put("a", "b");
		lru.put("b", "x");
		// values().remove deletes the entry whose value equals the argument. The value "b" sits
		// under key a, so key a goes, while key b, whose value is x, stays.
		assertTrue(lru.values().remove("b"));
		assertFalse(lru.containsKey("a"));
		assertEquals("x", lru.get("b"));
	}

	@Test
	void indexesOneValueUnderSeveralKeys() { // job U26
		// Two key kinds, code and name; the array form of put lists the keys in that order.
		PolyHashTable t = new PolyHashTable(2, new Object[] {"code", "name"});
		t.put(new Object[] {"NESN", "Nestle"}, "nestle");
		assertEquals("nestle", t.get("code", "NESN"));
		assertEquals("nestle", t.get("name", "Nestle"));
		// Lookups are made per kind, so a code looked up under the name kind finds nothing.
		assertNull(t.get("name", "NESN"));
		// Removing by value clears the value under every kind at once.
		t.remove("nestle");
		assertNull(t.get("code", "NESN"));
		t.put(new Object[] {"NESN", "Nestle"}, "nestle");
		// Putting the same value with new keys replaces its old keys, so the old code no longer
		// finds it.
		t.put(new Object[] {"NESN.SW", "Nestle SA"}, "nestle");
		assertNull(t.get("code", "NESN"));
		assertEquals("nestle", t.get("name", "Nestle SA"));
		// A put with fewer keys than kinds is accepted, and the missing name is added later with
		// the three-argument put.
		t.put(new Object[] {"ROG"}, "roche");
		t.put("name", "Roche", "roche");
		assertEquals("roche", t.get("name", "Roche"));
	}

	@Test
	void groupsValuesByKey() { // job U27
		IKeyMaker first = o -> o.toString().substring(0, 1);
		// Groups the values by first letter and keeps the feed order inside each bucket.
		BucketTable t = new BucketTable().feed(Arrays.asList("ann", "bob", "al", "bea", "carl"), first);
		assertEquals(Arrays.asList("ann", "al"), t.get("a"));
		assertEquals(Arrays.asList("bob", "bea"), t.get("b"));
		assertEquals(Arrays.asList("carl"), t.get("c"));
		assertEquals(t, t);
		// toIndexMap maps each element to its zero-based position, so y, the second element, maps
		// to 1.
		Map<?, ?> index = MapTools.toIndexMap(Arrays.asList("x", "y"));
		assertEquals(1, index.get("y"));
	}

	@Test
	void storesReferentialValuesInTwoLevels() { // job U28
		TwinHashtable t = new TwinHashtable();
		t.addReferentialValue("currency", "CHF", "Swiss franc");
		assertEquals("Swiss franc", t.getReferentialValue("currency", "CHF"));
		// Values are stored under a category and a code; the same code under another category is
		// absent.
		assertNull(t.getReferentialValue("country", "CHF"));
		assertEquals(Arrays.asList("Swiss franc"), t.getAllValues());
	}

	@Test
	void computesValuesOnFirstRead() { // job U29
		// The count is kept in an array because a lambda can only capture effectively final
		// locals.
		int[] calls = {0};
		LazyHashtable t = new LazyHashtable();
		// The IComputable is evaluated on the first get and its result is kept, so the second get
		// returns value1 again and the count stays at 1.
		t.put("k", (IComputable) () -> "value" + (++calls[0]));
		assertEquals("value1", t.get("k"));
		assertEquals("value1", t.get("k"));
		assertEquals(1, calls[0]);
	}

	@Test
	void intersectsSets() { // job U30
		// The intersection keeps the first list's order, b then c, not the c then b of the second
		// list.
		assertEquals(Arrays.asList("b", "c"), Sets.Intersection(Arrays.asList("a", "b", "c"), Arrays.asList("c", "b", "d")));
		assertTrue(Sets.IsIncludedIn(Arrays.asList("b"), Arrays.asList("a", "b")));
		assertFalse(Sets.IsIncludedIn(Arrays.asList("z"), Arrays.asList("a", "b")));
	}

	@Test
	void makesKeysAndUniqueNames() { // job U31
		assertEquals(new DoubleKey("a", 1), new DoubleKey("a", 1));
		assertTrue(new DoubleKey("a", 1).compareTo(new DoubleKey("b", 1)) < 0);
		assertEquals(MultiPartKey.newKey(new Object[] {"a", 2}), MultiPartKey.newKey(new Object[] {"a", 2}));
		UniqueName names = new UniqueName();
		// Each repeat of a name gets a counter suffix: x, then x1, then x2. Asking for x1, which
		// was already handed out, gives x11.
		assertEquals(Arrays.asList("x", "x1", "x2"), Arrays.asList(names.getName("x"), names.getName("x"), names.getName("x")));
		assertEquals("x11", names.getName("x1"));
		// SortedName does not sort by name alone: b with 1 comes before a with 2.
		assertTrue(new SortedName("b", 1).compareTo(new SortedName("a", 2)) < 0);
		List<DummyKeyPair> pairs = new ArrayList<>(Arrays.asList(new DummyKeyPair(2, "beta"), new DummyKeyPair(1, "alpha")));
		// After sorting with the comparator, the pair with 1 and alpha comes first.
		pairs.sort(DummyKeyPairComparator.INSTANCE);
		assertEquals("alpha", pairs.get(0).getUsualName());
		assertEquals(String.class, new GenericKeyInfo(String.class, 5).getTargetClass());
	}

	@Test
	void aReversedViewEqualsAListInItsOwnOrder() {
		List<?> reversed = CollectionTools.unmodifiableReversedList(Arrays.asList(1, 2, 3, 4));
		// The reversed view must keep the List contract for equals and hashCode, so it matches any
		// list holding the same elements in the same order.
		assertEquals(Arrays.asList(4, 3, 2, 1), reversed);
		assertEquals(Arrays.asList(4, 3, 2, 1).hashCode(), reversed.hashCode());
		ListIterator<?> it = reversed.listIterator();
		// The iterator's indices count in the view's own order, starting from 0.
		assertEquals(0, it.nextIndex());
		it.next();
		assertEquals(0, it.previousIndex());
	}

	@Test
	void aValuePutUnderANewKeyLeavesItsOldKey() {
		PolyHashTable t = new PolyHashTable(1, new Object[] {"ticker"});
		t.put("ticker", "BC", "fund");
		// Putting the same value under a new ticker moves it, so the old ticker no longer finds
		// it.
		t.put("ticker", "BC2", "fund");
		assertNull(t.get("ticker", "BC"));
		assertEquals("fund", t.get("ticker", "BC2"));
		// Removing the old ticker returns null because nothing is stored there any more.
		assertNull(t.remove("ticker", "BC"));
		t.remove("fund");
		assertNull(t.get("ticker", "BC2"));
	}

	@Test
	void doubleKeysWithoutAFirstPartAreEqualByTheirSecond() {
		// With a null first part, equality falls to the second part; a key whose first part is set
		// differs even when its parts match the other key's second part.
		assertEquals(new DoubleKey(null, "Q1"), new DoubleKey(null, "Q1"));
		assertNotEquals(new DoubleKey(null, "Q1"), new DoubleKey("Q1", "Q1"));
	}

	@Test
	void countedListsPutTheSeparatorBetweenEntries() {
		// Numbering puts a space before each index, and the separator goes only between entries,
		// not after the last one.
		assertEquals(" 1 a\n 2 b", CollectionTools.toString(Arrays.asList("a", "b"), "\n", true, false));
	}

	@Test
	void aReadMakesAnEntryTheMostRecentlyUsed() {
		LRUTable t = new LRUTable(2);
		t.put("a", 1);
		t.put("b", 2);
		// The read refreshes a, so b is the least recently used entry when c pushes the size past
		// 2.
		t.get("a");
		t.put("c", 3);
		assertTrue(t.containsKey("a"));
		assertFalse(t.containsKey("b"));
	}

	@Test
	void referentialValuesAreFoundUnderKeysThatAreNotStrings() {
		TwinHashtable t = new TwinHashtable();
		// An Integer key must be stored and found just like a string key.
		t.addReferentialValue("year", 2024, "leap");
		assertEquals("leap", t.getReferentialValue("year", 2024));
	}
}
