/*
 * Base for named parameters held as model objects. Subclasses store the value in their own form,
 * expose it as an object, parse it from text and render it back as text. A name can carry a type
 * prefix before its first underscore, which getTypeString and getStrippedName split off. Equality
 * and updates at this level cover only the name.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.AbstractModelObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class ParameterBaseModelObject extends AbstractModelObject {

    private static final long serialVersionUID = 1L;

    public static final String PROP_NAME = "ParameterBaseModelObject.name";
    public static final String PROP_VALUE = "ParameterBaseModelObject.value";


    @XmlAttribute(name="name")
    protected String name;

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        ParameterBaseModelObject parameterModelObject = (ParameterBaseModelObject) modelObject;
        if(!areEqual(name, parameterModelObject.name)) {
            setName(parameterModelObject.name);
        }
        super.updateModelObject(modelObject);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ParameterBaseModelObject)) {
            return false;
        }

        return areEqual(name, ((ParameterBaseModelObject) obj).name);
    }

    @Override
    public void accept(IModelVisitor visitor) {
    }

    /**
     * Example: "int_mtu" gives "int"; a name with no underscore, or one that starts with an
     * underscore, gives "".
     */
    public static String getTypeString(String name) {
        int idx = name.indexOf('_');
        if(idx <= 0) {
            return "";
        }
        return name.substring(0, idx);
    }

    public String getName() {
        return name;
    }
    public String getStrippedName() {
        String name = getName();
        // Cuts after the first underscore: "int_mtu" gives "mtu", "_mtu" gives "mtu", and "mtu" is
        // returned whole.
        int idx = name.indexOf('_');
        if(idx < 0) {
            return name;
        }
        return name.substring(idx+1);
    }

    public void setName(String name) {
        this.name = name;
        firePropertyChange(PROP_NAME, null, name);
    }

    public abstract Object getParameterValue();
    public abstract void setValue(String value);
    public abstract String getStringValue();

}
