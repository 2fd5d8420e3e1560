/*
 * Joins an interface's ids with commas for JCR storage and splits them back. An empty array is
 * stored as the empty string.
 */
package com.cisco.topository.model.adapters;

/**
 * Stores the multi-level ids of an interface as "0,1" in the Topository.
 */
public class InterfaceIDAdapter extends AbstractStringAdapter<Integer[]> {

    public String marshal(Integer[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Integer id : ids) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(id);
        }
        return text.toString();
    }

    public Integer[] unmarshal(String text) {
        if (text == null) {
            return null;
        }
        // Handled on its own because splitting "" yields one empty part, which Integer.valueOf
        // would reject.
        if (text.isEmpty()) {
            return new Integer[0];
        }
        String[] parts = text.split(",");
        Integer[] ids = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part is trimmed, so "0, 1" reads as [0, 1]; a part that is not a number throws
            // NumberFormatException.
            ids[i] = Integer.valueOf(parts[i].trim());
        }
        return ids;
    }
}
