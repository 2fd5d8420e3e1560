package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.TextAnnotation;

/**
 * Writes a TextAnchor as its SVG spelling, the constant's toString().
 */
public class TextAnchorEnumAdapter extends EnumAdapter<TextAnnotation.TextAnchor> {

    public TextAnchorEnumAdapter() {
        super(TextAnnotation.TextAnchor.class);
    }
}
