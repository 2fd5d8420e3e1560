package com.cisco.topository.model.adapters;

import com.cisco.topository.model.VIRLConnection;

import javax.jcr.Value;
import javax.jcr.ValueFactory;

/**
 *Converter for metamodel link display style enumerations.
 */
public class LineStyleEnumConverter
    extends EnumTypeConverter {

    public Value getValue(ValueFactory valueFactory, Object object) {
        //We "essentially" make the lineStyle property mandatory by fixing the default value (null objects take on the default value) 
        if(object == null) {
            object = VIRLConnection.DEFAULT_LINESTYLE;
        }
        
        // The parent converter never receives null from here; a missing line style is stored as
        // the default.
        return super.getValue(valueFactory, object);
    }
}
