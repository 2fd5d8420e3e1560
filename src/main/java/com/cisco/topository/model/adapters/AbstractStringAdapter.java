package com.cisco.topository.model.adapters;

import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.jackrabbit.ocm.manager.atomictypeconverter.AtomicTypeConverter;

/**
 * Stores a value by the same text in XML (JAXB) and in the Topository (JCR-OCM).
 */
public abstract class AbstractStringAdapter<T> extends XmlAdapter<String, T> implements AtomicTypeConverter {

    /**
     * Used to provide object conversion by JCR-OCM
     */
    public Object getObject(Value value) {
        try {
            return unmarshal(value.getString());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Used to provide object conversion by JCR-OCM
     */
    @SuppressWarnings("unchecked")
    public Value getValue(ValueFactory valueFactory, Object object) {
        if (object == null) {
            return null;
        }
        try {
            return valueFactory.createValue(marshal((T) object));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Used to provide query support by JCR-OCM
     */
    public String getXPathQueryValue(ValueFactory valueFactory, Object object) {
        try {
            return "'" + getValue(valueFactory, object).getString() + "'";
        } catch (RepositoryException ex) {
            throw new RuntimeException(ex);
        }
    }
}
