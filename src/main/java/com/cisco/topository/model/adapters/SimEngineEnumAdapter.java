package com.cisco.topository.model.adapters;

import com.cisco.topository.model.VIRLTopology;

/**
 * Writes a VIRLTopology.SimulationEngine by its constant name, e.g. OPENSTACK.
 */
public class SimEngineEnumAdapter extends EnumAdapter<VIRLTopology.SimulationEngine> {

    public SimEngineEnumAdapter() {
        super(VIRLTopology.SimulationEngine.class);
    }

    @Override
    protected String nameOf(VIRLTopology.SimulationEngine constant) {
        return constant.name();
    }
}
