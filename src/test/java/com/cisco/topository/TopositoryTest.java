/*
 * Saves sample topologies to a TopositoryServer started on a temporary repository and checks what
 * was stored, first as raw JCR nodes and properties, then as objects mapped back through the OCM.
 * All tests share one server and one static SubtypeManager location, both set up once before the
 * class. Each test sets the Topository address itself because TopositoryUtils keeps its settings
 * statically. The dead-port test changes those settings too, and the tests may run in any order. A
 * second save to the same path is checked to update that node in place rather than add a sibling
 * beside it.
 */
package com.cisco.topository;

import static com.cisco.topository.TopositoryUtilsXmlTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.Location;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;
import com.cisco.topository.model.subtypes.SubtypeManager;
import com.cisco.topository.model.vxr.LineCardComponent;
import com.cisco.topository.model.vxr.PlatformComponent;
import com.cisco.topository.model.vxr.PortComponent;
import com.cisco.topository.model.vxr.ShelfComponent;

import java.net.ServerSocket;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.topository.TopositoryServer;

/** Saving to the Topository, through the stand-in server (stubs/topository). */
public class TopositoryTest {

	/**
	 * One temporary folder for the whole class holds both the subtype files and the repository,
	 * and is removed after stopTopository.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static TopositoryServer topository;
	/**
	 * Built from the port the server reports, not the 0 passed in, so the tests reach whatever
	 * port it bound.
	 */
	private static String address;

	@BeforeClass
	public static void startTopository() throws Exception {
		// Points SubtypeManager at the temporary folder before any sample asks it for IOSv or
		// CSR1000v.
		SubtypeManager.setLocation(folder.newFolder("subtypes"));
		topository = new TopositoryServer(0, folder.newFolder("repository"));
		address = "http://localhost:" + topository.getPort();
	}

	@AfterClass
	public static void stopTopository() throws Exception {
		topository.stop();
	}

	/**
	 * A group holding r1, a node r2 beside it, an interface on each and a connection between them,
	 * an ASSET node holding a crs1 platform, a text annotation anchored to r1 and a rectangle.
	 */
	private static VIRLTopology sample(String path) {
		VIRLTopology topology = new VIRLTopology();
		topology.setSimulationEngine(VIRLTopology.SimulationEngine.OPENSTACK);
		VIRLGroup group = new VIRLGroup();
		group.setName("site");
		topology.addChild(group);
		VIRLNode r1 = node("r1", "IOSv", 10, 20);
		VIRLNode r2 = node("r2", "CSR1000v", 30, 40);
		group.addChild(r1);
		topology.addChild(r2);
		r1.putExtension(VIRLNode.EXT_CONFIG, "hostname r1");
		topology.putExtension(VIRLTopology.EXT_MANAGEMENT_NETWORK, "flat");
		VIRLInterface i1 = new VIRLInterface();
		r1.addChild(i1);
		// The IDs are set after addChild, the same order the other tests use; the stored id
		// property reads "0" for this one.
		i1.setIDs(0);
		VIRLInterface i2 = new VIRLInterface();
		r2.addChild(i2);
		// Two IDs are stored as the single text "0,1", as the raw check in
		// savesATopologyAndReadsItBack shows.
		i2.setIDs(0, 1);
		// The connection is not kept: the topology holds it, since the read-back topology lists
		// exactly one global connection.
		new VIRLConnection(i1, i2);
		// The crs node has no subtype, so node passes null straight to setSubtype instead of
		// asking SubtypeManager.
		VIRLNode crs = child(topology, node("crs", null, 50, 60));
		crs.setType(VIRLNode.Type.ASSET);
		PlatformComponent platform = child(crs, new PlatformComponent());
		platform.setComponentType("crs1");
		// Builds platform → shelf → line card → port in one expression with the child helper and
		// gives the innermost port the vlan "core".
		child(child(child(platform, new ShelfComponent()), new LineCardComponent()), new PortComponent()).setVlan("core");
		TextAnnotation text = new TextAnnotation();
		text.setString("edge");
		text.setBold(true);
		text.setAnchorObject(r1);
		topology.addGlobalAnnotation(text);
		RectangleAnnotation rect = new RectangleAnnotation();
		rect.setWidth(30);
		rect.setFillOpacity(0.5f);
		topology.addGlobalAnnotation(rect);
		// A null path is used when the sample only serves as the expected value in an equality
		// check.
		topology.setTopositoryPath(path);
		return topology;
	}

	private static VIRLNode node(String name, String subtype, int x, int y) {
		VIRLNode node = new VIRLNode();
		node.setName(name);
		node.setSubtype(subtype == null ? null : SubtypeManager.getSubtype(subtype, false));
		node.setLocation(new Location(x, y));
		return node;
	}

	/** A new session, so what is read is what the repository holds. */
	private static Session freshSession() throws RepositoryException {
		// Resets the address and credentials first, because savingWhereNothingListensThrows may
		// have left the settings pointing at a closed port.
		TopositoryUtils.setTopositorySettings(address, "admin", "admin");
		return TopositoryUtils.getTopositorySession();
	}

	@Test
	public void savesATopologyAndReadsItBack() throws Exception {
		TopositoryUtils.setTopositorySettings(address, "admin", "admin");
		TopositoryUtils.saveToTopository(sample(TopositoryUtils.TOPOLOGY_BASE));

		// Reading through a new session shows what the repository holds, not what the saving
		// session kept in memory.
		Node stored = freshSession().getNode(TopositoryUtils.TOPOLOGY_BASE);
		assertEquals("virl:topology", stored.getPrimaryNodeType().getName());
		// The management_network extension is stored as an extensions/entry child whose content
		// property holds "flat".
		assertEquals("flat", stored.getProperty("extensions/entry/content").getString());
		Node r1 = stored.getNode("children/group/children/node");
		assertEquals("r1", r1.getProperty("name").getString());
		assertEquals("IOSv", r1.getProperty("subtype").getString());
		assertEquals("hostname r1", r1.getProperty("extensions/entry/content").getString());
		// r2 is the only node directly under the topology, so children/node is r2 and its
		// interface holds the IDs 0 and 1 joined as "0,1".
		assertEquals("0,1", stored.getProperty("children/node/children/interface/id").getString());
		Node connection = stored.getNode("globalConnections/connection");
		// Connection ends are stored as paths with 1-based places: r1 is the first node in the
		// first group, and its interface is the first interface.
		assertEquals("/virl:topology/virl:group[1]/virl:node[1]/virl:interface[1]", connection.getProperty("src").getString());
		assertEquals("/virl:topology/virl:node[1]/virl:interface[1]", connection.getProperty("dst").getString());

		VIRLTopology back = (VIRLTopology) TopositoryUtils.getTopositoryOCM().getObject(TopositoryUtils.TOPOLOGY_BASE);
		assertEquals(TopositoryUtils.TOPOLOGY_BASE, back.getTopositoryPath());
		assertEquals("flat", back.getExtension(VIRLTopology.EXT_MANAGEMENT_NETWORK));
		VIRLGroup group = (VIRLGroup) back.getChildren().get(0);
		VIRLNode backR1 = (VIRLNode) group.getChildren().get(0);
		VIRLNode backR2 = (VIRLNode) back.getChildren().get(1);
		assertEquals("site", group.getName());
		assertEquals("r1", backR1.getName());
		assertEquals("IOSv", backR1.getSubtype().getName());
		assertEquals(new Location(10, 20), backR1.getLocation());
		assertEquals("hostname r1", backR1.getExtension(VIRLNode.EXT_CONFIG));
		assertEquals("CSR1000v", backR2.getSubtype().getName());
		assertEquals(new Location(30, 40), backR2.getLocation());
		VIRLInterface backI2 = (VIRLInterface) backR2.getChildren().get(0);
		assertEquals(Integer.valueOf(1), backI2.getIDs()[1]);
		assertEquals(1, back.getGlobalConnections().size());
		VIRLConnection backConnection = back.getGlobalConnections().get(0);
		// assertSame shows the stored paths were resolved to the very interface objects in the
		// read-back tree, not to copies.
		assertSame(backR1.getChildren().get(0), backConnection.getSource());
		assertSame(backI2, backConnection.getTarget());
		assertEquals(VIRLTopology.SimulationEngine.OPENSTACK, back.getSimulationEngine());
		TextAnnotation text = (TextAnnotation) back.getGlobalAnnotations().get(0);
		assertSame(backR1, text.getAnchorObject());
		assertEquals("edge", text.getString());
		assertEquals(Boolean.TRUE, text.getBold());
		// The anchor was never set; Start is the effective value reported when none is stored.
		assertEquals(TextAnnotation.TextAnchor.Start, text.getEffectiveTextAnchor());
		RectangleAnnotation rect = (RectangleAnnotation) back.getGlobalAnnotations().get(1);
		assertEquals(Integer.valueOf(30), rect.getWidth());
		assertEquals(Float.valueOf(0.5f), rect.getFillOpacity());
		// No stroke colour was set either, so the effective colour is the implied default.
		assertEquals(AbstractAnnotation.IMPLIED_STROKECOLOR, rect.getEffectiveStrokeColor());
		// Topology children are group, r2 and crs, so index 2 is crs; its first child is the
		// platform and the platform's first child the shelf.
		AbstractContainer shelf = (AbstractContainer) ((AbstractContainer) ((VIRLNode) back.getChildren().get(2)).getChildren().get(0)).getChildren().get(0);
		assertTrue(shelf instanceof ShelfComponent);
		assertEquals("core", ((PortComponent) ((LineCardComponent) shelf.getChildren().get(0)).getChildren().get(0)).getVlan());
		// The rebuilt sample has a null Topository path while back holds TOPOLOGY_BASE, so this
		// passes only because equality leaves the path out.
		assertEquals(sample(null), back);
	}

	@Test
	public void secondSaveUpdatesTheStoredTopology() throws Exception {
		// A path of its own keeps this test apart from the topology saved at TOPOLOGY_BASE.
		String path = "/content/topologies/Updated";
		VIRLTopology topology = sample(path);
		TopositoryUtils.setTopositorySettings(address, "admin", "admin");
		TopositoryUtils.saveToTopository(topology);

		// Index 1 of the topology's children is r2, after the group.
		VIRLNode r2 = (VIRLNode) topology.getChildren().get(1);
		r2.setName("r2-renamed");
		topology.removeExtension(VIRLTopology.EXT_MANAGEMENT_NETWORK);
		topology.removeGlobalConnection(topology.getGlobalConnections().get(0));
		// Goes back to the default engine, replacing the OPENSTACK that sample set.
		topology.setSimulationEngine(VIRLTopology.DEFAULT_SIMULATION_ENGINE);
		// Index 1 is the rectangle, leaving only the text annotation.
		topology.removeGlobalAnnotation(topology.getGlobalAnnotations().get(1));
		TopositoryUtils.saveToTopository(topology);

		Node parent = freshSession().getNode("/content/topologies");
		// Exactly one node named Updated shows that the second save replaced the first instead of
		// adding a same-named sibling.
		assertEquals(1, parent.getNodes("Updated").getSize());
		Node stored = parent.getNode("Updated");
		// group, r2 and crs remain, so the stored children node keeps three entries.
		assertEquals(3, stored.getNode("children").getNodes().getSize());
		assertEquals("r2-renamed", stored.getProperty("children/node/name").getString());
		// Removing the only extension removes the whole extensions node, and reading back gives
		// null rather than an empty map.
		assertFalse(stored.hasNode("extensions"));
		// The globalConnections node itself stays, but it has no children once the only connection
		// is removed.
		assertFalse(stored.getNode("globalConnections").hasNodes());
		VIRLTopology back = (VIRLTopology) TopositoryUtils.getTopositoryOCM().getObject(path);
		assertEquals("r2-renamed", ((VIRLNode) back.getChildren().get(1)).getName());
		assertTrue(back.getGlobalConnections().isEmpty());
		assertNull(back.getExtensions());
		assertEquals(1, back.getGlobalAnnotations().size());
		assertEquals(topology, back);
	}

	@Test
	public void savingWhereNothingListensThrows() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket straight away leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		TopositoryUtils.setTopositorySettings("http://localhost:" + port, "admin", "admin");
		// Any RepositoryException passes; the save must not end quietly.
		try {
			TopositoryUtils.saveToTopository(sample(TopositoryUtils.TOPOLOGY_BASE));
			fail("saved with no Topository listening");
		} catch (RepositoryException expected) {
		}
	}
}
