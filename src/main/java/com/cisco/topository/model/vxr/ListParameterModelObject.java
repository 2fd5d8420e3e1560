package com.cisco.topository.model.vxr;

import com.cisco.topository.model.AbstractModelObject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A parameter whose value is a list of strings. The XML holds one <item> per entry.
 */
@XmlRootElement(name=ListParameterModelObject.ELEMENT_NAME)
public class ListParameterModelObject extends ParameterBaseModelObject {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "listParameter";

    @XmlElement(name="item")
    private String[] value = new String[0];

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Replaces the value only when the arrays differ, then lets the base class copy the name.
     */
    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        ListParameterModelObject listParameterModelObject = (ListParameterModelObject) modelObject;
        if(!areEqual(value, listParameterModelObject.value)) {
            setValue(listParameterModelObject.value);
        }
        super.updateModelObject(modelObject);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ListParameterModelObject)) {
            return false;
        }

        return areEqual(value, ((ListParameterModelObject) obj).value) && super.equals(obj);
    }

    @Override
    public String[] getParameterValue() {
        return value;
    }

    public String[] getValue() {
        return value;
    }
    public void setValue(String[] value) {
        this.value = value;
        firePropertyChange(PROP_VALUE, null, value);
    }

    /**
     * ',' separates the items, and each item is trimmed: "0, 1, 2" becomes ["0","1","2"]. A null
     * value throws.
     */
    @Override
    public void setValue(String value) {
        String[] list = value.split(",");
        for(int i=0; i<list.length; ++i) {
            list[i] = list[i].trim();
        }
        setValue(list);
    }

    /**
     * The inverse of setValue(String): ["0","1","2"] gives "0, 1, 2".
     */
    @Override
    public String getStringValue() {
        return String.join(", ", value);
    }

}
