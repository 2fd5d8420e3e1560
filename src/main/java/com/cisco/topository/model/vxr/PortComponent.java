/*
 * Port component, mapped to JCR type virl:port and the port XML element. Its component type
 * doubles as the VLAN name, read and written through the IVlanMember methods, so renaming the VLAN
 * fires the PROP_COMPONENT_TYPE change. It offers no preset types, defaults to VLAN "newVLAN", and
 * allows IDs "0" to "19".
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:port", extend = AbstractComponent.class)
@XmlRootElement(name=PortComponent.ELEMENT_NAME)
public class PortComponent extends AbstractComponent implements IVlanMember {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "port";



	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.Port;
	}

	@Override
	public String[] getPossibleTypes() {
		return new String[] {};
	}

	@Override
	public String getDefaultType() {
		return "newVLAN";
	}

	@Override
	public String[] getPossibleIDs() {
	    String[] ids = new String[20];
	    for(int i=0; i<ids.length; ++i) {
	        ids[i] = Integer.toString(i);
	    }
		return ids;
	}

	@Override
	public String getDefaultID() {
		return "0";
	}


    @Override
    public String toString() {
        // Shows only the VLAN and the ID, e.g. "newVLAN-0" for a new port, without the node type
        // text the base class adds.
        try {
            return getComponentType() + '-' + getComponentID();
        } catch(Exception e) {
            return getType().toString();
        }
    }

    @Override
    public String getVlan() {
        return getComponentType();
    }
    @Override
    public void setVlan(String vlanName) {
        setComponentType(vlanName);
    }

    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitPortComponent(this);
    }
}
