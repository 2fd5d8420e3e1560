/*
 * Tallies what a walk over a topology model reaches: each overridden visit callback bumps a
 * counter, and node and annotation visits also keep per-type counts in maps. Counts only grow
 * between calls to init(), which resets every counter and replaces the maps. A visitor reused for
 * a second topology therefore adds to the first unless init() is called in between.
 * getDetailsMap() then flattens everything into string keys for reporting. Element kinds it does
 * not override fall through to the empty inherited callbacks and are not counted.
 */
package com.cisco.topository;

import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.annotations.AbstractAnnotation;
import com.cisco.topository.model.subtypes.Subtype;

import java.util.HashMap;
import java.util.Map;

public class CountingModelVisitor extends AbstractModelVisitor {

	// cumulative counters
	private int myNodeCount;
	private int myExcludedNodeCount;
	private int myInterfaceCount;
	private int myGroupCount;
	private int myConnectionCount;
	private int myAnnotationCount;
	/**
	 * Keyed by the toString() of each node's type; a key appears only once at least one node of
	 * that type has been visited.
	 */
	private Map<String,Integer> myNodeTypeCountMap;
	/**
	 * Keyed by subtype name; nodes without a subtype never reach this map.
	 */
	private Map<String,Integer> myNodeSubtypeCountMap;
	private Map<String,Integer> myAnnotationTypeCountMap;
	// static serial ports allocated on nodes
	private int myStaticConPortCount;
	private int myStaticAuxPortCount;
	private int myStaticMonPortCount;
	private int myStatic4thPortCount;

	public CountingModelVisitor() {
		super();
		init();
	}

	/**
	 * Public so one visitor can be reset and reused; the maps are replaced rather than cleared, so
	 * a map obtained earlier from a getter keeps its old counts.
	 */
	public void init() {
		this.myNodeCount = 0;
		this.myExcludedNodeCount = 0;
		this.myInterfaceCount = 0;
		this.myGroupCount = 0;
		this.myConnectionCount = 0;
		this.myAnnotationCount = 0;
		this.myNodeTypeCountMap = new HashMap<String,Integer>();
		this.myNodeSubtypeCountMap = new HashMap<String,Integer>();
		this.myAnnotationTypeCountMap = new HashMap<String,Integer>();
		this.myStatic4thPortCount = 0;
		this.myStaticMonPortCount = 0;
		this.myStaticAuxPortCount = 0;
		this.myStaticConPortCount = 0;
	}

	/**
	 * Builds a fresh flat map on each call: fixed keys for the scalar counts plus one key per
	 * entry of each type map. For example, a node type whose toString() is X, seen three times,
	 * yields vmm.type_count_X -> 3. Types never seen produce no key rather than a zero.
	 */
	public Map<String, Object> getDetailsMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("vmm.node_count", this.getNodeCount());
		result.put("vmm.excluded_node_count", this.getExcludedNodeCount());
		result.put("vmm.group_count", this.getGroupCount());
		result.put("vmm.iface_count", this.getInterfaceCount());
		result.put("vmm.connection_count", this.getConnectionCount());
		for (Map.Entry<String, Integer> item : this.getNodeTypeCountMap().entrySet())
			result.put("vmm.type_count_" + item.getKey(), item.getValue());
		for (Map.Entry<String, Integer> item : this.getNodeSubtypeCountMap().entrySet())
			result.put("vmm.subtype_count_" + item.getKey(), item.getValue());
		result.put("vmm.static_console_port_count", this.getStaticConPortCount());
		result.put("vmm.static_aux_port_count", this.getStaticAuxPortCount());
		result.put("vmm.static_monitor_port_count", this.getStaticMonPortCount());
		result.put("vmm.static_4th_port_count", this.getStatic4thPortCount());
		// annotation (GUI) counts
		result.put("vmm.annotation_count", this.getAnnotationCount());
		for (Map.Entry<String, Integer> item : this.getAnnotationTypeCountMap().entrySet())
			result.put("vmm.ann_count_" + item.getKey(), item.getValue());
		return result;		
	}

	//
	// getters
	//
	public int getNodeCount() {
		return myNodeCount;
	}

	public int getExcludedNodeCount() {
		return myExcludedNodeCount;
	}

	public int getInterfaceCount() {
		return myInterfaceCount;
	}

	public int getGroupCount() {
		return myGroupCount;
	}

	public int getConnectionCount() {
		return myConnectionCount;
	}

	public int getAnnotationCount() {
		return myAnnotationCount;
	}

	/**
	 * Returns the live map the visitor keeps updating, not a snapshot.
	 */
	public Map<String, Integer> getNodeTypeCountMap() {
		return myNodeTypeCountMap;
	}

	public Map<String, Integer> getNodeSubtypeCountMap() {
		return myNodeSubtypeCountMap;
	}

	public Map<String, Integer> getAnnotationTypeCountMap() {
		return myAnnotationTypeCountMap;
	}

	public int getStaticConPortCount() {
		return myStaticConPortCount;
	}

	public int getStaticAuxPortCount() {
		return myStaticAuxPortCount;
	}

	public int getStaticMonPortCount() {
		return myStaticMonPortCount;
	}

	public int getStatic4thPortCount() {
		return myStatic4thPortCount;
	}

	//
	// overrides
	//
	@Override
	public void visitVIRLConnection(VIRLConnection connection) {
		// The super calls reach the empty base callbacks, so any base behaviour runs before the
		// count changes.
		super.visitVIRLConnection(connection);
		myConnectionCount++;
	}

	@Override
	public void visitVIRLGroup(VIRLGroup group) {
		super.visitVIRLGroup(group);
		myGroupCount++;
	}

	@Override
	public void visitVIRLInterface(VIRLInterface iface) {
		super.visitVIRLInterface(iface);
		myInterfaceCount++;
	}

	@Override
	public void visitVIRLNode(VIRLNode node) {
		super.visitVIRLNode(node);
		myNodeCount++;
		// Counted only when the flag is Boolean.TRUE; a null flag counts as not excluded.
		if (node.getExcludeFromLaunch() == Boolean.TRUE) {
			myExcludedNodeCount++;
		}
		// getType() is dereferenced without a check, so each visited node must have a type.
		incrementCount(myNodeTypeCountMap, node.getType().toString());
		Subtype s = node.getSubtype();
		// Nodes without a subtype add nothing here, so subtype totals can be lower than the node
		// count.
		if (s != null) {
			incrementCount(myNodeSubtypeCountMap, s.getName());
		}
		// Only presence matters: any non-null extension under each static serial port key counts
		// once per node, whatever its value.
		if (null != node.getExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_CON)) {
			myStaticConPortCount += 1;
		}
		if (null != node.getExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_AUX)) {
			myStaticAuxPortCount += 1;
		}
		if (null != node.getExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_MON)) {
			myStaticMonPortCount += 1;
		}
		if (null != node.getExtension(VIRLNode.EXT_STATIC_SERIAL_PORT_4th)) {
			myStatic4thPortCount += 1;
		}
	}

	@Override
	public void visitAnnotation(AbstractAnnotation annotation) {
		super.visitAnnotation(annotation);
		myAnnotationCount++;
		// Annotation types are keyed by their toString(), just as node types are.
		incrementCount(myAnnotationTypeCountMap, annotation.getType().toString());
	}

	//
	// privates
	//

	// increment by one (or initialize to one)
	private static Integer incrementCount(Map<String,Integer> counterMap, String key) {
		// Returns the previous count from put, or null when the key was new. For example, an
		// absent key is stored as 1 and yields null, while a key at 2 becomes 3 and yields 2.
		if (counterMap.containsKey(key)) {
			return counterMap.put(key, counterMap.get(key) + 1);
		} else {
			return counterMap.put(key, 1);
		}
	}

}
