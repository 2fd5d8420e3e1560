/*
 * Platform component, mapped to JCR type virl:platform and the platform XML element, with
 * VXRNodeType.Platform as its type. It offers five platform types with "server" as the default,
 * and IDs "0" to "9" with "0" as the default. Like the line card, it lists the full topology and
 * component model in XmlSeeAlso, so binding this class also binds all of those classes.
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

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:platform", extend = AbstractComponent.class)
@XmlRootElement(name=PlatformComponent.ELEMENT_NAME)
@XmlSeeAlso({VIRLTopology.class, VIRLGroup.class, AbstractContainer.class,
    AbstractModelObject.class, VIRLConnection.class, VIRLNode.class, VIRLInterface.class,

    AbstractCardComponent.class, AbstractComponent.class, FabricCardComponent.class, LineCardComponent.class,
    PlatformComponent.class, PLIMComponent.class, PortComponent.class, RouteCardComponent.class,
    ServerCardComponent.class, ServiceCardComponent.class, ShelfComponent.class, VXRNodeType.class})
public class PlatformComponent extends AbstractComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "platform";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.Platform;
	}

	@Override
	public String[] getPossibleTypes() {
		return new String[] {"server", "crs1", "panini", "pixr", "pispirit"};
	}

	@Override
	public String getDefaultType() {
		return "server";
	}

	@Override
	public String[] getPossibleIDs() {
	    // Ten slots, each holding its own index as text, "0" to "9"; a new array is built on each
	    // call.
	    String[] ids = new String[10];
	    for(int i=0; i<ids.length; ++i) {
	        ids[i] = Integer.toString(i);
	    }
		return ids;
	}

	@Override
	public String getDefaultID() {
		return "0";
	}


    // The superclass accept runs before visitPlatformComponent, so its handling comes first.
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitPlatformComponent(this);
    }
}
