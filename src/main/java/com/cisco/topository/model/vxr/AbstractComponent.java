/*
 * Gives each hardware component a type string and an ID string, mapped to JCR properties and
 * written as XML attributes "type" and "componentID". Both start from the subclass's defaults.
 * Subclasses supply the allowed values, the defaults and a VXRNodeType, which gives the image path
 * and leads the toString text, e.g. " taiko-0" appended for a new line card. The setters fire
 * property changes under the PROP_ constants, and updateModelObject reuses them, so copying from
 * another component fires only for values that differ.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.AbstractModelObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(extend = AbstractContainer.class)
@XmlTransient
public abstract class AbstractComponent extends AbstractContainer {

	private static final long serialVersionUID = 1L;

	public static final String PROP_COMPONENT_TYPE = "Component.Type";
	public static final String PROP_COMPONENT_ID = "Component.ID";

    /**
     * Set by the subclass's getDefaultType override while the object is being constructed, before
     * any subclass fields are set; the shown overrides return literals, so a new LineCardComponent
     * starts as "taiko".
     */
    @Field(jcrName="type")
    @XmlAttribute(name="type")
    private String componentType = getDefaultType();

    @Field
    @XmlAttribute
    private String componentID = getDefaultID();

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        // modelObject must be an AbstractComponent or this cast throws ClassCastException; the
        // superclass update runs after both fields are handled.
        AbstractComponent newComponent = (AbstractComponent) modelObject;
        if(!areEqual(componentType, newComponent.componentType)) {
            setComponentType(newComponent.componentType);
        }
        if(!areEqual(componentID, newComponent.componentID)) {
            setComponentID(newComponent.componentID);
        }
        super.updateModelObject(modelObject);
    }

	public abstract String[] getPossibleTypes();

	public abstract String getDefaultType();

	public abstract String[] getPossibleIDs();

	public abstract String getDefaultID();

	public String getComponentType() {
		return componentType;
	}

	public String getComponentID() {
		return componentID;
	}

	public String getImagePath() {
		return getType().getImagePath();
	}

	abstract public VXRNodeType getType();

	public void setComponentType(String componentType) {
		this.componentType = componentType;
		firePropertyChange(PROP_COMPONENT_TYPE, null, componentType);
	}

	public void setComponentID(String componentID) {
		this.componentID = componentID;
		firePropertyChange(PROP_COMPONENT_ID, null, componentID);
	}

	@Override
    public String toString() {
        String qualifier = "";
        try {
            qualifier = " " + componentType + '-' + componentID;
        } catch(Exception e) {
        }
		return getType().toString() + qualifier;
	}

}
