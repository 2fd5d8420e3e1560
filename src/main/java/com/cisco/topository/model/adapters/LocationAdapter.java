/*
 * Converts a Location to and from its "x,y" text for XML and JCR, with null passing through.
 */
package com.cisco.topository.model.adapters;

import com.cisco.topository.model.Location;

/**
 * Writes a Location as "x,y".
 */
public class LocationAdapter extends AbstractStringAdapter<Location> {

    public String marshal(Location location) {
        return location != null ? location.toString() : null;
    }

    public Location unmarshal(String text) {
        if (text == null) {
            return null;
        }
        String[] xy = text.split(",");
        // Anything but exactly two comma-separated parts throws, e.g. "1,2,3". Parts are trimmed,
        // so "10, 20" reads as (10, 20).
        if (xy.length != 2) {
            throw new IllegalArgumentException("A location is \"x,y\", not " + text);
        }
        return new Location(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
    }
}
