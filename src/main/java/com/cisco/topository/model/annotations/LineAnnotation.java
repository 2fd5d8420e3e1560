/*
 * Models a straight-line drawing annotation as a bean that Jackrabbit OCM maps to the JCR node
 * type virl:line and JAXB binds to an XML line element. Geometry is held in four integer end-point
 * coordinates. Styling is held in a start and end marker plus the stroke's opacity, color, width
 * and pattern. Each styled property has two getters: the annotated getter returns null when the
 * stored value equals its implied default, and the getEffective getter returns the stored value as
 * it is. Setters announce changes through firePropertyChange, and updateModelObject copies only
 * the fields that differ from another line, then hands over to the superclass.
 */
package com.cisco.topository.model.annotations;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.adapters.ColorAdapter;
import com.cisco.topository.model.adapters.FloatConverter;
import com.cisco.topository.model.adapters.LineMarkerEnumAdapter;
import com.cisco.topository.model.adapters.StrokePatternEnumAdapter;
import com.cisco.topository.model.annotations.validators.ColorValidator;
import com.cisco.topository.model.annotations.validators.OpacityValidator;
import com.cisco.topository.model.annotations.validators.StrokeWidthValidator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * The XML root element name comes from ELEMENT_NAME. propOrder lists JavaBean property names, so
 * renaming one of these getter/setter pairs without updating the list makes JAXB reject the class.
 */
@Node(jcrType = "virl:line")
@XmlRootElement(name = LineAnnotation.ELEMENT_NAME)
@XmlType(propOrder = { "x1", "y1", "x2", "y2", "strokeOpacity", "strokeColor", "strokeWidth", "strokePattern" })
public class LineAnnotation extends AbstractAnnotation {
    private static final long serialVersionUID = 1L;
    
    /////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////////
    
    public static final String ELEMENT_NAME = "line";
    
    // Property Names
    public static final String PROP_X1 = "LineAnnotation.x1";
    // These keys are passed to firePropertyChange to say which coordinate changed; listeners match
    // on the string itself, not on the constant's name.
    public static final String PROP_Y1 = "LineAnnotation.y1";
    public static final String PROP_X2 = "LineAnnotation.x2";
    public static final String PROP_Y2 = "LineAnnotation.y2";
    // The marker keys serve twice: as event names in the marker setters and as the value of the
    // AnnotationProperty entries on the marker fields.
    public static final String PROP_MARKER_START = "LineAnnotation.marker.start";
    public static final String PROP_MARKER_END = "LineAnnotation.marker.end";
    
    /////////////////////////////////////////////////////////////////////////////
    // STATIC OPTION-RELATED DEFINITIONS
    /////////////////////////////////////////////////////////////////////////////
    
    @XmlEnum
    public enum LineMarker 
    {
        /**
         * Each constant carries the lowercase, hyphenated name it uses in XML; for example,
         * OpenArrow carries "open-arrow".
         */
        None("none"),
        OpenArrow("open-arrow"),
        Diamond("diamond"),
        ;
        
        /**
         * Set once by the constructor and never changed afterwards, so each constant keeps a fixed
         * XML name.
         */
        private String xmlName;
        
        private LineMarker(String xmlName) 
        {
            this.xmlName = xmlName;
        }
        
        /**
         * Returns the XML name rather than the constant name, so Diamond.toString() gives
         * "diamond" while Diamond.name() still gives "Diamond".
         */
        @Override
        public String toString()
        {
            return xmlName;
        }
    }
    
    // None is implied at both ends, so a line with no markers reports null from getMarkerStart and
    // getMarkerEnd.
    public static final LineMarker IMPLIED_MARKER_START = LineMarker.None;
    public static final LineMarker IMPLIED_MARKER_END = LineMarker.None;
    
    
    /////////////////////////////////////////////////////////////////////////////
    // OPTIONS
    /////////////////////////////////////////////////////////////////////////////
    
    private Integer x1 = 0;
    // The coordinates have no implied value. They start at 0 and their getters return them
    // unchanged, 0 included.
    private Integer y1 = 0;
    private Integer x2 = 0;
    private Integer y2 = 0;
    // Only the stroke fields name a validator; the marker fields carry just a key, label and
    // tooltip.
    @AnnotationProperty(
            value = PROP_MARKER_START,
            label = "Begin Arrow Type",
            tooltip = "The line's start arrow type.")
    private LineMarker markerStart = IMPLIED_MARKER_START;
    @AnnotationProperty(
            value = PROP_MARKER_END,
            label = "End Arrow Type",
            tooltip = "The line's end arrow type.")
    private LineMarker markerEnd = IMPLIED_MARKER_END;
    // The subordinates entries are field names of this class, so renaming a stroke field must
    // update this list.
    @AnnotationProperty(
            value = PROP_STROKEOPACITY,
            validator = OpacityValidator.class,
            label = "Opacity",
            tooltip = "The line's opacity",
            subordinates = { "strokeColor", "strokeWidth", "strokePattern" },
            separator = true)
    private Float strokeOpacity = IMPLIED_STROKEOPACITY;
    @AnnotationProperty(
            value = PROP_STROKECOLOR,
            validator = ColorValidator.class,
            label = "Color",
            tooltip = "The line's color")
    private RGBColor strokeColor = IMPLIED_STROKECOLOR;
    @AnnotationProperty(
            value = PROP_STROKEWIDTH,
            validator = StrokeWidthValidator.class,
            label = "Width",
            tooltip = "The line's thickness")
    private Integer strokeWidth = IMPLIED_STROKEWIDTH;
    @AnnotationProperty(
            value = PROP_STROKEPATTERN,
            label = "Pattern", 
            tooltip = "The line's style")
    private StrokePattern strokePattern = IMPLIED_STROKEPATTERN;

    
    /////////////////////////////////////////////////////////////////////////////
    // ANNOTATION METHOD OVERRRIDES
    /////////////////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() {
        // Fixed for every instance; RectangleAnnotation returns Type.Rectangle in the same way.
        return Type.Line;
    }
    
    
    @Override
    public void initNonSVGDefaults() {
        // Only the stroke width is moved away from its implied value. Markers, opacity, color and
        // pattern keep their implied values, so their annotated getters still return null after
        // this call.
        setStrokeWidth(DEFAULT_STROKEWIDTH);
    }


    /////////////////////////////////////////////////////////////////////////////
    // ACCESSORS & MUTATORS
    /////////////////////////////////////////////////////////////////////////////
    
    @XmlAttribute
    public void setX1(Integer x1)
    {
        // The guard skips both the assignment and the event when nothing changes, so calling
        // setX1(0) on a fresh line fires nothing.
        if (!AbstractModelObject.areEqual(this.x1, x1))
        {
            this.x1 = x1;
            // The old value is passed as null, so a listener gets only the new value and must keep
            // its own copy to know the previous one.
            firePropertyChange(PROP_X1, null, x1);
        }
    }
    
    // Returns the stored coordinate directly; unlike the style getters, there is no null folding.
    @Field
    public Integer getX1()
    {
        return x1;
    }
    
    
    @XmlAttribute
    public void setY1(Integer y1)
    {
        if (!AbstractModelObject.areEqual(this.y1, y1))
        {
            this.y1 = y1;
            firePropertyChange(PROP_Y1, null, y1);
        }
    }
    
    @Field
    public Integer getY1()
    {
        return y1;
    }
    

    @XmlAttribute
    public void setX2(Integer x2)
    {
        if (!AbstractModelObject.areEqual(this.x2, x2))
        {
            this.x2 = x2;
            firePropertyChange(PROP_X2, null, x2);
        }
    }
    
    @Field
    public Integer getX2()
    {
        return x2;
    }
    
    
    @XmlAttribute
    public void setY2(Integer y2)
    {
        if (!AbstractModelObject.areEqual(this.y2, y2))
        {
            this.y2 = y2;
            firePropertyChange(PROP_Y2, null, y2);
        }
    }
    
    @Field
    public Integer getY2()
    {
        return y2;
    }
    
    
    
    @XmlAttribute(name="marker-start")
    @XmlJavaTypeAdapter(value= LineMarkerEnumAdapter.class)
    public void setMarkerStart(LineMarker markerStart)
    {
        // Unlike the coordinate setters, the marker and stroke setters have no equality guard, so
        // setting the same value again still fires an event.
        this.markerStart = markerStart;
        firePropertyChange(PROP_MARKER_START, null, markerStart);
    }
    
    // OCM converts the marker through LineMarkerEnumAdapter when persisting the value this getter
    // returns.
    @Field(converter = LineMarkerEnumAdapter.class)
    public LineMarker getMarkerStart()
    {
        // Folds the implied marker into null. With markerStart set to None this returns null,
        // while OpenArrow is returned as is; a null field also yields null, because equals(null)
        // is false.
        return IMPLIED_MARKER_START.equals(markerStart) ? null : markerStart;
    }
    
    // Gives the stored marker, None included, for callers that need the value actually in force
    // rather than the persisted form.
    public LineMarker getEffectiveMarkerStart()
    {
        return markerStart;
    }
    
    
    @XmlAttribute(name="marker-end")
    @XmlJavaTypeAdapter(value= LineMarkerEnumAdapter.class)
    public void setMarkerEnd(LineMarker markerEnd)
    {
        this.markerEnd = markerEnd;
        firePropertyChange(PROP_MARKER_END, null, markerEnd);
    }
    
    @Field(converter = LineMarkerEnumAdapter.class)
    public LineMarker getMarkerEnd()
    {
        return IMPLIED_MARKER_END.equals(markerEnd) ? null : markerEnd;
    }
    
    public LineMarker getEffectiveMarkerEnd()
    {
        return markerEnd;
    }
    
    
    // JAXB reads and writes this property as the stroke-opacity attribute.
    @XmlAttribute(name="stroke-opacity")
    public void setStrokeOpacity(Float strokeOpacity)
    {
        this.strokeOpacity = strokeOpacity;
        firePropertyChange(PROP_STROKEOPACITY, null, strokeOpacity);
    }
    
    @Field(converter = FloatConverter.class)
    public Float getStrokeOpacity()
    {
        // Returns null when the opacity equals IMPLIED_STROKEOPACITY. Because JAXB writes no
        // attribute for a null value, an implied opacity leaves stroke-opacity out of the XML.
        return IMPLIED_STROKEOPACITY.equals(strokeOpacity) ? null : strokeOpacity;
    }
    
    public Float getEffectiveStrokeOpacity()
    {
        return strokeOpacity;
    }
    
    
    // Colors pass through ColorAdapter both for the XML stroke attribute and for the OCM field.
    @XmlAttribute(name="stroke")
    @XmlJavaTypeAdapter(value=ColorAdapter.class)
    public void setStrokeColor(RGBColor strokeColor)
    {
        this.strokeColor = strokeColor;
        firePropertyChange(PROP_STROKECOLOR, null, strokeColor);
    }
    
    @Field(converter = ColorAdapter.class)
    public RGBColor getStrokeColor()
    {
        return IMPLIED_STROKECOLOR.equals(strokeColor) ? null : strokeColor;
    }
    
    public RGBColor getEffectiveStrokeColor()
    {
        return strokeColor;
    }
    
    
    // Also called by initNonSVGDefaults, so that call fires a PROP_STROKEWIDTH event.
    @XmlAttribute(name="stroke-width")
    public void setStrokeWidth(Integer strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        firePropertyChange(PROP_STROKEWIDTH, null, strokeWidth);
    }
    
    @Field
    public Integer getStrokeWidth()
    {
        // If the stored width equals IMPLIED_STROKEWIDTH, this returns null and
        // getEffectiveStrokeWidth returns the number itself.
        return IMPLIED_STROKEWIDTH.equals(strokeWidth) ? null : strokeWidth;
    }
    
    public Integer getEffectiveStrokeWidth()
    {
        return strokeWidth;
    }
    
    
    // The stroke pattern is converted by StrokePatternEnumAdapter, both as the stroke-pattern XML
    // attribute and for OCM.
    @XmlAttribute(name="stroke-pattern")
    @XmlJavaTypeAdapter(value=StrokePatternEnumAdapter.class)
    public void setStrokePattern(StrokePattern strokePattern)
    {
        this.strokePattern = strokePattern;
        firePropertyChange(PROP_STROKEPATTERN, null, strokePattern);
    }
    
    @Field(converter = StrokePatternEnumAdapter.class)
    public StrokePattern getStrokePattern()
    {
        return IMPLIED_STROKEPATTERN.equals(strokePattern) ? null : strokePattern;
    }
    
    public StrokePattern getEffectiveStrokePattern()
    {
        return strokePattern;
    }
    
    
    
    /////////////////////////////////////////////////////////////////////////////
    // UPDATE METHODS 
    /////////////////////////////////////////////////////////////////////////////
    
    public void updateModelObject(LineAnnotation newAnnotation) {
        
        // Fields are read directly from both objects rather than through the null-folding getters,
        // so stored values are compared and copied. As a result, an update from an identical line
        // fires no events at all.
        if (!AbstractModelObject.areEqual(x1, newAnnotation.x1))
            setX1(newAnnotation.x1);
        
        if (!AbstractModelObject.areEqual(y1, newAnnotation.y1))
            setY1(newAnnotation.y1);
        
        if (!AbstractModelObject.areEqual(x2, newAnnotation.x2))
            setX2(newAnnotation.x2);
        
        if (!AbstractModelObject.areEqual(y2, newAnnotation.y2))
            setY2(newAnnotation.y2);
        
        // For markers and stroke fields this comparison is the only thing that avoids a redundant
        // event, since their setters fire without checking.
        if (!AbstractModelObject.areEqual(this.markerStart, newAnnotation.markerStart))
            setMarkerStart(newAnnotation.markerStart);
        
        if (!AbstractModelObject.areEqual(this.markerEnd, newAnnotation.markerEnd))
            setMarkerEnd(newAnnotation.markerEnd);
        
        if (!AbstractModelObject.areEqual(strokeOpacity, newAnnotation.strokeOpacity))
            setStrokeOpacity(newAnnotation.strokeOpacity);
        
        if (!AbstractModelObject.areEqual(strokeColor, newAnnotation.strokeColor))
            setStrokeColor(newAnnotation.strokeColor);
        
        if (!AbstractModelObject.areEqual(strokeWidth, newAnnotation.strokeWidth))
            setStrokeWidth(newAnnotation.strokeWidth);
        
        if (!AbstractModelObject.areEqual(strokePattern, newAnnotation.strokePattern))
            setStrokePattern(newAnnotation.strokePattern);
        
        // The superclass's own properties are updated last, so its events follow the line-specific
        // ones.
        super.updateModelObject(newAnnotation);
    }
    
    
    @Override
    public boolean equals(Object obj) {
        // The identity check returns early without comparing any field.
        if (obj == this)
            return true;
        
        // instanceof also rejects null and accepts instances of any subclass.
        if (!(obj instanceof LineAnnotation))
            return false;
        
        LineAnnotation annotation = (LineAnnotation)obj;
        
        // Stored fields are compared, so two lines are equal only when every coordinate and style
        // value matches exactly, and the superclass's comparison must also pass.
        return AbstractModelObject.areEqual(this.x1, annotation.x1) &&
                AbstractModelObject.areEqual(this.y1, annotation.y1) &&
                AbstractModelObject.areEqual(this.x2, annotation.x2) &&
                AbstractModelObject.areEqual(this.y2, annotation.y2) &&
                AbstractModelObject.areEqual(this.markerStart, annotation.markerStart) &&
                AbstractModelObject.areEqual(this.markerEnd, annotation.markerEnd) &&
                AbstractModelObject.areEqual(this.strokeOpacity, annotation.strokeOpacity) &&
                AbstractModelObject.areEqual(this.strokeColor, annotation.strokeColor) &&
                AbstractModelObject.areEqual(this.strokeWidth, annotation.strokeWidth) &&
                AbstractModelObject.areEqual(this.strokePattern, annotation.strokePattern) &&
                super.equals(obj);
    }
}
