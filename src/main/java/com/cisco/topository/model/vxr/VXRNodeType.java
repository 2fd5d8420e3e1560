/*
 * Lists the kinds of VXR component, and each kind carries an icon path and a color. Switch methods
 * map each kind to the labels of its type and ID attributes and to the class that implements it.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.model.RGBColor;

import javax.xml.bind.annotation.XmlEnum;

/**
 * With XmlEnum, JAXB writes each constant by its name.
 */
@XmlEnum
public enum VXRNodeType {
	/**
	 * PreBuiltComponent uses the platform icon, and all five card kinds share the line-card icon,
	 * so only the color tells them apart.
	 */
	PreBuiltComponent("icons/vxr/platform.png", VXRColorConstants.preBuilt),
	Platform("icons/vxr/platform.png", VXRColorConstants.platform),
	Shelf("icons/vxr/shelf.png", VXRColorConstants.shelf),
	LineCard("icons/vxr/linecard.png", VXRColorConstants.lineCard),
	RouteCard("icons/vxr/linecard.png", VXRColorConstants.routeCard),
	FabricCard("icons/vxr/linecard.png", VXRColorConstants.fabricCard),
	ServerCard("icons/vxr/linecard.png", VXRColorConstants.serverCard),
	ServiceCard("icons/vxr/linecard.png", VXRColorConstants.serviceCard),
	Plim("icons/vxr/plim.png", VXRColorConstants.plim),
	Port("icons/vxr/port.png", VXRColorConstants.port);

	private String imagePath;
	private RGBColor color;

	private VXRNodeType(String imagePath, RGBColor color) {
		this.imagePath = imagePath;
		this.color = color;
	}

	public String getImagePath() {
		return imagePath;
	}

	public RGBColor getColor() {
		return color;
	}

	/**
	 * Only Port labels its type attribute "VLAN"; every other kind uses "Type".
	 */
	public String getTypeAttributeName() {
		switch(this) {
		case Port:
			return "VLAN";
		}
		return "Type";
	}

	/**
	 * PreBuiltComponent and Plim have no case here, so callers receive null for them.
	 */
	public String getIDAttributeName() {
		switch(this) {
		case Port:
		case Platform:
			return "ID";
		case Shelf:
			return "Rack";
		case LineCard:
		case RouteCard:
		case FabricCard:
		case ServerCard:
		case ServiceCard:
			return "Slot";
		}
		return null;
	}

	/**
	 * PreBuiltComponent is the only kind without a case, so it alone yields null.
	 */
	public Class<?> getComponentClass() {
		switch(this) {
		case Port:
			return PortComponent.class;
		case Platform:
			return PlatformComponent.class;
		case Shelf:
			return ShelfComponent.class;
		case LineCard:
			return LineCardComponent.class;
		case RouteCard:
			return RouteCardComponent.class;
		case FabricCard:
			return FabricCardComponent.class;
		case ServerCard:
			return ServerCardComponent.class;
		case ServiceCard:
			return ServiceCardComponent.class;
		case Plim:
			return PLIMComponent.class;
		}
		return null;
	}
}
