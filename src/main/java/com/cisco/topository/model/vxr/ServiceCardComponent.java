/*
 * Service card component, mapped to JCR type virl:serviceCard and the serviceCard XML element,
 * with VXRNodeType.ServiceCard as its type. Its one type, "paninisc", is the default, and it
 * allows IDs "0" and "1" with "0" as the default.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:serviceCard", extend = AbstractCardComponent.class)
@XmlRootElement(name=ServiceCardComponent.ELEMENT_NAME)
public class ServiceCardComponent extends AbstractCardComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "serviceCard";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.ServiceCard;
	}

	@Override
	public String[] getPossibleTypes() {
        return new String[] {"paninisc"};
	}

	@Override
	public String getDefaultType() {
		return "paninisc";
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
     * The superclass accept runs before visitServiceCardComponent, so its handling comes first.
     */
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitServiceCardComponent(this);
    }

}
