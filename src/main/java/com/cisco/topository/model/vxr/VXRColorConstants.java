/*
 * Holds the fill colors, one per component kind, that the VXRNodeType constants take in their
 * constructors.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.model.RGBColor;

/**
 * Fields in an interface are implicitly static, so each color is created once and shared by every
 * user.
 */
public interface VXRColorConstants {
	final public RGBColor preBuilt = new RGBColor(250, 220, 220);
	final public RGBColor platform = new RGBColor(220, 220, 220);
	final public RGBColor shelf = new RGBColor(191, 191, 255);
	final public RGBColor lineCard = new RGBColor(100, 255, 100);
	final public RGBColor fabricCard = new RGBColor(170, 255, 170);
	final public RGBColor routeCard = new RGBColor(150, 255, 255);
	final public RGBColor serviceCard = new RGBColor(255, 191, 191);
	final public RGBColor serverCard = new RGBColor(255, 170, 255);
	final public RGBColor port = new RGBColor(191, 191, 191);
	final public RGBColor plim = new RGBColor(170,170,170);
}
