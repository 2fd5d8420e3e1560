/*
 * A mutable color whose components are public fields. fromHexString and toHexString convert it to
 * and from "#rrggbb" text, and equality compares the three components.
 */
package com.cisco.topository.model;

import java.io.Serializable;

/**
 * A color of red, green and blue components from 0 to 255, written as "#rrggbb".
 */
public class RGBColor implements Serializable {

	private static final long serialVersionUID = 1L;

	public int red;
	public int green;
	public int blue;

	public RGBColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Parses "#rrggbb" (the '#' may be left out); any other text throws.
	 */
	public static RGBColor fromHexString(String hex) {
		String digits = hex.startsWith("#") ? hex.substring(1) : hex;
		// Exactly six hex digits are required, so the short form "#fff" is rejected.
		if (!digits.matches("[0-9a-fA-F]{6}"))
			throw new IllegalArgumentException("Not a hex color: " + hex);
		// For example, "#1a2b3c" parses to 0x1a2b3c, which splits into red 26, green 43 and blue
		// 60.
		int rgb = Integer.parseInt(digits, 16);
		return new RGBColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	public String toHexString() {
		// %02x writes each component as two lowercase, zero-padded digits: (10,0,255) gives
		// "#0a00ff".
		return String.format("#%02x%02x%02x", red, green, blue);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof RGBColor))
			return false;
		RGBColor color = (RGBColor) obj;
		return red == color.red && green == color.green && blue == color.blue;
	}

	@Override
	public int hashCode() {
		// For in-range components this equals the parsed integer, so "#1a2b3c" hashes to 0x1a2b3c.
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return toHexString();
	}
}
