package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.TextAnnotation.FontStyle;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a FontStyle as its decimal bitmask, e.g. "10" for bold and underline.
 */
public class FontStyleAdapter extends XmlAdapter<String, FontStyle> {

    public String marshal(FontStyle fontStyle) {
        return fontStyle != null ? fontStyle.toString() : null;
    }

    public FontStyle unmarshal(String text) {
        return text != null ? FontStyle.fromString(text) : null;
    }
}
