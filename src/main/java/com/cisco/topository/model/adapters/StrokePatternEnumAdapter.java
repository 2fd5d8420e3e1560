package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.AbstractAnnotation;

/**
 * Writes a StrokePattern as its SVG spelling, the constant's toString().
 */
public class StrokePatternEnumAdapter extends EnumAdapter<AbstractAnnotation.StrokePattern> {

    public StrokePatternEnumAdapter() {
        super(AbstractAnnotation.StrokePattern.class);
    }
}
