package com.cisco.topository.model.adapters;

import com.cisco.topository.model.annotations.LineAnnotation;

/**
 * Writes a LineMarker as its SVG spelling, the constant's toString().
 */
public class LineMarkerEnumAdapter extends EnumAdapter<LineAnnotation.LineMarker> {

    public LineMarkerEnumAdapter() {
        super(LineAnnotation.LineMarker.class);
    }
}
