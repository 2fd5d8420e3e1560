/*
 * SubtypeManager is static global state. Each test points it at a fresh temporary folder and
 * counts listener calls, and afterwards resets it and removes the listener so nothing leaks into
 * the next test. The tests cover the initial catalogue and its persistence to
 * AvailableSubtypes.json. They also cover reloading on setLocation, reset, adding a subtype that
 * only fills missing fields, and merging a list in memory.
 */
package com.cisco.topository.model.subtypes;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The subtype catalogue. */
public class SubtypeManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File stored;
	private int changes;
	/**
	 * Counts every change notification the manager fires during a test.
	 */
	private final ISubtypeListener listener = () -> changes++;

	@Before
	public void start() {
		SubtypeManager.setLocation(tmp.getRoot());
		stored = new File(tmp.getRoot(), "AvailableSubtypes.json");
		SubtypeManager.addSubtypeListener(listener);
	}

	@After
	public void stop() {
		// reset deletes the stored file and restores the initial list; its notification still
		// reaches the counting listener, which is removed only afterwards.
		SubtypeManager.reset();
		SubtypeManager.removeSubtypeListener(listener);
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Subtype subtype : SubtypeManager.getSubtypes())
			names.add(subtype.getName());
		return names;
	}

	/**
	 * names() is compared as a List, so this order is part of what is asserted.
	 */
	private static final List<String> INITIAL = Arrays.asList("IOSv", "IOS XRv", "CSR1000v", "NX-OSv", "vspirit");

	@Test
	public void addStoreReloadAndReset() throws Exception {
		assertEquals(INITIAL, names());
		// Nothing is written until the catalogue changes.
		assertFalse(stored.exists());
		Subtype iosv = SubtypeManager.getSubtype("IOSv", false);
		assertEquals("GigabitEthernet0/{0}", iosv.getIntfNameFormat());
		// Lookup is case-sensitive, and false means an unknown name gives null instead of creating
		// a subtype.
		assertNull(SubtypeManager.getSubtype("iosv", false));

		// Adding a new subtype persists the list at once and fires one notification.
		SubtypeManager.addSubtype(new Subtype("lxc", "server", true, "eth{0}", new int[] { 0 }, new int[] { 7 }, new int[] { 4 }));
		assertEquals(1, changes);
		assertTrue(stored.exists());

		// the stored list is what the next setLocation reads; another folder gets the bundled list
		SubtypeManager.setLocation(tmp.newFolder());
		assertEquals(INITIAL, names());
		SubtypeManager.setLocation(tmp.getRoot());
		Subtype lxc = SubtypeManager.getSubtype("lxc", false);
		assertEquals(new Subtype("lxc", "server", true, "eth{0}", new int[] { 0 }, new int[] { 7 }, new int[] { 4 }), lxc);
		// The add, then each of the two setLocation calls, fired once: 1 + 2 = 3.
		assertEquals(3, changes);

		SubtypeManager.reset();
		assertFalse(stored.exists());
		assertEquals(INITIAL, names());
		assertEquals(4, changes);
	}

	@Test
	public void addFillsOnlyMissingFields() {
		// With true, an unknown name creates a bare subtype with null fields, which counts as one
		// change.
		Subtype bare = SubtypeManager.getSubtype("host", true);
		assertSame(bare, SubtypeManager.getSubtype("host", false));
		assertNull(bare.getIcon());
		assertEquals(1, changes);

		// Adding a subtype whose name exists fills only the null fields of the existing instance.
		SubtypeManager.addSubtype(new Subtype("host", "server", false, "eth{0}"));
		assertEquals("server", bare.getIcon());
		assertEquals(Boolean.FALSE, bare.getVisible());
		assertEquals("eth{0}", bare.getIntfNameFormat());
		assertEquals(2, changes);

		Subtype iosv = new Subtype(SubtypeManager.getSubtype("IOSv", false));
		// IOSv has every field set already, so this add changes nothing and fires nothing; the
		// copy taken above is the snapshot it is compared with.
		SubtypeManager.addSubtype(new Subtype("IOSv", "router", false, "Gi{0}"));
		assertEquals(iosv, SubtypeManager.getSubtype("IOSv", false));
		assertEquals(2, changes);
	}

	@Test
	public void mergeHidesMissingUpdatesMatchesAndAppendsNewOnes() {
		// Merging updates matching subtypes, appends new ones by instance and hides initial
		// subtypes absent from the list, such as vspirit. The icon "voice_gateway" is stored as
		// "iosv".
		Subtype newIosv = new Subtype("IOSv", "voice_gateway", true, "Gi0/{0}", new int[] { 0 }, new int[] { 7 });
		Subtype asav = new Subtype("ASAv", "asav", true, "Gi0/{0}");
		SubtypeManager.mergeSubtypes(Arrays.asList(newIosv, asav));

		List<String> expected = new ArrayList<>(INITIAL);
		expected.add("ASAv");
		assertEquals(expected, names());
		Subtype iosv = SubtypeManager.getSubtype("IOSv", false);
		assertEquals("Gi0/{0}", iosv.getIntfNameFormat());
		assertEquals("iosv", iosv.getIcon()); // a legacy icon name is migrated
		assertArrayEquals(new int[] { 7 }, iosv.getMaxIntfIndices());
		assertSame(asav, SubtypeManager.getSubtype("ASAv", false));
		assertEquals(Boolean.FALSE, SubtypeManager.getSubtype("vspirit", false).getVisible());
		assertEquals(Boolean.TRUE, iosv.getVisible());
		// merging is in memory only
		assertEquals(0, changes);
		assertFalse(stored.exists());
	}
}
