/*
 * PLIM component, mapped to JCR type virl:plim and the plim XML element. It offers no type or ID
 * choices, defaults its type to "kujaku" and its ID to null, and its toString shows the node type
 * and component type without the ID.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:plim", extend = AbstractComponent.class)
@XmlRootElement(name=PLIMComponent.ELEMENT_NAME)
public class PLIMComponent extends AbstractComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "plim";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.Plim;
	}

	@Override
	public String[] getPossibleTypes() {
		return new String[] {};
	}

	@Override
	public String getDefaultType() {
		return "kujaku";
	}

	@Override
	public String[] getPossibleIDs() {
		return new String[] {};
	}

	/**
	 * A null default means a new PLIM starts with no component ID.
	 */
	@Override
	public String getDefaultID() {
		return null;
	}

	@Override
	public String toString() {
        try {
    		return getType().toString() + ' ' + getComponentType();
        } catch(Exception e) {
            return getType().toString();
        }
	}

    /**
     * The superclass accept runs before visitPLIMComponent.
     */
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitPLIMComponent(this);
    }

}
