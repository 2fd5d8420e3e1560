/*
 * Builds a small topology and checks every key of the details map that CountingModelVisitor fills
 * for it. The topology has a group, nodes of two subtypes, a segment, one connection and two
 * annotations. The test then shows that a second visit adds to the counts and that init clears
 * them. The subtype location is set to a class-wide temporary folder before any subtype is looked
 * up.
 */
package com.cisco.topository;

import static com.cisco.topository.model.LiveTopologyTest.intf;
import static org.junit.Assert.assertEquals;

import com.cisco.topository.model.LiveTopologyTest;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;
import com.cisco.topository.model.subtypes.SubtypeManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Counting a topology. */
public class CountingModelVisitorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void subtypes() {
		SubtypeManager.setLocation(tmp.getRoot());
	}

	private static VIRLNode node(VIRLGroup parent, String name, String subtype) {
		VIRLNode node = LiveTopologyTest.node(parent, name, 0, 0);
		node.setSubtype(SubtypeManager.getSubtype(subtype, false));
		return node;
	}

	@Test
	public void detailsMapCountsEveryKind() {
		VIRLTopology topology = new VIRLTopology();
		VIRLGroup group = new VIRLGroup();
		topology.addChild(group);
		VIRLNode r1 = node(group, "r1", "IOSv");
		VIRLNode r2 = node(group, "r2", "IOSv");
		VIRLNode xr = new VIRLNode();
		xr.setName("xr");
		xr.setSubtype(SubtypeManager.getSubtype("IOS XRv", false));
		xr.setExcludeFromLaunch(true);
		xr.putExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_CON, "17000");
		xr.putExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_AUX, "17001");
		topology.addChild(xr);
		VIRLNode lan = new VIRLNode();
		lan.setName("lan");
		lan.setType(VIRLNode.Type.SEGMENT);
		topology.addChild(lan);
		// r2's interface 1 is created but never connected, so three interfaces are counted but
		// only one connection.
		new VIRLConnection(intf(r1, 0), intf(r2, 0));
		intf(r2, 1);
		topology.addGlobalAnnotation(new RectangleAnnotation());
		topology.addGlobalAnnotation(new TextAnnotation());

		CountingModelVisitor counter = new CountingModelVisitor();
		topology.accept(counter);
		Map<String, Object> expected = new HashMap<>();
		// Four nodes: r1 and r2 inside the group, and xr and lan at top level. Only xr is excluded
		// from launch.
		expected.put("vmm.node_count", 4);
		expected.put("vmm.excluded_node_count", 1);
		expected.put("vmm.group_count", 1);
		expected.put("vmm.iface_count", 3);
		expected.put("vmm.connection_count", 1);
		// r1, r2 and xr count as Simple; lan, set to SEGMENT, counts as Segment.
		expected.put("vmm.type_count_Simple", 3);
		expected.put("vmm.type_count_Segment", 1);
		expected.put("vmm.subtype_count_IOSv", 2);
		expected.put("vmm.subtype_count_IOS XRv", 1);
		// xr's console and aux extensions count once each. The monitor and fourth-port keys still
		// appear, with 0, although no node sets them.
		expected.put("vmm.static_console_port_count", 1);
		expected.put("vmm.static_aux_port_count", 1);
		expected.put("vmm.static_monitor_port_count", 0);
		expected.put("vmm.static_4th_port_count", 0);
		// The two global annotations count in total and by kind, keyed by the short names
		// Rectangle and Text.
		expected.put("vmm.annotation_count", 2);
		expected.put("vmm.ann_count_Rectangle", 1);
		expected.put("vmm.ann_count_Text", 1);
		assertEquals(expected, counter.getDetailsMap());

		// counts add up across visits until init
		group.accept(counter);
		// Visiting the group again adds its two IOSv nodes and the group itself: 4+2 = 6 nodes,
		// 2+2 = 4 IOSv and 1+1 = 2 groups. The connection count stays at 1.
		assertEquals(6, counter.getDetailsMap().get("vmm.node_count"));
		assertEquals(4, counter.getDetailsMap().get("vmm.subtype_count_IOSv"));
		assertEquals(2, counter.getDetailsMap().get("vmm.group_count"));
		assertEquals(1, counter.getDetailsMap().get("vmm.connection_count"));
		counter.init();
		// After init the fixed counters read 0, but the per-subtype keys are gone entirely, so
		// they read null.
		assertEquals(0, counter.getDetailsMap().get("vmm.node_count"));
		assertEquals(null, counter.getDetailsMap().get("vmm.subtype_count_IOSv"));
	}
}
