/*
 * Models a rectangle drawing annotation that OCM maps to the JCR node type virl:rect and JAXB
 * binds to an XML rect element. Position and size are plain integers. Corner radius, fill opacity
 * and color, and border opacity, color, width and pattern follow an implied-default scheme: the
 * persisted getter returns null when the stored value matches the implied value, and a
 * getEffective getter returns the stored value. initNonSVGDefaults swaps some implied values for
 * visible ones. Setters announce each change through firePropertyChange, and updateModelObject
 * pulls differing fields from another rectangle before delegating to the superclass.
 */
package com.cisco.topository.model.annotations;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.adapters.ColorAdapter;
import com.cisco.topository.model.adapters.FloatConverter;
import com.cisco.topository.model.adapters.StrokePatternEnumAdapter;
import com.cisco.topository.model.annotations.validators.ColorValidator;
import com.cisco.topository.model.annotations.validators.IntegerValidator;
import com.cisco.topository.model.annotations.validators.OpacityValidator;
import com.cisco.topository.model.annotations.validators.StrokeWidthValidator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * The names in propOrder must stay in step with the getter/setter pairs below; JAXB rejects the
 * class if any listed name has no matching property.
 */
@Node(jcrType="virl:rect")
@XmlRootElement(name=RectangleAnnotation.ELEMENT_NAME)
@XmlType(propOrder = { "x", "y", "radius", "width", "height", "fillOpacity", "fillColor",
        "strokeOpacity", "strokeColor", "strokeWidth", "strokePattern" })
public class RectangleAnnotation extends AbstractAnnotation {
	// A fixed serialization version, kept at 1 regardless of field changes.
	private static final long serialVersionUID = 1L;
	
	/////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	/////////////////////////////////////////////////////////////////////////////
	
	public static final String ELEMENT_NAME = "rect";
	
	// Property Names
	public static final String PROP_XPOS = "RectangleAnnotation.xPos";
	// The key strings say xPos and yPos even though the fields and XML attributes are named x and
	// y; only the key strings reach listeners.
	public static final String PROP_YPOS = "RectangleAnnotation.yPos";
	public static final String PROP_RADIUS = "RectangleAnnotation.radius";
	public static final String PROP_WIDTH = "RectangleAnnotation.width";
	public static final String PROP_HEIGHT = "RectangleAnnotation.height";

	/////////////////////////////////////////////////////////////////////////////
	// OPTIONS
	/////////////////////////////////////////////////////////////////////////////
	
	public static final Integer IMPLIED_RADIUS = 0;
	
	// Position has no implied value; x and y start at 0, and getX and getY return them unchanged.
	private Integer x = 0;
	private Integer y = 0;
	// The radius is the only geometric field with an implied value and a validator. It starts at
	// IMPLIED_RADIUS, so a rectangle whose radius was never set reports null from getRadius.
	@AnnotationProperty(
	        value = PROP_RADIUS,
	        validator = IntegerValidator.class,
	        label = "Corner Radius",
	        tooltip = "The radius of the rectangle's rounded edges")
	private Integer radius = IMPLIED_RADIUS;
	// Width and height start at 0 and, like position, are returned as stored.
	private Integer width = 0;
	private Integer height = 0;
	// The subordinates entries are field names of this class.
	@AnnotationProperty(
	        value = PROP_FILLOPACITY,
	        validator = OpacityValidator.class,
	        label = "Fill Opacity",
	        tooltip = "The fill opacity",
	        subordinates = "fillColor",
	        separator = true)
	private Float fillOpacity = IMPLIED_FILLOPACITY;
	@AnnotationProperty(
	        value = PROP_FILLCOLOR,
	        validator = ColorValidator.class,
	        label = "Fill Color",
	        tooltip = "The rectangle's fill color")
	private RGBColor fillColor = IMPLIED_FILLCOLOR;
	// Fill and border each form a group led by an opacity field with separator set. The border
	// group lists three subordinate fields, while the fill group lists one.
	@AnnotationProperty(
	        value = PROP_STROKEOPACITY,
	        validator = OpacityValidator.class,
	        label = "Border Opacity",
	        tooltip = "The border opacity",
	        subordinates = { "strokeColor", "strokeWidth", "strokePattern" },
	        separator = true)
	private Float strokeOpacity = IMPLIED_STROKEOPACITY;
	@AnnotationProperty(
	        value = PROP_STROKECOLOR,
	        validator = ColorValidator.class,
	        label = "Border Color",
	        tooltip = "The border color")
	private RGBColor strokeColor = IMPLIED_STROKECOLOR;
	@AnnotationProperty(
	        value = PROP_STROKEWIDTH,
	        validator = StrokeWidthValidator.class,
	        label = "Border Width",
	        tooltip = "The border's width")
	private Integer strokeWidth = IMPLIED_STROKEWIDTH;
	@AnnotationProperty(
	        value = PROP_STROKEPATTERN,
	        label = "Border Pattern",
	        tooltip = "The border's pattern")
	private StrokePattern strokePattern = IMPLIED_STROKEPATTERN;

	/////////////////////////////////////////////////////////////////////////////
	// ANNOTATION METHOD OVERRRIDES
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public Type getType() {
		// Fixed for every instance of this class.
		return Type.Rectangle;
	}
	
	
	@Override
	public void initNonSVGDefaults() {
	    // Each call goes through its setter, so three change events fire. Each component of the
	    // fill color is set to 0xcc (204). After this call getRadius returns 10 instead of null,
	    // because 10 differs from IMPLIED_RADIUS, which is 0.
	    setFillColor(new RGBColor(0xcc, 0xcc, 0xcc));
        setStrokeWidth(DEFAULT_STROKEWIDTH);
        setRadius(10);
    }

    /////////////////////////////////////////////////////////////////////////////
    // ACCESSORS & MUTATORS
    /////////////////////////////////////////////////////////////////////////////

    
    @XmlAttribute
    public void setX(Integer x)
    {
        // Skips the assignment and the event when x is unchanged. The geometry setters and
        // setRadius share this guard, while the fill and stroke setters do not.
        if (!AbstractModelObject.areEqual(this.x, x))
        {
            this.x = x;
            // As in every setter here, the old value is passed as null.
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
    public void setRadius(Integer radius)
    {
        // Setting the radius to its current value fires nothing, unlike setting a fill or stroke
        // value again.
        if (!AbstractModelObject.areEqual(this.radius, radius))
        {
            this.radius = radius;
            firePropertyChange(PROP_RADIUS, null, radius);
        }
    }
    
    @Field
    public Integer getRadius()
    {
        // Radius 0 gives null here and 0 from getEffectiveRadius; radius 10 gives 10 from both.
        return IMPLIED_RADIUS.equals(radius) ? null : radius;
    }
    
    // Returns the stored radius, 0 included, for drawing code that needs the actual corner radius.
    public Integer getEffectiveRadius()
    {
        return radius;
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
        // No null folding, so a zero width is returned and persisted as 0.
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
    

    @XmlAttribute(name="fill-opacity")
    public void setFillOpacity(Float fillOpacity)
    {
        // No equality guard: every call fires PROP_FILLOPACITY, even with the value already
        // stored.
        this.fillOpacity = fillOpacity;
        firePropertyChange(PROP_FILLOPACITY, null, fillOpacity);
    }
    
    @Field(converter = FloatConverter.class)
    public Float getFillOpacity()
    {
        // Returns null when the fill opacity equals IMPLIED_FILLOPACITY, so the fill-opacity
        // attribute is then left out of the XML.
        return IMPLIED_FILLOPACITY.equals(fillOpacity) ? null : fillOpacity;
    }

    public Float getEffectiveFillOpacity()
    {
        return fillOpacity;
    }
    
    
    @XmlAttribute(name="fill")
    @XmlJavaTypeAdapter(value=ColorAdapter.class)
    public void setFillColor(RGBColor fillColor)
    {
        // Also called by initNonSVGDefaults with the 0xcc color.
        this.fillColor = fillColor;
        firePropertyChange(PROP_FILLCOLOR, null, fillColor);
    }
    
    @Field(converter = ColorAdapter.class)
    public RGBColor getFillColor()
    {
        // Folds an implied fill color into null for both the OCM field and the XML fill attribute.
        return IMPLIED_FILLCOLOR.equals(fillColor) ? null : fillColor;
    }
    
    public RGBColor getEffectiveFillColor()
    {
        return fillColor;
    }

    
    // Maps to the stroke-opacity attribute, the same name the line annotation uses.
    @XmlAttribute(name="stroke-opacity")
    public void setStrokeOpacity(Float strokeOpacity)
    {
        this.strokeOpacity = strokeOpacity;
        firePropertyChange(PROP_STROKEOPACITY, null, strokeOpacity);
    }
    
    @Field(converter = FloatConverter.class)
    public Float getStrokeOpacity()
    {
        // Returns null at IMPLIED_STROKEOPACITY, so an implied border opacity is never written as
        // an attribute.
        return IMPLIED_STROKEOPACITY.equals(strokeOpacity) ? null : strokeOpacity;
    }
    
    public Float getEffectiveStrokeOpacity()
    {
        return strokeOpacity;
    }

    
    @XmlAttribute(name="stroke")
    @XmlJavaTypeAdapter(value=ColorAdapter.class)
    public void setStrokeColor(RGBColor strokeColor)
    {
        // Border color shares the stroke keys and ColorAdapter with the line annotation.
        this.strokeColor = strokeColor;
        firePropertyChange(PROP_STROKECOLOR, null, strokeColor);
    }
    
    @Field(converter = ColorAdapter.class)
    public RGBColor getStrokeColor()
    {
        // Folds an implied border color into null; use getEffectiveStrokeColor for the color
        // actually in force.
        return IMPLIED_STROKECOLOR.equals(strokeColor) ? null : strokeColor;
    }
    
    public RGBColor getEffectiveStrokeColor()
    {
        return strokeColor;
    }

    
    @XmlAttribute(name="stroke-width")
    public void setStrokeWidth(Integer strokeWidth)
    {
        // Set from DEFAULT_STROKEWIDTH by initNonSVGDefaults.
        this.strokeWidth = strokeWidth;
        firePropertyChange(PROP_STROKEWIDTH, null, strokeWidth);
    }
    
    @Field
    public Integer getStrokeWidth()
    {
        // If the stored width equals IMPLIED_STROKEWIDTH this returns null, while
        // getEffectiveStrokeWidth returns the number.
        return IMPLIED_STROKEWIDTH.equals(strokeWidth) ? null : strokeWidth;
    }
    
    public Integer getEffectiveStrokeWidth()
    {
        return strokeWidth;
    }

    
    @XmlAttribute(name="stroke-pattern")
    @XmlJavaTypeAdapter(value=StrokePatternEnumAdapter.class)
    public void setStrokePattern(StrokePattern strokePattern)
    {
    	// No equality guard, so repeating a pattern still fires PROP_STROKEPATTERN.
    	this.strokePattern = strokePattern;
        firePropertyChange(PROP_STROKEPATTERN, null, strokePattern);
    }
    
    @Field(converter = StrokePatternEnumAdapter.class)
    public StrokePattern getStrokePattern()
    {
        // Returns null for the implied pattern, and also for a null field, since equals(null) is
        // false.
        return IMPLIED_STROKEPATTERN.equals(strokePattern) ? null : strokePattern;
    }
    
    public StrokePattern getEffectiveStrokePattern()
    {
        return strokePattern;
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // UPDATE METHODS 
    /////////////////////////////////////////////////////////////////////////////
    
    
    public void updateModelObject(RectangleAnnotation newAnnotation)
    {
        // Each field is compared before its setter runs, so an update from an identical rectangle
        // fires no events. This matters most for the fill and stroke fields, whose setters would
        // otherwise fire on every call.
        if (!AbstractModelObject.areEqual(this.x, newAnnotation.x))
            setX(newAnnotation.x);
        
        if (!AbstractModelObject.areEqual(this.y, newAnnotation.y))
            setY(newAnnotation.y);
        
        // Stored radii are compared, not the null-folded getter results, so a radius of 0 is
        // copied as 0 rather than as null.
        if (!AbstractModelObject.areEqual(this.radius, newAnnotation.radius))
            setRadius(newAnnotation.radius);
        
        if (!AbstractModelObject.areEqual(this.width, newAnnotation.width))
            setWidth(newAnnotation.width);
        
        if (!AbstractModelObject.areEqual(this.height, newAnnotation.height))
            setHeight(newAnnotation.height);
        
        if (!AbstractModelObject.areEqual(this.fillOpacity, newAnnotation.fillOpacity))
            setFillOpacity(newAnnotation.fillOpacity);
        
        if (!AbstractModelObject.areEqual(this.fillColor, newAnnotation.fillColor))
            setFillColor(newAnnotation.fillColor);
        
        if (!AbstractModelObject.areEqual(this.strokeOpacity, newAnnotation.strokeOpacity))
            setStrokeOpacity(newAnnotation.strokeOpacity);
        
        if (!AbstractModelObject.areEqual(this.strokeColor, newAnnotation.strokeColor))
            setStrokeColor(newAnnotation.strokeColor);
        
        if (!AbstractModelObject.areEqual(this.strokeWidth, newAnnotation.strokeWidth))
            setStrokeWidth(newAnnotation.strokeWidth);
        
        if (!AbstractModelObject.areEqual(this.strokePattern, newAnnotation.strokePattern))
            setStrokePattern(newAnnotation.strokePattern);
        
        // The superclass's own properties are copied after the rectangle's fields, so its events
        // come last.
        super.updateModelObject(newAnnotation);
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        
        // Rejects null and non-rectangles; a subclass instance passes this check.
        if (!(obj instanceof RectangleAnnotation))
            return false;
        
        RectangleAnnotation annotation = (RectangleAnnotation)obj;
        
        // Stored values of all eleven fields must match and the superclass's comparison must pass.
        // A rectangle with radius 0 therefore equals one whose radius was never set.
        return AbstractModelObject.areEqual(this.x, annotation.x) &&
                AbstractModelObject.areEqual(this.y, annotation.y) &&
                AbstractModelObject.areEqual(this.radius, annotation.radius) &&
                AbstractModelObject.areEqual(this.width, annotation.width) &&
                AbstractModelObject.areEqual(this.height, annotation.height) &&
                AbstractModelObject.areEqual(this.fillOpacity, annotation.fillOpacity) &&
                AbstractModelObject.areEqual(this.fillColor, annotation.fillColor) &&
                AbstractModelObject.areEqual(this.strokeOpacity, annotation.strokeOpacity) &&
                AbstractModelObject.areEqual(this.strokeColor, annotation.strokeColor) &&
                AbstractModelObject.areEqual(this.strokeWidth, annotation.strokeWidth) &&
                AbstractModelObject.areEqual(this.strokePattern, annotation.strokePattern) &&
                super.equals(obj);
    }


}
