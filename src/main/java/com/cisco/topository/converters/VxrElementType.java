package com.cisco.topository.converters;

/**
 * {@code VxrElementType} enumerates the various hardware element types in
 *  the VXR specification, as well as the non-hardware element - PORT.
 */
public enum VxrElementType {
    /* Root of VXR Hierarchy */
    PLATFORM,
    /* Chassis */
    SHELF,
    /**
     * Declaration order fixes ordinal() and compareTo; reordering changes both.
     */
    FABRIC_CARD,
    LINE_CARD,
    ROUTE_CARD,
    SERVER_CARD,
    SERVICE_CARD,
    /** Physical Link Interface */
    PLIM,
    
    // VIRL-added - has no analog in vxr. used it to model the interfaces of a physical lineCard.
    PORT;
}
