package com.cisco.topository.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Holds a topology's connections; every connection in the list is parented to that topology.
 */
public class ConnectionList extends ArrayList<VIRLConnection> {

	private static final long serialVersionUID = 1L;
	
	public static final String JCR_COLLECTION_NAME               = "connections";
	public static final String PROP_GLOBALCONNECTION_ADDED   = "VIRLTopology.globalConnectionAdded";
	public static final String PROP_GLOBALCONNECTION_REMOVED = "VIRLTopology.globalConnectionRemoved";
	
	/**
	 * Cached version of the parent model object which this connection list 
	 * connects to.
	 */
	private VIRLTopology rootTopology;
	
	public ConnectionList() {}
	
	public ConnectionList(VIRLTopology rootTopology) {
		this.rootTopology = rootTopology;		
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// All connections are re-parented to the stored topology after reading.
		setRootTopology(rootTopology);
	}

	public void setRootTopology(VIRLTopology rootTopology) {
		this.rootTopology = rootTopology;
		for (VIRLConnection connection : this)
			connection.setParent(rootTopology);
	}

	private void resolve(VIRLConnection connection) {
		// The parent is set first, and reconnect is called only when both ends are set.
		if (rootTopology != null) connection.setParent(rootTopology);
		if (connection.getSource() != null && connection.getTarget() != null)
			connection.reconnect();
	}
	
	/**
	 * Append the connection to the list, attach it to the root topology,
	 * reconnect it if both ends are set, and fire a property change event.
	 * A connection with a source or target is not added twice.
	 * 
	 * @param connection the connection to be added
	 * 
	 * @return true, if the connection is added; false otherwise
	 */
	@Override
	public boolean add(VIRLConnection connection) {
		// && binds tighter than ||. As a result, the duplicate check applies only to connections
		// with at least one end set, and a connection with neither end can be added more than
		// once.
		if (connection == null || 
		    (connection.getSource() != null || connection.getTarget() != null) && contains(connection)) 
			return false;
		if (super.add(connection)) {
			resolve(connection);
			if (rootTopology != null) rootTopology.firePropertyChange(PROP_GLOBALCONNECTION_ADDED, null, connection);
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Object object) {
		if (!(object instanceof VIRLConnection)) return false;
		VIRLConnection connection = (VIRLConnection)object;
		// Removal only fires the event. The connection's parent and ends are left as they are.
		if (super.remove(connection)) {
			if (rootTopology != null) rootTopology.firePropertyChange(PROP_GLOBALCONNECTION_REMOVED, null, connection);
			return true;
		}
		return false;
	}
}
