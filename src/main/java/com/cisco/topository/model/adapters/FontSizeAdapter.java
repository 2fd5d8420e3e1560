/*
 * Converts a FontSize to and from its toString() text for XML and JCR. Parsing is left to
 * FontSize.fromString, and null passes through.
 */
package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.TextAnnotation.FontSize;

/**
 * Writes a FontSize as its point size, e.g. "18".
 */
public class FontSizeAdapter extends AbstractStringAdapter<FontSize> {

    public String marshal(FontSize fontSize) {
        return fontSize != null ? fontSize.toString() : null;
    }

    public FontSize unmarshal(String text) {
        return text != null ? FontSize.fromString(text) : null;
    }
}
