package com.cisco.topository.model;

import com.cisco.topository.FastByteArrayOutputStream;
import com.cisco.topository.IModelVisitor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Collection;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * The Abstract model gives an outline for the composite design object. The model contains
 * a non-generic model for child having an object of the AbstractModelObject class.
 */
@Node(isAbstract=true)
@XmlSeeAlso({Extension.class, VIRLMarker.class})
public abstract class AbstractModelObject implements Serializable, ICopyable {

	private static final long serialVersionUID = 1L;

	public static final String PROP_SOURCE_CONNECTIONS = "AbstractModelObject.sourceConnections";
	public static final String PROP_TARGET_CONNECTIONS = "AbstractModelObject.targetConnections";
	public static final String PROP_PARENT = "AbstractModelObject.parent";
	public static final String PROP_RUNTIME_STATES = "AbstractModelObject.runtimeStates";
	public static final String STATE_SIMULATION = "AbstractModelObject.simulationState";

	@Collection(jcrType="virl:extensions", jcrElementName="entry")
	@XmlElementWrapper
	@XmlElement(name="entry")
	private ExtensionMap extensions;

	// If this is not transient, java.io.Serializable needs to be implemented by all the objects used inside this,
	// including listeners if any
	private transient PropertyChangeSupport pcsDelegate = new PropertyChangeSupport(this);

	// These lists also stop from being marshalled
	private transient List<VIRLConnection> sourceConnections = new ArrayList<VIRLConnection>();
	private transient List<VIRLConnection> targetConnections = new ArrayList<VIRLConnection>();
	
	// Written and read explicitly during serialization
	private transient AbstractContainer parent;

	@Field(path=true) 
	private transient String topositoryPath;
	
	private transient Map<String,Object> runtimeStates = new HashMap<String,Object>();
	
	@Collection(jcrType="virl:markers", jcrElementName="marker")
	private transient MarkerList markers;

	/**
	 * The method used to write the object. Also writes the parent.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The parent is written after the default fields, and readObject must read it in the same
		// order.
		out.defaultWriteObject();
		out.writeObject(parent);
	}

	/**
	 * The method used to read the object. Recreates the transient state and
	 * reads the parent.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Field initializers do not run during deserialization. The transient state therefore has
		// to be rebuilt here, before the default fields are read.
		pcsDelegate = new PropertyChangeSupport(this);
		sourceConnections = new ArrayList<VIRLConnection>(); // These lists also stop from being marshalled
		targetConnections = new ArrayList<VIRLConnection>();
		runtimeStates = new HashMap<String,Object>();
		in.defaultReadObject();
		// This read must match the order of writeObject: default fields first, then the parent.
		parent = (AbstractContainer)in.readObject();
	}

	/**
	 * The method used to obtain a deep copy of this object.
	 */
	@Override
	public AbstractModelObject deepCopy() {
		// The copy goes through Java serialization. Because of that, transient state is not
		// carried over: listeners, connections, runtime states, markers and the topository path
		// all start empty or null in the copy. The parent chain is copied too. On any failure the
		// stack trace is printed and null is returned.
		AbstractModelObject obj = null;
		try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(this);
			out.flush();
			out.close();
			ObjectInputStream in = new ObjectInputStream(fbos.getInputStream());
			obj = (AbstractModelObject)in.readObject();
		} catch (Exception e)  {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Set the markers for this node. Setting markers fire a property change
	 * event that they have been added to the node.
	 * 
	 * @param markers the markers to be set. Null or an empty list indicates
	 *        removal of all markers from this node.
	 */
	public void setMarkers(MarkerList markers) {
		// An empty list is stored as null, so "no markers" has one representation when markers are
		// compared in updateModelObject.
		if (markers != null && markers.isEmpty())
			markers = null;
		this.markers = markers;
		if (markers != null) markers.setParent(this);
		firePropertyChange(MarkerList.PROP_MARKERS, null, null);
	}
	
	/**
	 * Gets the markers for this node.
	 * 
	 * @return the markers associated with this model object.
	 */
	public MarkerList getMarkers() {
		return markers;
	}
	
	/**
	 * Clear all the markers on this model object immediately.
	 */
	public void clearMarkers() {
		// Unlike setMarkers, this fires no property change event.
		if (markers != null) {
			markers.clear();
			markers = null;
		}		
	}
	
	/**
	 * Append the specified marker to the end of the current list of markers for
	 * this node.
	 * 
	 * @param marker the marker to be added to this node.
	 */
	public void addMarker(VIRLMarker marker) {
		// The list is created lazily, so markers stays null until the first marker is added.
		if (markers == null) 
			markers = new MarkerList(this);
		markers.add(marker);
	}
	
	/**
	 * The method to return the maximum severity of the markers of this model
	 * object, or -1 if there are none.
	 */
	public int getMaxSeverity() {
		int maxSeverity = -1;
		// There could be markers set for the containers as well.
		// Capture the maximum severity of the markers (later in the child containers)
		if (markers != null) maxSeverity = markers.getMaxSeverity();
		return maxSeverity;
	}
	
	/**
	 * Update this model object with the passed model object's values.
	 * 
	 * @param modelObject the object that has to be copied
	 */
	public void updateModelObject(AbstractModelObject modelObject) {		
		// Each part is replaced only when it differs, so unchanged parts fire no events. The other
		// object's ExtensionMap and MarkerList instances are taken over and re-parented to this
		// object. Runtime states are copied entry by entry.
		if (!areEqual(extensions, modelObject.extensions))
			setExtensions(modelObject.extensions);
		if (!areEqual(markers, modelObject.markers))
			setMarkers(modelObject.markers);
		if (!areEqual(runtimeStates, modelObject.runtimeStates))
			setRuntimeStates(modelObject.runtimeStates);
	}
	
	/**
	 * Utility method to compare two objects, to check if they both are
	 * similar in contents. The method also handles null cases.
	 * 
	 * @param o1 the first object
	 * @param o2 the second object to be compared with
	 * 
	 * @return true if both the objects are null, or are similar in content
	 */
	public static boolean areEqual(Object o1, Object o2) {
		// Null-safe: two nulls are equal, and one null is unequal. When o1 is not null, o1.equals
		// decides the result.
		if (o1 != null)
			return o1.equals(o2);
		if (o2 == null) 
			return true;
		return false;
	}
	
	/**
	 * Utility method to compare two arrays of objects. The arrays are compared for each
	 * element. 
	 * 
	 * @param o1 the first array
	 * @param o2 the second array
	 * 
	 * @return true if both the arrays are of the same length and each element is equal to the
	 *         corresponding element in the passed objects
	 */
	public static boolean areEqual(Object[] o1, Object[] o2) {
		// Two null arrays are equal. Elements are compared with equals, one level deep.
		return Arrays.equals(o1, o2);
	}

	
	/**
	 * Set the topository path string.
	 * 
	 * @param path the path that needs to be set as the maintained topository path
	 */
	public void setTopositoryPath(String path) {
		this.topositoryPath = path;
	}

	/**
	 * Get the topository path string.
	 * 
	 * @return the maintained topository path
	 */
	public String getTopositoryPath() {
		return topositoryPath;
	}
	
	/**
	 * Checks if this object is similar to the passed object (denoted by obj). The
	 * object is said to be equal if the classes, the XPath representations, the
	 * extensions and the runtime states are similar.
	 * 
	 * @param obj the passed object
	 * @return true, if the obj is of the same type, and has similar attributes
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) 
			return true;
		// First check is if the obj is instance of AbstractModelObject, then check
		// if the java classes are the same
		if (obj instanceof AbstractModelObject && obj.getClass() == this.getClass()) {
			AbstractModelObject modelObject = (AbstractModelObject)obj;
			if (!(modelObject instanceof VIRLConnection)) { // Connections are not compared by their XPath
				try {
					// Any exception while building either XPath string makes the objects unequal.
					if (!XPathModelObjectAdapter.toString(modelObject).equals(XPathModelObjectAdapter.toString(this)))
						return false;
				} catch (Exception e) {
					return false;
				}
			}			
			return areEqual(extensions, modelObject.extensions) &&
				   areEqual(runtimeStates, modelObject.runtimeStates);
		}
		return false;
	}

	/***********************************************************************
	 * Methods related to Extensions
	 **********************************************************************/
	
	/**
	 * Add an extension to this node.
	 * 
	 * @param key the key associated with the value
	 * @param value the value to be stored
	 * 
	 * @return the currently replaced extension object, if any; null otherwise
	 */
	public Object putExtension(String key, Object value) {
		if (extensions == null) 
			extensions = new ExtensionMap(this);
		return extensions.put(key, value);
	}

	/**
	 * Get the extension from this node, given the key as the parameter to the
	 * method.
	 * 
	 * @param key the key whose value is to be retrieved
	 * 
	 * @return the value of the key as an object
	 */
	public Object getExtension(String key) {
		return extensions != null ? extensions.get(key) : null;
	}
	
	/**
	 * Remove the extension from this node, given the key as the parameter to
	 * the method.
	 * 
	 * @param key the key whose value is to be removed
	 * 
	 * @return the value of the key
	 */
	public Object removeExtension(String key) {
		if (extensions == null) return null;
		Object o = extensions.remove(key);
		// An empty map is set back to null, the same as in setExtensions.
		if (extensions.isEmpty())
			extensions = null;
		return o;
	}
	
	/**
	 * Set all the extensions of this node to the passed extension map and
	 * fire a property change event.
	 * 
	 * @param extensions the extensions to associate with this node
	 */
	public void setExtensions(ExtensionMap extensions) {
		// An empty map is stored as null. The event fires even when nothing changed.
		if (extensions != null && extensions.isEmpty())
			extensions = null;
		this.extensions = extensions;
		if (extensions != null) extensions.setParent(this);
		firePropertyChange(ExtensionMap.PROP_EXTENSIONS, null, extensions);
	}
	
	/**
	 * Retrieve all the extensions associated with this model object.
	 * 
	 * @return the extensions for this node, or null if there are none
	 */
	public ExtensionMap getExtensions() {
		return extensions;
	}

	/***********************************************************************
	 * Methods related to Containment 
	 **********************************************************************/
	
	/**
	 * Set the parent for this model object.
	 */
	public void setParent(AbstractContainer parent) {
		this.parent = parent;
		// The old value is always reported as null.
		firePropertyChange(PROP_PARENT, null, parent);
	}
		
	/**
	 * Get the parent of this model object.
	 */
	public AbstractContainer getParent() {
		return parent;
	}
	
	/**
	 * Return the name of this model object. Each subclass of this object must
	 * be able to return the name of the class.
	 * 
	 * @return the name of this model object.
	 */
	public abstract String getElementName();
		
	/**
	 * Hydrate the runtime values of this object
	 * 
	 * @param runtimeStates
	 */
	private void setRuntimeStates(Map<String,Object> runtimeStates) {
		// The entries are copied into the existing map; the passed map itself is not kept.
		this.runtimeStates.clear();
		this.runtimeStates.putAll(runtimeStates);
		firePropertyChange(PROP_RUNTIME_STATES, null, null);
	}

	/**
	 * Sets a runtime state key value
	 * 
	 * @param key
	 * @param runtimeState
	 */
	public void setRuntimeState(String key, Object runtimeState) {
		Object oldRuntimeState = runtimeStates.get(key);
		// No event fires when the stored value is unchanged (null to null, or equal values).
		if (oldRuntimeState == null && runtimeState == null) return;
		if (oldRuntimeState != null && oldRuntimeState.equals(runtimeState)) return;
		// A null or empty-string value removes the key instead of storing it.
		if (runtimeState == null || "".equals(runtimeState))
			runtimeStates.remove(key);
		else
			runtimeStates.put(key, runtimeState);
		firePropertyChange(PROP_RUNTIME_STATES, null, null);
	}

	/**
	 * Gets a runtime state key value
	 * 
	 * @param key
	 */
	public Object getRuntimeState(String key) {
		return runtimeStates.get(key);
	}
	
	/**
	 * Get the parent containment node. Walks up from this object through the
	 * parents until an instance of VIRLNode is found.
	 * 
	 * @return null if no parent containment node is found, the containment node, otherwise
	 */
	public VIRLNode getParentNode() {
		// The walk starts at this object, so a VIRLNode returns itself.
		for (AbstractModelObject m = this; m != null; m = m.getParent())
			// Check if the container is for the node or not first
			if (m instanceof VIRLNode) 
				return (VIRLNode)m;
		return null;
	}
	
	/**
	 * Get the qualified name of the object by joining the string representations
	 * of this object and its ancestors (below the topology) with a "::" separator
	 * 
	 * @return a string containing the qualified names of all parents and
	 *         ancestors separated by "::" for this element
	 */
	public String getQualifiedName() {
		// Ancestors are prefixed until the topology is reached; the topology and anything above it
		// are left out. For example, with toString values A for the parent and B for this object,
		// the result is "A::B".
		String qualifiedName = toString();
		AbstractContainer modelObject = getParent();
		while (modelObject != null && !(modelObject instanceof VIRLTopology)) {
			qualifiedName = modelObject.toString() + "::" + qualifiedName;
			modelObject = modelObject.getParent();
		}
		return qualifiedName;
	}
		
	/**
	 * Adds a listener to this node.
	 * 
	 * @param listener
	 * 
	 * @throws IllegalArgumentException
	 *             if the listener argument is null.
	 */
	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		// Null listeners are rejected here, while removePropertyChangeListener ignores them.
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		pcsDelegate.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a listener from this node.
	 * 
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		if (listener != null) {
			pcsDelegate.removePropertyChangeListener(listener);
		}
	}

	/**
	 * Notifies all registered listeners that a property has changed.
	 * 
	 */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		// Every event also propagates through all ancestors, so a listener on the root sees the
		// changes of all its descendants under the same property name.
		if (pcsDelegate.hasListeners(property))
			pcsDelegate.firePropertyChange(property, oldValue, newValue);
		
		// "Double dispatch" the event up to the parent, if it is not null
		if (parent != null)
			parent.firePropertyChange(property, oldValue, newValue);
	}
			
	protected void addConnection(VIRLConnection connection) {
		// A connection whose source and target are the same object is rejected; this includes both
		// ends being null. If neither end is this object, the call does nothing.
		if (connection == null || connection.getSource() == connection.getTarget())
			throw new IllegalArgumentException();
		if (connection.getSource() == this) {
			// Duplicates are detected with equals. The event fires even if the connection was
			// already present.
			if (!sourceConnections.contains(connection)) 
				sourceConnections.add(connection);
			firePropertyChange(PROP_SOURCE_CONNECTIONS, null, connection);
		} else if (connection.getTarget() == this) {
			if (!targetConnections.contains(connection)) 
				targetConnections.add(connection);
			firePropertyChange(PROP_TARGET_CONNECTIONS, null, connection);
		}
	}
	
	protected void removeConnection(VIRLConnection connection) {
		if (connection == null)
			throw new IllegalArgumentException();
		if (connection.getSource() == this) {
			sourceConnections.remove(connection);
			// The event fires even if the connection was not in the list.
			firePropertyChange(PROP_SOURCE_CONNECTIONS, null, connection);
		} else if (connection.getTarget() == this) {
			targetConnections.remove(connection);
			firePropertyChange(PROP_TARGET_CONNECTIONS, null, connection);
		}
	}
	
	public boolean hasConnection() {
		return !(sourceConnections.isEmpty() && targetConnections.isEmpty());
	}
	
	public List<VIRLConnection> getSourceConnections() {
		// Returns a copy, so callers cannot change the internal list.
		return new ArrayList<VIRLConnection>(sourceConnections);
	}

	public List<VIRLConnection> getTargetConnections() {
		return new ArrayList<VIRLConnection>(targetConnections);
	}

	/**
	 * Accept a {@link IModelVisitor} for this element.
	 * 
	 * @param visitor the visitor that needs to visit this element
	 */
	public abstract void accept(IModelVisitor visitor);
}
