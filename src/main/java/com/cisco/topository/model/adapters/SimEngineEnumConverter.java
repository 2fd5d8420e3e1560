package com.cisco.topository.model.adapters;

import com.cisco.topository.model.VIRLTopology;

import javax.jcr.Value;
import javax.jcr.ValueFactory;

/**
 *Converter for metamodel simulation engine enumerations.
 */
public class SimEngineEnumConverter
    extends EnumTypeConverter {

    public Value getValue(ValueFactory valueFactory, Object object) {
        //We "essentially" make the simulation engine property mandatory by fixing the default value (null objects take on the default value) 
        if(object == null) {
            object = VIRLTopology.DEFAULT_SIMULATION_ENGINE;
        }
        
        // A missing simulation engine is stored the same as an explicit default, so reading it
        // back cannot distinguish them.
        return super.getValue(valueFactory, object);
    }
}
