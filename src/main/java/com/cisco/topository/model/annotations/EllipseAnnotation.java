/*
 * Models an ellipse annotation, with a position and size plus fill and border styling, that can be
 * mapped to a content repository node and to an XML element. Each style field starts at its
 * base-class implied value. Its plain getter reports that value as null so it is left out when
 * stored, while the getEffective variants return the value actually held. Every setter fires a
 * change event under a property name from this class or the base class. updateModelObject copies a
 * newer ellipse field by field through those setters and ends with the base-class anchor.
 */
package com.cisco.topository.model.annotations;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.adapters.ColorAdapter;
import com.cisco.topository.model.adapters.FloatConverter;
import com.cisco.topository.model.adapters.StrokePatternEnumAdapter;
import com.cisco.topository.model.annotations.validators.ColorValidator;
import com.cisco.topository.model.annotations.validators.OpacityValidator;
import com.cisco.topository.model.annotations.validators.StrokeWidthValidator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * The XML attribute order follows this list, so a property added to the class must also be added
 * here.
 */
@Node(jcrType = "virl:ellipse")
@XmlRootElement(name = EllipseAnnotation.ELEMENT_NAME)
@XmlType(propOrder =
{ "x", "y", "width", "height", "fillOpacity", "fillColor", "strokeOpacity", "strokeColor", "strokeWidth", "strokePattern" })
public class EllipseAnnotation extends AbstractAnnotation
{
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "ellipse";

	public static final String PROP_XPOS = "EllipseAnnotation.xPos";
	public static final String PROP_YPOS = "EllipseAnnotation.yPos";
	public static final String PROP_WIDTH = "EllipseAnnotation.width";
	public static final String PROP_HEIGHT = "EllipseAnnotation.height";

	// Position, width and height are not model properties
	private Integer x = 0;
	// These four fields start at 0 rather than null, so a new ellipse has a zero-size box at the
	// origin until it is set.
	private Integer y = 0;
	private Integer width = 0;
	private Integer height = 0;

	// The subordinates entry ties the fill color's enablement in a form to this opacity property.
	@AnnotationProperty(value = AbstractAnnotation.PROP_FILLOPACITY, validator = OpacityValidator.class, label = "Fill Opacity", tooltip = "The fill opacity", subordinates =
	{ "fillColor" })
	private Float fillOpacity = AbstractAnnotation.IMPLIED_FILLOPACITY;

	@AnnotationProperty(value = AbstractAnnotation.PROP_FILLCOLOR, validator = ColorValidator.class, label = "Fill Color", tooltip = "The ellipse's fill color")
	private RGBColor fillColor = AbstractAnnotation.IMPLIED_FILLCOLOR;

	// This governs the three other border properties; the separator flag asks for a gap after this
	// group in a form.
	@AnnotationProperty(value = AbstractAnnotation.PROP_STROKEOPACITY, validator = OpacityValidator.class, label = "Border Opacity", tooltip = "The border opacity", subordinates =
	{ "strokeColor", "strokeWidth", "strokePattern" }, separator = true)
	private Float strokeOpacity = AbstractAnnotation.IMPLIED_STROKEOPACITY;

	@AnnotationProperty(value = AbstractAnnotation.PROP_STROKECOLOR, validator = ColorValidator.class, label = "Border Color", tooltip = "The ellipse's border color")
	private RGBColor strokeColor = AbstractAnnotation.IMPLIED_STROKECOLOR;

	@AnnotationProperty(value = AbstractAnnotation.PROP_STROKEWIDTH, validator = StrokeWidthValidator.class, label = "Border Width", tooltip = "The outline's width")
	private Integer strokeWidth = AbstractAnnotation.IMPLIED_STROKEWIDTH;

	@AnnotationProperty(value = AbstractAnnotation.PROP_STROKEPATTERN, label = "Border Pattern", tooltip = "The outline's pattern")
	private StrokePattern strokePattern = AbstractAnnotation.IMPLIED_STROKEPATTERN;

	public Type getType()
	{
		return Type.Ellipse;
	}

	// Replaces the implied black fill with a mid grey, 0xCC on each channel, and widens the border
	// from 1 to 3. Both values differ from the implied ones, so they are reported and stored
	// afterwards.
	public void initNonSVGDefaults()
	{
		setFillColor(new RGBColor(0xCC, 0xCC, 0xCC));
		setStrokeWidth(AbstractAnnotation.DEFAULT_STROKEWIDTH);
	}

	@XmlAttribute
	public void setX(Integer x)
	{
		// Unlike the style setters, the position and size setters fire only on a real change, so
		// assigning the same value is silent.
		if (!AbstractModelObject.areEqual(this.x, x))
		{
			this.x = x;
			firePropertyChange(PROP_XPOS, null, x);
		}
	}

	@Field
	public Integer getX()
	{
		return this.x;
	}

	@XmlAttribute
	public void setY(Integer y)
	{
		if (!AbstractModelObject.areEqual(this.y, y))
		{
			this.y = y;
			firePropertyChange(PROP_YPOS, null, y);
		}
	}

	@Field
	public Integer getY()
	{
		return this.y;
	}

	@XmlAttribute
	public void setWidth(Integer width)
	{
		if (!AbstractModelObject.areEqual(this.width, width))
		{
			this.width = width;
			firePropertyChange(PROP_WIDTH, null, width);
		}
	}

	@Field
	public Integer getWidth()
	{
		return this.width;
	}

	@XmlAttribute
	public void setHeight(Integer height)
	{
		if (!AbstractModelObject.areEqual(this.height, height))
		{
			this.height = height;
			firePropertyChange(PROP_HEIGHT, null, height);
		}
	}

	@Field
	public Integer getHeight()
	{
		return this.height;
	}

	@XmlAttribute(name = "fill-opacity")
	public void setFillOpacity(Float fillOpacity)
	{
		// There is no equality check here, so setting the current value still fires an event.
		this.fillOpacity = fillOpacity;
		firePropertyChange(AbstractAnnotation.PROP_FILLOPACITY, null, fillOpacity);
	}

	@Field(converter = FloatConverter.class)
	public Float getFillOpacity()
	{
		// With the default 1.0f this returns null and the attribute is omitted; with 0.5f it
		// returns 0.5f. Use getEffectiveFillOpacity for the value in force.
		return AbstractAnnotation.IMPLIED_FILLOPACITY.equals(this.fillOpacity) ? null : this.fillOpacity;
	}

	// Returns the stored value even when it equals the implied one, for code that draws the
	// ellipse rather than stores it.
	public Float getEffectiveFillOpacity()
	{
		return this.fillOpacity;
	}

	@XmlAttribute(name = "fill")
	@XmlJavaTypeAdapter(ColorAdapter.class)
	public void setFillColor(RGBColor fillColor)
	{
		this.fillColor = fillColor;
		firePropertyChange(AbstractAnnotation.PROP_FILLCOLOR, null, fillColor);
	}

	@Field(converter = ColorAdapter.class)
	public RGBColor getFillColor()
	{
		// Only pure black (0, 0, 0) is hidden; any other color, including the grey from
		// initNonSVGDefaults, is returned.
		return AbstractAnnotation.IMPLIED_FILLCOLOR.equals(this.fillColor) ? null : this.fillColor;
	}

	public RGBColor getEffectiveFillColor()
	{
		return this.fillColor;
	}

	@XmlAttribute(name = "stroke-opacity")
	public void setStrokeOpacity(Float strokeOpacity)
	{
		this.strokeOpacity = strokeOpacity;
		firePropertyChange(AbstractAnnotation.PROP_STROKEOPACITY, null, strokeOpacity);
	}

	@Field(converter = FloatConverter.class)
	public Float getStrokeOpacity()
	{
		return AbstractAnnotation.IMPLIED_STROKEOPACITY.equals(this.strokeOpacity) ? null : this.strokeOpacity;
	}

	public Float getEffectiveStrokeOpacity()
	{
		return this.strokeOpacity;
	}

	@XmlAttribute(name = "stroke")
	@XmlJavaTypeAdapter(ColorAdapter.class)
	public void setStrokeColor(RGBColor strokeColor)
	{
		this.strokeColor = strokeColor;
		firePropertyChange(AbstractAnnotation.PROP_STROKECOLOR, null, strokeColor);
	}

	@Field(converter = ColorAdapter.class)
	public RGBColor getStrokeColor()
	{
		return AbstractAnnotation.IMPLIED_STROKECOLOR.equals(this.strokeColor) ? null : this.strokeColor;
	}

	public RGBColor getEffectiveStrokeColor()
	{
		return this.strokeColor;
	}

	@XmlAttribute(name = "stroke-width")
	public void setStrokeWidth(Integer strokeWidth)
	{
		this.strokeWidth = strokeWidth;
		firePropertyChange(AbstractAnnotation.PROP_STROKEWIDTH, null, strokeWidth);
	}

	@Field
	public Integer getStrokeWidth()
	{
		// A width of 1 reads as null, but the default width of 3 is returned.
		return AbstractAnnotation.IMPLIED_STROKEWIDTH.equals(this.strokeWidth) ? null : this.strokeWidth;
	}

	public Integer getEffectiveStrokeWidth()
	{
		return this.strokeWidth;
	}

	@XmlAttribute(name = "stroke-pattern")
	@XmlJavaTypeAdapter(StrokePatternEnumAdapter.class)
	public void setStrokePattern(StrokePattern strokePattern)
	{
		this.strokePattern = strokePattern;
		firePropertyChange(AbstractAnnotation.PROP_STROKEPATTERN, null, strokePattern);
	}

	@Field(converter = StrokePatternEnumAdapter.class)
	public StrokePattern getStrokePattern()
	{
		// A Solid pattern reads as null; Dot through DashDotDot are returned.
		return AbstractAnnotation.IMPLIED_STROKEPATTERN.equals(this.strokePattern) ? null : this.strokePattern;
	}

	public StrokePattern getEffectiveStrokePattern()
	{
		return this.strokePattern;
	}

	// Reads the other ellipse's fields directly rather than through its getters, so implied values
	// are copied as real values and not turned into null. Each setter runs only for a field that
	// differs, so listeners get one event per changed property.
	public void updateModelObject(EllipseAnnotation newAnnotation)
	{
		if (!AbstractModelObject.areEqual(x, newAnnotation.x))
			setX(newAnnotation.x);

		if (!AbstractModelObject.areEqual(y, newAnnotation.y))
			setY(newAnnotation.y);

		if (!AbstractModelObject.areEqual(width, newAnnotation.width))
			setWidth(newAnnotation.width);

		if (!AbstractModelObject.areEqual(height, newAnnotation.height))
			setHeight(newAnnotation.height);

		if (!AbstractModelObject.areEqual(fillOpacity, newAnnotation.fillOpacity))
			setFillOpacity(newAnnotation.fillOpacity);

		if (!AbstractModelObject.areEqual(fillColor, newAnnotation.fillColor))
			setFillColor(newAnnotation.fillColor);

		if (!AbstractModelObject.areEqual(strokeOpacity, newAnnotation.strokeOpacity))
			setStrokeOpacity(newAnnotation.strokeOpacity);

		if (!AbstractModelObject.areEqual(strokeColor, newAnnotation.strokeColor))
			setStrokeColor(newAnnotation.strokeColor);

		if (!AbstractModelObject.areEqual(strokeWidth, newAnnotation.strokeWidth))
			setStrokeWidth(newAnnotation.strokeWidth);

		if (!AbstractModelObject.areEqual(strokePattern, newAnnotation.strokePattern))
			setStrokePattern(newAnnotation.strokePattern);

		// The anchor is handled last, by the base class.
		super.updateModelObject(newAnnotation);
	}

	// Compares every position, size and style field on the raw stored values, so an implied value
	// and an explicitly set equal value compare as equal.
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!(obj instanceof EllipseAnnotation))
			return false;

		EllipseAnnotation annotation = (EllipseAnnotation) obj;

		// The final super.equals call adds the anchor comparison, so two ellipses with identical
		// geometry but different anchors are not equal.
		return AbstractModelObject.areEqual(x, annotation.x) && AbstractModelObject.areEqual(y, annotation.y)
				&& AbstractModelObject.areEqual(width, annotation.width)
				&& AbstractModelObject.areEqual(height, annotation.height)
				&& AbstractModelObject.areEqual(fillOpacity, annotation.fillOpacity)
				&& AbstractModelObject.areEqual(fillColor, annotation.fillColor)
				&& AbstractModelObject.areEqual(strokeOpacity, annotation.strokeOpacity)
				&& AbstractModelObject.areEqual(strokeColor, annotation.strokeColor)
				&& AbstractModelObject.areEqual(strokeWidth, annotation.strokeWidth)
				&& AbstractModelObject.areEqual(strokePattern, annotation.strokePattern) && super.equals(obj);
	}
}
