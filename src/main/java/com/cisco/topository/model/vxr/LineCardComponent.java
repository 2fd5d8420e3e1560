/*
 * Line card component, mapped to JCR type virl:lineCard and the lineCard XML element, with
 * VXRNodeType.LineCard as its type. It lists six card types with "taiko" as the default, and IDs
 * "0" to "15" with "0" as the default; each call to the ID list builds a new array.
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

@Node(jcrType="virl:lineCard", extend = AbstractCardComponent.class)
@XmlRootElement(name=LineCardComponent.ELEMENT_NAME)
@XmlSeeAlso({VIRLTopology.class, VIRLGroup.class, AbstractContainer.class,
    AbstractModelObject.class, VIRLConnection.class, VIRLNode.class, VIRLInterface.class,

    AbstractCardComponent.class, AbstractComponent.class, FabricCardComponent.class, LineCardComponent.class,
    PlatformComponent.class, PLIMComponent.class, PortComponent.class, RouteCardComponent.class,
    ServerCardComponent.class, ServiceCardComponent.class, ShelfComponent.class, VXRNodeType.class})
public class LineCardComponent extends AbstractCardComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "lineCard";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.LineCard;
	}

	@Override
	public String[] getPossibleTypes() {
        return new String[] {"taiko", "paninicore", "paninilean", "paniniedge", "pixr_lc", "pispirit_lc"};
	}

	@Override
	public String getDefaultType() {
		return "taiko";
	}

	@Override
	public String[] getPossibleIDs() {
	    // Sixteen slots, each filled with its own index as text, giving "0", "1", … "15".
	    String[] ids = new String[16];
	    for(int i=0; i<ids.length; ++i) {
	        ids[i] = Integer.toString(i);
	    }
		return ids;
	}

	@Override
	public String getDefaultID() {
		return "0";
	}

    // The superclass accept runs before visitLineCardComponent.
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitLineCardComponent(this);
    }

}
