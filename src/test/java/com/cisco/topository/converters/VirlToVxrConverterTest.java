/*
 * Drives VirlToVxrConverter over small hand-built topologies and checks the VXR simulation XML it
 * returns with XPath, together with the bootstrap files it writes into configDir. Each test builds
 * nodes, interfaces and component trees through the static helpers, gets a converter from
 * converter() or builds one with its own settings, calls convertModel, then parses the result with
 * external DTD loading off. ISO and FAT images are read back through run(), which fails the test
 * on any non-zero exit. Failing topologies and setups go through assertFails, which wants a
 * ConversionException carrying a given message.
 */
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * VirlToVxrConverter against the stand-in VXR release in stubs/vxr, with the real mkisofs
 * (genisoimage) and stubs/fatdisk; isoinfo and mtools read back what they wrote.
 */
public class VirlToVxrConverterTest {
    static final File VXR = new File("stubs/vxr");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Not created here; the converter writes its ISO, raw disk and vspirit config files under it.
     */
    File configDir;
    /**
     * Maps a subtype name to its VM image; the vspirit entry is a folder ending in "/", from which
     * disk.img and boot.conf are taken.
     */
    Map<String, String> images = new HashMap<>();

    @Before
    public void setUp() throws IOException {
        // A new subtype folder per test, because SubtypeManager holds its location statically.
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
        // Every converter from here writes IOSv disks with the stub fatdisk; tests replace the
        // field when they need a failing or missing tool.
        c.myFatdiskPath = new File("stubs/fatdisk").getAbsolutePath();
        return c;
    }

    static VIRLNode node(AbstractContainer parent, String name, String subtype) {
        VIRLNode n = node(parent, name, VIRLNode.Type.SIMPLE);
        // A null subtype is left unset; the subtype test shows such a node converts as IOS XRv.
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
            // Without IDs the interface stays unnamed, which the port-gap test relies on.
            i.setIDs(ids);
        }
        return i;
    }

    static <T extends AbstractComponent> T comp(AbstractContainer parent, T c, String type, String id) {
        // The component type is set only when given, so shelves, cards and ports take whatever the
        // converter gives them.
        if (type != null) {
            c.setComponentType(type);
        }
        c.setComponentID(id);
        parent.addChild(c);
        return c;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // The output's DOCTYPE points at a DTD file that does not exist, so loading it is turned
        // off before parsing.
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static String x(Object ctx, String xpath) throws Exception {
        // Evaluates to a string, so a path that matches nothing gives "" rather than null.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, ctx);
    }

    static NodeList all(Object ctx, String xpath) throws Exception {
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, ctx, XPathConstants.NODESET);
    }

    /** The nodes xpath selects, joined with commas: element names, or attribute values. */
    static String join(Object ctx, String xpath) throws Exception {
        NodeList nodes = all(ctx, xpath);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // An element contributes its name and an attribute its value, so a union query can
            // list cards and their slots in document order.
            b.append(i > 0 ? "," : "").append(n.getNodeType() == Node.ELEMENT_NODE ? n.getNodeName() : n.getNodeValue());
        }
        return b.toString();
    }

    /** The vlans of platform id's ports, in order. */
    static String vlans(Document d, String id) throws Exception {
        // Port and NpuPort are matched together and listed in document order, so MGMT and dummy
        // ports appear where they sit.
        return join(d, "//Platform[@id='" + id + "']//*[self::Port or self::NpuPort]/@vlan");
    }

    /** Runs a tool, fails unless it exits 0, and returns what it printed. */
    static String run(String... cmd) throws Exception {
        // stderr is merged into stdout so that a failing tool's message shows in the assertion
        // text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** mtools' image@@offset spec for the first partition of a fatdisk image. */
    static String fatPartition(File raw) throws Exception {
        String dump = run("sfdisk", "-d", raw.getPath());
        // The sfdisk start= value is a sector count, and times 512 it gives mtools a byte offset:
        // start=2048 gives image.raw@@1048576.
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
        // Host and port appear as CideKickHost and CideKickPort flows under Defaults; without them
        // neither flow is written.
        conv.setXmppHost("xmpp.example");
        conv.setXmppPort("5222");
        // The DTD location given here is copied into the DOCTYPE line.
        String xml = conv.convertModel(t, "file:///vxr/vxr.dtd", "client-1");

        assertTrue(xml, xml.contains("?>\n<!DOCTYPE Simulation SYSTEM \"file:///vxr/vxr.dtd\">\n<Simulation"));
        Document d = parse(xml);
        assertEquals("4242", x(d, "/Simulation/Defaults/Flow[@key='VxrConfigurationRevision']/@value"));
        assertEquals("xmpp.example", x(d, "/Simulation/Defaults/Flow[@key='CideKickHost']/@value"));
        assertEquals("5222", x(d, "/Simulation/Defaults/Flow[@key='CideKickPort']/@value"));
        assertEquals("vxrMpi,vxrQemu", join(d, "/Simulation/Vlan/@model"));
        // one platform per simple node, numbered above the component id 6, then the crs1 tree
        assertEquals(6, all(d, "/Simulation/Platform").getLength());
        // The five simple nodes are numbered 7 to 11 in model order (ios, xr, csr, nx, vs); the
        // crs1 platform keeps its own ID 6 and comes last.
        assertEquals("7,8,9,10,11,6", join(d, "/Simulation/Platform/@id"));
        // Nested group names join with a dot, and the hyphen in "in-ner" does not appear in the
        // written name.
        assertEquals("outer.inner", x(d, "//Platform[@id='7']/Group/@name"));
        assertEquals("outer", x(d, "//Platform[@id='8']/Group/@name"));
        assertEquals(0, all(d, "//Platform[@id='9']/Group").getLength());

        // the segment joins ios, xr and csr; xr-vspirit and crs-nx are direct links
        assertEquals("MGMT,VLAN-1,DUMMY-1," + i2.getVlan(), vlans(d, "7"));
        // xr: MGMT, x0 on the segment's VLAN-1, and x1 on VLAN-2, which it shares with vspirit's
        // v1.
        assertEquals("MGMT,VLAN-1,VLAN-2", vlans(d, "8"));
        assertEquals("MGMT,VLAN-1", vlans(d, "9"));
        // NX-OSv gets no MGMT port, so its only port is n0 on VLAN-3, shared with crs port p0.
        assertEquals("VLAN-3", vlans(d, "10"));
        assertEquals(20, all(d, "//Platform[@id='11']//LineCard/NpuPort").getLength());
        // vspirit's interface 1 lands on NpuPort 1 of its twenty, carrying VLAN-2.
        assertEquals("VLAN-2", x(d, "//Platform[@id='11']//NpuPort[@id='1']/@vlan"));
        // p0 carries VLAN-3 and the unconnected p1 gets its own generated VLAN, distinct from
        // i2's.
        assertEquals("VLAN-3," + p1.getVlan(), vlans(d, "6"));
        assertTrue(i2.getVlan().matches("VLAN-\\d+") && p1.getVlan().matches("VLAN-\\d+"));
        assertNotEquals(i2.getVlan(), p1.getVlan());
        assertEquals("3", x(d, "//Platform[@id='6']/Shelf[@rack='0']/LineCard/@slot"));
        // The NpuPort intf values come from the two port component IDs, both on NPU 0.
        assertEquals("0,1", join(d, "//Platform[@id='6']/Shelf/LineCard/NpuPort[@npu='0']/@intf"));
        assertEquals("kujaku", x(d, "//Platform[@id='6']/Shelf/LineCard/Plim/@type"));
        // Shelf children keep model order: line card, route card in slot 0, fabric card in slot 1.
        assertEquals("LineCard,RouteCard,0,FabricCard,1", join(d, "//Platform[@id='6']/Shelf/*|//Platform[@id='6']/Shelf/*[not(self::LineCard)]/@slot"));

        // bootstrap configs: ISO for XR and CSR, FAT disk for IOSv, router.cfg for vspirit
        assertEquals("VXR_PWD/configurations/bootstrap-8.iso", x(d, "//Platform[@id='8']/Cdrom/@name"));
        assertEquals("VXR_PWD/configurations/bootstrap-9.iso", x(d, "//Platform[@id='9']/Cdrom/@name"));
        assertEquals("hostname xr1\n",
                run("isoinfo", "-i", new File(configDir, "bootstrap-8.iso").getPath(), "-x", "/IOSXR_CONFIG.TXT;1"));
        // csr has no config extension, yet its ISO still holds an IOSXE_CONFIG.TXT.
        assertTrue(run("isoinfo", "-l", "-i", new File(configDir, "bootstrap-9.iso").getPath()).contains("IOSXE_CONFIG.TXT"));
        // IOSv takes its config from the raw FAT image given as its second disk's prototype.
        assertEquals("VXR_PWD/configurations/bootstrap-7.raw", x(d, "//Platform[@id='7']/Disk[2]/@prototype"));
        String part = fatPartition(new File(configDir, "bootstrap-7.raw"));
        assertTrue(run("mdir", "-i", part, "::").contains("ios_config.txt"));
        assertEquals("hostname ios-1\nend\n", run("mtype", "-i", part, "::ios_config.txt"));
        // vspirit had no config either; a hostname line is written from the node name into a
        // folder named after platform 11.
        assertEquals("hostname vs1\n", FileUtils.readFileToString(new File(configDir, "vspirit11/router.cfg"), "UTF-8"));
        assertEquals(new File("VXR_PWD/configurations/vspirit11/router.cfg").toString(),
                x(d, "//Platform[@id='11']//Copy[1]/@file"));
    }

    @Test
    public void subtypeBranchesFillImagesConfigsAndPorts() throws Exception {
        VIRLTopology t = new VIRLTopology();
        VIRLNode xr = node(t, "xr", (String) null); // no subtype: IOS XRv
        File xrImage = tmp.newFile("xrv.img");
        xr.setVmImage(xrImage.getPath()); // an existing file replaces the default image
        node(t, "csr", "CSR1000v").setVmImage("/no/such/image"); // a missing one does not
        node(t, "ios", "IOSv");
        node(t, "nx", "NX-OSv");
        File vsImages = tmp.newFolder("vspirit-images");
        node(t, "v s", "vspirit").setVmImage(vsImages.getPath() + "/");
        VirlToVxrConverter conv = converter();
        // Every platform in this test is converted with the VMware flag set.
        conv.setIsRunningUnderVmWare(true);
        Document d = parse(conv.convertModel(t, "vxr.dtd", "c"));

        // The existing file becomes the disk prototype, and the disk is sized 3G.
        assertEquals(xrImage.getPath() + ",3G", join(d, "//Platform[@id='0']/Disk/@prototype|//Platform[@id='0']/Disk/@size"));
        assertEquals("1", x(d, "//Platform[@id='0']/Cdrom/@id"));
        assertEquals("hostname xr\n",
                run("isoinfo", "-i", new File(configDir, "bootstrap-0.iso").getPath(), "-x", "/IOSXR_CONFIG.TXT;1"));
        assertEquals("/images/CSR1000v", x(d, "//Platform[@id='1']/Disk/@prototype"));
        // In this run IOSv gets a qemu64 CPU and a no-kvm key as its two Cli entries.
        assertEquals("qemu64,no-kvm", x(d, "//Platform[@id='2']/Cli[1]/@value") + "," + x(d, "//Platform[@id='2']/Cli[2]/@key"));
        // IOSv gets hda from the image map and a 10M hdb, with IDs 0 and 1.
        assertEquals("0,hda,/images/IOSv,1,hdb,10M", x(d, "concat(//Platform[@id='2']/Disk[1]/@id,',',"
                + "//Platform[@id='2']/Disk[1]/@name,',',//Platform[@id='2']/Disk[1]/@prototype,',',"
                + "//Platform[@id='2']/Disk[2]/@id,',',//Platform[@id='2']/Disk[2]/@name,',',//Platform[@id='2']/Disk[2]/@size)"));
        // The NX-OSv image is attached as a CD-ROM, not a disk.
        assertEquals("/images/NX-OSv", x(d, "//Platform[@id='3']/Cdrom/@name"));
        assertEquals("", vlans(d, "3")); // no interfaces and no MGMT port
        // The vspirit vmImage is a folder ending in "/", so disk.img and boot.conf are read from
        // inside it.
        assertEquals(vsImages.getPath() + "/disk.img", x(d, "//Platform[@id='4']//Disk/@prototype"));
        assertEquals(vsImages.getPath() + "/boot.conf", x(d, "//Platform[@id='4']//Copy[2]/@file"));
        // Apart from disks and copies, the route card holds only a Flow and a Vlan.
        assertEquals("Flow,Vlan", join(d, "//Platform[@id='4']//RouteCard/*[not(self::Disk or self::Copy)]"));
        // The node is named "v s", but VMMNodeName carries "vs", without the space.
        assertEquals("vs", x(d, "//Platform[@id='4']//RouteCard/Flow[@key='VMMNodeName']/@value"));
        assertEquals(20, all(d, "//Platform[@id='4']//LineCard/NpuPort").getLength());
    }

    @Test
    public void vlanNamesFollowConnectionsAcrossSegments() throws Exception {
        VIRLTopology t = new VIRLTopology();
        VIRLNode a = node(t, "a", "NX-OSv"), b = node(t, "b", "NX-OSv");
        VIRLNode s1 = node(t, "s1", VIRLNode.Type.SEGMENT), s2 = node(t, "s2", VIRLNode.Type.SEGMENT);
        VIRLInterface a0 = intf(a, 0), a1 = intf(a, 1), a2 = intf(a, 2), a3 = intf(a, 3);
        VIRLInterface b0 = intf(b, 0), b1 = intf(b, 1), b2 = intf(b, 2), b3 = intf(b, 3);
        // This preset "newVLAN" does not survive: a's fifth port comes out as VLAN-4.
        intf(a, 4).setVlan("newVLAN");
        b3.setVlan("core"); // unconnected ports keep a VLAN they already have
        new VIRLConnection(a0, b0);
        new VIRLConnection(b0, a1); // a0-b0-a1 is one chain
        new VIRLConnection(s1, a2); // segment reached from its own side
        new VIRLConnection(b1, s1);
        new VIRLConnection(b2, s2); // segment reached from a port
        new VIRLConnection(s2, a3);
        Document d = parse(converter().convertModel(t, "vxr.dtd", "c"));
        // a0 and a1 share VLAN-1 through b0, a2 takes s1's VLAN-2, a3 takes s2's VLAN-3 and a4
        // gets VLAN-4; NX-OSv has no MGMT port.
        assertEquals("VLAN-1,VLAN-1,VLAN-2,VLAN-3,VLAN-4", vlans(d, "0"));
        // b0, b1 and b2 follow the same VLANs, and the unconnected b3 keeps core.
        assertEquals("VLAN-1,VLAN-2,VLAN-3,core", vlans(d, "1"));
    }

    @Test
    public void portGapsTakeUnnamedInterfacesThenDummies() throws Exception {
        VIRLTopology t = new VIRLTopology();
        VIRLNode ios = node(t, "ios", "IOSv"), nx = node(t, "nx", "NX-OSv"), csr = node(t, "csr", "CSR1000v");
        intf(ios, 3); // GigabitEthernet0/4: port 4 after MGMT
        // ios: an unnamed interface fills the first gap after MGMT, and DUMMY-1 and DUMMY-2 fill
        // the rest before the named port.
        VIRLInterface u1 = intf(ios);
        intf(nx, 2); // Ethernet2/3: port 2
        VIRLInterface u2 = intf(nx);
        intf(csr, 0); // GigabitEthernet2: port 1 after MGMT
        VIRLInterface u3 = intf(csr), u4 = intf(csr);
        VirlToVxrConverter conv = converter();
        String xml = conv.convertModel(t, "vxr.dtd", "c");
        Document d = parse(xml);
        String named = "//Platform[@id='%s']//Port[last()]/@vlan";
        // Dummy numbers run on across platforms within one call, so nx's remaining gap takes
        // DUMMY-3.
        assertEquals("MGMT," + u1.getVlan() + ",DUMMY-1,DUMMY-2," + x(d, String.format(named, "0")), vlans(d, "0"));
        assertEquals(u2.getVlan() + ",DUMMY-3," + x(d, String.format(named, "1")), vlans(d, "1"));
        // csr's named ID 0 sits at Port[2] right after MGMT, and the two unnamed interfaces follow
        // it rather than filling a gap.
        assertEquals("MGMT," + x(d, "//Platform[@id='2']//Port[2]/@vlan") + "," + u3.getVlan() + "," + u4.getVlan(), vlans(d, "2"));
        assertEquals(xml, conv.convertModel(t, "vxr.dtd", "c")); // DUMMY numbers restart on every call
    }

    @Test
    public void onePkGivesIosManagementAddressAndTap() throws Exception {
        VIRLTopology t = new VIRLTopology();
        // Turns OnePK on for the whole topology, which gives each IOSv node a management address,
        // a tap and an edited config.
        t.putExtension("AutoNetkit.enable_OnePK", "true");
        VIRLNode r1 = node(t, "r1", "IOSv");
        r1.putExtension("config", "hostname r1\ninterface GigabitEthernet0/0\n ip address 1.1.1.1 255.255.255.0\nend\n");
        node(t, "r2", "IOSv");
        node(t, "xr", "IOS XRv");
        ManagementInterfaceGenerator gen = new ManagementInterfaceGenerator(null, null);
        VirlToVxrConverter conv = new VirlToVxrConverter(VXR, "1", images, configDir, gen);
        conv.myFatdiskPath = new File("stubs/fatdisk").getAbsolutePath();
        // These credentials show up as a username line in the IOSv config below.
        conv.setOnePKCredentials("ops", "s3cret");
        Document d = parse(conv.convertModel(t, "vxr.dtd", "client"));

        // The managementIP flow sits directly before the Shelf.
        assertEquals("managementIP,10.10.10.10", join(d, "//Platform[@id='0']/Shelf/preceding-sibling::*[1]/@*"));
        // The first port connects to a tap named after the node, onepk_r1, on MGMT-0; r2 below
        // takes onepk_r2 and MGMT-1.
        assertEquals("tap,0,onepk_r1,MGMT-0", join(d, "//Platform[@id='0']//Port[1]/@*"));
        assertEquals("10.10.10.11", x(d, "//Platform[@id='1']/Flow[@key='managementIP']/@value"));
        assertEquals("tap,0,onepk_r2,MGMT-1", join(d, "//Platform[@id='1']//Port[1]/@*"));
        // The IOS XRv node gets neither a management address nor a tap.
        assertEquals(0, all(d, "//Platform[@id='2']/Flow[@key='managementIP']|//Platform[@id='2']//Port[@connect]").getLength());
        // The username block is inserted after the hostname, the interface address is replaced by
        // the management address, and an onep block is added before end.
        assertEquals("hostname r1\n!\nusername ops password 0 s3cret\n!\ninterface GigabitEthernet0/0\n"
                + "  ip address 10.10.10.10 255.255.255.0\nonep\n  transport socket\n  start\n!\nend\n",
                run("mtype", "-i", fatPartition(new File(configDir, "bootstrap-0.raw")), "::ios_config.txt"));
        // Two IOSv nodes took two of the ten addresses.
        assertEquals(8, gen.numAddressesAvailable());
        // Addresses and taps are released by the client ID given to convertModel, which brings
        // both counts back to ten.
        gen.releaseAddressesForId("client");
        gen.releaseTapsForId("client");
        assertEquals("10,10", gen.numAddressesAvailable() + "," + gen.numTapsAvailable());
    }

    @Test
    public void componentTreesAndExtensionFragments() throws Exception {
        VIRLTopology t = new VIRLTopology();
        // A topology fragment is copied into the Simulation element, after the Vlans and before
        // the platforms.
        t.putExtension(VirlToVxrConverter.EXT_FRAGMENT, "<Flow key='topology' value='1'/>");
        VIRLNode asset = node(t, "crs", VIRLNode.Type.ASSET);
        asset.setVmImage("/images/crs.iso");
        PlatformComponent p = comp(asset, new PlatformComponent(), "crs1", "9");
        // Platform fragments wrap the platform's children: the pre-fragment comes before the
        // CD-ROM and the plain fragment after it.
        p.putExtension(VirlToVxrConverter.EXT_PRE_FRAGMENT, "<Flow key='pre' value='1'/>");
        p.putExtension(VirlToVxrConverter.EXT_FRAGMENT, "<Flow key='post' value='1'/>");
        LineCardComponent lc = comp(comp(p, new ShelfComponent(), null, "1"), new LineCardComponent(), null, "2");
        comp(lc, new PortComponent(), "core", "5");
        comp(node(t, "crs2", VIRLNode.Type.ASSET), new PlatformComponent(), "crs1", "x"); // counts as 0
        VIRLNode nx = node(t, "nx", "NX-OSv");
        nx.putExtension(VirlToVxrConverter.EXT_FRAGMENT, "<Note/>");
        // An interface fragment lands inside its node's platform, after the Shelf.
        intf(nx, 0).putExtension(VirlToVxrConverter.EXT_FRAGMENT, "<Flow key='intf' value='1'/>");
        Document d = parse(converter().convertModel(t, "vxr.dtd", "c"));

        assertEquals("Flow,Config", join(d, "/Simulation/Defaults/*")); // no XMPP host or port set
        // nx's own fragment, the Note, is placed just before nx's platform.
        assertEquals("Defaults,Vlan,Vlan,Flow,Platform,Platform,Note,Platform", join(d, "/Simulation/*"));
        // Asset platforms keep their IDs 9 and x, and nx gets 10, one above the highest numeric
        // ID.
        assertEquals("9,x,10", join(d, "/Simulation/Platform/@id"));
        assertEquals("Flow,Cdrom,Flow,Shelf", join(d, "//Platform[@id='9']/*"));
        assertEquals("pre,2,/images/crs.iso,post", join(d, "//Platform[@id='9']/Flow[1]/@key|//Platform[@id='9']/Cdrom/@*"
                + "|//Platform[@id='9']/Flow[2]/@key"));
        assertEquals("1,lcc,2,taiko", join(d, "//Platform[@id='9']/Shelf/@*|//Platform[@id='9']/Shelf/LineCard/@*"));
        // The port component ID 5 appears twice, followed by NPU 0 and the component type core.
        assertEquals("5,5,0,core", join(d, "//Platform[@id='9']//NpuPort/@*"));
        // crs2 has no vmImage, so its CD-ROM is named CRS_ISO.
        assertEquals("CRS_ISO", x(d, "//Platform[@id='x']/Cdrom/@name"));
        assertEquals("Cdrom,Shelf,Flow", join(d, "//Platform[@id='10']/*"));
    }

    @Test
    public void fragmentsAndTemplateCardsKeepEveryOtherElement() throws Exception {
        File dir = tmp.newFolder("vxr");
        // A copy of the stub release lets the templates be edited without touching stubs/vxr.
        FileUtils.copyDirectory(VXR, dir);
        // Each row names a template file, the closing tag to insert after, and an extra card
        // holding a Flow and one port.
        String[][] extraCards = { { "vspirit", "</LineCard>", "<LineCard slot='2'><Flow key='lc2'/><NpuPort id='0'/></LineCard>" },
                { "vios", "</ServerCard>", "<ServerCard type='b'><Flow key='sc2'/><Port id='0'/></ServerCard>" } };
        for (String[] card : extraCards) {
            File st = new File(dir, card[0] + ".st");
            // String.replace inserts the extra card after every occurrence of the closing tag in
            // that template.
            FileUtils.writeStringToFile(st, FileUtils.readFileToString(st, "UTF-8").replace(card[1], card[1] + card[2]), "UTF-8");
        }
        VIRLTopology t = new VIRLTopology();
        // All three fragment elements are kept, across the newline.
        t.putExtension(VirlToVxrConverter.EXT_FRAGMENT, "<Flow key='a'/><Flow key='b'/>\n<Flow key='c'/>");
        node(t, "vs", "vspirit");
        node(t, "ios", "IOSv");
        // This converter is built with a null management generator and a revision of "1".
        VirlToVxrConverter conv = new VirlToVxrConverter(dir, "1", images, configDir, null);
        conv.myFatdiskPath = new File("stubs/fatdisk").getAbsolutePath();
        Document d = parse(conv.convertModel(t, "vxr.dtd", "c"));

        assertEquals("a,b,c", join(d, "/Simulation/Flow/@key"));
        // The first line card still gets all twenty NpuPorts.
        assertEquals(20, all(d, "//Platform[@id='0']//LineCard[1]/NpuPort").getLength());
        // The added cards keep their Flow, but their ports do not appear in the output.
        assertEquals("Flow", join(d, "//Platform[@id='0']//LineCard[2]/*"));
        assertEquals("Flow,Port", join(d, "//Platform[@id='1']//ServerCard[1]/*"));
        assertEquals("Flow", join(d, "//Platform[@id='1']//ServerCard[2]/*"));
    }

    @Test
    public void badTopologiesAndSetupsRaiseConversionException() throws Exception {
        VIRLTopology t = new VIRLTopology();
        // A connection whose target is a node rather than an interface, with no segment involved,
        // is refused.
        new VIRLConnection(intf(node(t, "a", "NX-OSv"), 0), node(t, "b", "NX-OSv"));
        assertFails(t, converter(), "must terminate at a port.  Connection target was a node");
        t = new VIRLTopology();
        new VIRLConnection(node(t, "a", "NX-OSv"), intf(node(t, "b", "NX-OSv"), 0));
        assertFails(t, converter(), "must terminate at a port.  Connection source was a node");
        try {
            // The constructor fails at once when the template folder is missing, and the message
            // names that folder.
            new VirlToVxrConverter(new File(tmp.getRoot(), "no-templates"), "1", images, configDir, null);
            fail();
        } catch (ConversionException e) {
            assertTrue(e.getMessage().contains("no-templates"));
        }
        t = new VIRLTopology();
        node(t, "n", "NX-OSv");
        // With no image mapped for NX-OSv and none set on the node, conversion fails.
        images.remove("NX-OSv");
        assertFails(t, converter(), "Could not find a VM image for node n");
        t = new VIRLTopology();
        node(t, "xr", "IOS XRv");
        VirlToVxrConverter conv = converter();
        // A mkisofs path that does not exist makes the XR bootstrap ISO step fail.
        conv.myMkisofsPath = new File(tmp.getRoot(), "no-mkisofs").getPath();
        assertFails(t, conv, "Exception while running command");
        t = new VIRLTopology();
        node(t, "ios", "IOSv");
        conv = converter();
        // The false command always exits non-zero, which is reported as a fatdisk error.
        conv.myFatdiskPath = "false";
        assertFails(t, conv, "fatdisk returned an error");
        t = new VIRLTopology();
        intf(node(t, "asset", VIRLNode.Type.ASSET), 0);
        // An interface directly under an asset node is refused.
        assertFails(t, converter(), "Unexpected interface");
        t = new VIRLTopology();
        node(t, "asset", VIRLNode.Type.ASSET).addChild(new PreBuiltComponent());
        // A pre-built component must be expanded before conversion, so finding one is an error.
        assertFails(t, converter(), "preBuiltComponent found");

        // A release folder without a revision gives 9999.
        assertEquals("9999", new VxrHelper(tmp.newFolder("no-revision")).getVxrRevision());
        try {
            // A folder that does not exist makes VxrHelper throw an IOException naming it.
            new VxrHelper(new File(tmp.getRoot(), "no-release"));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("no-release"));
        }
    }

    static void assertFails(VIRLTopology t, VirlToVxrConverter conv, String message) {
        // Only a ConversionException whose message contains the given text passes; any other
        // exception fails the test.
        try {
            conv.convertModel(t, "vxr.dtd", "c");
            fail("no ConversionException; expected " + message);
        } catch (ConversionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
