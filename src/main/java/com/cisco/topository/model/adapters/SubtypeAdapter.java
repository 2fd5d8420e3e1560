package com.cisco.topository.model.adapters;

import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.subtypes.SubtypeManager;

/**
 * Writes a Subtype by its name and reads it back from the SubtypeManager, adding unknown names.
 */
public class SubtypeAdapter extends AbstractStringAdapter<Subtype> {

    public String marshal(Subtype subtype) {
        return subtype != null ? subtype.getName() : null;
    }

    public Subtype unmarshal(String name) {
        return name != null ? SubtypeManager.getSubtype(name, true) : null;
    }
}
