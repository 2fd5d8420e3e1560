/*
 * Declares one callback per kind of model element: the topology, groups, nodes, annotations,
 * interfaces and connections, and then the hardware components from platforms and shelves through
 * the card kinds, PLIMs and ports. Each element kind reaches its own typed method, so an
 * implementation needs no instanceof checks. The interface fixes no visiting order and every
 * callback returns void, so a visitor gathers its results in its own state.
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

public interface IModelVisitor {
	public void visitVIRLTopology(VIRLTopology topology);
	public void visitVIRLGroup(VIRLGroup group);
	public void visitVIRLNode(VIRLNode node);
	public void visitAnnotation(AbstractAnnotation annotation);
	public void visitVIRLInterface(VIRLInterface iface);
	public void visitVIRLConnection(VIRLConnection connection);
	/**
	 * An implementation must supply all fifteen methods; extending the abstract base class
	 * provides empty ones for any it leaves out.
	 */
	public void visitPlatformComponent(PlatformComponent platform);
	public void visitShelfComponent(ShelfComponent shelf);
	public void visitLineCardComponent(LineCardComponent lineCard);
	public void visitRouteCardComponent(RouteCardComponent routeCard);
	public void visitFabricCardComponent(FabricCardComponent fabricCard);
	public void visitServerCardComponent(ServerCardComponent serverCard);
	public void visitServiceCardComponent(ServiceCardComponent serviceCard);
	public void visitPLIMComponent(PLIMComponent plim);
	public void visitPortComponent(PortComponent port);
}
