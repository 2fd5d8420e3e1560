package com.cisco.topository.model.vxr;

/**
 * Implemented by PortComponent, where the VLAN name is stored as the component type, and by
 * VIRLInterface.
 */
public interface IVlanMember {
    String getVlan();

    void setVlan(String vlan);
}
