package com.cisco.topository.model;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *Represents a latitude/longitude coordinate pair.
 */
public class Coordinate implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     *Width (and height) in pixels, of each map image tile.
     */
    public static final int TILE_SIZE = 256;

    /**
     *longitude in degrees
     */
    public double lon;
    
    /**
     *latitude in degrees
     */
    public double lat;
    
    /**
     *Constructs an empty coordinate.
     */
    public Coordinate(){
    }
    
    /**
     *Constructs a coordinate with the specified geographic values (decimal
     *degrees).
     *
     *@param lon  longitude
     *@param lat  latitude
     */
    public Coordinate(double lon, double lat){
        this.lon = lon;
        this.lat = lat;
    }

    /**
     *Copy constructor.
     */
    public Coordinate(Coordinate coordinate){
        this(coordinate.lon, coordinate.lat);
    }
    
    /**
     *Constructs a coordinate with the geographic coordinates equal to the
     *x,y pixel coordinates of the given location (at zoom level 'zoom').
     *
     *@param location  xy location
     *@param zoom   map zoom level
     */
    public Coordinate(Location location, int zoom){
        this(Coordinate.x2lon(location.x, zoom), Coordinate.y2lat(location.y, zoom));
    }
    
    /**
     *Constructs a coordinate from a text string in <code>lat,lon</code> form.
     *
     *@param  text
     *@throws Exception on parsing errors
     */
    public Coordinate(String text)
        throws Exception
    {
        // StringTokenizer drops empty tokens, so "1,,2" still counts as two.
        StringTokenizer st = new StringTokenizer(text, ",");
        if (st.countTokens() != 2)
            throw new Exception("Provided initializer string is invalid.  Must be a comma-separated lat/lon coordinate pair (e.g. '123,-56')");
            
        // Text is lat first, then lon, the reverse of the (lon, lat) constructor; non-numeric
        // parts throw NumberFormatException.
        this.lat = Double.parseDouble(st.nextToken().trim());
        this.lon = Double.parseDouble(st.nextToken().trim());
    }

    public void setValue(Coordinate pair) {
        this.lon = pair.lon;
        this.lat = pair.lat;
    }
    
    /**
     *Translates an x-offset (at a given zoom level) to a longitude value. 
     *
     *@param x
     *@param zoom
     *@return longitude (degrees)
     */
    public static double x2lon(int x, int zoom) {
            // Map width in pixels: at zoom 2, 256 * 4 = 1024, so x = 512 gives 0 degrees. Computed
            // in int, so zoom 23 and above overflow.
            double xmax = TILE_SIZE * (1 << zoom);
            return x / xmax * 360 - 180;
    }

    /**
     *Translates a y-offset (at a given zoom level) to a latitude value. 
     *
     *@param y
     *@param zoom
     *@return latitude (degrees)
     */
    public static double y2lat(int y, int zoom) {
            // Inverse Web Mercator: y = 0 is the top edge, about 85.05 degrees north, and half the
            // map height is the equator.
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI - (2 * Math.PI * y) / (TILE_SIZE * (1 << zoom)))));
    }
    
    /**
     *Translates a longitude value to a pixel x-offset at a given zoom level. 
     *
     *@param lon  longitude (degrees)
     *@param zoom 
     *@return x
     */
    public static int lon2x(double lon, int zoom) {
            // lon = -180 gives 0; lon = 180 gives the full width, one past the last pixel.
            return (int) Math.floor((lon + 180) / 360 * (TILE_SIZE * (1 << zoom)));
    }

    /**
     *Translates a latitude value to a pixel y-offset at a given zoom level. 
     *
     *@param lat  latitude (degrees)
     *@param zoom 
     *@return y
     */
    public static int lat2y(double lat, int zoom) {
            // lat = 0 gives half the map height, e.g. 512 at zoom 2; floor rounds toward the top
            // edge.
            return (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (TILE_SIZE * (1 << zoom)));
    }
    
    /**
     *Returns a string representation of this coordinate in <code>lat,lon</code> form. 
     */
    public String toString(){
        // Writes lat,lon, the order the String constructor reads, so the output parses back to
        // equal values.
        return this.lat + "," + this.lon;
    }
    
    /**
     *Compares this object with the specified object for equality, based on the
     *geographic values of the two coordinates.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Coordinate)) return false;
        
        Coordinate coord = (Coordinate) obj;
        // Exact double comparison: values differing in the last bit are unequal, and NaN never
        // equals itself.
        return (coord.lat == this.lat && coord.lon == this.lon);
    }
}
