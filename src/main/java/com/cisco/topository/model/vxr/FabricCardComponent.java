/*
 * Fabric card component, mapped to JCR type virl:fabricCard and the fabricCard XML element, with
 * VXRNodeType.FabricCard as its type. It offers types s123, s13 and s2, with s123 as the default,
 * and a single ID, "0".
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:fabricCard", extend = AbstractCardComponent.class)
@XmlRootElement(name=FabricCardComponent.ELEMENT_NAME)
public class FabricCardComponent extends AbstractCardComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "fabricCard";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.FabricCard;
	}

	@Override
	public String[] getPossibleTypes() {
		return new String[] {"s123", "s13", "s2"};
	}

	@Override
	public String getDefaultType() {
		return "s123";
	}

	@Override
	public String[] getPossibleIDs() {
		return new String[] {"0"};
	}

	@Override
	public String getDefaultID() {
		return "0";
	}

    /**
     * The inherited accept runs before visitFabricCardComponent, so the superclass's handling of
     * the visitor comes first.
     */
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitFabricCardComponent(this);
    }

}
