package com.cisco.topository.model.adapters;

import com.cisco.topository.model.Coordinate;

import java.io.InvalidClassException;

import javax.jcr.Value;
import javax.jcr.ValueFactory;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.jackrabbit.ocm.manager.atomictypeconverter.AtomicTypeConverter;

/**
 *Adapter that converts a Coordinate object to/from a String representation,
 *suitable for persistence.
 */
public class CoordinateAdapter
extends XmlAdapter<String, Coordinate>
implements AtomicTypeConverter {

    /**
     *Converts a bound type to a value type. 
     */
    public String marshal(Coordinate pt)
        throws Exception
    {
        // Null passes through as null so an absent coordinate stays absent.
        return pt != null ? pt.toString(): null;
    }

    /**
     *Converts a value type to a bound type.
     */
    public Coordinate unmarshal(String text)
        throws Exception
    {
        // Expects the lat,lon form that toString writes; null or malformed text throws.
        return new Coordinate(text);
    }
    
    /**
     *Used to provide object conversion by JCR-OCM
     */
    public Object getObject(Value value) {
        try {
            return unmarshal(value.getString());
        }
        catch(Exception ex) {
            // Parse failures are wrapped unchecked because this method declares no checked
            // exceptions.
            throw new RuntimeException(ex);
        }
    }

    /**
     *Used to provide object conversion by JCR-OCM
     */
    public Value getValue(ValueFactory valueFactory, Object object) {
        if (object == null) {
            return null;
        }
        else if(! (object instanceof Coordinate)) {
            // Any non-Coordinate object is rejected rather than stored via its toString.
            throw new RuntimeException(new InvalidClassException(CoordinateAdapter.class.getSimpleName() + " can only convert " + Coordinate.class.getName() + "s"));
        }

        try {
            return valueFactory.createValue(this.marshal((Coordinate) object));
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     *Used to provide query support by JCR-OCM
     */
    public String getXPathQueryValue(ValueFactory valueFactory, Object object) {
        try {
            // The value is quoted as an XPath string literal, e.g. '1.0,2.0'.
            return "'" + this.getValue(valueFactory, object).getString() + "'";
        }
        catch(Exception ex) {
            throw new RuntimeException(ex.fillInStackTrace());
        }
    }
}
