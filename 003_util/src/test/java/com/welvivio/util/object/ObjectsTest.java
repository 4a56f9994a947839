/*
 * JUnit tests for assorted object helpers: dummy checks, duplication, volatile tags, inherited
 * display setups, bit flags, operators, bean names, weights, segments, object buffers shared
 * between threads and serialized size. Two small nested classes supply the tagged and hierarchical
 * objects some helpers need.
 */
package com.welvivio.util.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvivio.util.beans.ContextualBean;
import com.welvivio.util.bitfield.BitFieldTools;
import com.welvivio.util.io.CircularObjectBuffer;
import com.welvivio.util.io.CollectionObjectSource;
import com.welvivio.util.io.ForwardBuffer;
import com.welvivio.util.io.IObjectBuffer;
import com.welvivio.util.io.ListObjectSink;
import com.welvivio.util.io.ObjectSizer;
import com.welvivio.util.io.SingleBuffer;
import com.welvivio.util.key.DummyKeyPair;
import com.welvivio.util.operators.Operators;
import com.welvivio.util.segment.Segment;
import com.welvivio.util.segment.Segments;
import com.welvivio.util.weight.IWeighted;
import com.welvivio.util.weight.Weight;
import com.welvivio.util.weight.WeightComparator;
import com.welvivio.util.weight.WeightDescComparator;
import com.welvivio.util.weight.WeightTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectsTest {

	/**
	 * A minimal IVolTag whose tag starts as "t", so a save and restore can be observed.
	 */
	static class Tagged implements IVolTag {
		Object tag = "t";
		public Object getVolTag() { return tag; }
		public void setVolTag(Object t) { tag = t; }
	}

	/**
	 * A node with its own display setup, possibly null, and a parent, used to check that a missing
	 * setup is taken from an ancestor.
	 */
	static class Node implements IInheritableDisplaySetup, IHierarchy {
		final Long setup;
		final Object parent;
		Node(Long setup, Object parent) { this.setup = setup; this.parent = parent; }
		public Long getDisplaySetup() { return setup; }
		public Object getTreeParent() { return parent; }
	}

	@Test
	void helpsWithObjects() { // job U32
		// Empty strings, empty collections and NaN count as dummy; a non-empty string does not.
		assertTrue(Checker.isDummy(""));
		assertTrue(Checker.isDummy(Collections.emptyList()));
		assertTrue(Checker.isDummy(Double.NaN));
		assertFalse(Checker.isDummy("x"));
		ArrayList<String> list = new ArrayList<>(Arrays.asList("a"));
		// The duplicate must be equal to the list but a separate object.
		Object copy = IDuplicator.SelfClone.duplicate(list);
		assertEquals(list, copy);
		assertNotSame(list, copy);
		assertEquals(2, IValueMaker.Index.makeValue("x", 2));
		assertEquals(Arrays.asList(1, 2), IObject.Tools.getKeys(Arrays.asList(new DummyKeyPair(1, "a"), new DummyKeyPair(2, "b"))));
		Tagged tagged = new Tagged();
		// Saving clears the tag, as the null check shows, and restore puts the saved value back.
		IVolTag.Backup backup = IVolTag.Backup.save(tagged);
		assertNull(tagged.getVolTag());
		backup.restore();
		assertEquals("t", tagged.getVolTag());
		// A node without a setup takes 7 from its parent; an object with no setup support gets
		// black.
		assertEquals(7, IDisplaySetup.Tool.getDisplaySetup(new Node(null, new Node(7L, null))));
		assertEquals(IDisplaySetup.black, IDisplaySetup.Tool.getDisplaySetup("plain"));
	}

	@Test
	void setsBitFlagsAndListsOperators() { // job U33
		// Setting flag 4 on 1 gives 5 and clearing it from 5 gives 1 again; getOptions tests the
		// flag's bit.
		int options = BitFieldTools.setOptions(true, 4, 1);
		assertEquals(5, options);
		assertTrue(BitFieldTools.getOptions(4, options));
		assertEquals(1, BitFieldTools.setOptions(false, 4, options));
		// Operators are expected in this fixed order.
		assertEquals(Arrays.asList(">", ">=", "<", "<=", "=", "<>"), new ArrayList<>(Operators.getAll()));
	}

	@Test
	void namesBeans() { // job U34
		// The bean name drops the Bean suffix and lower-cases the first letter, so PortfolioBean
		// becomes portfolio.
		assertEquals("portfolio", ContextualBean.Utilities.classToName(PortfolioBean.class));
	}

	@Test
	void rebasesAndSortsWeights() { // job U35
		List<IWeighted> weights = new ArrayList<>(Arrays.asList(new Weight(1, "a"), new Weight(3, "b"), new Weight(0, "c")));
		// FlushNulls removes the zero weight and reports one removal; Rebase scales the rest to
		// sum 1, so 1 and 3 become 0.25 and 0.75.
		assertEquals(1, WeightTools.FlushNulls(weights));
		WeightTools.Rebase(weights);
		assertEquals(.25, weights.get(0).getWeight(), 1e-9);
		assertEquals(.75, weights.get(1).getWeight(), 1e-9);
		assertEquals(1.0, WeightTools.Sum(weights), 1e-9);
		weights.sort(WeightDescComparator.Instance);
		assertEquals(.75, weights.get(0).getWeight(), 1e-9);
		weights.sort(WeightComparator.COMPARATOR);
		assertEquals(.25, weights.get(0).getWeight(), 1e-9);
	}

	@Test
	void keepsSegmentsApartAndSorted() throws Exception { // job U36
		Segments segments = new Segments();
		Segment high = new Segment(10, 20);
		high.setData("high");
		Segment low = new Segment(0, 10);
		low.setData("low");
		segments.addSegment(high);
		segments.addSegment(low);
		// Segments come back sorted by lower bound whatever the insertion order; ranges touching
		// at 10 are accepted, but 5 to 15 overlaps both and is refused without being added.
		assertEquals(Arrays.asList("low", "high"), segments.getDatas());
		assertThrows(Exception.class, () -> segments.addSegment(new Segment(5, 15)));
		assertEquals(2, segments.getSegments().size());
	}

	@Test
	void streamsObjectsBetweenThreads() throws Exception { // job U37
		// Each buffer is filled by a producer thread while this thread reads through the iterator,
		// which must yield both items and end after close; the circular buffer is built with
		// argument 1.
		for (IObjectBuffer buffer : new IObjectBuffer[] {new CircularObjectBuffer(1), new SingleBuffer()}) {
			Thread producer = new Thread(() -> {
				buffer.put("a");
				buffer.put("b");
				buffer.close();
			});
			producer.start();
			List<Object> read = new ArrayList<>();
			for (Iterator<?> it = buffer.getIterator(); it.hasNext();) read.add(it.next());
			// Joining after reading makes sure the producer has finished before the check.
			producer.join();
			assertEquals(Arrays.asList("a", "b"), read, buffer.getClass().getSimpleName());
		}
		// a batch with nothing after it counts its own items
		SingleBuffer batch = new SingleBuffer();
		Thread producer = new Thread(() -> {
			// After putAll with 0 as second argument, close and a full read, the size is expected
			// to be the batch's three items.
			batch.putAll(Arrays.asList("a", "b", "c"), 0);
			batch.close();
		});
		producer.start();
		for (Iterator<?> it = batch.getIterator(); it.hasNext();) it.next();
		producer.join();
		assertEquals(3, batch.getSize());
		// The sink keeps the put items and hands them out once closed.
		ListObjectSink sink = new ListObjectSink();
		sink.putAll(Arrays.asList("x", "y"));
		sink.close();
		assertEquals(Arrays.asList("x", "y"), sink.getClosedList());
		List<Object> forwarded = new ArrayList<>();
		// ForwardBuffer adds each put item straight to the given list.
		new ForwardBuffer(forwarded).put("z");
		assertEquals(Arrays.asList("z"), forwarded);
		assertEquals(2, new CollectionObjectSource(Arrays.asList(1, 2)).getSize());
	}

	@Test
	void measuresTheSerializedSize() { // job U38
		// The serialized size of "abc" is expected to be 6, and a longer string must measure
		// larger.
		assertEquals(6, ObjectSizer.GetObjectSize("abc"));
		assertTrue(ObjectSizer.GetObjectSize("abcdef") > ObjectSizer.GetObjectSize("abc"));
	}
}

/** A bean class, named as the beans of the applications are. */
class PortfolioBean {
}
