/*
 * Models a shelf component inside a VXR node, mapped to the XML element "shelf" through JAXB and
 * to the JCR node type "virl:shelf" through Jackrabbit OCM. It reports its kind as
 * VXRNodeType.Shelf, offers three type names and eighty numeric IDs with their defaults, and joins
 * visitor traversal after the base component.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso lists the other model classes so that JAXB knows them when it binds this element.
 */
@XmlRootElement(name=ShelfComponent.ELEMENT_NAME)
@XmlSeeAlso({VIRLTopology.class, VIRLGroup.class, AbstractContainer.class, AbstractModelObject.class,
	VIRLConnection.class, VIRLNode.class, VIRLInterface.class, AbstractCardComponent.class, AbstractComponent.class,
	FabricCardComponent.class, LineCardComponent.class, PlatformComponent.class, PLIMComponent.class,
	PortComponent.class, RouteCardComponent.class, ServerCardComponent.class, ServiceCardComponent.class,
	ShelfComponent.class, VXRNodeType.class})
@org.apache.jackrabbit.ocm.mapper.impl.annotation.Node(jcrType="virl:shelf", extend=AbstractComponent.class)
public class ShelfComponent extends AbstractComponent {
	private static final long serialVersionUID = 1L;

	public final static String ELEMENT_NAME = "shelf";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.Shelf;
	}
	
	@Override
	public String[] getPossibleTypes() {
		return new String[] { "server", "lcc", "fcc" };
	}
	 
	@Override
	public String getDefaultType() {
		// The default is one of the three names returned by getPossibleTypes.
		return "lcc";
	}

	@Override
	public String[] getPossibleIDs() {
		// This builds "0" through "79" in order, so a new array is created on every call.
		String[] ids = new String[80];
		for(int i=0;i<ids.length;i++) {
			ids[i] = Integer.toString(i);
		}
		return ids;
	}

	@Override
	public String getDefaultID() {
		// This is the first entry of getPossibleIDs.
		return "0";
	}

	@Override
	public void accept(IModelVisitor visitor) {
		// The base class handles the visitor first, so visitShelfComponent runs after anything
		// AbstractComponent does.
		super.accept(visitor);
		visitor.visitShelfComponent(this);
	}
}
