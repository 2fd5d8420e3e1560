/*
 * Reads and writes topology models: one shared JAXB marshaller and unmarshaller convert topologies
 * to and from XML, and a lazily opened JCR session with an object-content manager stores them in a
 * content repository. The JAXB objects are built once in the static initializer. Every marshal and
 * unmarshal method is synchronized on the class, because JAXB marshallers and unmarshallers are
 * not thread-safe and the unmarshaller's anchor adapter holds the root of the read in progress.
 * Repository access needs setTopositorySettings() first; the session and manager are then created
 * on first use and dropped when the settings change. Icon names come from a single scan of the
 * code's own archive and are cached.
 */
package com.cisco.topository;

import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.Extension;
import com.cisco.topository.model.ExtensionMap;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLMarker;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.adapters.AbstractModelObjectAdapter;
import com.cisco.topository.model.annotations.AbstractAnnotation;
import com.cisco.topository.model.annotations.EllipseAnnotation;
import com.cisco.topository.model.annotations.LineAnnotation;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;
import com.cisco.topository.model.vxr.AbstractCardComponent;
import com.cisco.topository.model.vxr.AbstractComponent;
import com.cisco.topository.model.vxr.FabricCardComponent;
import com.cisco.topository.model.vxr.LineCardComponent;
import com.cisco.topository.model.vxr.PLIMComponent;
import com.cisco.topository.model.vxr.PlatformComponent;
import com.cisco.topository.model.vxr.PortComponent;
import com.cisco.topository.model.vxr.PreBuiltComponent;
import com.cisco.topository.model.vxr.RouteCardComponent;
import com.cisco.topository.model.vxr.ServerCardComponent;
import com.cisco.topository.model.vxr.ServiceCardComponent;
import com.cisco.topository.model.vxr.ShelfComponent;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.apache.jackrabbit.commons.JcrUtils;
import org.apache.jackrabbit.ocm.manager.ObjectContentManager;
import org.apache.jackrabbit.ocm.manager.impl.ObjectContentManagerImpl;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.AnnotationMapperImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class TopositoryUtils {

	/**
	 * Formatted with %s into the schema URI, where it appears as 0.95; changing it changes the
	 * schema location written into every marshalled document.
	 */
	public static final float VIRL_SCHEMA_VERSION = 0.95f;
	
	public static final String VIRL_PREFIX = "virl";
	public static final String DEFAULT_EXTENSION = "." + VIRL_PREFIX;
	
	public static final String VIRL_NAMESPACE = "http://www.virl.example/VIRL";

	public static final String VIRL_SCHEMA_URI_FORMAT_STRING = "https://schemas.virl.example/schema/v%s/virl.xsd";
	public static final String VIRL_SCHEMA_URI = String.format(VIRL_SCHEMA_URI_FORMAT_STRING, VIRL_SCHEMA_VERSION);
	/**
	 * Namespace and schema URI separated by a space, the pair form that JAXB's schema-location
	 * property expects.
	 */
	public static final String VIRL_SCHEMA_LOCATION = VIRL_NAMESPACE + " " + VIRL_SCHEMA_URI;
	
	public static final String NOT_SPECIFIED = "<not specified>";
	
	/**
	 * Shared by all threads; outside the static initializer, these are used only inside
	 * synchronized methods.
	 */
	private static Marshaller marshaller;
	private static Unmarshaller unmarshaller;

	/**
	 * Cached repository handles, created lazily by the getters below and reset by
	 * setTopositorySettings(); uri, username and password must be set before the first getter
	 * call.
	 */
	private static ObjectContentManager topositoryOCM;
	private static Session topositorySession;
	private static String username;
	private static String password;
	private static String uri;

	final static Logger logger = LoggerFactory.getLogger(TopositoryUtils.class);
	
	public static final String TOPOSITORY_ADDR = "http://localhost:8888";
	public static final String TOPOLOGY_BASE = "/content/topologies/SampleTest";
	public static final String AVATAR1_PATH = TOPOLOGY_BASE + "/node[40]";
	public static final String AVATAR1_XPATH = "/topology/node[40]";
	public static final String AVATAR2_PATH = TOPOLOGY_BASE + "/node[41]";
	public static final String AVATAR2_XPATH = "/topology/node[41]";
	public static final String AVATAR1_LABEL = "Oculus 1";
	public static final String AVATAR2_LABEL = "Oculus 2";
	
	private static String[] ICON_NAMES = null;

	static {
		try {
			// Only these three classes seed the context; JAXB adds the classes they statically
			// reference.
			JAXBContext jc = JAXBContext.newInstance(VIRLTopology.class, VIRLGroup.class, PreBuiltComponent.class);

			marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, VIRL_SCHEMA_LOCATION);

			unmarshaller = jc.createUnmarshaller();
			// Annotation anchors are read as paths into the topology being read.
			final AbstractModelObjectAdapter anchorAdapter = new AbstractModelObjectAdapter();
			unmarshaller.setAdapter(anchorAdapter);
			unmarshaller.setListener(new Unmarshaller.Listener() {
				@Override
				public void beforeUnmarshal(Object target, Object parent) {
					// The root topology is the only object unmarshalled without a parent, so the
					// adapter gets its root before any anchor inside it is resolved.
					if (target instanceof VIRLTopology && parent == null) {
						anchorAdapter.setRoot((VIRLTopology)target);
					}
				}

				@Override
				public void afterUnmarshal(Object target, Object parent) {
					// Runs as each child finishes, so each model object with unmarshalled children
					// gets its extension map pointed back at it; repeat calls for the same parent
					// set the same value.
					if (parent instanceof AbstractModelObject) {
						AbstractModelObject modelObject = (AbstractModelObject)parent;
						ExtensionMap extensionMap = modelObject.getExtensions();
						if (extensionMap != null) {
							extensionMap.setParent(modelObject);
						}
					}
				}
			});
		} catch (JAXBException e) {
			// On failure the marshaller or unmarshaller may stay null, and later marshal or
			// unmarshal calls then throw NullPointerException.
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the archive the class was loaded from on first call only; the result, even an empty
	 * one, is cached and the same array is returned on every later call.
	 */
	public static String[] getIconNames() {
		if (ICON_NAMES == null) {
			try {
				List<String> iconNamesList = new ArrayList<String>();
				CodeSource src = TopositoryUtils.class.getProtectionDomain().getCodeSource();
				if (src != null) {
					URL jar = src.getLocation();
					// Reads the code source location as a zip stream, which needs the classes to
					// come from an archive.
					try (ZipInputStream zip = new ZipInputStream(jar.openStream())) {
						ZipEntry ze = null;

						while ((ze = zip.getNextEntry()) != null) {
							String entryName = ze.getName();
							if (entryName.startsWith("icons/") && entryName.endsWith(".png")) {
								// Strips the folder prefix and the extension, e.g.
								// icons/router.png becomes router and icons/a/b.png becomes a/b.
								iconNamesList.add(entryName.substring("icons/".length(), entryName.length() - ".png".length()));
							}
						}
					}
				}

				ICON_NAMES = iconNamesList.toArray(new String[iconNamesList.size()]);
			} catch(Exception e) {
				// An error caches an empty array, so the scan is never retried.
				ICON_NAMES = new String[0];
				e.printStackTrace();
			}
		}
		return ICON_NAMES;
	}

	public static Logger getLogger() {
		return logger;
	}
	
	/**
	 * Must run before any repository getter, since getTopositorySession() calls
	 * password.toCharArray().
	 */
	public static void setTopositorySettings(String uri, String username, String password) {
		// The given base address gets /server appended, e.g. a base of H becomes H/server.
		TopositoryUtils.uri = uri + "/server";
		TopositoryUtils.username = username;
		TopositoryUtils.password = password;
		// Logging out and dropping the cached manager and session makes the next getter log in again
		// with the new settings.
		if (TopositoryUtils.topositorySession != null) TopositoryUtils.topositorySession.logout();
		TopositoryUtils.topositoryOCM = null;
		TopositoryUtils.topositorySession = null;
	}

	public static ObjectContentManager getTopositoryOCM() throws RepositoryException {
		if (topositoryOCM == null) {
	        // Every class the manager persists must be listed for the annotation mapper, the
	        // abstract base classes included.
	        List<Class> classes = Arrays.asList(
	        		VIRLTopology.class, 
	        		VIRLGroup.class, 
	        		AbstractContainer.class, 
	        		AbstractModelObject.class, 
	        		VIRLConnection.class, 
	        		VIRLNode.class, 
	        		VIRLInterface.class, 
	        		VIRLMarker.class, 
	        		Extension.class, 
	        		RectangleAnnotation.class, 
	        		EllipseAnnotation.class, 
	        		LineAnnotation.class, 
	        		TextAnnotation.class,
	        		AbstractAnnotation.class,
	        		AbstractComponent.class,
	        		AbstractCardComponent.class,
	        		PlatformComponent.class,
	        		ShelfComponent.class,
	        		LineCardComponent.class,
	        		RouteCardComponent.class,
	        		FabricCardComponent.class,
	        		ServiceCardComponent.class,
	        		ServerCardComponent.class,
	        		PLIMComponent.class,
	        		PortComponent.class
	        );
	        // Goes through getTopositorySession(), so the manager is built on the cached session
	        // and opens one first if none exists.
	        topositoryOCM = new ObjectContentManagerImpl(getTopositorySession(), new AnnotationMapperImpl(classes));
		}
		return topositoryOCM;
	}
	
	public static Session getTopositorySession() throws RepositoryException {
		if (topositorySession == null) {
			// Logs in with the stored settings; if login throws, the cache stays empty and the
			// next call tries again.
			topositorySession = JcrUtils.getRepository(uri).login(new SimpleCredentials(username, password.toCharArray()));
		}
		return topositorySession;
	}
	
	/**
	 * All marshal overloads write the same formatted XML with its schema location and differ only
	 * in the output target.
	 */
	public static synchronized void marshal(VIRLTopology topology, Writer writer) throws JAXBException {
		marshaller.marshal(topology, writer);
	}
	
	public static synchronized void marshal(VIRLTopology topology, ContentHandler contentHandler) throws JAXBException {
		marshaller.marshal(topology, contentHandler);
	}
	
	public static synchronized void marshal(VIRLTopology topology, File file) throws JAXBException {
		marshaller.marshal(topology, file);
	}
	
	public static synchronized void marshal(VIRLTopology topology, Result result) throws JAXBException {
		marshaller.marshal(topology, result);
	}
	
	public static synchronized void marshal(VIRLTopology topology, OutputStream outputStream) throws JAXBException {
		marshaller.marshal(topology, outputStream);
	}
	
	public static synchronized void marshal(VIRLTopology topology, XMLEventWriter writer) throws JAXBException {
		marshaller.marshal(topology, writer);
	}
	
	public static synchronized void marshal(VIRLTopology topology, XMLStreamWriter writer) throws JAXBException {
		marshaller.marshal(topology, writer);
	}
	
	/**
	 * Marshals into memory and returns the XML text.
	 */
	public static synchronized String marshal(VIRLTopology topology) throws JAXBException {
		StringWriter sw = new StringWriter();
		marshaller.marshal(topology, sw);
		return sw.toString();
	}

	/**
	 * Every unmarshal overload casts its result, so a document whose root does not unmarshal to a
	 * VIRLTopology fails with ClassCastException.
	 */
	public static synchronized VIRLTopology unmarshal(File file) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(file);
	}

	public static synchronized VIRLTopology unmarshal(InputStream inputStream) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(inputStream);
	}

	public static synchronized VIRLTopology unmarshal(XMLEventReader eventReader) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(eventReader);
	}

	public static synchronized VIRLTopology unmarshal(XMLStreamReader streamReader) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(streamReader);
	}

	public static synchronized VIRLTopology unmarshal(InputSource source) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(source);
	}

	public static synchronized VIRLTopology unmarshal(Reader reader) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(reader);
	}

	public static synchronized VIRLTopology unmarshal(URL url) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(url);
	}

	public static synchronized VIRLTopology unmarshal(Source source) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(source);
	}

	/**
	 * Wraps the string in a reader and parses the text as given.
	 */
	public static synchronized VIRLTopology unmarshal(String xmlString) throws JAXBException {
		return (VIRLTopology) unmarshaller.unmarshal(new StringReader(xmlString));
	}

	/**
	 * Persists a topology at its own repository path: missing parent nodes are created first, then
	 * the object-content manager inserts or updates the topology and saves.
	 */
	public static void saveToTopository(VIRLTopology topology) throws Exception {
		String topositoryPath = topology.getTopositoryPath();
		// Tokenizing on / skips empty pieces, so leading, trailing or doubled slashes add no
		// levels.
		StringTokenizer tokenizer = new StringTokenizer(topositoryPath, "/");
		
		Node current = getTopositorySession().getRootNode();

		// create any missing parent nodes along the path
		while (tokenizer.hasMoreTokens()) {
			String currentToken = tokenizer.nextToken();
			try {
				current = current.getNode(currentToken);
			} catch (PathNotFoundException pnfe) {
				// Only intermediate levels are created, and the last one is left for the manager
				// to create on insert. For /a/b/T with a missing, a and then b are added, but T is
				// not.
				if (tokenizer.hasMoreTokens()) {
					current = current.addNode(currentToken);
				}
			}
		}

		ObjectContentManager ocm = getTopositoryOCM();
		
		// An object already at the path is updated in place; otherwise the topology is inserted.
		if (ocm.objectExists(topology.getTopositoryPath())) {
			ocm.update(topology);
		} else {
			ocm.insert(topology);
		}
		// Commits the pending changes of the shared session, including the parent nodes added
		// above.
		ocm.save();
	}
}
