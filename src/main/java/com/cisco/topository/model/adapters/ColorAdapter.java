/*
 * Converts colors to and from "#rrggbb" text for both XML and JCR. Null passes through both ways,
 * and malformed text throws from RGBColor.fromHexString.
 */
package com.cisco.topository.model.adapters;

import com.cisco.topository.model.RGBColor;

/**
 * Writes an RGBColor as "#rrggbb".
 */
public class ColorAdapter extends AbstractStringAdapter<RGBColor> {

    public String marshal(RGBColor color) {
        return color != null ? color.toHexString() : null;
    }

    public RGBColor unmarshal(String text) {
        return text != null ? RGBColor.fromHexString(text) : null;
    }
}
