/*
 * Checks that interface names come from the owning node's subtype. Each test builds nodes and
 * interfaces with the LiveTopologyTest helpers and takes subtypes from SubtypeManager. The names
 * follow the node's current subtype, so changing the subtype renames existing interfaces.
 */
package com.cisco.topository.model;

import static com.cisco.topository.model.LiveTopologyTest.intf;
import static org.junit.Assert.assertEquals;

import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.subtypes.SubtypeManager;

import java.text.MessageFormat;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Interface names from the node's subtype. */
public class InterfaceNameTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void subtypes() {
		// Points subtype storage at this class's temporary folder before any test looks up a
		// subtype.
		SubtypeManager.setLocation(tmp.getRoot());
	}

	private static VIRLNode node(String subtype) {
		VIRLNode node = LiveTopologyTest.node(new VIRLTopology(), "r", 0, 0);
		node.setSubtype(SubtypeManager.getSubtype(subtype, false));
		return node;
	}

	@Test
	public void namesFollowTheNodeSubtype() {
		VIRLNode iosv = node("IOSv");
		VIRLInterface first = intf(iosv, 0);
		VIRLInterface fourth = intf(iosv, 3);
		// IOSv numbers ports one above the interface ID, so ID 0 is 0/1 and ID 3 is 0/4.
		assertEquals("GigabitEthernet0/1", first.getName());
		assertEquals("GigabitEthernet0/4", fourth.toString());
		assertEquals("GigabitEthernet0/1", first.getRawName());

		// CSR1000v shifts ID 0 to 2, while IOS XRv keeps ID 5 as the last segment unchanged.
		assertEquals("GigabitEthernet2", intf(node("CSR1000v"), 0).getName());
		assertEquals("GigabitEthernet0/0/0/5", intf(node("IOS XRv"), 5).getName());

		// Swapping the subtype changes the name of an interface already attached.
		iosv.setSubtype(SubtypeManager.getSubtype("NX-OSv", false));
		assertEquals("Ethernet2/1", first.getName());
	}

	@Test
	public void formatNameAndFallbacks() {
		// sizes run from the most significant segment down; {0} gets the lowest part
		assertEquals("3/0/3", VIRLInterface.formatName(new MessageFormat("{2}/{1}/{0}"), 27, new int[] { 2, 4 }, 100));
		// a missing or zero size falls back to the interface limit
		assertEquals("2/5", VIRLInterface.formatName(new MessageFormat("{1}/{0}"), 37, new int[] {}, 16));
		// 37 % 16 = 5 and 37 / 16 = 2, the same as with no size given.
		assertEquals("2/5", VIRLInterface.formatName(new MessageFormat("{1}/{0}"), 37, new int[] { 0 }, 16));
		// A single placeholder takes the whole number whatever sizes are given.
		assertEquals("Gi27", VIRLInterface.formatName(new MessageFormat("Gi{0}"), 27, new int[] { 4 }, 16));
		assertEquals("mgmt", VIRLInterface.formatName(new MessageFormat("mgmt"), 27, new int[] {}, 16));

		VIRLInterface loose = new VIRLInterface();
		// An interface with no node and no IDs still gets a name.
		assertEquals("unnamed", loose.getName());
		loose.setIDs(7);
		assertEquals("interface7", loose.getName());
		loose.setIDs();
		// without IDs the stored name stands
		assertEquals("interface7", loose.getName());
		// An explicitly set name replaces the generated one.
		loose.setName("Gi9");
		assertEquals("Gi9", loose.getName());

		VIRLNode custom = LiveTopologyTest.node(new VIRLTopology(), "c", 0, 0);
		custom.setSubtype(new Subtype("custom", null, true, null, new int[] { 10 }, new int[] { 20 }));
		// With this custom subtype, ID 2 comes out as 12 under the generic "interface" prefix.
		assertEquals("interface12", intf(custom, 2).getName());
	}
}
