package com.cisco.topository.model.adapters;

import com.cisco.topository.model.VIRLNode;

/**
 * Writes a VIRLNode.Type by its constant name, e.g. SIMPLE.
 */
public class NodeTypeEnumAdapter extends EnumAdapter<VIRLNode.Type> {

    public NodeTypeEnumAdapter() {
        super(VIRLNode.Type.class);
    }

    @Override
    protected String nameOf(VIRLNode.Type constant) {
        return constant.name();
    }
}
