package com.cisco.topository.converters;

import static org.junit.Assert.*;

import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.subtypes.SubtypeManager;
import com.cisco.topository.model.vxr.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * VirlToVxrConverter against the stand-in VXR release in stubs/vxr, with the real mkisofs
 * (genisoimage) and stubs/fatdisk; isoinfo and mtools read back what they wrote.
 */
public class VirlToVxrConverterTest {
    static final File VXR = new File("stubs/vxr");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File configDir;
    Map<String, String> images = new HashMap<>();

    @Before
    public void setUp() throws IOException {
        SubtypeManager.setLocation(tmp.newFolder("subtypes"));
        configDir = new File(tmp.getRoot(), "configurations");
        for (String s : new String[] { "IOSv", "IOS XRv", "CSR1000v", "NX-OSv" }) {
            images.put(s, "/images/" + s);
        }
        images.put("vspirit", "/images/vspirit/");
    }

    VirlToVxrConverter converter() throws Exception {
        VirlToVxrConverter c = new VirlToVxrConverter(VXR, new VxrHelper(VXR).getVxrRevision(), images, configDir,
                new ManagementInterfaceGenerator(InetAddress.getByName("10.10.10.10"), InetAddress.getByName("10.10.10.19")));
        c.myFatdiskPath = new File("stubs/fatdisk").getAbsolutePath();
        return c;
    }

    static VIRLNode node(AbstractContainer parent, String name, String subtype) {
        VIRLNode n = node(parent, name, VIRLNode.Type.SIMPLE);
        n.setSubtype(subtype == null ? null : SubtypeManager.getSubtype(subtype, false));
        return n;
    }

    static VIRLNode node(AbstractContainer parent, String name, VIRLNode.Type type) {
        VIRLNode n = new VIRLNode();
        n.setName(name);
        n.setType(type);
        parent.addChild(n);
        return n;
    }

    /** An interface with the given ID, or an unnamed one without IDs. */
    static VIRLInterface intf(VIRLNode n, Integer... ids) {
        VIRLInterface i = new VIRLInterface();
        n.addChild(i);
        if (ids.length > 0) {
            i.setIDs(ids);
        }
        return i;
    }

    static <T extends AbstractComponent> T comp(AbstractContainer parent, T c, String type, String id) {
        if (type != null) {
            c.setComponentType(type);
        }
        c.setComponentID(id);
        parent.addChild(c);
        return c;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static String x(Object ctx, String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, ctx);
    }

    static NodeList all(Object ctx, String xpath) throws Exception {
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, ctx, XPathConstants.NODESET);
    }

    /** The string values of the nodes xpath selects, joined with commas. */
    static String join(Object ctx, String xpath) throws Exception {
        NodeList nodes = all(ctx, xpath);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++) {
            b.append(i > 0 ? "," : "").append(nodes.item(i).getTextContent());
        }
        return b.toString();
    }

    /** The vlans of platform id's ports, in order. */
    static String vlans(Document d, String id) throws Exception {
        return join(d, "//Platform[@id='" + id + "']//*[self::Port or self::NpuPort]/@vlan");
    }

    /** Runs a tool, fails unless it exits 0, and returns what it printed. */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** mtools' image@@offset spec for the first partition of a fatdisk image. */
    static String fatPartition(File raw) throws Exception {
        String dump = run("sfdisk", "-d", raw.getPath());
        long start = Long.parseLong(dump.replaceAll("(?s).*start=\\s*(\\d+),.*", "$1"));
        return raw.getPath() + "@@" + start * 512;
    }

    @Test
    public void convertsTopologyToVxrXml() throws Exception {
        VIRLTopology t = new VIRLTopology();
        VIRLGroup outer = new VIRLGroup();
        outer.setName("outer");
        t.addChild(outer);
        VIRLGroup inner = new VIRLGroup();
        inner.setName("in-ner");
        outer.addChild(inner);
        VIRLNode ios = node(inner, "ios-1", "IOSv");
        ios.putExtension("config", "hostname ios-1\nend\n");
        VIRLNode xr = node(outer, "xr1", "IOS XRv");
        xr.putExtension("config", "hostname xr1\n");
        VIRLNode csr = node(t, "csr1", "CSR1000v");
        VIRLNode nx = node(t, "nx1", "NX-OSv");
        VIRLNode vs = node(t, "vs1", "vspirit");
        VIRLNode seg = node(t, "lan", VIRLNode.Type.SEGMENT);
        VIRLNode asset = node(t, "crs", VIRLNode.Type.ASSET);
        VIRLInterface i0 = intf(ios, 0), i2 = intf(ios, 2), x0 = intf(xr, 0), x1 = intf(xr, 1);
        VIRLInterface c0 = intf(csr, 0), n0 = intf(nx, 0), v1 = intf(vs, 1);
        PlatformComponent crs = comp(asset, new PlatformComponent(), "crs1", "6");
        ShelfComponent shelf = comp(crs, new ShelfComponent(), null, "0");
        LineCardComponent lc = comp(shelf, new LineCardComponent(), null, "3");
        PortComponent p0 = comp(lc, new PortComponent(), null, "0");
        PortComponent p1 = comp(lc, new PortComponent(), null, "1");
        comp(lc, new PLIMComponent(), null, "0");
        comp(shelf, new RouteCardComponent(), null, "0");
        comp(shelf, new FabricCardComponent(), null, "1");
        new VIRLConnection(i0, seg);
        new VIRLConnection(seg, x0);
        new VIRLConnection(c0, seg);
        new VIRLConnection(x1, v1);
        new VIRLConnection(p0, n0);

        VirlToVxrConverter conv = converter();
        conv.setXmppHost("xmpp.example");
        conv.setXmppPort("5222");
        String xml = conv.convertModel(t, "file:///vxr/vxr.dtd", "client-1");

        assertTrue(xml, xml.contains("?>\n<!DOCTYPE Simulation SYSTEM \"file:///vxr/vxr.dtd\">\n<Simulation"));
        Document d = parse(xml);
        assertEquals("4242", x(d, "/Simulation/Defaults/Flow[@key='VxrConfigurationRevision']/@value"));
        assertEquals("xmpp.example", x(d, "/Simulation/Defaults/Flow[@key='CideKickHost']/@value"));
        assertEquals("5222", x(d, "/Simulation/Defaults/Flow[@key='CideKickPort']/@value"));
        assertEquals("vxrMpi,vxrQemu", x(d, "/Simulation/Vlan[1]/@model") + "," + x(d, "/Simulation/Vlan[2]/@model"));
        // one platform per simple node, numbered above the component id 6, then the crs1 tree
        assertEquals(6, all(d, "/Simulation/Platform").getLength());
        assertEquals("7,8,9,10,11,6", join(d, "/Simulation/Platform/@id"));
        assertEquals("outer.inner", x(d, "//Platform[@id='7']/Group/@name"));
        assertEquals("outer", x(d, "//Platform[@id='8']/Group/@name"));
        assertEquals(0, all(d, "//Platform[@id='9']/Group").getLength());

        // the segment joins ios, xr and csr; xr-vspirit and crs-nx are direct links
        assertEquals("MGMT,VLAN-1,DUMMY-1," + i2.getVlan(), vlans(d, "7"));
        assertEquals("MGMT,VLAN-1,VLAN-2", vlans(d, "8"));
        assertEquals("MGMT,VLAN-1", vlans(d, "9"));
        assertEquals("VLAN-3", vlans(d, "10"));
        assertEquals(20, all(d, "//Platform[@id='11']//LineCard/NpuPort").getLength());
        assertEquals("VLAN-2", x(d, "//Platform[@id='11']//NpuPort[@id='1']/@vlan"));
        assertEquals("VLAN-3," + p1.getVlan(), vlans(d, "6"));
        assertTrue(i2.getVlan().matches("VLAN-\\d+") && p1.getVlan().matches("VLAN-\\d+"));
        assertNotEquals(i2.getVlan(), p1.getVlan());
        assertEquals("3", x(d, "//Platform[@id='6']/Shelf[@rack='0']/LineCard/@slot"));
        assertEquals("0,1", join(d, "//Platform[@id='6']/Shelf/LineCard/NpuPort[@npu='0']/@intf"));
        assertEquals(1, all(d, "//Platform[@id='6']/Shelf/LineCard/Plim[@type='kujaku']").getLength());
        assertEquals(1, all(d, "//Platform[@id='6']/Shelf/RouteCard[@slot='0']").getLength());
        assertEquals(1, all(d, "//Platform[@id='6']/Shelf/FabricCard[@slot='1']").getLength());

        // bootstrap configs: ISO for XR and CSR, FAT disk for IOSv, router.cfg for vspirit
        assertEquals("VXR_PWD/configurations/bootstrap-8.iso", x(d, "//Platform[@id='8']/Cdrom/@name"));
        assertEquals("VXR_PWD/configurations/bootstrap-9.iso", x(d, "//Platform[@id='9']/Cdrom/@name"));
        assertEquals("hostname xr1\n",
                run("isoinfo", "-i", new File(configDir, "bootstrap-8.iso").getPath(), "-x", "/IOSXR_CONFIG.TXT;1"));
        assertTrue(run("isoinfo", "-l", "-i", new File(configDir, "bootstrap-9.iso").getPath()).contains("IOSXE_CONFIG.TXT"));
        assertEquals("VXR_PWD/configurations/bootstrap-7.raw", x(d, "//Platform[@id='7']/Disk[2]/@prototype"));
        String part = fatPartition(new File(configDir, "bootstrap-7.raw"));
        assertTrue(run("mdir", "-i", part, "::").contains("ios_config.txt"));
        assertEquals("hostname ios-1\nend\n", run("mtype", "-i", part, "::ios_config.txt"));
        assertEquals("hostname vs1\n", FileUtils.readFileToString(new File(configDir, "vspirit11/router.cfg"), "UTF-8"));
        assertEquals(new File("VXR_PWD/configurations/vspirit11/router.cfg").toString(),
                x(d, "//Platform[@id='11']//Copy[1]/@file"));
    }
}
