/*
 * Parameter holding a single string value, written as a value element; the raw, parsed and text
 * forms are all that same string.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.model.AbstractModelObject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name=ParameterModelObject.ELEMENT_NAME)
public class ParameterModelObject extends ParameterBaseModelObject {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "parameter";

    @XmlElement(name="value", type=String.class)
    private String value;

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        // modelObject must be a ParameterModelObject or the cast throws. The value is set only
        // when it differs, and then the superclass updates the name.
        ParameterModelObject parameterModelObject = (ParameterModelObject) modelObject;
        if(!areEqual(value, parameterModelObject.value)) {
            setValue(parameterModelObject.value);
        }
        super.updateModelObject(modelObject);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ParameterModelObject)) {
            return false;
        }

        // Both the value and the name must match for equality.
        return areEqual(value, ((ParameterModelObject) obj).value) && super.equals(obj);
    }


    @Override
    public String getParameterValue() {
        return value;
    }

    public String getValue() {
        return value;
    }
    @Override
    public void setValue(String value) {
        // Leading and trailing whitespace is trimmed before storing, so " 10 " is kept as "10"; a
        // null argument throws NullPointerException.
        this.value = value.trim();
        firePropertyChange(PROP_VALUE, null, value);
    }

    @Override
    public String getStringValue() {
        return value;
    }

}
