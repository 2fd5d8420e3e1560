/*
 * An integer pixel position with value equality. It prints as "x,y", the form LocationAdapter
 * reads back.
 */
package com.cisco.topository.model;

import java.io.Serializable;

/**
 * A point on the canvas, in pixels.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Location(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof Location))
			return false;
		Location location = (Location) obj;
		return x == location.x && y == location.y;
	}

	@Override
	public int hashCode() {
		// For example, (1,2) hashes to 31*1+2 = 33.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
