/*
 * Route card component, mapped to JCR type virl:routeCard and the routeCard XML element, with
 * VXRNodeType.RouteCard as its type. It offers six card types, defaults to "phoenixrpb" rather
 * than the first listed entry, and allows IDs "0" and "1".
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:routeCard", extend = AbstractCardComponent.class)
@XmlRootElement(name=RouteCardComponent.ELEMENT_NAME)
public class RouteCardComponent extends AbstractCardComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "routeCard";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.RouteCard;
	}

	@Override
	public String[] getPossibleTypes() {
        return new String[] {"satori8", "satori16", "phoenixrpb", "paninirp", "pixr_rp", "pispirit_rp"};
	}

	@Override
	public String getDefaultType() {
		return "phoenixrpb";
	}

	@Override
	public String[] getPossibleIDs() {
		return new String[] {"0", "1"};
	}

	@Override
	public String getDefaultID() {
		return "0";
	}

    /**
     * The superclass accept runs before visitRouteCardComponent, so the superclass's handling of
     * the visitor comes first.
     */
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitRouteCardComponent(this);
    }
}
