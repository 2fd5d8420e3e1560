package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.TextAnnotation;

/**
 * Writes a FontFamily as its SVG spelling, the constant's toString().
 */
public class FontFamilyEnumAdapter extends EnumAdapter<TextAnnotation.FontFamily> {

    public FontFamilyEnumAdapter() {
        super(TextAnnotation.FontFamily.class);
    }
}
