/*
 * Server card component, mapped to JCR type virl:serverCard and the serverCard XML element, with
 * VXRNodeType.ServerCard as its type. Its one type, "x86_64", is also the default.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:serverCard", extend = AbstractCardComponent.class)
@XmlRootElement(name=ServerCardComponent.ELEMENT_NAME)
public class ServerCardComponent extends AbstractCardComponent {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "serverCard";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public VXRNodeType getType() {
		return VXRNodeType.ServerCard;
	}

	@Override
	public String[] getPossibleTypes() {
		return new String[] {"x86_64"};
	}

	@Override
	public String getDefaultType() {
		return "x86_64";
	}

	@Override
	public String[] getPossibleIDs() {
		// Forty-seven slots, each holding its own index as text, so IDs run from "0" to "46"; the
		// array is built anew on each call.
		String[] ids = new String[47];
		for(int i=0; i<ids.length; ++i) {
			ids[i] = Integer.toString(i);
		}
		return ids;
	}

	@Override
	public String getDefaultID() {
		return "0";
	}

    /**
     * The superclass accept runs before visitServerCardComponent.
     */
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        visitor.visitServerCardComponent(this);
    }

}
