/*
 * Lets JCR-OCM store Float fields as JCR double properties and read them back narrowed to float. A
 * null object is written as no value.
 */
package com.cisco.topository.model.adapters;

import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

import org.apache.jackrabbit.ocm.manager.atomictypeconverter.AtomicTypeConverter;

/**
 * Stores a Float as a JCR double property.
 */
public class FloatConverter implements AtomicTypeConverter {

    public Value getValue(ValueFactory valueFactory, Object object) {
        return object != null ? valueFactory.createValue(((Float) object).doubleValue()) : null;
    }

    public Object getObject(Value value) {
        try {
            // The double is narrowed back to float, so a value written from a Float reads back as
            // that same Float.
            return (float) value.getDouble();
        } catch (RepositoryException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getXPathQueryValue(ValueFactory valueFactory, Object object) {
        // Query text is the Float's toString(), e.g. "1.5"; a null object throws here.
        return object.toString();
    }
}
