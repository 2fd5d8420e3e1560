package com.cisco.topository.model.adapters;

import com.cisco.topository.model.VIRLTopology;

import javax.jcr.Value;
import javax.jcr.ValueFactory;

/**
 *Converter for metamodel layout setting enumerations.
 */
public class LayoutEnumConverter
    extends EnumTypeConverter {

    public Value getValue(ValueFactory valueFactory, Object object) {
        //We "essentially" make the layout property mandatory by fixing the default value (null objects take on the default value) 
        if(object == null) {
            object = VIRLTopology.DEFAULT_LAYOUT;
        }
        
        // Null has been replaced by now, so stored data cannot tell an explicit default from a
        // missing layout.
        return super.getValue(valueFactory, object);
    }
}
