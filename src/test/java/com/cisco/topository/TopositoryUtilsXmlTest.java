/*
 * Writes hand-built topologies to VIRL XML with TopositoryUtils.marshal, reads them back with
 * unmarshal, and compares the results both as text and as object trees. topology() builds one
 * shared sample: a group holding two routers with interfaces, a segment node, three connections
 * and one annotation of each of four shapes. The tests check the namespace, schema attributes and
 * path-valued references in the text. They also check that reading rebuilds parent, connection and
 * anchor links to the same objects and reuses shared subtype instances. Component and parameter
 * trees are round-tripped too, and the read copy is fed to VirlToVxrConverter to show it converts
 * exactly like the original.
 */
package com.cisco.topository;

import static org.junit.Assert.*;

import com.cisco.topository.model.*;
import com.cisco.topository.model.annotations.*;
import com.cisco.topository.model.subtypes.SubtypeManager;
import com.cisco.topository.model.vxr.*;
import com.cisco.topository.converters.*;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopositoryUtilsXmlTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void subtypesInTmp() throws Exception {
        // SubtypeManager's location is static, so every test in the class finds and creates
        // subtypes in this temporary folder.
        SubtypeManager.setLocation(tmp.newFolder());
    }

    /**
     * Every node made here gets an image named after it and a config extension of "hostname
     * <name>", which the text checks below look for.
     */
    private static VIRLNode node(AbstractContainer parent, String name, String subtype, int x, int y) {
        VIRLNode node = new VIRLNode();
        node.setName(name);
        node.setSubtype(SubtypeManager.getSubtype(subtype, false));
        node.setLocation(new Location(x, y));
        node.setVmImage(name + ".img");
        node.putExtension(VIRLNode.EXT_CONFIG, "hostname " + name);
        parent.addChild(node);
        return node;
    }

    /**
     * The interface is added to its node before its ID is set; the written name for ID 1 on the
     * IOS XRv node appears in writeTopology.
     */
    private static VIRLInterface intf(VIRLNode node, int id) {
        VIRLInterface intf = new VIRLInterface();
        node.addChild(intf);
        intf.setIDs(id);
        return intf;
    }

    static VIRLTopology topology() {
        VIRLTopology topology = new VIRLTopology();
        topology.setSimulationEngine(VIRLTopology.SimulationEngine.OPENSTACK);
        topology.putExtension(VIRLTopology.EXT_MANAGEMENT_NETWORK, "flat");
        VIRLGroup group = new VIRLGroup();
        group.setName("core");
        topology.addChild(group);
        VIRLNode r1 = node(group, "r1", "IOSv", 10, 20);
        VIRLNode r2 = node(group, "r2", "IOS XRv", 30, 40);
        VIRLNode segment = new VIRLNode();
        segment.setName("lan");
        segment.setType(VIRLNode.Type.SEGMENT);
        topology.addChild(segment);
        // Each connection registers itself with the topology, in this order: the r1–r2 link first,
        // then the two segment links.
        new VIRLConnection(intf(r1, 0), intf(r2, 0));
        // A segment link has the segment node itself, not an interface, as its source.
        new VIRLConnection(segment, intf(r1, 1));
        new VIRLConnection(segment, intf(r2, 1));

        RectangleAnnotation rect = new RectangleAnnotation();
        rect.setX(1); rect.setY(2); rect.setWidth(30); rect.setHeight(40);
        EllipseAnnotation ellipse = new EllipseAnnotation();
        ellipse.setX(5); ellipse.setY(6); ellipse.setWidth(7); ellipse.setHeight(8);
        LineAnnotation line = new LineAnnotation();
        line.setX1(0); line.setY1(0); line.setX2(50); line.setY2(60);
        line.setMarkerEnd(LineAnnotation.LineMarker.OpenArrow);
        TextAnnotation text = new TextAnnotation();
        text.setString("edge router");
        text.setBold(true);
        text.setAnchorObject(r2);
        topology.addGlobalAnnotation(rect);
        topology.addGlobalAnnotation(ellipse);
        topology.addGlobalAnnotation(line);
        topology.addGlobalAnnotation(text);
        return topology;
    }

    @Test
    public void writeTopology() throws Exception {
        String xml = TopositoryUtils.marshal(topology());

        assertTrue(xml, xml.contains("xmlns=\"" + TopositoryUtils.VIRL_NAMESPACE + "\""));
        // The schema version is written without being set on the topology.
        assertTrue(xml, xml.contains("schemaVersion=\"0.95\""));
        assertTrue(xml, xml.contains("xsi:schemaLocation=\"" + TopositoryUtils.VIRL_SCHEMA_LOCATION + "\""));
        assertTrue(xml, xml.contains("simulationEngine=\"OPENSTACK\""));
        assertTrue(xml, xml.contains("<entry key=\"management_network\" type=\"String\">flat</entry>"));
        assertTrue(xml, xml.contains("<node name=\"r1\" type=\"SIMPLE\" subtype=\"IOSv\" location=\"10,20\" vmImage=\"r1.img\">"));
        assertTrue(xml, xml.contains("<entry key=\"config\" type=\"String\">hostname r1</entry>"));
        // Interface ID 1 on r2 (IOS XRv) is written with the name GigabitEthernet0/0/0/1, derived
        // from that subtype, although the test never set a name.
        assertTrue(xml, xml.contains("<interface id=\"1\" name=\"GigabitEthernet0/0/0/1\"/>"));
        assertTrue(xml, xml.contains("<node name=\"lan\" type=\"SEGMENT\""));
        // r1 is node[1] and r2 is node[2] within group[1]; the dst attribute comes before src in
        // the written text.
        assertTrue(xml, xml.contains("<connection dst=\"/virl:topology/virl:group[1]/virl:node[2]/virl:interface[1]\""
                + " src=\"/virl:topology/virl:group[1]/virl:node[1]/virl:interface[1]\"/>"));
        // The segment is the first node directly under the topology, because the group is counted
        // among groups, not nodes, so it is node[1].
        assertTrue(xml, xml.contains("src=\"/virl:topology/virl:node[1]\""));
        assertTrue(xml, xml.contains("<rect x=\"1\" y=\"2\" width=\"30\" height=\"40\"/>"));
        assertTrue(xml, xml.contains("<ellipse "));
        assertTrue(xml, xml.contains("marker-end=\"open-arrow\""));
        // The text annotation's anchor r2 is written as the same kind of path that connections
        // use.
        assertTrue(xml, xml.contains("bold=\"true\" anchorObject=\"/virl:topology/virl:group[1]/virl:node[2]\">edge router</text>"));
    }

    @Test
    public void readTopology() throws Exception {
        VIRLTopology original = topology();
        File file = tmp.newFile("t.virl");
        // Both the file form and the string form of marshal and unmarshal are checked to give an
        // equal topology.
        TopositoryUtils.marshal(original, file);

        assertEquals(original, TopositoryUtils.unmarshal(file));
        VIRLTopology read = TopositoryUtils.unmarshal(TopositoryUtils.marshal(original));
        assertEquals(original, read);

        VIRLGroup group = (VIRLGroup) read.getChildren().get(0);
        VIRLNode r1 = (VIRLNode) group.getChildren().get(0);
        VIRLNode r2 = (VIRLNode) group.getChildren().get(1);
        VIRLNode segment = (VIRLNode) read.getChildren().get(1);
        // assertSame shows that reading resolves a subtype name to the one shared SubtypeManager
        // instance rather than a new object.
        assertSame(SubtypeManager.getSubtype("IOS XRv", false), r2.getSubtype());
        assertEquals(new Location(30, 40), r2.getLocation());
        assertEquals("hostname r1", r1.getExtension(VIRLNode.EXT_CONFIG));
        assertEquals("flat", read.getExtension(VIRLTopology.EXT_MANAGEMENT_NETWORK));

        // Connections are read back in the order they were written: r1–r2, then lan–r1, then
        // lan–r2.
        assertEquals(3, read.getGlobalConnections().size());
        VIRLConnection link = read.getGlobalConnections().get(0);
        assertSame(r1.getChildren().get(0), link.getSource());
        assertSame(r2.getChildren().get(0), link.getTarget());
        // Reading also fills each end's own lists, so the r1 interface has one source connection
        // and the r2 interface lists the link as a target.
        assertEquals(1, link.getSource().getSourceConnections().size());
        assertSame(link, link.getTarget().getTargetConnections().get(0));
        // The segment is the source of both lan connections.
        assertEquals(2, segment.getSourceConnections().size());
        assertSame(r2.getChildren().get(1), read.getGlobalConnections().get(2).getTarget());

        // Annotations keep the order in which they were added, so the text annotation is at index
        // 3 after the rectangle, ellipse and line.
        TextAnnotation text = (TextAnnotation) read.getGlobalAnnotations().get(3);
        assertSame(r2, text.getAnchorObject());
        assertEquals(Boolean.TRUE, text.getBold());
        assertEquals(LineAnnotation.LineMarker.OpenArrow, ((LineAnnotation) read.getGlobalAnnotations().get(2)).getMarkerEnd());
    }

    /** Adds child to parent and gives it back, so that a tree is built in one expression. */
    static <T extends AbstractModelObject> T child(AbstractContainer parent, T child) {
        parent.addChild(child);
        return child;
    }

    @Test
    public void componentTreesRoundTrip() throws Exception {
        VIRLTopology original = new VIRLTopology();
        VIRLNode crs = child(original, new VIRLNode());
        crs.setName("crs");
        crs.setType(VIRLNode.Type.ASSET);
        PlatformComponent platform = child(crs, new PlatformComponent());
        platform.setComponentType("crs1");
        platform.setComponentID("6");
        ShelfComponent shelf = child(platform, new ShelfComponent());
        LineCardComponent lineCard = child(shelf, new LineCardComponent());
        lineCard.setComponentID("3");
        child(lineCard, new PortComponent()).setVlan("core");
        child(lineCard, new PLIMComponent());
        child(shelf, new RouteCardComponent());
        child(shelf, new FabricCardComponent()).setComponentID("1");
        VIRLNode panini = child(original, new VIRLNode());
        panini.setName("panini");
        panini.setType(VIRLNode.Type.ASSET);
        PreBuiltComponent prebuilt = child(panini, new PreBuiltComponent());
        // One parameter of each of the three kinds, with values in each kind's own text form: a
        // plain value, a comma list, and comma lists joined by semicolons.
        ParameterBaseModelObject[] parameters = { new ParameterModelObject(), new ListParameterModelObject(),
                new NestedListParameterModelObject() };
        String[] values = { "ab", "0, 1, 2", "a, b; c" };
        for (int i = 0; i < parameters.length; i++) {
            // The names become p0, p1 and p2, so p2 is the nested list the XML check looks for.
            child(prebuilt, parameters[i]).setName("p" + i);
            parameters[i].setValue(values[i]);
        }

        String xml = TopositoryUtils.marshal(original);
        // The platform's component type is written as its type attribute, next to its componentID.
        assertTrue(xml, xml.contains("<platform type=\"crs1\" componentID=\"6\">"));
        assertTrue(xml, xml.contains("<nestedListParameter name=\"p2\">"));
        VIRLTopology read = TopositoryUtils.unmarshal(xml);
        assertEquals(original, read);

        AbstractContainer readShelf = (AbstractContainer) ((AbstractContainer) ((VIRLNode) read.getChildren().get(0))
                .getChildren().get(0)).getChildren().get(0);
        AbstractContainer readLineCard = (AbstractContainer) readShelf.getChildren().get(0);
        assertTrue(readShelf instanceof ShelfComponent && readLineCard instanceof LineCardComponent);
        // Reading sets each child's parent to the rebuilt container, here the PLIM under the line
        // card.
        assertSame(readLineCard, readLineCard.getChildren().get(1).getParent());
        assertTrue(readLineCard.getChildren().get(1) instanceof PLIMComponent);
        assertEquals("core", ((PortComponent) readLineCard.getChildren().get(0)).getVlan());
        PreBuiltComponent readPrebuilt = (PreBuiltComponent) ((VIRLNode) read.getChildren().get(1)).getChildren().get(0);
        for (int i = 0; i < values.length; i++) {
            ParameterBaseModelObject parameter = (ParameterBaseModelObject) readPrebuilt.getChildren().get(i);
            // The exact parameter class is kept, and the value text comes back unchanged: "0, 1,
            // 2" and "a, b; c".
            assertSame(parameters[i].getClass(), parameter.getClass());
            assertEquals(values[i], parameter.getStringValue());
        }

        // pre-built components are expanded before conversion, so only the crs1 tree converts
        original.removeChild(panini);
        // The read copy drops its pre-built node in the same way, so both trees match before
        // conversion.
        read.removeChild(read.getChildren().get(1));
        File vxr = new File("stubs/vxr");
        String[] converted = new String[2];
        for (VIRLTopology topology : new VIRLTopology[] { original, read }) {
            converted[topology == original ? 0 : 1] = new VirlToVxrConverter(vxr, new VxrHelper(vxr).getVxrRevision(),
                    Collections.<String, String>emptyMap(), tmp.newFolder(), new ManagementInterfaceGenerator(
                            InetAddress.getByName("10.10.10.10"), InetAddress.getByName("10.10.10.19")))
                    .convertModel(topology, "vxr.dtd", "c");
        }
        // The shelf had no ID set, yet it converts to rack 0 of type lcc.
        assertTrue(converted[1], converted[1].contains("<Shelf rack=\"0\" type=\"lcc\">"));
        // Identical VXR output shows that nothing the converter uses was lost by the XML round
        // trip.
        assertEquals(converted[0], converted[1]);
    }

    @Test
    public void readDanglingConnectionAndGroupRoot() throws Exception {
        String ns = " xmlns=\"" + TopositoryUtils.VIRL_NAMESPACE + "\"";
        // dst names a second node that does not exist, since the topology holds only node a.
        VIRLTopology read = TopositoryUtils.unmarshal("<topology" + ns + "><node name=\"a\"><interface id=\"0\"/></node>"
                + "<connection src=\"/virl:topology/virl:node[1]/virl:interface[1]\" dst=\"/virl:topology/virl:node[2]\"/></topology>");
        VIRLConnection connection = read.getGlobalConnections().get(0);
        assertSame(((VIRLNode) read.getChildren().get(0)).getChildren().get(0), connection.getSource());
        // The source still resolves while the missing target reads back as null instead of failing
        // the whole read.
        assertNull(connection.getTarget());

        try {
            // XML whose root is a group reads as a group, and casting it to a topology throws.
            TopositoryUtils.unmarshal("<group" + ns + " name=\"g\"/>");
            fail("a group root is not a topology");
        } catch (ClassCastException expected) {
        }
    }
}
