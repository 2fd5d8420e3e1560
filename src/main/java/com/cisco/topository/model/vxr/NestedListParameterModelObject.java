/*
 * Parameter whose value is a list of string lists, kept as an array of StringArray wrappers that
 * JAXB writes as value elements, each holding item elements. setValue(String) parses text with ";"
 * between lists and "," between items, and getStringValue writes the same form back.
 * getParameterValue hands out the data as a String[][] table. Both value setters end in
 * setValue(StringArray[]), which fires PROP_VALUE.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.model.AbstractModelObject;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name=NestedListParameterModelObject.ELEMENT_NAME)
public class NestedListParameterModelObject extends ParameterBaseModelObject {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "nestedListParameter";

    /**
     * Wraps one inner list. It starts empty, and the array constructor keeps the given array
     * itself, not a copy.
     */
    public static class StringArray {
        @XmlElement
        private String[] item = new String[0];

        public StringArray() {
        }

        public StringArray(String[] value) {
            item = value;
        }

        public String[] getItem() {
            return item;
        }
        public void setItem(String[] item) {
            this.item = item;
        }

        // Compared by their items, so that areEqual on two value arrays compares the inner lists.
        @Override
        public boolean equals(Object obj) {
            return obj instanceof StringArray && Arrays.equals(item, ((StringArray) obj).item);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(item);
        }
    }
    @XmlElement(name="value")
    private StringArray[] value = new StringArray[0];

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        // modelObject must be a NestedListParameterModelObject or the cast throws. The value is
        // replaced only if it differs, and then the superclass updates the name.
        NestedListParameterModelObject nestedListParameterModelObject = (NestedListParameterModelObject) modelObject;
        if(!areEqual(value, nestedListParameterModelObject.value)) {
            setValue(nestedListParameterModelObject.value);
        }
        super.updateModelObject(modelObject);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof NestedListParameterModelObject)) {
            return false;
        }

        // Equality needs both the nested value and the name, which the superclass checks, to
        // match.
        return areEqual(value, ((NestedListParameterModelObject) obj).value) && super.equals(obj);
    }

    @Override
    public String[][] getParameterValue() {
        // The rows are the StringArray item arrays themselves, so changing a row changes this
        // parameter's value.
        String[][] table = new String[value.length][];
        for(int i=0; i<table.length; ++i) {
            table[i] = value[i].getItem();
        }
        return table;
    }

    public StringArray[] getValue() {
        return value;
    }
    public void setValue(StringArray[] value) {
        this.value = value;
        firePropertyChange(PROP_VALUE, null, value);
    }

    @Override
    public void setValue(String value) {
        // Example: "a, b; c" splits into "a, b" and " c", then into trimmed items, giving
        // [["a","b"],["c"]]. An empty string gives one list holding one empty item.
        String[] outerList = value.split(";");
        StringArray[] arrayValue = new StringArray[outerList.length];
        for(int i=0; i<outerList.length; ++i) {
            String[] innerList = outerList[i].split(",");
            for(int j=0; j<innerList.length; ++j) {
                innerList[j] = innerList[j].trim();
            }
            arrayValue[i] = new StringArray(innerList);
        }
        setValue(arrayValue);
    }

    @Override
    public String getStringValue() {
        if(value.length == 0) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for(int i=0; i<value.length; ++i) {
            if(i > 0) {
                buffer.append("; ");
            }
            String[] curList = value[i].getItem();
            if(curList.length == 0) {
                // An empty inner list is written as a single space, which setValue later reads
                // back as a list with one empty item.
                buffer.append(" ");
            } else {
                buffer.append(curList[0]);
                for(int j=1; j<curList.length; ++j) {
                    buffer.append(", ");
                    buffer.append(curList[j]);
                }
            }
        }

        return buffer.toString();
    }

}
