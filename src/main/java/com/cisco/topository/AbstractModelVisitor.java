/*
 * Gives every callback of the model visitor interface an empty body, so a subclass overrides only
 * the element types it cares about and inherits a no-op for the rest. No method here reads its
 * argument or keeps state. A subclass may therefore call the super version first or skip it with
 * the same result, and one instance can be reused across any number of visits.
 */
package com.cisco.topository;

import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation;
import com.cisco.topository.model.vxr.PlatformComponent;
import com.cisco.topository.model.vxr.ShelfComponent;
import com.cisco.topository.model.vxr.LineCardComponent;
import com.cisco.topository.model.vxr.RouteCardComponent;
import com.cisco.topository.model.vxr.FabricCardComponent;
import com.cisco.topository.model.vxr.ServerCardComponent;
import com.cisco.topository.model.vxr.ServiceCardComponent;
import com.cisco.topository.model.vxr.PLIMComponent;
import com.cisco.topository.model.vxr.PortComponent;

/**
 * Abstract only so it cannot be used on its own; it declares no abstract methods, so a concrete
 * subclass needs to override nothing.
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


	/**
	 * The hardware component callbacks are no-ops as well, so a visitor interested only in
	 * topology elements can ignore them.
	 */
	@Override
	public void visitPlatformComponent(PlatformComponent platform) {
	}

	@Override
	public void visitShelfComponent(ShelfComponent shelf) {
	}

	@Override
	public void visitLineCardComponent(LineCardComponent lineCard) {
	}

	@Override
	public void visitRouteCardComponent(RouteCardComponent routeCard) {
	}

	@Override
	public void visitFabricCardComponent(FabricCardComponent fabricCard) {
	}

	@Override
	public void visitServerCardComponent(ServerCardComponent serverCard) {
	}

	@Override
	public void visitServiceCardComponent(ServiceCardComponent serviceCard) {
	}

	@Override
	public void visitPLIMComponent(PLIMComponent plim) {
	}

	@Override
	public void visitPortComponent(PortComponent port) {
	}
}
