/*
 * Turns a VIRL topology model into the text of a VXR Simulation XML document and writes the
 * bootstrap files that document refers to. convertModel first gives every port a VLAN name through
 * assignVlanNames, then builds a DOM with global defaults, global VLANs, markup fragments taken
 * from model extensions and one Platform per node. Simple nodes get a whole Platform cloned from a
 * per-subtype template, with ports generated from their interfaces. Nested component trees are
 * matched into the template through an XPath built from myTypeStack. Config files go under
 * myConfigDir, some packed by the external mkisofs and fatdisk tools.
 */
package com.cisco.topository.converters;

import com.cisco.topository.AbstractModelVisitor;
import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.subtypes.SubtypeManager;
import com.cisco.topository.model.vxr.AbstractComponent;
import com.cisco.topository.model.vxr.FabricCardComponent;
import com.cisco.topository.model.vxr.IVlanMember;
import com.cisco.topository.model.vxr.LineCardComponent;
import com.cisco.topository.model.vxr.PLIMComponent;
import com.cisco.topository.model.vxr.PlatformComponent;
import com.cisco.topository.model.vxr.PortComponent;
import com.cisco.topository.model.vxr.PreBuiltComponent;
import com.cisco.topository.model.vxr.RouteCardComponent;
import com.cisco.topository.model.vxr.ServerCardComponent;
import com.cisco.topository.model.vxr.ServiceCardComponent;
import com.cisco.topository.model.vxr.ShelfComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Settings read during conversion, such as the VMware flag, XMPP host and port and OnePK
 * credentials, must be set before convertModel runs. The platform id and dummy VLAN counters, the
 * type stack and the template cache are fields shared by the conversion methods.
 */
public class VirlToVxrConverter
{
   /**
    * Pairs a model element name with its component type, one per nesting level on myTypeStack;
    * buildXpathString and adoptDefaultElementAndContent read the fields directly.
    */
   static class ElementNameAndType
   {
      protected String name;
      protected String type;
      
      public ElementNameAndType(String theName, String theType)
      {
         name = theName;
         type = theType;
      }
      
      @Override
      public String toString()
      {
         return String.format("ElementNameAndType(\"%1$s\",\"%2$s\")", name, type);
      }
   }
   
   /**
    * Visitor run once before VLAN naming. It pads each simple vspirit node with empty interfaces
    * so that every id from 0 to 19 exists and later gets a port.
    */
   static class VspiritInterfaceTopologyVisitor extends AbstractModelVisitor
   {
      /**
       * One flag per interface id from 0 to 19. The flags are set while the interfaces of the
       * current vspirit node are visited and cleared after each node.
       */
      private boolean[] myHasInterfaces = new boolean[20];
      
      @Override
      public void visitVIRLInterface(VIRLInterface intf)
      {
         super.visitVIRLInterface(intf);
         // The subtype comes from the interface's parent node, so only interfaces of vspirit nodes
         // are recorded; getIDs()[0] is the id used as the flag index.
         Subtype subtype = intf.getParentNode().getSubtype();
         if (subtype != null && "vspirit".equals(subtype.getName()))
         {
            // Ids of 20 and above are ignored rather than indexing past the array.
            if (intf.getIDs()[0] < myHasInterfaces.length)
            {
               myHasInterfaces[intf.getIDs()[0]] = true;
            }
         }
      }
      
      @Override
      public void visitVIRLNode(VIRLNode node)
      {
         // The node body reads flags that the interface visits have already set, so those visits
         // must happen before this point. The flags are then cleared after every node, vspirit or
         // not, so they never carry into the next node.
         super.visitVIRLNode(node);
         Subtype subtype = node.getSubtype();
         // Only simple vspirit nodes are padded. Each id from 0 to 19 without an interface gets a
         // new empty VIRLInterface: with interfaces 0 and 2 present, ids 1 and 3 through 19 are
         // added.
         if (VIRLNode.Type.SIMPLE == node.getType() && subtype != null && "vspirit".equals(subtype.getName()))
         {
            for (int i = 0; i < myHasInterfaces.length; i++)
            {
               if (!myHasInterfaces[i])
               {
                  VIRLInterface iface = new VIRLInterface();
                  iface.setIDs(new Integer[] { i });
                  node.addChild(iface);
               }
            }
         }
         
         /* Reset myHasInterfaces */
         Arrays.fill(myHasInterfaces, false);
      }
   }

   /**
    * Extension keys looked up on model objects. The pre-fragment is inserted before a Platform's
    * first child and the fragment is appended; each value is used only when it is a String whose
    * trimmed text starts with '<'.
    */
   public static final String EXT_PRE_FRAGMENT = "vxr.prefragment";

   public static final String EXT_FRAGMENT = "vxr.fragment";

   /**
    * Legacy subtype names. mySubtypeAliasMap maps display names onto these, and isIOS, isXr, isXe
    * and isNx accept either form.
    */
   public static final String SUBTYPE_IOS = "vios";
   
   public static final String SUBTYPE_XR = "xrvr";
   
   public static final String SUBTYPE_XE = "ultra";
   
   public static final String SUBTYPE_NX = "titanium";
   
   /**
    * Bootstrap file names take the platform id as their suffix, e.g. platform id 7 gives
    * bootstrap-7.iso or bootstrap-7.raw inside myConfigDir.
    */
   private static final String CONFIG_ISO_FORMAT = "bootstrap-%1$s.iso";
   
   private static final String CONFIG_DISK_FORMAT = "bootstrap-%1$s.raw";
   
   /**
    * Bare command names, so the operating system's executable search finds the tools started by
    * runCommand unless a full path is set here.
    */
   String myMkisofsPath = "mkisofs";
   
   String myFatdiskPath = "fatdisk";
   
   /**
    * Folder where bootstrap files are written. The generate methods create it on demand, and
    * Platform elements refer to its files as VXR_PWD/configurations/<name>.
    */
   private File myConfigDir;
   
   private File myTemplateDir;
   
   private String myVxrRevision;
   
   /**
    * Fallback image paths keyed by the subtype name that getSimType returns. getVmImage uses them
    * when a node's own path is missing or not on disk.
    */
   private Map<String, String> myDefaultVmImages;

   /**
    * When true, IOS platforms get their Cli cpu and kvm entries rewritten by
    * updateViosPlatformForVmWare.
    */
   private boolean myIsRunningUnderVmWare;
   
   /**
    * Written as a CideKickHost Flow in Defaults only when non-null; the port field below works the
    * same way with CideKickPort.
    */
   private String myXmppHost;
   
   private String myXmppPort;
   
   /**
    * The account written into the config of an IOS node when OnePK is enabled.
    */
   private String myOnePKUsername = "user1";
   
   /**
    * Paired with myOnePKUsername in the username line that modifyConfigForOnePK inserts.
    */
   private String myOnePKPassword = "pass1";
   
   /**
    * Set to true when a simple vspirit node is converted. convertModel never resets it, so it
    * stays true for later conversions by the same instance unless it is cleared through the
    * setter.
    */
   private boolean myHasVspiritNode;

   /* 
    * The highest platform id number used in the .virl file
    */
   private int myMaxPlatformId = -1;

   /*
    * The number to append to "DUMMY-" for unconnected ports
    */
   private int myDummyVlanId;
   
   /**
    * Suffix counter for tapped management VLAN names. It starts at the int default 0 and grows
    * with every tapped port across all conversions of this instance, e.g. MGMT-0, then MGMT-1.
    */
   private int myMgmtVlanId;
   
   /**
    * Set by each convertModel call and passed to the management generator to pick the tap name and
    * address for this client.
    */
   private String myClientId;

   /**
    * Weak map to cache platform templates for reuse, avoiding re-reading them
    * for every node/platform.
    */
   private WeakHashMap<String, Document> myPlatformTemplateCache = new WeakHashMap<String, Document>();

   /**
    * Stack used to keep track of element type names during the conversion process.
    * This is needed to expand nested components.  The combination of name and type
    * provided by this stack can be parlayed into an XPath expression used to extract
    * the appropriate nested template fragment for a nested component.
    */
   private Stack<ElementNameAndType> myTypeStack = new Stack<ElementNameAndType>();
   
   /**
    * Subtypes whose generated ports start with a MGMT port at id 0. Legacy and display names are
    * both listed because getSimType can return either; NX-OSv is absent, so its interfaces start
    * at port 0.
    */
   private Set<String> myMgmtIfaceSubtypes = new HashSet<String>();
   
   /**
    * Supplies the tap name and management address per client id, used only on the OnePK paths for
    * IOS nodes.
    */
   private ManagementInterfaceGenerator myMgmtGenerator;
   
   /**
    * Map from subtype display names (e.g., IOSv)
    * to legacy names (e.g., vios, xrvr, ultra).
    */
   private Map<String, String> mySubtypeAliasMap = new HashMap<String, String>();

   /**
    * Only the template folder is checked here. The config folder is created later, when the first
    * bootstrap file is written.
    */
   public VirlToVxrConverter(File templateDir, String vxrRevision, Map<String, String> defaultImageMap, File configDir, ManagementInterfaceGenerator mgmtGenerator) throws ConversionException
   {
      super();

      if (!templateDir.isDirectory())
      {
         throw new ConversionException(String.format("Conversion templates folder \"%1$s\" does not exist or is not a directory.", templateDir.toString()));
      }

      myTemplateDir = templateDir;
      myVxrRevision = vxrRevision;
      myDefaultVmImages = defaultImageMap;
      myConfigDir = configDir;
      myIsRunningUnderVmWare = false;
      
      // The alias map and the management set are rebuilt here, replacing the empty instances from
      // the field initializers.
      mySubtypeAliasMap = new HashMap<String, String>();
      mySubtypeAliasMap.put("IOS XRv", SUBTYPE_XR);
      mySubtypeAliasMap.put("IOSv", SUBTYPE_IOS);
      mySubtypeAliasMap.put("IOS-XEv", SUBTYPE_XE);
      mySubtypeAliasMap.put("CSR1000v", SUBTYPE_XE);
      mySubtypeAliasMap.put("NX-OSv", SUBTYPE_NX);
      
      myMgmtIfaceSubtypes = new HashSet<String>();
      myMgmtIfaceSubtypes.add(SUBTYPE_XR);
      myMgmtIfaceSubtypes.add("IOS XRv");
      myMgmtIfaceSubtypes.add(SUBTYPE_IOS);
      myMgmtIfaceSubtypes.add("IOSv");
      myMgmtIfaceSubtypes.add(SUBTYPE_XE);
      myMgmtIfaceSubtypes.add("CSR1000v");
      
      myMgmtGenerator = mgmtGenerator;
   }

   public boolean isRunningUnderVmWare()
   {
      return myIsRunningUnderVmWare;
   }

   public void setIsRunningUnderVmWare(boolean isRunningUnderVmWare)
   {
      myIsRunningUnderVmWare = isRunningUnderVmWare;
   }
   
   public boolean hasVspiritNode()
   {
      return myHasVspiritNode;
   }

   public void setHasVspiritNode(boolean hasVspiritNode)
   {
      myHasVspiritNode = hasVspiritNode;
   }

   public String getXmppHost()
   {
      return myXmppHost;
   }

   public void setXmppHost(String xmppHost)
   {
      myXmppHost = xmppHost;
   }

   public String getXmppPort()
   {
      return myXmppPort;
   }

   public void setXmppPort(String xmppPort)
   {
      myXmppPort = xmppPort;
   }

   public void setOnePKCredentials(String username, String password)
   {
      myOnePKUsername = username;
      myOnePKPassword = password;
   }

   /**
    * Runs the two phases in order, VLAN naming on the model and then DOM building, and serializes
    * the result with a DOCTYPE pointing at dtdLocation. Every parser and transformer failure is
    * wrapped in a ConversionException with an empty message and the original cause.
    */
   public String convertModel(VIRLTopology topology, String dtdLocation, String clientId) throws ConversionException
   {
      String xml = null;

      try
      {
         // The dummy VLAN counter restarts with each conversion, so unconnected ports are named
         // DUMMY-1, DUMMY-2 and so on within one document. myMaxPlatformId is recomputed later,
         // but myMgmtVlanId is not reset.
         myDummyVlanId = 1;
         myClientId = clientId;

         // VLAN names must be on the model before the DOM is built, because the port generators
         // copy each interface's getVlan into the vlan attribute.
         assignVlanNames(topology);

         DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
         DocumentBuilder builder = builderFactory.newDocumentBuilder();
         Document document = builder.newDocument();

         buildDocumentFromTopology(topology, document);

         // Convert document to a string and insert a DOCTYPE delcaration
         TransformerFactory transformerFactory = TransformerFactory.newInstance();
         Transformer transformer = transformerFactory.newTransformer();
         // Turns on indentation and sets the Apache-specific indent amount to four spaces.
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
         DOMSource source = new DOMSource(document);
         StringWriter writer = new StringWriter();
         StreamResult result = new StreamResult(writer);
         transformer.transform(source, result);
         xml = writer.toString();

         // Insert DTD declaration just after the XML declaration
         int idx = xml.indexOf("\n");
         // The text up to and including the first newline is taken as the XML declaration, so with
         // '<?xml ...?>' followed by a newline and '<Simulation>', the DOCTYPE lands between the
         // two. If there is no newline, indexOf gives -1 and the DOCTYPE is placed at the very
         // start.
         xml = xml.substring(0, idx + 1) + "<!DOCTYPE Simulation SYSTEM \"" + dtdLocation + "\">\n" + xml.substring(idx + 1);
      }
      catch (TransformerConfigurationException e)
      {
         throw new ConversionException("", e);
      }
      catch (IllegalArgumentException e)
      {
         throw new ConversionException("", e);
      }
      catch (ParserConfigurationException e)
      {
         throw new ConversionException("", e);
      }
      catch (TransformerException e)
      {
         throw new ConversionException("", e);
      }
      catch (TransformerFactoryConfigurationError e)
      {
         throw new ConversionException("", e);
      }

      return xml;
   }

   /**
    * Gives every port in the model a VLAN name, changing the model in place. Pass one walks
    * connected ports breadth first, crossing multipoint SEGMENT nodes, to collect each network
    * segment. Pass two names segment n as VLAN-n. Pass three gives each remaining port without a
    * usable VLAN its own new VLAN-n, continuing the count.
    */
   private void assignVlanNames(VIRLTopology topology) throws ConversionException
   {
      // First pass.  Determine network segments.
      VspiritInterfaceTopologyVisitor visitor = new VspiritInterfaceTopologyVisitor();
      // Runs before the segment search so vspirit nodes already carry their padded interfaces.
      // Those interfaces have no connections and so receive a private VLAN in the third pass.
      topology.accept(visitor);
      List<VIRLConnection> globalConnections = topology.getGlobalConnections();
      List<Set<IVlanMember>> segments = new ArrayList<Set<IVlanMember>>();
      Set<VIRLConnection> visitedConnections = new HashSet<VIRLConnection>();
      // Each unvisited global connection seeds a new segment. Connections reached during an
      // earlier search are skipped, so a segment is not collected twice.
      for (VIRLConnection connection : globalConnections)
      {
         if (visitedConnections.contains(connection))
         {
            continue;
         }

         Set<IVlanMember> currentSegment = new HashSet<IVlanMember>();
         Queue<AbstractModelObject> pendingPorts = new LinkedList<AbstractModelObject>();
         AbstractModelObject srcPort = null;
         // The seed is either the source port itself or, for a SEGMENT source, every port that
         // traceNetworkSegment finds attached to it. Any other source type ends the conversion.
         if (connection.getSource() instanceof IVlanMember)
         {
            srcPort = connection.getSource();
            pendingPorts.add(srcPort);
         }
         else if (connection.getSource() instanceof VIRLNode && ((VIRLNode) connection.getSource()).getType() == VIRLNode.Type.SEGMENT)
         {
            VIRLNode networkSegment = (VIRLNode) connection.getSource();
            traceNetworkSegment(networkSegment, visitedConnections, pendingPorts);
         }
         else
         {
            throw new ConversionException("Invalid configuration.  All connections must terminate at a port.  Connection source was a " + connection.getSource().getElementName());
         }

         // Breadth-first search. A port already in the segment is skipped, which stops cycles such
         // as A-B, B-C, C-A from looping forever.
         while (pendingPorts.size() > 0)
         {
            AbstractModelObject currentPort = pendingPorts.remove();
            if (currentSegment.contains(currentPort))
            {
               continue;
            }
            currentSegment.add((IVlanMember) currentPort);
            // Outgoing connections lead to the target. A target port is queued and the connection
            // marked visited, while a SEGMENT target pulls in all of its attached ports.
            List<VIRLConnection> connList = currentPort.getSourceConnections();
            for (VIRLConnection curConnection : connList)
            {
               if (visitedConnections.contains(curConnection))
               {
                  continue;
               }
               if (curConnection.getTarget() instanceof IVlanMember)
               {
                  pendingPorts.add(curConnection.getTarget());
                  visitedConnections.add(curConnection);
               }
               else if (curConnection.getTarget() instanceof VIRLNode && ((VIRLNode) curConnection.getTarget()).getType() == VIRLNode.Type.SEGMENT)
               {
                  VIRLNode networkSegment = (VIRLNode) curConnection.getTarget();
                  traceNetworkSegment(networkSegment, visitedConnections, pendingPorts);
               }
               else
               {
                  throw new ConversionException("Invalid configuration.  All connections must terminate at a port.  Connection target was a " + curConnection.getTarget().getElementName());
               }
            }
            // Incoming connections are walked the same way in reverse, so the search follows links
            // whichever end the port is on.
            connList = currentPort.getTargetConnections();
            for (VIRLConnection curConnection : connList)
            {
               if (visitedConnections.contains(curConnection))
               {
                  continue;
               }
               if (curConnection.getSource() instanceof IVlanMember)
               {
                  pendingPorts.add(curConnection.getSource());
                  visitedConnections.add(curConnection);
               }
               else if (curConnection.getSource() instanceof VIRLNode && ((VIRLNode) curConnection.getSource()).getType() == VIRLNode.Type.SEGMENT)
               {
                  VIRLNode networkSegment = (VIRLNode) curConnection.getSource();
                  traceNetworkSegment(networkSegment, visitedConnections, pendingPorts);
               }
               else
               {
                  throw new ConversionException("Invalid configuration.  All connections must terminate at a port.  Connection source was a " + curConnection.getSource().getElementName());
               }
            }
         }
         // Segments are kept in the order their seeds were found, which fixes the VLAN numbering
         // below.
         segments.add(currentSegment);
      }

      // Second pass.  Assign VLAN names.
      int i = 1;
      // Names follow discovery order. With connections A-B and B-C found first and then D-E, ports
      // A, B and C get VLAN-1 and D and E get VLAN-2; i then continues from 3 for the third pass.
      String fVlanFmt = "VLAN-%d";
      for (Set<IVlanMember> currentSegment : segments)
      {
         String vlan = String.format(fVlanFmt, i++);
         for (IVlanMember port : currentSegment)
         {
            port.setVlan(vlan);
         }
      }

      // Third pass.  Assign ports that aren't on any network segment to VLAN-n.
      Queue<AbstractModelObject> children = new LinkedList<AbstractModelObject>(topology.getChildren());
      // Walks the whole containment tree breadth first, because unconnected ports can sit inside
      // groups or nodes and never appear in any connection.
      while (children.size() > 0)
      {
         AbstractModelObject child = children.remove();
         if (child instanceof IVlanMember)
         {
            IVlanMember currentPort = (IVlanMember)child;
            // Null, empty and the placeholder newVLAN count as unassigned. Each such port gets a
            // distinct number, so no two unconnected ports share a VLAN, while segment ports keep
            // the names set above.
            if(currentPort.getVlan() == null || currentPort.getVlan().isEmpty() || "newVLAN".equals(currentPort.getVlan()))
            {
               currentPort.setVlan(String.format(fVlanFmt, i++));
            }
         }
         else if (child instanceof AbstractContainer)
         {
            // Containers are expanded rather than checked themselves; objects that are neither
            // ports nor containers are dropped from the walk.
            children.addAll(((AbstractContainer)child).getChildren());
         }
      }
   }

   /**
    * Collects the ports attached to a multipoint segment node. For each connection of the segment
    * not yet visited whose far end is a port, that port is queued and the connection marked
    * visited; unvisited connections to anything else are passed over without marking.
    */
   private void traceNetworkSegment(VIRLNode networkSegment, Set<VIRLConnection> visitedConnections, Queue<AbstractModelObject> pendingPorts) throws ConversionException
   {
      for (VIRLConnection conn : networkSegment.getSourceConnections())
      {
         if (!visitedConnections.contains(conn))
         {
            if (conn.getTarget() instanceof IVlanMember)
            {
               pendingPorts.add(conn.getTarget());
               visitedConnections.add(conn);
            }
            continue;
         }
         if (conn.getTarget() instanceof VIRLNode && ((VIRLNode) conn.getTarget()).getType() == VIRLNode.Type.SEGMENT)
         {
            throw new ConversionException("Invalid configuration.  There should not be a connection where both source and target are multipoint connections.  Connection target was a " + conn.getTarget().getElementName());
         }
         throw new ConversionException("Invalid configuration.  All connections must terminate at a port.  Connection target was a " + conn.getTarget().getElementName());
      }
      for (VIRLConnection conn : networkSegment.getTargetConnections())
      {
         if (!visitedConnections.contains(conn))
         {
            if (conn.getSource() instanceof IVlanMember)
            {
               pendingPorts.add(conn.getSource());
               visitedConnections.add(conn);
            }
            continue;
         }
         if (conn.getSource() instanceof VIRLNode && ((VIRLNode) conn.getSource()).getType() == VIRLNode.Type.SEGMENT)
         {
            throw new ConversionException("Invalid configuration.  There should not be a connection where both source and target are multipoint connections.  Connection source was a " + conn.getSource().getElementName());
         }
         throw new ConversionException("Invalid configuration.  All connections must terminate at a port.  Connection source was a " + conn.getSource().getElementName());
      }
   }

   /**
    * Order matters for the output: Defaults first, then the two global Vlans, then any
    * topology-level fragment, then one element per platform.
    */
   private void buildDocumentFromTopology(VIRLTopology topology, Document document) throws ConversionException
   {
      Element simulation = document.createElement("Simulation");
      simulation.setAttribute("name", "vxr");
      document.appendChild(simulation);

      appendGlobalDefaults(simulation, document);

      appendGlobalVlans(simulation, document);

      processExtensions(topology, simulation);

      // Computed before any node is converted, so generated ids for simple nodes start above every
      // id already used in the file: with a maximum of 3, the first simple node gets id 4.
      myMaxPlatformId = determineMaxPlatformId(topology);

      convertAndAppendChildren(document, simulation, topology);
   }

   /**
    * The revision flow and the Xmpp enable entry are always written; the host and port flows
    * follow only when set.
    */
   private void appendGlobalDefaults(Element simulation, Document document)
   {
      Element defaults = document.createElement("Defaults");

      Element revisionFlow = document.createElement("Flow");
      revisionFlow.setAttribute("key", "VxrConfigurationRevision");
      revisionFlow.setAttribute("value", myVxrRevision);
      defaults.appendChild(revisionFlow);
      
      Element xmppConfig = document.createElement("Config");
      xmppConfig.setAttribute("device", "Xmpp");
      xmppConfig.setAttribute("param", "Enable");
      xmppConfig.setAttribute("value", "true");
      defaults.appendChild(xmppConfig);
      
      if(myXmppHost != null)
      {
         Element xmppHost = document.createElement("Flow");
         xmppHost.setAttribute("key", "CideKickHost");
         xmppHost.setAttribute("value", myXmppHost);
         defaults.appendChild(xmppHost);
      }
      
      if(myXmppPort != null)
      {
         Element xmppPort = document.createElement("Flow");
         xmppPort.setAttribute("key", "CideKickPort");
         xmppPort.setAttribute("value", myXmppPort);
         defaults.appendChild(xmppPort);
      }
      
      simulation.appendChild(defaults);
   }

   /**
    * Adds the two fixed simulation-wide VLANs, Simulation on model vxrMpi and UserCli on model
    * vxrQemu, ahead of every platform.
    */
   private void appendGlobalVlans(Element simulation, Document document)
   {
      Element vlan = document.createElement("Vlan");
      vlan.setAttribute("model", "vxrMpi");
      vlan.setAttribute("name", "Simulation");
      simulation.appendChild(vlan);
      
      vlan = document.createElement("Vlan");
      vlan.setAttribute("model", "vxrQemu");
      vlan.setAttribute("name", "UserCli");
      simulation.appendChild(vlan);
   }

   /**
    * Uses EXT_PRE_FRAGMENT. With firstChild set, its nodes land before the template's first child
    * instead of at the end.
    */
   private void processPreExtensions(AbstractModelObject modelObj, Element parent, Node firstChild) throws ConversionException
   {
      Object value = modelObj.getExtension(EXT_PRE_FRAGMENT);
      if (value instanceof String)
      {
         appendExtensionChildren(parent, (String) value, firstChild);
      }
   }

   private void processExtensions(AbstractModelObject modelObj, Element parent) throws ConversionException
   {
      Object value = modelObj.getExtension(EXT_FRAGMENT);
      if (value instanceof String)
      {
         appendExtensionChildren(parent, (String) value);
      }
   }

   private void appendExtensionChildren(Element parent, String extensionString) throws ConversionException
   {
      appendExtensionChildren(parent, extensionString, null);
   }

   /**
    * Parses a markup string and copies its top-level nodes under parent, either appended or
    * inserted before firstChild. Non-markup values, including null and blank strings, are ignored
    * without error; malformed markup becomes a ConversionException naming the parent element.
    */
   private void appendExtensionChildren(Element parent, String extensionString, Node firstChild) throws ConversionException
   {
      try
      {
         String xml = (extensionString == null ? "" : extensionString.trim());
         if (!xml.startsWith("<"))
         {
            return;
         }

         // The wrapper gives the parser a single root, so a value with several top-level elements
         // such as <A/><B/> still parses.
         xml = "<fragment>" + xml + "</fragment>";
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // External entities and XInclude are switched off, so parsing a fragment reads nothing
         // outside the string.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setXIncludeAware(false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
         Document doc = builder.parse(stream);
         // Item 0 is the wrapper root, and its children are the nodes from the extension value.
         Node fragment = doc.getChildNodes().item(0);
         NodeList nodes = fragment.getChildNodes();
         if (nodes == null || nodes.getLength() <= 0)
         {
            return;
         }

         for (int i = 0; i < nodes.getLength(); i++)
         {
            // Imported as copies: adopting would take each node out of the live list and skip the
            // next one.
            Node current = nodes.item(i);
            Node adopted = parent.getOwnerDocument().importNode(current, true);
            // Every node is inserted before the same firstChild, so order is kept: <A/><B/>
            // inserted before X yields A, B, X.
            if (firstChild != null)
            {
               parent.insertBefore(adopted, firstChild);
            }
            else
            {
               parent.appendChild(adopted);
            }
         }
      }
      catch (DOMException e)
      {
         throw new ConversionException(String.format("Error while parsing %1$s extension for element '%2$s'.", EXT_FRAGMENT, parent.getNodeName()), e);
      }
      catch (ParserConfigurationException e)
      {
         throw new ConversionException(String.format("Error configuring XML parser for %1$s extension for element '%2$s'.", EXT_FRAGMENT, parent.getNodeName()), e);
      }
      catch (SAXException e)
      {
         throw new ConversionException(String.format("Error while parsing %1$s extension for element '%2$s'.", EXT_FRAGMENT, parent.getNodeName()), e);
      }
      catch (IOException e)
      {
         throw new ConversionException(String.format("Error while reading %1$s extension for element '%2$s'.", EXT_FRAGMENT, parent.getNodeName()), e);
      }
   }

   /**
    * Walks the whole topology with PlatformIdModelVisitor and returns the largest platform id that
    * visitor reports.
    */
   private int determineMaxPlatformId(VIRLTopology topology)
   {
      PlatformIdModelVisitor visitor = new PlatformIdModelVisitor();
      topology.accept(visitor);

      return visitor.getMyMaxPlatformId();
   }

   /**
    * Recursively converts a container's children into elements under parent. Groups and nested
    * topologies add no element of their own, so their contents are flattened into the same parent.
    * Simple nodes become generated Platforms, and other nodes recurse. Components are pushed on
    * myTypeStack, matched in the template and popped after their children are done. A bare
    * interface is an error, because simple-node interfaces are handled all at once.
    */
   @SuppressWarnings("unchecked")
   private void convertAndAppendChildren(Document document, Element parent, AbstractContainer container) throws ConversionException
   {
      for (AbstractModelObject child : container.getChildren())
      {
         String name = child.getElementName();
         if (VIRLGroup.ELEMENT_NAME.equals(name))
         {
            convertAndAppendChildren(document, parent, (VIRLGroup) child);
         }
         else if (VIRLTopology.ELEMENT_NAME.equals(name))
         {
            convertAndAppendChildren(document, parent, (VIRLTopology) child);
         }
         else if (VIRLNode.ELEMENT_NAME.equals(name))
         {
            // Each node starts a fresh type stack, so the XPath for one node's components never
            // includes entries left over from another node.
            myTypeStack = new Stack<ElementNameAndType>();

            VIRLNode node = (VIRLNode) child;
            if (node.getType() == VIRLNode.Type.SIMPLE)
            {
               Element platformElement;
               // Pre-incremented, so each simple node takes the next free id after the file's
               // highest.
               String platformId = Integer.toString(++myMaxPlatformId);
               if(node.getSubtype() != null && "vspirit".equals(node.getSubtype().getName()))
               {
                  // Vspirit nodes use the first Platform of their template, which has an NPU line
                  // card; all other simple nodes use the server-type Platform.
                  setHasVspiritNode(true);
                  platformElement = adoptDefaultElementForVspiritNode(parent, node, platformId);
                  platformElement.setAttribute("id", platformId);
                  
                  String parentGroupsLabel = getParentGroupsLabel(node);
                  // A Group element naming the enclosing groups becomes the first child of the
                  // Platform; nodes outside any group get none.
                  if (parentGroupsLabel != null && !parentGroupsLabel.isEmpty())
                  {
                     Element groupNameEl = document.createElement("Group");
                     groupNameEl.setAttribute("name", parentGroupsLabel);
                     Node childNode = platformElement.getFirstChild();
                     if (childNode != null)
                     {
                        platformElement.insertBefore(groupNameEl, childNode);
                     }
                     else
                     {
                        platformElement.appendChild(groupNameEl);
                     }
                  }
                  
                  // The node's own fragment goes to the enclosing parent, not into the Platform,
                  // and is added before the Platform itself is appended.
                  processExtensions(child, parent);
                  convertAndAppendSimpleVspiritInterfaces(document, platformElement, node);
               }
               else
               {
                  platformElement = adoptDefaultElementForNode(parent, node, platformId);
                  platformElement.setAttribute("id", platformId);
                  
                  String parentGroupsLabel = getParentGroupsLabel(node);
                  if (parentGroupsLabel != null && !parentGroupsLabel.isEmpty())
                  {
                     Element groupNameEl = document.createElement("Group");
                     groupNameEl.setAttribute("name", parentGroupsLabel);
                     Node childNode = platformElement.getFirstChild();
                     if (childNode != null)
                     {
                        platformElement.insertBefore(groupNameEl, childNode);
                     }
                     else
                     {
                        platformElement.appendChild(groupNameEl);
                     }
                  }
                  
                  processExtensions(child, parent);
                  convertAndAppendSimpleInterfaces(document, platformElement, node);
               }
               // Appended only after its ports are generated, so the Platform is complete when it
               // joins the document.
               parent.appendChild(platformElement);
            }
            else
            {
               // Non-simple nodes add no element themselves; their component children are
               // converted straight into the same parent.
               convertAndAppendChildren(document, parent, node);
            }
         }
         else if (VIRLInterface.ELEMENT_NAME.equals(name))
         {
            // We shouldn't get interface elements.
            throw new ConversionException("(ERROR) Unexpected interface found during conversion.  I expected to handle all interfaces as a group.");
         }
         else
         {
            // The stack grows one entry per nesting level, giving the ancestor path that
            // buildXpathString turns into a template query.
            if (child instanceof AbstractComponent)
            {
               myTypeStack.push(new ElementNameAndType(name, ((AbstractComponent) child).getComponentType()));
            }

            Element newElement = null;

            if (PlatformComponent.ELEMENT_NAME.equals(name))
            {
               PlatformComponent platformComp = (PlatformComponent) child;
               // The template element is found through the full ancestor path and comes back with
               // its child-component elements stripped, so only the model's own children are
               // added.
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.PLATFORM, myTypeStack);
               newElement.setAttribute("type", platformComp.getComponentType());
               newElement.setAttribute("id", platformComp.getComponentID());

               // Captured before any change, so the pre-fragment lands ahead of all template
               // content.
               Node firstChild = newElement.getChildNodes().item(0);
               processPreExtensions(child, newElement, firstChild);

               // When the component sits directly under a node that names a VM image, the first
               // Cdrom is replaced by one pointing at that image.
               if(VIRLNode.ELEMENT_NAME.equals(container.getElementName()))
               {
                  VIRLNode origNode = ((VIRLNode)container);
                  String isoImage = origNode.getVmImage();
                  if(isoImage != null && !isoImage.isEmpty())
                  {
                     Element oldCdrom = getCdromChild(newElement);
                     Element cdrom = document.createElement("Cdrom");
                     String cdromId = "0";
                     // The template's Cdrom id is kept; an absent or empty id becomes 0.
                     if(oldCdrom.hasAttribute("id") && !oldCdrom.getAttribute("id").isEmpty())
                     {
                        cdromId = oldCdrom.getAttribute("id");
                     }
                     cdrom.setAttribute("id", cdromId);
                     cdrom.setAttribute("name", isoImage);
                     newElement.replaceChild(cdrom, oldCdrom);
                  }
               }
               
               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, platformComp);
               parent.appendChild(newElement);

               // Each branch pops what was pushed above once its children are converted, so
               // siblings see the same ancestor path.
               myTypeStack.pop();
            }
            else if (ShelfComponent.ELEMENT_NAME.equals(name))
            {
               ShelfComponent shelfComp = (ShelfComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.SHELF, myTypeStack);
               newElement.setAttribute("type", shelfComp.getComponentType());
               // Shelves carry their component id as the rack attribute, while cards use slot.
               newElement.setAttribute("rack", shelfComp.getComponentID());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, shelfComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (FabricCardComponent.ELEMENT_NAME.equals(name))
            {
               FabricCardComponent fabricComp = (FabricCardComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.FABRIC_CARD, myTypeStack);
               newElement.setAttribute("slot", fabricComp.getComponentID());
               newElement.setAttribute("type", fabricComp.getComponentType());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, fabricComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (LineCardComponent.ELEMENT_NAME.equals(name))
            {
               LineCardComponent lineComp = (LineCardComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.LINE_CARD, myTypeStack);
               newElement.setAttribute("slot", lineComp.getComponentID());
               newElement.setAttribute("type", lineComp.getComponentType());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, lineComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (RouteCardComponent.ELEMENT_NAME.equals(name))
            {
               RouteCardComponent routeComp = (RouteCardComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.ROUTE_CARD, myTypeStack);
               newElement.setAttribute("slot", routeComp.getComponentID());
               newElement.setAttribute("type", routeComp.getComponentType());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, routeComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (ServerCardComponent.ELEMENT_NAME.equals(name))
            {
               ServerCardComponent serverComp = (ServerCardComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.SERVER_CARD, myTypeStack);
               newElement.setAttribute("slot", serverComp.getComponentID());
               newElement.setAttribute("type", serverComp.getComponentType());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, serverComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (ServiceCardComponent.ELEMENT_NAME.equals(name))
            {
               ServiceCardComponent serviceComp = (ServiceCardComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.SERVICE_CARD, myTypeStack);
               newElement.setAttribute("slot", serviceComp.getComponentID());
               newElement.setAttribute("type", serviceComp.getComponentType());

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, serviceComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (PortComponent.ELEMENT_NAME.equals(name))
            {
               PortComponent portComp = (PortComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.PORT, myTypeStack);
               newElement.setAttribute("id", portComp.getComponentID());
               // The port's component type is used as its VLAN name.
               newElement.setAttribute("vlan", portComp.getComponentType());
               // Ports under a LineCard also get an intf attribute equal to their id, matching the
               // NpuPort form chosen in buildXpathString.
               if ("LineCard".equals(parent.getNodeName()))
               {
                  newElement.setAttribute("intf", portComp.getComponentID());
               }

               processExtensions(child, newElement);
               convertAndAppendChildren(document, newElement, portComp);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (PLIMComponent.ELEMENT_NAME.equals(name))
            {
               PLIMComponent plimComp = (PLIMComponent) child;
               newElement = adoptDefaultElementAndContent(parent, VxrElementType.PLIM, myTypeStack);
               newElement.setAttribute("type", plimComp.getComponentType());
               // Unlike the other components, PLIM children are converted before the fragment, so
               // fragment content follows the child elements.
               convertAndAppendChildren(document, newElement, plimComp);

               processExtensions(child, newElement);
               parent.appendChild(newElement);

               myTypeStack.pop();
            }
            else if (PreBuiltComponent.ELEMENT_NAME.equals(name))
            {
               // Pre-built components are expected to be expanded before conversion, so meeting
               // one here stops the conversion.
               throw new ConversionException("Execution error: preBuiltComponent found during conversion for VXR, but preBuiltComponents should have already been expanded.");
            }
            else
            {
               // There shouldn't be any 'real' children of the platform at this level.
               throw new ConversionException("Parsing error: unrecognized element: " + name);
            }
         }
      }
   }
   
   /**
    * Adopts or clones the default node (this might be overkill) and
    * returns it.
    * 
    * @param parent
    * @param node
    * @param platformId
    * @return the default platform element for the node, with image and config paths filled in.
    * @throws ConversionException
    */
   private Element adoptDefaultElementForVspiritNode(Element parent, VIRLNode node, String platformId) throws ConversionException
   {
      // Returns null when no template document is found, and stays null when the template has no
      // Platform element.
      Element element = null;
      final String fXpathExpr = "//Simulation/Platform";
      String platformType = getSimType(node);
      Document templateDocument = getDocumentForPlatform(platformType);
      if (templateDocument == null)
      {
         return null;
      }

      try
      {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xpath = factory.newXPath();
         NodeList nodes = (NodeList) xpath.evaluate(fXpathExpr, templateDocument, XPathConstants.NODESET);
         if (nodes.getLength() > 0)
         {
            // The template comes from a cache shared across nodes, so it is cloned deeply and only
            // the clone is edited.
            element = (Element) nodes.item(0).cloneNode(true);

            NodeList children = element.getChildNodes();
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            // Whitespace text nodes directly under the Platform are collected, so the template's
            // formatting is not mixed into the indented output.
            for (int i = 0; i < children.getLength(); i++)
            {
               // Add textual nodes to a list.
               if (children.item(i).getNodeType() == Node.TEXT_NODE)
               {
                  toRemove.add(i);
               }
            }
            // remove the items in reverse order, since each remove
            // messes up the indexing for the remaining items.
            Collections.reverse(toRemove);
            for (Integer i : toRemove)
            {
               element.removeChild(children.item(i));
            }
            
            // Disk image.
            String imageDir = getVmImage(node, true);
            // isDir is true, so a node path is only accepted when it is an existing directory;
            // otherwise the subtype default is used.
            if (imageDir == null)
            {
               throw new ConversionException("Could not find an image directory for node " + node.getName() + ".  No path was specified, and a default directory could not be found for subtype " + platformType + ".");
            }
            // A trailing slash is dropped to avoid a double slash: /images/vs/ becomes /images/vs,
            // and PATH_TO_IMG/disk.img then becomes /images/vs/disk.img.
            if(imageDir.endsWith("/"))
            {
               imageDir = imageDir.substring(0, imageDir.length() - 1);
            }
            
            xpath = factory.newXPath();
            // Only Disk elements two levels under Shelf are rewritten; prototypes without the
            // placeholder are written back unchanged.
            nodes = (NodeList) xpath.evaluate("Shelf/*/Disk", element, XPathConstants.NODESET);
            for(int i = 0; i < nodes.getLength(); i++)
            {
               Element el = (Element)nodes.item(i);
               String path = el.getAttribute("prototype");
               if(path.contains("PATH_TO_IMG"))
               {
                  path = path.replace("PATH_TO_IMG", imageDir);
               }
               el.setAttribute("prototype", path);
            }
            
            // Config file.
            String config = (String)node.getExtension(VIRLNode.EXT_CONFIG);
            // With no config extension, a minimal config holding only the hostname line is
            // written.
            if ( (config == null) || (config.isEmpty()) )
            {
               config = String.format("hostname %1$s\n", node.getName());
            }
            // Written to vspirit<id>/router.cfg under myConfigDir; the returned relative path is
            // used below.
            String configPath = generateVspiritConfigFile(config, platformId);
            
            xpath = factory.newXPath();
            // Only Copy elements whose file is exactly the placeholder are rewritten, e.g.
            // platform id 5 gives VXR_PWD/configurations/vspirit5/router.cfg on a system using /
            // as separator.
            nodes = (NodeList) xpath.evaluate("Shelf/*/Copy[@file='PATH_TO_ROUTER_CFG_FILE']", element, XPathConstants.NODESET);
            for(int i = 0; i < nodes.getLength(); i++)
            {
               Element el = (Element)nodes.item(i);
               String path = el.getAttribute("file");
               if("PATH_TO_ROUTER_CFG_FILE".equals(path))
               {
                  File configFile = new File("VXR_PWD/configurations", configPath);
                  el.setAttribute("file", configFile.toString());
               }
            }
            
            // Image directory
            xpath = factory.newXPath();
            // Runs after the config step, so the config path, which holds no PATH_TO_IMG, is left
            // as it is while image copies get the real directory.
            nodes = (NodeList) xpath.evaluate("Shelf/*/Copy", element, XPathConstants.NODESET);
            for(int i = 0; i < nodes.getLength(); i++)
            {
               Element el = (Element)nodes.item(i);
               String path = el.getAttribute("file");
               if(path.contains("PATH_TO_IMG"))
               {
                  path = path.replace("PATH_TO_IMG", imageDir);
               }
               el.setAttribute("file", path);
            }
            
            xpath = factory.newXPath();
            // Template ports, PLIMs, NPU ports and whitespace are removed from each LineCard, so
            // the ports generated from the node's interfaces are the only ones.
            nodes = (NodeList) xpath.evaluate("Shelf/LineCard", element, XPathConstants.NODESET);
            Set<String> ignoreSet = stringSet("Port", "Plim", "NpuPort");
            for(int i = 0; i < nodes.getLength(); i++)
            {
               toRemove.clear();
               Element lineCard = (Element)nodes.item(i);
               children = lineCard.getChildNodes();
               for(int j = 0; j < children.getLength(); j++)
               {
                  if(ignoreSet.contains(children.item(j).getNodeName()))
                  {
                     toRemove.add(j);
                  }
                  else if(children.item(j).getNodeType() == Node.TEXT_NODE)
                  {
                     // Add textual nodes to a list.
                     toRemove.add(j);
                  }
               }
               // remove the items in reverse order, since each remove
               // messes up the indexing for the remaining items.
               Collections.reverse(toRemove);
               for (Integer j : toRemove)
               {
                  lineCard.removeChild(children.item(j));
               }
            }
         }
      }
      catch (XPathExpressionException e)
      {
         throw new ConversionException(String.format("Error with XPath expression \"%1$s\".", fXpathExpr), e);
      }
      if (parent != null && element != null)
      {
         // adoptNode moves the clone from the template document into the output document so it can
         // be inserted there.
         element = (Element) parent.getOwnerDocument().adoptNode(element);
      }
      return element;
   }
   
   /**
    * Generates NpuPort elements on the first LineCard for every interface of a simple vspirit
    * node. Named interfaces are placed by the trailing number of their name, shifted by offset.
    * Unnamed ones, and names without a trailing number, fill gaps in order and then run on after
    * the last named port; gaps left over get a fresh DUMMY VLAN. It also inserts a VMMNodeName
    * flow into the first RouteCard.
    */
   private void convertAndAppendSimpleVspiritInterfaces(Document document, Element platformElement, VIRLNode node) throws ConversionException
   {
      String nodeSubtype = getSimType(node);
      Subtype subtype = SubtypeManager.getSubtype(nodeSubtype, false);
      // offset maps the subtype's first interface number to the first free port. With a MGMT port
      // and a minimum index of 0, index 0 lands on port 1; with no MGMT port and a minimum of 1,
      // index 1 lands on port 0.
      int offset = myMgmtIfaceSubtypes.contains(nodeSubtype) ? 1 : 0;
      
      if(subtype.getMinIntfIndices() != null && subtype.getMinIntfIndices().length > 0)
      {
         offset -= subtype.getMinIntfIndices()[0];
      }
       
      /*
       *  Process node interfaces and place them in
       *  ordered structures: named interfaces keyed
       *  by their index, unnamed ones in a list.
       */
      TreeMap<Integer, VIRLInterface> namedInterfaces = new TreeMap<Integer, VIRLInterface>();
      ArrayList<VIRLInterface> unnamedInterfaces = new ArrayList<VIRLInterface>();
      // Only direct interface children are read; other children of the node are ignored here.
      for (AbstractModelObject child : node.getChildren())
      {
         if (child instanceof VIRLInterface)
         {
            VIRLInterface iface = (VIRLInterface) child;
            String ifaceName = iface.getName();
            if(ifaceName == null || ifaceName.isEmpty())
            {
               unnamedInterfaces.add(iface);
            }
            else
            {
               // Two names yielding the same key leave only the later interface in the map.
               int interfaceIndex = getInterfaceIndex(ifaceName);
               if(interfaceIndex >= 0)
               {
                  /* 
                   * Account for subtype's smallest index.  This
                   * is necessary because interface indices
                   * in inconsistent across subtypes.  For example,
                   * one subtype may use gigabit0/0, and another uses
                   * gigabit1/0.  Generated vxr ports ids start with 0, 
                   * regardless.
                   */
                  namedInterfaces.put(interfaceIndex + offset, iface);                     
                  
               }
               else
               {
                  /*
                   * The interface name has no digits at the end,
                   * so it is treated like an unnamed interface.
                   */
                  unnamedInterfaces.add(iface);
               }
            }
         }
      }
      
      /*
       *  Add ports in increments based on the id.
       *  For unconnected ports, add a dummy(empty)
       *  vlan.
       */
      NodeList nodes = platformElement.getElementsByTagName("LineCard");
      Element lineCard = null;
      // getElementsByTagName searches all descendants in document order, so the first LineCard
      // anywhere in the Platform is used; having none is an error.
      if (nodes.getLength() > 0)
      {
         lineCard = (Element) nodes.item(0);   
      }
      else
      {
         throw new ConversionException("Couldn't find a LineCard for this interface's platform type: " + platformElement.getAttribute("type"));
      }
      
      Element routeCard = null;
      nodes = platformElement.getElementsByTagName("RouteCard");
      if (nodes.getLength() > 0)
      {
         routeCard = (Element) nodes.item(0);
      }
      else
      {
         throw new ConversionException("Couldn't find a RouteCard for this interface's platform type: " + platformElement.getAttribute("type"));
      }
      
      // Add a node name element before the first Vlan.
      Element firstVlan = null;
      // The flow goes before the route card's first Vlan, or at its end if it has none.
      nodes = routeCard.getElementsByTagName("Vlan");
      if(nodes.getLength() > 0)
      {
         firstVlan = (Element)nodes.item(0);
      }
      // Non-alphanumeric characters are stripped for the flow value, so a name R-1 core becomes
      // R1core.
      String nodeName = node.getName();
      System.out.println("Original VMMNodeName: " + nodeName);
      // replace any non-alphanumeric characters
      nodeName = nodeName.replaceAll("[^a-zA-Z0-9]", "");
      System.out.println("Simplified VMMNodeName: " + nodeName);
      Element nodeNameEl = document.createElement("Flow");
      nodeNameEl.setAttribute("key", "VMMNodeName");
      nodeNameEl.setAttribute("value", nodeName);
      if(firstVlan == null)
      {
         routeCard.appendChild(nodeNameEl);
      }
      else
      {
         routeCard.insertBefore(nodeNameEl, firstVlan);
      }
      
      /*
       *   Add NPU ports according to index, filling gaps with
       *   unnamed interfaces first and then with dummy ports.
       *   Any remaining unnamed interfaces go in a *contiguous*
       *   run of ports after the named interfaces.
       */
      int portId = 0;
      int jdx = 0;
      // The MGMT port takes id 0, which is why offset adds 1 for these subtypes.
      if(myMgmtIfaceSubtypes.contains(nodeSubtype))
      {
         appendNpuPortFromSimpleInterface(lineCard, nodeSubtype, "MGMT", portId++);
      }
      // TreeMap iterates keys in ascending order. With a MGMT port, keys 2 and 4 and one unnamed
      // interface: port 1 takes the unnamed one, port 2 the first named, port 3 gets DUMMY-n and
      // port 4 the second named.
      for(Map.Entry<Integer, VIRLInterface> entry : namedInterfaces.entrySet())
      {
         while(entry.getKey() > portId)
         {
            if(jdx < unnamedInterfaces.size())
            {
               VIRLInterface current = unnamedInterfaces.get(jdx++);
               appendNpuPortFromSimpleInterface(lineCard, nodeSubtype, current.getVlan(), portId);
               processExtensions(current, platformElement);
            }
            else
            {
               appendNpuPortFromSimpleInterface(lineCard, nodeSubtype, String.format("DUMMY-%d", myDummyVlanId++), portId);
            }
            portId++;
         }
         
         VIRLInterface current = entry.getValue();
         appendNpuPortFromSimpleInterface(lineCard, nodeSubtype, current.getVlan(), portId);
         processExtensions(current, platformElement);
         portId++;
      }
      // Leftover unnamed interfaces take consecutive ids after the last port used, so with no
      // named interfaces they follow MGMT from id 1.
      if(jdx < unnamedInterfaces.size())
      {
         while(jdx < unnamedInterfaces.size())
         {
            appendNpuPortFromSimpleInterface(lineCard, nodeSubtype, unnamedInterfaces.get(jdx).getVlan(), portId++);
            jdx++;
         }
      }
   }

   /**
    * Places ports the same way as for vspirit nodes, but adds Port elements to the first
    * ServerCard, and the MGMT port may be tapped to the outside for OnePK. A missing ServerCard is
    * an error.
    */
   private void convertAndAppendSimpleInterfaces(Document document, Element platformElement, VIRLNode node) throws ConversionException
   {
      String nodeSubtype = getSimType(node);
      Subtype subtype = SubtypeManager.getSubtype(nodeSubtype, false);
      int offset = myMgmtIfaceSubtypes.contains(nodeSubtype) ? 1 : 0;
      
      if(subtype.getMinIntfIndices() != null && subtype.getMinIntfIndices().length > 0)
      {
         offset -= subtype.getMinIntfIndices()[0];
      }
       
      /*
       *  Process node interfaces and place them in
       *  ordered structures: named interfaces keyed
       *  by their index, unnamed ones in a list.
       */
      TreeMap<Integer, VIRLInterface> namedInterfaces = new TreeMap<Integer, VIRLInterface>();
      ArrayList<VIRLInterface> unnamedInterfaces = new ArrayList<VIRLInterface>();
      for (AbstractModelObject child : node.getChildren())
      {
         if (child instanceof VIRLInterface)
         {
            VIRLInterface iface = (VIRLInterface) child;
            String ifaceName = iface.getName();
            if(ifaceName == null || ifaceName.isEmpty())
            {
               unnamedInterfaces.add(iface);
            }
            else
            {
               int interfaceIndex = getInterfaceIndex(ifaceName);
               if(interfaceIndex >= 0)
               {
                  /* 
                   * Account for subtype's smallest index.  This
                   * is necessary because interface indices
                   * in inconsistent across subtypes.  For example,
                   * one subtype may use gigabit0/0, and another uses
                   * gigabit1/0.  Generated vxr ports ids start with 0, 
                   * regardless.
                   */
                  namedInterfaces.put(interfaceIndex + offset, iface);                     
                  
               }
               else
               {
                  /*
                   * The interface name has no digits at the end,
                   * so it is treated like an unnamed interface.
                   */
                  unnamedInterfaces.add(iface);
               }
            }
         }
      }
      
      /*
       *  Add ports in increments based on the id.
       *  For unconnected ports, add a dummy(empty)
       *  vlan.
       */
      Element serverCard = null;
      NodeList nodes = platformElement.getElementsByTagName("ServerCard");
      if (nodes.getLength() > 0)
      {
         serverCard = (Element) nodes.item(0);
         
         // Add a node name element.
         Element nodeNameEl = document.createElement("Flow");
         String nodeName = node.getName();
         System.out.println("Original VMMNodeName: " + nodeName);
         // replace any non-alphanumeric characters
         nodeName = nodeName.replaceAll("[^a-zA-Z0-9]", "");
         System.out.println("Simplified VMMNodeName: " + nodeName);
         nodeNameEl.setAttribute("key", "VMMNodeName");
         nodeNameEl.setAttribute("value", nodeName);
         // The node-name flow is appended before any port, so it precedes the generated ports.
         serverCard.appendChild(nodeNameEl);
         
         /*
          *   Add ports according to index, filling gaps with
          *   unnamed interfaces first and then with dummy ports.
          *   Any remaining unnamed interfaces go in a *contiguous*
          *   run of ports after the named interfaces.
          */
         int portId = 0;
         int jdx = 0;
         if(myMgmtIfaceSubtypes.contains(nodeSubtype))
         {
            // The MGMT port is tapped only when the root topology's AutoNetkit.enable_OnePK
            // extension is exactly "true" and the subtype resolves to IOS.
            VIRLTopology rootTopology = VIRLTopology.getTopology(node);
            boolean tapToExternal = rootTopology != null && "true".equals(rootTopology.getExtension("AutoNetkit.enable_OnePK")) && isIOS(subtype.getName());
            appendPortFromSimpleInterface(serverCard, nodeSubtype, "MGMT", portId++, tapToExternal);
         }
         for(Map.Entry<Integer, VIRLInterface> entry : namedInterfaces.entrySet())
         {
            while(entry.getKey() > portId)
            {
               if(jdx < unnamedInterfaces.size())
               {
                  VIRLInterface current = unnamedInterfaces.get(jdx++);
                  appendPortFromSimpleInterface(serverCard, nodeSubtype, current.getVlan(), portId);
                  processExtensions(current, platformElement);
               }
               else
               {
                  appendPortFromSimpleInterface(serverCard, nodeSubtype, String.format("DUMMY-%d", myDummyVlanId++), portId);
               }
               portId++;
            }
            
            VIRLInterface current = entry.getValue();
            appendPortFromSimpleInterface(serverCard, nodeSubtype, current.getVlan(), portId);
            processExtensions(current, platformElement);
            portId++;
         }
         if(jdx < unnamedInterfaces.size())
         {
            while(jdx < unnamedInterfaces.size())
            {
               appendPortFromSimpleInterface(serverCard, nodeSubtype, unnamedInterfaces.get(jdx).getVlan(), portId++);
               jdx++;
            }
         }
      }
      else
      {
         throw new ConversionException("Couldn't find a ServerCard for this interface's platform type: " + platformElement.getAttribute("type"));
      }
   }

   /**
    * This method returns the "groups" attribute 
    * contents as a dot-separated string of the names of 
    * the containers, if any, that contain a node.
    * 
    * In the case of the following visual grouping:
    * <pre>
    *      DMZ -> enterprise
    *      
    * </pre>
    * 
    * The groups attribute is concatenation of the group names
    * (non-alphanumeric characters removed), outermost first, i.e.,
    * 
    * <pre>
    *      enterprise.DMZ
    * </pre>
    * 
    * @param obj
    * @return "." delimited string representing the "group name", or null if not in a group
    */
   private String getParentGroupsLabel(AbstractModelObject obj)
   {
     // Names are pushed innermost first and popped outermost first. Only consecutive VIRLGroup
     // parents count, and a group named my-dmz contributes mydmz.
     Stack<String> nameStack = new Stack<String>();
     AbstractContainer parent = obj.getParent();
     while(parent instanceof VIRLGroup)
     {
        VIRLGroup group = (VIRLGroup)parent;
        nameStack.push(group.getName());
        parent = group.getParent();
     }
     if(nameStack.isEmpty())
     {
        return null;
     }
     else
     {
        StringBuilder buffer = new StringBuilder();
        while(!nameStack.isEmpty())
        {
           String name = nameStack.pop();
           // replace any non-alphanumeric characters
           buffer.append(name.replaceAll("[^a-zA-Z0-9]", ""));
           buffer.append('.');
        }
        // remove the last period.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
     }
   }
   
   /**
    * Overload for ports that are never tapped.
    */
   private void appendPortFromSimpleInterface(Element serverCard,
         String nodeSubtype, String vlanName, int portId) throws ConversionException
   {
      appendPortFromSimpleInterface(serverCard, nodeSubtype, vlanName, portId, false);
   }
   
   /**
    * Every NPU port uses npu 0 and an intf equal to its id, e.g. id 3 gives intf 3.
    */
   private void appendNpuPortFromSimpleInterface(Element lineCard,
         String nodeSubtype, String vlanName, int portId) throws ConversionException
   {
      Element portElement = adoptDefaultElementForVspiritInterface(lineCard, nodeSubtype);
      portElement.setAttribute("id", Integer.toString(portId));
      portElement.setAttribute("intf", Integer.toString(portId));
      portElement.setAttribute("npu", "0");
      portElement.setAttribute("vlan", vlanName);
      lineCard.appendChild(portElement);
   }

   private void appendPortFromSimpleInterface(Element serverCard,
         String nodeSubtype, String vlanName, int portId, boolean tapToExternal) throws ConversionException
   {
      Element portElement = adoptDefaultElementForInterface(serverCard, nodeSubtype);
      portElement.setAttribute("id", Integer.toString(portId));
      portElement.setAttribute("vlan", vlanName);
      if(tapToExternal)
      {
         portElement.setAttribute("connect", "tap");
         portElement.setAttribute("tap", myMgmtGenerator.getTapForId(myClientId));
         // A tapped port gets a suffixed VLAN so each tap is distinct: MGMT becomes MGMT-0, then
         // MGMT-1 on the next tapped port. The tap name comes from the management generator for
         // myClientId.
         portElement.setAttribute("vlan", String.format("%1$s-%2$d", vlanName, myMgmtVlanId++));
      }
      serverCard.appendChild(portElement);
   }

   /**
    * Extracts the trailing index number from an interface name.
    * 
    * @param ifaceName
    * @return The index number, or -1 if the name does not end with digits.
    */
   int getInterfaceIndex(String ifaceName)
   {
      // Extract int ID from interface name
      Pattern regex = Pattern.compile("[^\\d](\\d+)$");
      // The number must follow a non-digit and end the name: GigabitEthernet0/12 gives 12 and eth3
      // gives 3, while eth and a bare 12 give -1. A trailing number too large for int makes
      // parseInt throw NumberFormatException.
      Matcher m = regex.matcher(ifaceName);
      if(m.find())
      {
         return Integer.parseInt(m.group(1));
      }
      return -1;
   }

   /**
    * Resolves display names through mySubtypeAliasMap, so IOSv and vios share one template, and
    * parses the rendered template once before caching it. Parser and I/O errors become
    * ConversionExceptions naming the resolved type.
    */
   private Document getDocumentForPlatform(String pType) throws ConversionException
   {
      String platformType = pType;
      
      if(mySubtypeAliasMap.containsKey(pType))
      {
         platformType = mySubtypeAliasMap.get(pType);
      }
      
      Document templateDocument;
      try
      {
         // In a WeakHashMap an entry can disappear once nothing else holds its key string; the
         // template is then rendered and parsed again.
         templateDocument = myPlatformTemplateCache.get(platformType);
         if (templateDocument == null)
         {
            // TemplateMediator renders the template for the resolved platform type from the
            // template folder.
            String xmlString = TemplateMediator.renderStringTemplate(myTemplateDir.toString(), platformType, null);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            InputSource xmlSource = new InputSource(new StringReader(xmlString));
            templateDocument = builder.parse(xmlSource);
            myPlatformTemplateCache.put(platformType, templateDocument);
         }
      }
      catch (ParserConfigurationException e)
      {
         // Wrap in a friendly exception
         throw new ConversionException(String.format("Error configuring XML parser for reading conversion template for platform type '%1$s'.", platformType), e);
      }
      catch (SAXException e)
      {
         // Wrap in a friendly exception
         throw new ConversionException(String.format("Error while parsing conversion template for platform type '%1$s'.", platformType), e);
      }
      catch (IOException e)
      {
         // Wrap in a friendly exception
         throw new ConversionException(String.format("Error while reading conversion template for platform type '%1$s'.", platformType), e);
      }
      
      return templateDocument;
   }

   /**
    * An attribute set to an empty string counts as missing and yields the default.
    */
   private String getAttribute(Element elem, String attr, String defaultValue)
   {
      if (elem.hasAttribute(attr) && !elem.getAttribute(attr).isEmpty())
      {
         return elem.getAttribute(attr);
      }
      else
      {
         return defaultValue;
      }
   }

   /**
    * Builds the Platform for a simple non-vspirit node from the template's server Platform. Disk
    * and Cdrom entries are replaced by subtype family: XR and XE boot from the image with the
    * config on a generated ISO, IOS boots from the image with the config on a generated FAT disk,
    * and others mount the image as a Cdrom. Template ports are then stripped from the ServerCards.
    */
   private Element adoptDefaultElementForNode(Element parent, VIRLNode node, String platformId) throws ConversionException
   {
      Element element = null;
      final String fXpathExpr = "//Simulation/Platform[@type='server']";
      String platformType = getSimType(node);
      Document templateDocument = getDocumentForPlatform(platformType);
      if (templateDocument == null)
      {
         return null;
      }

      try
      {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xpath = factory.newXPath();
         NodeList nodes = (NodeList) xpath.evaluate(fXpathExpr, templateDocument, XPathConstants.NODESET);
         if (nodes.getLength() > 0)
         {
            element = (Element) nodes.item(0).cloneNode(true);

            NodeList children = element.getChildNodes();
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            for (int i = 0; i < children.getLength(); i++)
            {
               // Add textual nodes to a list.
               if (children.item(i).getNodeType() == Node.TEXT_NODE)
               {
                  toRemove.add(i);
               }
            }
            // remove the items in reverse order, since each remove
            // messes up the indexing for the remaining items.
            Collections.reverse(toRemove);
            for (Integer i : toRemove)
            {
               element.removeChild(children.item(i));
            }
            
            String managementIP = null;
            VIRLTopology rootTopology = VIRLTopology.getTopology(node);
            // OnePK applies only when the root topology enables it and the platform type resolves
            // to IOS.
            boolean isOnePK = rootTopology != null ? "true".equals(rootTopology.getExtension("AutoNetkit.enable_OnePK")) && isIOS(platformType) : false;
            if(isOnePK)
            {
               Element shelf = getChild(element, "Shelf");
               if(shelf != null)
               {
                  // The management address for this client is fetched once and used both in the
                  // flow and, further down, in the rewritten config.
                  managementIP = myMgmtGenerator.getAddressForId(myClientId);
                  
                  Element mgmtFlow = element.getOwnerDocument().createElement("Flow");
                  mgmtFlow.setAttribute("key", "managementIP");
                  mgmtFlow.setAttribute("value", managementIP);
                  // The managementIP flow goes just before the Platform's Shelf child and is only
                  // added when that child exists.
                  element.insertBefore(mgmtFlow, shelf);
               }
            }

            // isDir is false, so a node path is used only when it names an existing file.
            String vmImage = getVmImage(node, false);
            if (vmImage == null)
            {
               throw new ConversionException("Could not find a VM image for node " + node.getName() + ".  No image was specified, and a default image could not be found for subtype " + platformType + ".");
            }
            if (isXr(platformType))
            {
               Element oldDisk = getDiskChild(element);
               // The new Disk keeps the template's attributes, with id 0, if ide, name hda and
               // format raw as defaults; size is copied only when the template has one.
               String diskId = getAttribute(oldDisk, "id", "0");
               String ifType = getAttribute(oldDisk, "if", "ide");
               String name = getAttribute(oldDisk, "name", "hda");
               String format = getAttribute(oldDisk, "format", "raw");
               String size = getAttribute(oldDisk, "size", null);

               Element disk = element.getOwnerDocument().createElement("Disk");
               disk.setAttribute("id", diskId);
               disk.setAttribute("prototype", vmImage);
               disk.setAttribute("name", name);
               disk.setAttribute("if", ifType);
               disk.setAttribute("format", format);
               if (size != null)
               {
                  disk.setAttribute("size", size);
               }
               // Replace old disk with new one
               element.replaceChild(disk, oldDisk);

               // Now process cdrom
               Element oldCdrom = getCdromChild(element);
               String cdromId = getAttribute(oldCdrom, "id", "0");
               String config = (String) node.getExtension(VIRLNode.EXT_CONFIG);
               if ( (config == null) || (config.isEmpty()) )
               {
                  config = String.format("hostname %1$s\n", node.getName());
               }
               // The config is packed as iosxr_config.txt into bootstrap-<id>.iso, and the Cdrom
               // refers to it under VXR_PWD/configurations.
               String isoFilename = generateIsoFile(config, "iosxr_config.txt", platformId);
               Element cdrom = element.getOwnerDocument().createElement("Cdrom");
               cdrom.setAttribute("id", cdromId);
               cdrom.setAttribute("name", String.format("VXR_PWD/configurations/%1$s", isoFilename));
               // Replace old cdrom with new one
               element.replaceChild(cdrom, oldCdrom);
            }
            else if (isIOS(platformType))
            {
               // IOS uses two disks: the first keeps the VM image, and every other Disk child is
               // replaced by the generated config disk.
               Element oldDisk = getDiskChild(element);
               String diskId = getAttribute(oldDisk, "id", "0");
               String ifType = getAttribute(oldDisk, "if", "ide");
               String name = getAttribute(oldDisk, "name", "hda");
               String format = getAttribute(oldDisk, "format", "raw");
               String size = getAttribute(oldDisk, "size", null);

               Element bootDisk = element.getOwnerDocument().createElement("Disk");
               bootDisk.setAttribute("id", diskId);
               bootDisk.setAttribute("if", ifType);
               bootDisk.setAttribute("name", name);
               bootDisk.setAttribute("format", format);
               bootDisk.setAttribute("prototype", vmImage);
               if (size != null)
               {
                  bootDisk.setAttribute("size", size);
               }

               element.replaceChild(bootDisk, oldDisk);
               
               // Config drive
               String config = (String) node.getExtension(VIRLNode.EXT_CONFIG);
               if ( (config == null) || (config.isEmpty()) )
               {
                  config = String.format("hostname %1$s\n", node.getName());
               }
               // This size is passed to fatdisk and also copied into the config Disk's size
               // attribute.
               String configDiskSize = "10M";
               if(isOnePK)
               {
                  // For OnePK the config is rewritten to add the account, the management address
                  // and the onep block.
                  config = modifyConfigForOnePK(config, managementIP);
                  
                  // debug
                  try
                  {
                     File tmpFile = File.createTempFile("onepk_" + platformId, "txt");
                     FileUtils.writeStringToFile(tmpFile, config);
                  }
                  catch (IOException e)
                  {
                  }
               }
               String diskImage = generateDiskFile(config, platformId, configDiskSize);
               
               NodeList nodeList = element.getChildNodes();
               // Disks whose prototype equals vmImage are skipped, which keeps the boot disk just
               // built. Each other Disk becomes a config disk, with id 1, name hdb, if ide and
               // format raw as defaults.
               for(int i = 0; i < nodeList.getLength(); i++)
               {
                  Node child = nodeList.item(i);
                  if(child.getNodeType() != Node.ELEMENT_NODE || !"Disk".equals(child.getNodeName()))
                  {
                     continue;
                  }
                  
                  oldDisk = (Element)child;
                  // Every Disk child reached here must carry a prototype attribute for
                  // getNamedItem to return a node.
                  String oldPrototype = oldDisk.getAttributes().getNamedItem("prototype").getNodeValue();
                  if(vmImage.equals(oldPrototype))
                  {
                     continue;
                  }
                  
                  diskId = getAttribute(oldDisk, "id", "1");
                  ifType = getAttribute(oldDisk, "if", "ide");
                  name = getAttribute(oldDisk, "name", "hdb");
                  format = getAttribute(oldDisk, "format", "raw");
                  
                  Element configDisk = element.getOwnerDocument().createElement("Disk");
                  configDisk.setAttribute("id", diskId);
                  configDisk.setAttribute("prototype", String.format("VXR_PWD/configurations/%1$s", diskImage));
                  configDisk.setAttribute("name", name);
                  configDisk.setAttribute("if", ifType);
                  configDisk.setAttribute("format", format);
                  configDisk.setAttribute("size", configDiskSize);
                  
                  element.replaceChild(configDisk, oldDisk);
               }
               
               // Only IOS platforms get the VMware adjustments.
               if(isRunningUnderVmWare())
               {
                  updateViosPlatformForVmWare(element);
               }
            }
            else if (isXe(platformType))
            {
               // XE follows the same disk and ISO steps as XR, with the config named
               // iosxe_config.txt.
               Element oldDisk = getDiskChild(element);
               String diskId = getAttribute(oldDisk, "id", "0");
               String ifType = getAttribute(oldDisk, "if", "ide");
               String name = getAttribute(oldDisk, "name", "hda");
               String format = getAttribute(oldDisk, "format", "raw");
               String size = getAttribute(oldDisk, "size", null);

               Element disk = element.getOwnerDocument().createElement("Disk");
               disk.setAttribute("id", diskId);
               disk.setAttribute("prototype", vmImage);
               disk.setAttribute("name", name);
               disk.setAttribute("if", ifType);
               disk.setAttribute("format", format);
               if (size != null)
               {
                  disk.setAttribute("size", size);
               }
               // Replace old disk with new one
               element.replaceChild(disk, oldDisk);

               // Now process cdrom
               Element oldCdrom = getCdromChild(element);
               String cdromId = getAttribute(oldCdrom, "id", "0");
               String config = (String) node.getExtension(VIRLNode.EXT_CONFIG);
               if ( (config == null) || (config.isEmpty()) )
               {
                  config = String.format("hostname %1$s\n", node.getName());
               }
               String isoFilename = generateIsoFile(config, "iosxe_config.txt", platformId);
               Element cdrom = element.getOwnerDocument().createElement("Cdrom");
               cdrom.setAttribute("id", cdromId);
               cdrom.setAttribute("name", String.format("VXR_PWD/configurations/%1$s", isoFilename));
               // Replace old cdrom with new one
               element.replaceChild(cdrom, oldCdrom);
            }
            else
            {
               // default image is an ISO image
               // TODO: Following code assumes that the 1st 
               // CDROM in this platform is used for the default disk
               // image.
               Element oldCdrom = getCdromChild(element);
               // The first Cdrom's id is kept, and its name is replaced by the image path.
               String cdromId = getAttribute(oldCdrom, "id", "0");
               
               Element cdrom = element.getOwnerDocument().createElement("Cdrom");
               cdrom.setAttribute("id", cdromId);
               cdrom.setAttribute("name", vmImage);
               element.replaceChild(cdrom, oldCdrom);
            }
            
            xpath = factory.newXPath();
            // Template ports, PLIMs, NPU ports and whitespace are cleared from each ServerCard, so
            // convertAndAppendSimpleInterfaces adds the only ports.
            nodes = (NodeList) xpath.evaluate("Shelf/ServerCard", element, XPathConstants.NODESET);
            Set<String> ignoreSet = stringSet("Port", "Plim", "NpuPort");
            for(int i = 0; i < nodes.getLength(); i++)
            {
               toRemove.clear();
               Element serverCard = (Element)nodes.item(i);
               children = serverCard.getChildNodes();
               for(int j = 0; j < children.getLength(); j++)
               {
                  if(ignoreSet.contains(children.item(j).getNodeName()))
                  {
                     toRemove.add(j);
                  }
                  else if(children.item(j).getNodeType() == Node.TEXT_NODE)
                  {
                     // Add textual nodes to a list.
                     toRemove.add(j);
                  }
               }
               // remove the items in reverse order, since each remove
               // messes up the indexing for the remaining items.
               Collections.reverse(toRemove);
               for (Integer j : toRemove)
               {
                  serverCard.removeChild(children.item(j));
               }
            }
         }
      }
      catch (XPathExpressionException e)
      {
         throw new ConversionException(String.format("Error with XPath expression \"%1$s\".", fXpathExpr), e);
      }
      if (parent != null && element != null)
      {
         element = (Element) parent.getOwnerDocument().adoptNode(element);
      }
      return element;
   }

   private String modifyConfigForOnePK(String config, String managementIP)
   {
      StringBuilder buffer = new StringBuilder();
      String[] lines = config.split("\n");
      final int SIZE = lines.length;
      int i;
      for(i = 0; i < SIZE; i++)
      {
         // Lines before the first GigabitEthernet0/0 interface are copied, and the account block
         // goes right before that interface.
         if(lines[i].trim().startsWith("interface GigabitEthernet0/0"))
         {
            break;
         }
         buffer.append(lines[i]).append("\n");
      }
      buffer.append("!\n");
      buffer.append(String.format("username %1$s password 0 %2$s\n", myOnePKUsername, myOnePKPassword));
      buffer.append("!\n");
      // copy lines until the next ip address line
      for(; i < SIZE; i++)
      {
         // The loop stops at the first ip address line at or after the interface, and the
         // increment below skips that line, so the management address with a /24 mask takes its
         // place.
         if(lines[i].trim().startsWith("ip address"))
         {
            break;
         }
         buffer.append(lines[i]).append("\n");
      }
      // generate the ip address line.
      i++;
      // If GigabitEthernet0/0 is absent, the first loop has already copied every line, so the
      // account, the address line and the onep block are all appended after the original text.
      buffer.append("  ip address " + managementIP + " 255.255.255.0\n");
      // copy lines until the 'end' line
      for(; i < SIZE; i++)
      {
         // The onep block is placed right before the first end line, which is then copied along
         // with the rest.
         if(lines[i].trim().startsWith("end"))
         {
            break;
         }
         buffer.append(lines[i]).append("\n");
      }
      // insert OnePK lines.
      buffer.append("onep\n");
      buffer.append("  transport socket\n");
      buffer.append("  start\n");
      buffer.append("!\n");
      // write the rest of the file
      while(i < SIZE)
      {
         buffer.append(lines[i++]).append("\n");
      }
      return buffer.toString();
   }

   /**
    * Checks for the VIOS-specific elements under the Platfom that
    * need to be set for operation under VMWare.  The 'Cli/@cpu' 
    * entry is changed to qemu64 and the 'Cli/@enable-kvm' key is
    * renamed to 'no-kvm'.
    * 
    * @param parent  The 'Platform' Element
    */
   private void updateViosPlatformForVmWare(Element parent)
   {
      // Only direct Cli children of the Platform are checked; if several share a key, the last one
      // found is changed.
      Element cliCpuEl = null;
      Element cliKvmEl = null;
      NodeList children =  parent.getChildNodes();
      for(int i = 0; i < children.getLength(); i++)
      {
         Node child = children.item(i);
         if(child.getNodeType() == Node.ELEMENT_NODE && "Cli".equals(child.getNodeName()))
         {
            Element current = (Element)child;
            if("cpu".equals(current.getAttribute("key")))
            {
               cliCpuEl = current;
            }
            else if("enable-kvm".equals(current.getAttribute("key")))
            {
               cliKvmEl = current;
            }
         }
      }
      if(cliCpuEl != null)
      {
         // Change the "value" attribute to "qemu64" for the Cli element
         // with key="cpu"
         cliCpuEl.setAttribute("value", "qemu64");
      }
      if(cliKvmEl != null)
      {
         // rename the key to "no-kvm".
         cliKvmEl.setAttribute("key", "no-kvm");
      }
   }

   /**
    * Writes the config under the given filename in myConfigDir, runs mkisofs there to pack it into
    * bootstrap-<suffix>.iso and returns just the ISO's file name. The plain config file is deleted
    * whether or not packing succeeds.
    */
   private String generateIsoFile(String config, String filename, String uniqueSuffix) throws ConversionException
   {
      // The folder is created only when nothing exists at that path.
      if(!myConfigDir.isDirectory() && !myConfigDir.exists())
      {
         myConfigDir.mkdirs();
      }
      File isoFile = new File(myConfigDir, String.format(CONFIG_ISO_FORMAT, uniqueSuffix));
      File configFile = new File(myConfigDir, filename);
      FileWriter writer = null;
      try
      {
         writer = new FileWriter(configFile);
         writer.write(config);
         writer.close();
         writer = null;

         // Relative names work because runCommand starts mkisofs with myConfigDir as its working
         // directory; -l allows long file names, and --iso-level 2 is passed as given.
         String[] args = new String[] 
               {
               myMkisofsPath,
               "-o",
               isoFile.getName(),
               "-l",
               "--iso-level",
               "2",
               configFile.getName()
               };

         int exitValue = runCommand(args, myConfigDir);
         // A non-zero exit code from mkisofs is reported as a ConversionException that includes
         // the code.
         if (exitValue != 0)
         {
            throw new ConversionException("(ERROR) mkisofs returned an error while trying to generate an ISO file with the bootstrap config: " + exitValue);
         }
      }
      catch (IOException e)
      {
         throw new ConversionException("(ERROR) Exception while trying to generate an ISO file with the bootstrap config.", e);
      }
      finally
      {
         IOUtils.closeQuietly(writer);
         // Runs after success or failure, so only the image stays behind. Because the config file
         // name is fixed, conversions sharing myConfigDir reuse the same path.
         FileUtils.deleteQuietly(configFile);
      }

      return isoFile.getName();
   }
   
   /**
    * Creates bootstrap-<suffix>.raw in myConfigDir with two fatdisk runs. The first formats a disk
    * of diskSize with one FAT32 LBA partition covering 95 percent; the second adds the config,
    * written as ios_config.txt. Returns the image's file name.
    */
   private String generateDiskFile(String config, String uniqueSuffix, String diskSize) throws ConversionException
   {
      if(!myConfigDir.isDirectory() && !myConfigDir.exists())
      {
         myConfigDir.mkdirs();
      }
      File diskFile = new File(myConfigDir, String.format(CONFIG_DISK_FORMAT, uniqueSuffix));
      File configFile = new File(myConfigDir, "ios_config.txt");
      FileWriter writer = null;
      try
      {
         // Format the disk
         String[] args = new String[] 
               {
               myFatdiskPath,
               diskFile.getName(),
               "format",
               "size",
               diskSize,
               "part",
               "0",
               "95%",
               "fat32-lba"
               };

         // The disk must be formatted before the config file can be added to it.
         int exitValue = runCommand(args, myConfigDir);
         if (exitValue != 0)
         {
            throw new ConversionException("(ERROR) fatdisk returned an error while trying to generate a disk image: " + exitValue);
         }
         
         // Add the config
         writer = new FileWriter(configFile);
         writer.write(config);
         writer.close();
         writer = null;

         args = new String[] 
               {
               myFatdiskPath,
               diskFile.getName(),
               "add",
               configFile.getName()
               };

         // The add step uses the relative name, which resolves inside myConfigDir as the working
         // directory.
         exitValue = runCommand(args, myConfigDir);
         if (exitValue != 0)
         {
            throw new ConversionException("(ERROR) fatdisk returned an error while trying to add the bootstrap config to a disk image: " + exitValue);
         }
      }
      catch (IOException e)
      {
         throw new ConversionException("(ERROR) Exception while trying to generate an ISO file with the bootstrap config.", e);
      }
      finally
      {
         IOUtils.closeQuietly(writer);
         FileUtils.deleteQuietly(configFile);
      }

      return diskFile.getName();
   }

   /**
    * Each platform gets its own vspirit<suffix> folder holding router.cfg, so configs of different
    * nodes never collide. Unlike the ISO and disk inputs, this file is kept, because the
    * Platform's Copy element refers to it.
    */
   private String generateVspiritConfigFile(String config, String uniqueSuffix) throws ConversionException
   {
      String vspiritDirName = String.format("vspirit%1$s", uniqueSuffix);
      File vspiritConfigDir = new File(myConfigDir, vspiritDirName);
      if(!vspiritConfigDir.isDirectory() && !vspiritConfigDir.exists())
      {
         vspiritConfigDir.mkdirs();
      }
      File configFile = new File(vspiritConfigDir, "router.cfg");
      FileWriter writer = null;
      try
      {
         writer = new FileWriter(configFile);
         writer.write(config);
         writer.close();
         writer = null;
      }
      catch (IOException e)
      {
         throw new ConversionException("(ERROR) Exception while trying to generate vSPIRIT bootstrap config file.", e);
      }
      finally
      {
         IOUtils.closeQuietly(writer);
      }
      
      // The path is relative to myConfigDir, e.g. suffix 5 gives vspirit5/router.cfg.
      return String.format("%1$s/router.cfg", vspiritDirName);
   }

   /**
    * Runs args in dir with the inherited environment, waits for the process to exit and returns
    * its exit code. The process streams are closed afterwards, and a start failure or an
    * interrupted wait becomes a ConversionException naming the command.
    */
   private int runCommand(String[] args, File dir) throws ConversionException
   {
      InputStream stdoutStream = null;
      InputStream stderrStream = null;
      OutputStream stdinStream = null;

      try
      {
         Process process = Runtime.getRuntime().exec(args, null, dir);

         stderrStream = process.getErrorStream();
         stdoutStream = process.getInputStream();
         stdinStream = process.getOutputStream();

         return process.waitFor();
      }
      catch (IOException e)
      {
         throw new ConversionException("(ERROR) Exception while running command: " + args[0], e);
      }
      catch (InterruptedException e)
      {
         throw new ConversionException("(ERROR) Exception while running command: " + args[0], e);
      }
      finally
      {
         IOUtils.closeQuietly(stdinStream);
         IOUtils.closeQuietly(stdoutStream);
         IOUtils.closeQuietly(stderrStream);
      }
   }

   /**
    * Returns a detached clone of the first NpuPort in the platform template's LineCard, with
    * whitespace children removed and ownership moved to parent's document. Returns null when the
    * template or the port is missing.
    */
   private Element adoptDefaultElementForVspiritInterface(Element parent, String platformType) throws ConversionException
   {
      Element element = null;
      final String fXpathExpr = "//Simulation/Platform/Shelf/LineCard/NpuPort";
      Document templateDocument = getDocumentForPlatform(platformType);
      if (templateDocument == null)
      {
         return null;
      }

      try
      {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xpath = factory.newXPath();
         NodeList nodes = (NodeList) xpath.evaluate(fXpathExpr, templateDocument, XPathConstants.NODESET);
         if (nodes.getLength() > 0)
         {
            element = (Element) nodes.item(0).cloneNode(true);

            NodeList children = element.getChildNodes();
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            for (int i = 0; i < children.getLength(); i++)
            {
               // Add textual nodes to a list.
               if (children.item(i).getNodeType() == Node.TEXT_NODE)
               {
                  toRemove.add(i);
               }
            }
            // remove the items in reverse order, since each remove
            // messes up the indexing for the remaining items.
            Collections.reverse(toRemove);
            for (Integer i : toRemove)
            {
               element.removeChild(children.item(i));
            }
         }
      }
      catch (XPathExpressionException e)
      {
         throw new ConversionException(String.format("Error with XPath expression \"%1$s\".", fXpathExpr), e);
      }
      if (parent != null && element != null)
      {
         element = (Element) parent.getOwnerDocument().adoptNode(element);
      }
      return element;
   }

   /**
    * Same as the NpuPort lookup, but for the first Port of a ServerCard in the server Platform.
    */
   private Element adoptDefaultElementForInterface(Element parent, String platformType) throws ConversionException
   {
      Element element = null;
      final String fXpathExpr = "//Simulation/Platform[@type='server']/Shelf/ServerCard/Port";
      Document templateDocument = getDocumentForPlatform(platformType);
      if (templateDocument == null)
      {
         return null;
      }

      try
      {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xpath = factory.newXPath();
         NodeList nodes = (NodeList) xpath.evaluate(fXpathExpr, templateDocument, XPathConstants.NODESET);
         if (nodes.getLength() > 0)
         {
            element = (Element) nodes.item(0).cloneNode(true);

            NodeList children = element.getChildNodes();
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            for (int i = 0; i < children.getLength(); i++)
            {
               // Add textual nodes to a list.
               if (children.item(i).getNodeType() == Node.TEXT_NODE)
               {
                  toRemove.add(i);
               }
            }
            // remove the items in reverse order, since each remove
            // messes up the indexing for the remaining items.
            Collections.reverse(toRemove);
            for (Integer i : toRemove)
            {
               element.removeChild(children.item(i));
            }
         }
      }
      catch (XPathExpressionException e)
      {
         throw new ConversionException(String.format("Error with XPath expression \"%1$s\".", fXpathExpr), e);
      }
      if (parent != null && element != null)
      {
         element = (Element) parent.getOwnerDocument().adoptNode(element);
      }
      return element;
   }

   /**
    * Nodes without a subtype are converted as IOS XRv, which also selects the XR disk and ISO
    * handling.
    */
   private String getSimType(VIRLNode node)
   {
      return (node.getSubtype() == null ? "IOS XRv" : node.getSubtype().getName());
   }

   /**
    * Returns the node's image path when it exists on disk as the requested kind, otherwise the
    * default for the node's subtype, which may be null.
    */
   private String getVmImage(VIRLNode node, boolean isDir)
   {
      String vmImage = node.getVmImage();
      if (vmImage != null)
      {
         File imageFile = new File(vmImage);
         if(isDir && !imageFile.isDirectory())
         {
            vmImage = null;
         }
         if(!isDir && !imageFile.isFile())
         {
            vmImage = null;
         }
      }
      // An empty node path also falls back to the default, as does a node naming /img/x.qcow2 when
      // that file does not exist.
      if (vmImage == null || vmImage.isEmpty())
      {
         vmImage = myDefaultVmImages.get(getSimType(node));
      }
      return vmImage;
   }

   /**
    * Finds the template element for a nested component. The platform type comes from the first
    * Platform entry of the stack and selects the template document; requestedType only decides
    * which kinds of child elements are stripped from the clone. A copy of the stack is handed on,
    * and the result is adopted into parent's document.
    */
   @SuppressWarnings("unchecked")
   private Element adoptDefaultElementAndContent(Element parent, VxrElementType requestedType, Stack<ElementNameAndType> typeStack) throws ConversionException
   {
      if (typeStack == null || typeStack.isEmpty())
      {
         throw new IllegalArgumentException("Empty element type ancestor stack.");
      }

      Element node = null;
      String platformType = null;
      // Stack iterates from bottom to top, so the first Platform entry found is the outermost one.
      for (ElementNameAndType current : typeStack)
      {
         if (PlatformComponent.ELEMENT_NAME.equals(current.name))
         {
            platformType = current.type;
            break;
         }
      }

      Document templateDocument = getDocumentForPlatform(platformType);

      if (templateDocument == null)
      {
         return null;
      }

      Stack<ElementNameAndType> stackCopy = (Stack<ElementNameAndType>) typeStack.clone();
      switch (requestedType)
      {
      case PLATFORM:
         node = getDefaultPlatform(templateDocument, stackCopy);
         break;
      case SHELF:
         node = getDefaultShelf(templateDocument, stackCopy);
         break;
      case FABRIC_CARD:
         node = getDefaultCard(templateDocument, stackCopy);
         break;
      case LINE_CARD:
         node = getDefaultCard(templateDocument, stackCopy);
         break;
      case ROUTE_CARD:
         node = getDefaultCard(templateDocument, stackCopy);
         break;
      case SERVER_CARD:
         node = getDefaultCard(templateDocument, stackCopy);
         break;
      case SERVICE_CARD:
         node = getDefaultCard(templateDocument, stackCopy);
         break;
      case PLIM:
         node = getDefaultPLIM(templateDocument, stackCopy);
         break;
      case PORT:
         node = getDefaultPort(templateDocument, stackCopy);
         break;
      default:
         break;
      }

      // node stays null for an unmatched path or an unhandled type, and null is then returned as
      // is.
      if (parent != null && node != null)
      {
         node = (Element) parent.getOwnerDocument().adoptNode(node);
      }
      return node;
   }

   private Element getDefaultPort(Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {
      return getDefaultElement(new HashSet<String>(), templateDocument, stack);
   }

   private Element getDefaultPLIM(Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {
      return getDefaultElement(new HashSet<String>(), templateDocument, stack);
   }

   /**
    * Cards lose their PLIM, Port and NpuPort children, which the model supplies.
    */
   private Element getDefaultCard(Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {
      return getDefaultElement(stringSet("Plim", "Port", "NpuPort"), templateDocument, stack);
   }

   /**
    * Shelves lose every kind of card.
    */
   private Element getDefaultShelf(Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {
      return getDefaultElement(stringSet("FabricCard", "LineCard", "RouteCard", "ServerCard",
            "ServiceCard"), templateDocument, stack);
   }

   /**
    * Platforms lose their Shelf, so the model's shelves are added in its place.
    */
   private Element getDefaultPlatform(Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {

      return getDefaultElement(stringSet("Shelf"), templateDocument, stack);

   }

   /**
    * Clones the first element matching the stack's path and removes its whitespace text and any
    * direct child named in ignoreSet; returns null when nothing matches.
    */
   private Element getDefaultElement(Set<String> ignoreSet, Document templateDocument, Stack<ElementNameAndType> stack) throws ConversionException
   {
      Element el = null;
      String xpathExpr = null;
      try
      {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xpath = factory.newXPath();
         xpathExpr = buildXpathString(stack);
         NodeList nodes = (NodeList) xpath.evaluate(xpathExpr, templateDocument, XPathConstants.NODESET);
         if (nodes.getLength() > 0)
         {
            el = (Element) nodes.item(0).cloneNode(true);

            NodeList children = el.getChildNodes();
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            for (int i = 0; i < children.getLength(); i++)
            {
               // The two checks are separate ifs, but a text node's name is #text, never in the
               // set, so no index is listed twice.
               if (ignoreSet.contains(children.item(i).getNodeName()))
               {
                  toRemove.add(i);
               }
               // Add textual nodes to a list.
               if (children.item(i).getNodeType() == Node.TEXT_NODE)
               {
                  toRemove.add(i);
               }
            }
            // remove the items in reverse order, since each remove
            // messes up the indexing for the remaining items.
            Collections.reverse(toRemove);
            for (Integer i : toRemove)
            {
               el.removeChild(children.item(i));
            }
         }
      }
      catch (XPathExpressionException e)
      {
         throw new ConversionException(String.format("Error with XPath expression \"%1$s\".", xpathExpr), e);
      }

      return el;
   }

   private String buildXpathString(Stack<ElementNameAndType> stack)
   {
      StringBuilder xpathBuffer = new StringBuilder("//Simulation");
      if (stack == null || stack.isEmpty())
      {
         System.err.println("Type stack is null or empty.  Cannot build XPath expression.");
         // An empty stack yields an empty expression once the message is printed.
         return "";
      }

      if (!PlatformComponent.ELEMENT_NAME.equals(stack.get(0).name))
      {
         System.err.println("Warning: type stack does not seem to start with a platform.");
         System.err.println(stack);
      }

      // Once a line card is on the path, a port below it maps to NpuPort instead of Port; ports
      // get no type predicate either way.
      boolean isInLineCard = false;
      for (ElementNameAndType current : stack)
      {
         if (LineCardComponent.ELEMENT_NAME.equals(current.name))
         {
            isInLineCard = true;
         }
         if (PortComponent.ELEMENT_NAME.equals(current.name))
         {
            if (!isInLineCard)
            {
               xpathBuffer.append('/').append(capitalize(current.name));
            }
            else
            {
               xpathBuffer.append('/').append("NpuPort");
            }
         }
         else if (current.name.endsWith("card"))
         {
            // Names ending in card get a capital C before capitalize runs, so linecard becomes
            // LineCard and fabriccard becomes FabricCard.
            String tempName = current.name.substring(0, current.name.length() - 4) + "Card";
            xpathBuffer.append(String.format("/%1$s[@type='%2$s']", capitalize(tempName), current.type));
         }
         else
         {
            xpathBuffer.append(String.format("/%1$s[@type='%2$s']", capitalize(current.name), current.type));
         }
      }
      return xpathBuffer.toString();
   }

   private Element getCdromChild(Element parent)
   {
      return getChild(parent, "Cdrom");
   }

   private Element getDiskChild(Element parent)
   {
      return getChild(parent, "Disk");
   }

   /**
    * Returns the first direct element child with that name, or null; deeper descendants are not
    * searched.
    */
   private Element getChild(Element parent, String xmlNodeName)
   {
      if (xmlNodeName == null || xmlNodeName.isEmpty())
      {
         throw new IllegalArgumentException("VirlToVxrConverter.getChild called with a null or empty node name.");
      }
      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
         Node child = children.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE && xmlNodeName.equals(child.getNodeName()))
         {
            return (Element) child;
         }
      }

      return null;
   }

   private Set<String> stringSet(String... varargs)
   {
      Set<String> set = new HashSet<String>(varargs.length);
      for(String arg: varargs)
      {
         set.add(arg);
      }
      return set;
   }

   /**
    * Upper-cases only the first character, e.g. shelf becomes Shelf; an empty string is returned
    * as it is.
    */
   private String capitalize(String original)
   {
      if (original.length() == 0)
         return original;
      return original.substring(0, 1).toUpperCase() + original.substring(1);
   }
   
   /**
    * True when the name maps through mySubtypeAliasMap to vios or is vios itself, so both IOSv and
    * vios qualify; null gives false.
    */
   private boolean isIOS(String subtypeName)
   {
      return subtypeName != null && 
            (mySubtypeAliasMap.get(subtypeName) != null && SUBTYPE_IOS.equals(mySubtypeAliasMap.get(subtypeName)))
            || SUBTYPE_IOS.equals(subtypeName);
   }
   
   /**
    * XR test in the same form: IOS XRv and xrvr qualify.
    */
   private boolean isXr(String subtypeName)
   {
      return subtypeName != null && 
            (mySubtypeAliasMap.get(subtypeName) != null && SUBTYPE_XR.equals(mySubtypeAliasMap.get(subtypeName)))
            || SUBTYPE_XR.equals(subtypeName);
   }
   
   /**
    * XE test in the same form: IOS-XEv, CSR1000v and ultra all qualify.
    */
   private boolean isXe(String subtypeName)
   {
      return subtypeName != null && 
            (mySubtypeAliasMap.get(subtypeName) != null && SUBTYPE_XE.equals(mySubtypeAliasMap.get(subtypeName)))
            || SUBTYPE_XE.equals(subtypeName);
   }
   
   /**
    * NX test in the same form: NX-OSv and titanium qualify.
    */
   private boolean isNx(String subtypeName)
   {
      return subtypeName != null && 
            (mySubtypeAliasMap.get(subtypeName) != null && SUBTYPE_NX.equals(mySubtypeAliasMap.get(subtypeName)))
            || SUBTYPE_NX.equals(subtypeName);
   }
}
