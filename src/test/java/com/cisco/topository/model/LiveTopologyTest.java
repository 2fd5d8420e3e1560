/*
 * Builds a small live topology before each test: a group holding two nodes, one interface on each,
 * joined by a connection, with every property name fired at the root recorded in events. The tests
 * check that edits deep in the tree reach that listener, and that updateModelObject merges a deep
 * copy back into the live objects, firing only for changed fields. They also cover the child-list
 * rules, child sorting, marker severity roll-up, and translation and centering of nested groups.
 * The static node and intf helpers are also used by InterfaceNameTest.
 */
package com.cisco.topository.model;

import static org.junit.Assert.*;

import com.cisco.topository.model.AbstractModelObjectComparator.SortType;
import com.cisco.topository.model.subtypes.SubtypeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Editing a live topology built in code. */
public class LiveTopologyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private VIRLTopology topology;
	private VIRLGroup group;
	private VIRLNode r1, r2;
	private VIRLInterface i1, i2;
	private VIRLConnection link;
	/**
	 * Tests clear this list before each phase they check.
	 */
	private final List<String> events = new ArrayList<>();

	@BeforeClass
	public static void subtypes() {
		SubtypeManager.setLocation(tmp.getRoot());
	}

	@Before
	public void build() {
		topology = new VIRLTopology();
		group = new VIRLGroup();
		group.setName("site");
		topology.addChild(group);
		r1 = node(group, "r1", 0, 0);
		r2 = node(group, "r2", 3, 5);
		i1 = intf(r1, 0);
		i2 = intf(r2, 0);
		link = new VIRLConnection(i1, i2);
		// The listener is added last so that building the tree records no events.
		topology.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
	}

	public static VIRLNode node(AbstractContainer parent, String name, int x, int y) {
		VIRLNode node = new VIRLNode();
		node.setName(name);
		node.setLocation(new Location(x, y));
		parent.addChild(node);
		return node;
	}

	public static VIRLInterface intf(VIRLNode node, Integer... ids) {
		VIRLInterface intf = new VIRLInterface();
		node.addChild(intf);
		intf.setIDs(ids);
		return intf;
	}

	private static VIRLMarker marker(int severity) {
		VIRLMarker marker = new VIRLMarker();
		marker.setSeverity(severity);
		return marker;
	}

	@Test
	public void editsReachTheRootAndMergeBackFromACopy() {
		// Creating the connection registers it with both interfaces and with the topology root,
		// even though the nodes sit inside a group.
		assertEquals(Arrays.asList(link), topology.getGlobalConnections());
		assertEquals(Arrays.asList(link), i1.getSourceConnections());
		assertEquals(Arrays.asList(link), i2.getTargetConnections());
		assertSame(topology, link.getParent());

		// The center of (0,0) and (3,5) is (1.5, 2.5), which comes out as (1, 2).
		assertEquals(new Location(1, 2), group.getWeightedCenter());
		group.translate(10, -1);
		assertEquals(new Location(10, -1), r1.getLocation());
		assertEquals(new Location(13, 4), r2.getLocation());
		// Each moved node fires one location event that bubbles up to the root.
		assertEquals(Arrays.asList(VIRLNode.PROP_LOCATION, VIRLNode.PROP_LOCATION), events);

		VIRLTopology copy = (VIRLTopology) topology.deepCopy();
		assertEquals(topology, copy);
		VIRLNode edited = (VIRLNode) ((VIRLGroup) copy.getChildren().get(0)).getChildren().get(0);
		edited.setName("core");
		edited.setIpv4("10.0.0.1");
		events.clear();
		// Merging the copy updates the live r1 in place and fires only for the two fields that
		// differ, name first.
		topology.updateModelObject(copy);
		assertEquals(Arrays.asList(VIRLNode.PROP_NAME, VIRLNode.PROP_IPv4), events);
		assertSame(r1, group.getChildren().get(0));
		assertEquals("core", r1.getName());
		assertEquals("10.0.0.1", r1.getIpv4());
		assertEquals(copy, topology);

		events.clear();
		// Adding a marker fires a markers event that reaches the root.
		r2.addMarker(marker(VIRLMarker.SEVERITY_ERROR));
		assertEquals(Arrays.asList(MarkerList.PROP_MARKERS), events);
		assertEquals(VIRLMarker.SEVERITY_ERROR, topology.getMaxSeverity());
		// -1 means no marker anywhere in the subtree.
		assertEquals(-1, r1.getMaxSeverity());
	}

	@Test
	public void updateFiresNothingForAnEqualCopyAndRelinksReplacedChildren() {
		// An equal copy changes nothing, so no event fires.
		topology.updateModelObject(topology.deepCopy());
		assertEquals(new ArrayList<String>(), events);

		VIRLTopology copy = (VIRLTopology) topology.deepCopy();
		VIRLGroup copyGroup = (VIRLGroup) copy.getChildren().get(0);
		node(copyGroup, "r3", 9, 9);
		// The copy's group now has three children, so the live group's child list is replaced by
		// the copy's nodes instead of being matched field by field.
		topology.updateModelObject(copy);
		assertSame(group, topology.getChildren().get(0));
		assertEquals(3, group.getChildren().size());
		// The old live node is detached when the copy's nodes replace it.
		assertNull(r1.getParent());
		assertTrue(events.contains(ChildList.PROP_CHILD_REMOVED));
		assertTrue(events.contains(ChildList.PROP_CHILD_ADDED));
		// the live connection now joins the interfaces that moved in from the copy
		AbstractModelObject source = ((VIRLNode) group.getChildren().get(0)).getChildren().get(0);
		// The connection is relinked to the interface that came from the copy.
		assertSame(source, link.getSource());
		assertEquals(Arrays.asList(link), source.getSourceConnections());
		assertEquals(copy, topology);
	}

	@Test
	public void childListRefusesDuplicatesAndReportsRemovals() {
		// Null and a child already present are refused with false and fire no event.
		assertFalse(group.addChild(null));
		assertFalse(group.addChild(r1));
		// a copy sits at the same place with the same fields, so it counts as the same child
		assertFalse(group.addChild(r1.deepCopy()));
		// addChildren returns false when none of the given children is new.
		assertFalse(group.addChildren(Arrays.<AbstractModelObject>asList(r1, r2)));
		assertEquals(2, group.getChildren().size());
		assertTrue(events.isEmpty());

		// Removal clears the child's parent and fires a removal event, and a second removal
		// returns false.
		assertTrue(group.removeChild(r2));
		assertNull(r2.getParent());
		assertTrue(events.contains(ChildList.PROP_CHILD_REMOVED));
		assertFalse(group.removeChild(r2));
		assertEquals(Arrays.asList(r1), group.getChildren());
		// only the child not yet present is appended
		assertTrue(group.addChildren(Arrays.<AbstractModelObject>asList(r1, r2)));
		assertEquals(Arrays.asList(r1, r2), group.getChildren());
		assertSame(group, r2.getParent());
	}

	@Test
	public void childrenSortByIdsTypeAndName() {
		VIRLNode node = node(topology, "multi", 0, 0);
		// The IDs are added out of order; sorting is numeric (2 before 10), and a shorter ID comes
		// before a longer one with the same start ([1] before [1, 0]).
		for (Integer[] ids : new Integer[][] { { 2 }, { 10 }, { 1, 0 }, { 1 } })
			intf(node, ids);
		List<String> order = new ArrayList<>();
		for (AbstractModelObject child : node.getChildren())
			order.add(Arrays.toString(((VIRLInterface) child).getIDs()));
		assertEquals(Arrays.asList("[1]", "[1, 0]", "[2]", "[10]"), order);

		VIRLGroup g = new VIRLGroup();
		VIRLNode plain = node(g, "a", 0, 0);
		VIRLNode iosv = node(g, "b", 0, 0);
		iosv.setSubtype(SubtypeManager.getSubtype("IOSv", false));
		VIRLNode segment = node(g, "c", 0, 0);
		segment.setType(VIRLNode.Type.SEGMENT);
		VIRLNode asset = node(g, "d", 0, 0);
		asset.setType(VIRLNode.Type.ASSET);
		// NODETYPE puts assets first, then segments, then nodes without a subtype, then subtyped
		// nodes.
		g.sortChildren(new AbstractModelObjectComparator(SortType.NODETYPE));
		assertEquals(Arrays.asList(asset, segment, plain, iosv), g.getChildren());
		// ALPHABET orders by name, a to d.
		g.sortChildren(new AbstractModelObjectComparator(SortType.ALPHABET));
		assertEquals(Arrays.asList(plain, iosv, segment, asset), g.getChildren());
	}

	@Test
	public void maxSeverityCoversTheSubtree() {
		assertEquals(-1, topology.getMaxSeverity());
		VIRLMarker warning = marker(VIRLMarker.SEVERITY_WARNING);
		r1.addMarker(warning);
		// Adding the same marker twice stores it once.
		r1.addMarker(warning);
		assertEquals(1, r1.getMarkers().size());
		group.addMarker(marker(VIRLMarker.SEVERITY_INFO));
		// The group's own INFO marker is outranked by r1's WARNING below it.
		assertEquals(VIRLMarker.SEVERITY_WARNING, group.getMaxSeverity());
		i2.addMarker(marker(VIRLMarker.SEVERITY_ERROR));
		assertEquals(VIRLMarker.SEVERITY_ERROR, topology.getMaxSeverity());
		// A node's severity covers only its own subtree, so the error on i2 does not reach r1.
		assertEquals(VIRLMarker.SEVERITY_WARNING, r1.getMaxSeverity());

		// Clearing the markers leaves the list null, and the error no longer counts at the root.
		i2.clearMarkers();
		assertNull(i2.getMarkers());
		assertEquals(VIRLMarker.SEVERITY_WARNING, topology.getMaxSeverity());
		// Setting an empty marker list reads back as null, leaving only the group's INFO marker.
		r1.setMarkers(new MarkerList());
		assertNull(r1.getMarkers());
		assertEquals(VIRLMarker.SEVERITY_INFO, topology.getMaxSeverity());
	}

	@Test
	public void translateAndCenterReachNestedGroups() {
		VIRLGroup inner = new VIRLGroup();
		group.addChild(inner);
		// An empty group centers at the origin.
		assertEquals(new Location(0, 0), inner.getWeightedCenter());
		VIRLNode r3 = node(inner, "r3", 6, 10);
		// The three nodes average to (0+3+6)/3 = 3 and (0+5+10)/3 = 5.
		assertEquals(new Location(3, 5), group.getWeightedCenter());
		// Translating the outer group also moves the nodes of the nested group.
		group.translate(-6, 0);
		assertEquals(new Location(0, 10), r3.getLocation());
		assertEquals(new Location(-6, 0), r1.getLocation());
	}
}
