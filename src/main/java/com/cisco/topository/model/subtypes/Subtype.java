/*
 * Holds one named subtype: its icon, visibility, interface name format and the min, max and
 * segment-size arrays for interface indices. The setters normalise input: empty strings become
 * null, legacy icon names are mapped to current ones, and arrays are copied. The constructors
 * assign the strings directly, so only the setters apply that normalisation. Two subtypes are
 * equal when all seven fields match, which SubtypeManager uses to detect changes.
 */
package com.cisco.topository.model.subtypes;

import com.cisco.topository.model.AbstractModelObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Subtype implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String DEFAULT_FORMAT = "interface{0}";

	/**
	 * Read only by setIcon, so setIcon("pix_firewall") stores "asav", while a constructor given
	 * "pix_firewall" keeps it unchanged.
	 */
	private static Map<String, String> iconMigrationMap = new HashMap<String, String>();
	static {
		// Map legacy icon names to their newly renamed name
		iconMigrationMap.put("voice_gateway", "iosv");
		iconMigrationMap.put("service_router", "ios_xrv");
		iconMigrationMap.put("asr_1000_series", "csr1000v");
		iconMigrationMap.put("nexus_5000", "nx_osv");
		iconMigrationMap.put("pix_firewall", "asav");
		iconMigrationMap.put("mobility_service_engine", "staros");
	}
	
	private String name;
	private String icon;
	// A Boolean rather than a primitive so that an unset value (null) can be detected.
	private Boolean visible;
	private String intfNameFormat;
	private int [] minIntfIndices;
	private int [] maxIntfIndices;
	private int [] intfSegmentSizes;
	
	public Subtype(){
	}
	
	/**
	 * Defaults to a single interface index range from 0 to 39 and an empty segment-size array.
	 */
	public Subtype(String name, String icon, Boolean visible, String intfNameFormat) {
		this(name, icon, visible, intfNameFormat, new int [] {0}, new int [] {39});
	}
	
	public Subtype(String name, String icon, Boolean visible, String intfNameFormat, int [] minIntfIndices, int [] maxIntfIndices){
		this(name, icon, visible, intfNameFormat, minIntfIndices, maxIntfIndices, new int [] {});
	}
	
	/**
	 * Name, icon and format are stored exactly as passed, with no empty-to-null or icon migration;
	 * the arrays go through the setters, so they are copied.
	 */
	public Subtype(String name, String icon, Boolean visible, String intfNameFormat, int [] minIntfIndices, int [] maxIntfIndices, int [] segmentSizes){
		this.name = name;
		this.icon = icon;
		this.visible = visible;
		this.intfNameFormat = intfNameFormat;
		setMinIntfIndices(minIntfIndices);
		setMaxIntfIndices(maxIntfIndices);
		setIntfSegmentSizes(segmentSizes);
	}

	/**
	 * Constructor from copy
	 * 
	 * @param copy
	 */
	public Subtype(Subtype copy) {
		this.name = copy.name;
		this.icon = copy.icon;
		this.visible = copy.visible;
		this.intfNameFormat = copy.intfNameFormat;
		// Arrays are duplicated so that changing the copy's array contents leaves the source
		// intact; addSubtype relies on this snapshot to see whether anything changed.
		this.minIntfIndices = ((copy.minIntfIndices != null) ? Arrays.copyOf(copy.minIntfIndices, copy.minIntfIndices.length) : null);
		this.maxIntfIndices = ((copy.maxIntfIndices != null) ? Arrays.copyOf(copy.maxIntfIndices, copy.maxIntfIndices.length) : null);
		this.intfSegmentSizes = ((copy.intfSegmentSizes != null) ? Arrays.copyOf(copy.intfSegmentSizes, copy.intfSegmentSizes.length) : null);
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setIcon(String icon) {
		// Null and empty both end up as null, so store() writes no icon key for either.
		if (icon == null || icon.isEmpty()) {
			this.icon = null;
		} else {
			// See if we have a migrated name that we'll use instead.
			if(iconMigrationMap.containsKey(icon)) {
				this.icon = iconMigrationMap.get(icon);
			} else {
				this.icon = icon;
			}
		}
	}

	public String getIcon() {
		return icon;
	}
	
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
	
	public Boolean getVisible() {
		return visible;
	}
	
	public void setIntfNameFormat(String intfNameFormat) {
		// An empty format becomes null, so the JSON written by store() omits the key, and reading
		// it back yields null again.
		this.intfNameFormat = (intfNameFormat == null || intfNameFormat.isEmpty() ? null : intfNameFormat);
	}
	
	public String getIntfNameFormat() {
		return intfNameFormat;
	}
	
	public int[] getMinIntfIndices() {
		return minIntfIndices;
	}

	public void setMinIntfIndices(int[] minIntfIndices) {
		// Copies the caller's array, so changing that array afterwards does not alter this
		// subtype; null stays null.
		this.minIntfIndices = (minIntfIndices != null ? Arrays.copyOf(minIntfIndices, minIntfIndices.length) : null);
	}

	public int[] getMaxIntfIndices() {
		return maxIntfIndices;
	}

	public void setMaxIntfIndices(int[] maxIntfIndices) {
		this.maxIntfIndices = (maxIntfIndices != null ? Arrays.copyOf(maxIntfIndices, maxIntfIndices.length) : null);
	}
	
	public int[] getIntfSegmentSizes(){
		return intfSegmentSizes;
	}
	
	public void setIntfSegmentSizes(int[] segmentSizes){
		this.intfSegmentSizes = (segmentSizes != null ? Arrays.copyOf(segmentSizes, segmentSizes.length) : null);
	}
	
	@Override
	public String toString() {
		// The three index arrays are left out of this text.
		return "Name: " + name + ", Icon: " + icon + ", Visible: " + visible + ", Interface name format: " + intfNameFormat;
	}
	
    @Override
    public boolean equals(Object obj) {
		if (obj instanceof Subtype) {
			Subtype subtype = (Subtype)obj;
			// Arrays.equals treats two null arrays as equal and compares non-null arrays element
			// by element.
			return AbstractModelObject.areEqual(this.name, subtype.name) &&
				AbstractModelObject.areEqual(this.icon, subtype.icon) &&
				AbstractModelObject.areEqual(this.visible, subtype.visible) &&
				AbstractModelObject.areEqual(this.intfNameFormat, subtype.intfNameFormat) &&
				Arrays.equals(this.minIntfIndices, subtype.minIntfIndices) &&
				Arrays.equals(this.maxIntfIndices, subtype.maxIntfIndices) &&
				Arrays.equals(this.intfSegmentSizes, subtype.intfSegmentSizes);
		}
		// Only reached for non-Subtype arguments; since Subtype's superclass is Object, this is an
		// identity test and is false for them.
		return super.equals(obj);
	}
}
