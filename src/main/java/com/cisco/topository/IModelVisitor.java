package com.cisco.topository;

import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation;

/**
 * One callback per model element kind. The interface fixes no traversal order, and each method
 * receives only the element passed in.
 */
public interface IModelVisitor {
	public void visitVIRLTopology(VIRLTopology topology);
	public void visitVIRLGroup(VIRLGroup group);
	public void visitVIRLNode(VIRLNode node);
	public void visitAnnotation(AbstractAnnotation annotation);
	public void visitVIRLInterface(VIRLInterface iface);
	public void visitVIRLConnection(VIRLConnection connection);
}
