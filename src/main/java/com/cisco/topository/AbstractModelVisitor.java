package com.cisco.topository;

import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation;

/**
 * Every callback is an empty no-op, so subclasses override only the element kinds they handle, and
 * calling super from an override does nothing.
 */
public abstract class AbstractModelVisitor implements IModelVisitor {

	@Override
	public void visitVIRLTopology(VIRLTopology topology) {
	}

	@Override
	public void visitVIRLGroup(VIRLGroup group) {
	}

	@Override
	public void visitVIRLNode(VIRLNode node) {
	}

	@Override
	public void visitAnnotation(AbstractAnnotation annotation) {
	}

	@Override
	public void visitVIRLInterface(VIRLInterface iface) {
	}

	@Override
	public void visitVIRLConnection(VIRLConnection connection) {
	}

}
