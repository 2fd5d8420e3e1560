/*
 * Models a text annotation whose text content, position, font, alignment, style flags, opacity and
 * color map to XML via JAXB and to a JCR node via Jackrabbit OCM. Each mapped getter returns null
 * when the value equals its implied default, so that attribute or field is left out; the
 * getEffective methods return the stored value. Most setters fire property-change events keyed by
 * the PROP constants. Font style is held both as one FontStyle object and as four Boolean flags,
 * and every style setter keeps the two in step. updateModelObject copies only differing fields
 * from another annotation through the setters, then defers to the superclass.
 */
package com.cisco.topository.model.annotations;

import static com.cisco.topository.model.AbstractModelObject.areEqual;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.adapters.ColorAdapter;
import com.cisco.topository.model.adapters.FloatConverter;
import com.cisco.topository.model.adapters.FontFamilyEnumAdapter;
import com.cisco.topository.model.adapters.FontSizeAdapter;
import com.cisco.topository.model.adapters.FontStyleAdapter;
import com.cisco.topository.model.adapters.TextAnchorEnumAdapter;
import com.cisco.topository.model.annotations.validators.ColorValidator;
import com.cisco.topository.model.annotations.validators.OpacityValidator;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * Only members that carry JAXB annotations are mapped, because the package sets
 * XmlAccessType.NONE. Here that means the annotated setters, each paired with its getter.
 */
@Node(jcrType= "virl:text")
@XmlRootElement(name = TextAnnotation.ELEMENT_NAME)
@XmlType(propOrder={"x","y","fontFamily","fontSize","textAnchor","bold","italic","underline","strikethrough","fillOpacity","fillColor"})
public class TextAnnotation extends AbstractAnnotation 
{
    private static final long serialVersionUID = 1L;
    public static final String ELEMENT_NAME = "text";
    
    // Event names passed to firePropertyChange, also used as the keys of the AnnotationProperty
    // entries below.
    public static final String PROP_XPOS = "TextAnnotation.xPos";
    public static final String PROP_YPOS = "TextAnnotation.yPos";
    public static final String PROP_STRING = "TextAnnotation.string";
    public static final String PROP_TEXTANCHOR = "TextAnnotation.textAnchor";
    public static final String PROP_FONTFAMILY = "TextAnnotation.fontFamily";
    public static final String PROP_FONTSIZE = "TextAnnotation.fontSize";
    public static final String PROP_FONTSTYLE = "TextAnnotation.fontStyle";

    // Implied defaults: a getter that finds its field equal to one of these returns null instead.
    public static final FontFamily IMPLIED_FONTFAMILY = FontFamily.SansSerif;
    public static final FontSize IMPLIED_FONTSIZE = new FontSize(12);
    public static final TextAnchor IMPLIED_TEXTANCHOR = TextAnchor.Start;
    public static final FontStyle IMPLIED_FONTSTYLE = new FontStyle(false, false, false, false);
    
    @XmlEnum
    public static enum FontFamily
    {
        /**
         * toString returns the first argument, which is the XML form; the remaining arguments are
         * kept as the names array.
         */
        SansSerif("sans-serif", "Arial", "Helvetica"), 
        Serif("serif", "Times New Roman", "Times"),
        Monospace("monospace", "Courier New", "Courier"); 
        
        private String xmlName;
        private String[] names;
        
        private FontFamily(String xmlName, String... names)
        {
            this.xmlName = xmlName;
            this.names = names;
        }
        
        public String[] getNames()
        {
            return names;
        }
        
        public String toString()
        {
            return xmlName;
        }
    }
    
    public static class FontSize implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private int fontSize;
        
        public static final int[] STANDARD_SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };
        
        public FontSize(int fontSize)
        {
            this.fontSize = fontSize;
        }
        
        public int getFontSize()
        {
            return fontSize;
        }
        
        public String toString()
        {
            return Integer.toString(fontSize);
        }
        
        /**
         * Inverse of toString, for example "14" becomes FontSize(14). Text that is not an integer
         * throws NumberFormatException.
         */
        public static FontSize fromString(String str)
        {
            return new FontSize(Integer.parseInt(str));
        }
        
        public boolean equals(Object obj)
        {
            if (obj == this) return true;
            if (!(obj instanceof FontSize)) return false;
            return fontSize == ((FontSize)obj).fontSize;
        }
        
        /**
         * Returns the size itself, so two equal sizes always share a hash.
         */
        public int hashCode()
        {
            return fontSize;
        }
    }
    
    @XmlEnum
    public static enum TextAnchor 
    {
        Start("start"), 
        Middle("middle"), 
        End("end");
        
        private String xmlName;
        
        private TextAnchor(String xmlName)
        {
            this.xmlName = xmlName;
        }
        
        public String toString()
        {
            return xmlName;
        }
    }
    
    public static class FontStyle implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * One bit per flag. hashCode combines them and toString prints the result, for example
         * bold plus underline gives 0x08|0x02 = "10", and fromString("10") restores exactly those
         * two flags.
         */
        public static final int STYLE_BOLD          = 0x08;
        public static final int STYLE_ITALIC        = 0x04;
        public static final int STYLE_UNDERLINE     = 0x02;
        public static final int STYLE_STRIKETHROUGH = 0x01;
        
        /**
         * These fields are public and mutable, and the flag setters of TextAnnotation write into
         * them in place. An instance shared between annotations would therefore change for all of
         * them.
         */
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strikethrough;
        
        public FontStyle(boolean bold, boolean italic, boolean underline, boolean strikethrough)
        {
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
            this.strikethrough = strikethrough;
        }
        
        public String toString()
        {
            return Integer.toString(this.hashCode());
        }
        
        public static FontStyle fromString(String str)
        {
            int val = Integer.parseInt(str);
            return new FontStyle((val & STYLE_BOLD) != 0, 
                                 (val & STYLE_ITALIC) != 0, 
                                 (val & STYLE_UNDERLINE) != 0, 
                                 (val & STYLE_STRIKETHROUGH) != 0);
        }
        
        public boolean equals(Object obj)
        {
            if (obj == this) return true;
            if (!(obj instanceof FontStyle)) return false;
            FontStyle fontStyle = (FontStyle) obj;
            return bold == fontStyle.bold && italic == fontStyle.italic
                    && underline == fontStyle.underline && strikethrough == fontStyle.strikethrough;
        }

        @Override
        public int hashCode()
        {
            // Yields a distinct value from 0 to 15 for each of the 16 flag combinations, which the
            // string form and fromString depend on.
            return  (bold ? STYLE_BOLD : 0x00) |
                    (italic ? STYLE_ITALIC : 0x00) |
                    (underline ? STYLE_UNDERLINE : 0x00) | 
                    (strikethrough ? STYLE_STRIKETHROUGH : 0x00); 
        }
    }
    
    // Written as the element's text content through setString, not as an attribute.
    @AnnotationProperty(
            value = TextAnnotation.PROP_STRING,
            multiline = true,
            label = "Text", 
            tooltip = "The text")
    private String string = "";

    // Defaults to 0 and is written as the x and y attributes.
    private Integer x = 0;
    private Integer y = 0;
    
    @AnnotationProperty(
            value = TextAnnotation.PROP_FONTFAMILY,
            label = "Font", 
            tooltip = "The font family")
    private FontFamily fontFamily = IMPLIED_FONTFAMILY;

    @AnnotationProperty(
            value = TextAnnotation.PROP_FONTSIZE,
            label = "Size", 
            adapter = FontSizeAdapter.class, 
            tooltip = "The font's point size")
    private FontSize fontSize = IMPLIED_FONTSIZE;

    @AnnotationProperty(
            value = TextAnnotation.PROP_TEXTANCHOR,
            label = "Alignment", 
            tooltip = "The text's horizontal alignment")
    private TextAnchor textAnchor = IMPLIED_TEXTANCHOR;
    
    // Mirror the flags in fontStyle. They are the only form of the style that is stored, because
    // getFontStyle carries neither a Field nor an XML annotation.
    private Boolean bold = false; 
    private Boolean italic = false; 
    private Boolean underline = false; 
    private Boolean strikethrough = false;
    
    @AnnotationProperty(
            value = TextAnnotation.PROP_FONTSTYLE,
            label = "Style", 
            adapter = FontStyleAdapter.class, 
            tooltip = "The font's style")
    private FontStyle fontStyle = new FontStyle(IMPLIED_FONTSTYLE.bold, IMPLIED_FONTSTYLE.italic, 
                                                IMPLIED_FONTSTYLE.underline, IMPLIED_FONTSTYLE.strikethrough);
    
    // Lists fillColor as a subordinate of this property.
    @AnnotationProperty(
            value = PROP_FILLOPACITY,
            validator = OpacityValidator.class,
            label = "Opacity", 
            tooltip = "The font's opacity",
            separator = true,
            subordinates = { "fillColor" })
    private Float fillOpacity = IMPLIED_FILLOPACITY;
    
    @AnnotationProperty(
            value = PROP_FILLCOLOR,
            validator = ColorValidator.class,
            label = "Color", 
            tooltip = "The font's color")
    private RGBColor fillColor = IMPLIED_FILLCOLOR;
    
    @Override
    public AbstractAnnotation.Type getType() 
    { 
        return AbstractAnnotation.Type.Text; 
    }

    // Replaces the defaults with size 18 and placeholder text, and each setter fires its own
    // event.
    @Override
    public void initNonSVGDefaults() 
    {
        setFontSize(new FontSize(18));
        setString("text annotation");
    }
    
    // Fires an event on every call, even when the text is unchanged, and always passes null as the
    // old value. setX and setY behave differently.
    @XmlValue
    public void setString(String string) 
    {
        this.string = string;
        firePropertyChange(PROP_STRING, null, string);
    }
    
    @Field 
    public String getString() 
    { 
        return string; 
    }

    @XmlAttribute
    public void setX(Integer x)
    {
        // Sets the value and fires an event only when it differs from the current one.
        if (!areEqual(this.x, x))
        {
            this.x = x;
            firePropertyChange(PROP_XPOS, null, x);
        }
    }
    
    @Field 
    public Integer getX()
    {
        return x;
    }
    
    @XmlAttribute
    public void setY(Integer y)
    {
        if (!areEqual(this.y, y))
        {
            this.y = y;
            firePropertyChange(PROP_YPOS, null, y);
        }        
    }
    
    @Field
    public Integer getY()
    {
        return y;
    }

    @XmlAttribute(name = "font-family")
    @XmlJavaTypeAdapter(FontFamilyEnumAdapter.class)
    public void setFontFamily(FontFamily fontFamily)
    {
        this.fontFamily = fontFamily;
        firePropertyChange(PROP_FONTFAMILY, null, fontFamily);
    }
    
    @Field(converter= FontFamilyEnumAdapter.class)
    public FontFamily getFontFamily()
    {
        // For example, SansSerif gives null, so no font-family attribute or field is written,
        // while Serif is returned as is.
        return IMPLIED_FONTFAMILY.equals(fontFamily) ? null : fontFamily;
    }
    
    public FontFamily getEffectiveFontFamily()
    {
        return fontFamily;
    }

    @XmlAttribute(name = "font-size")
    @XmlJavaTypeAdapter(FontSizeAdapter.class)
    public void setFontSize(FontSize fontSize)
    {
        this.fontSize = fontSize; 
        firePropertyChange(PROP_FONTSIZE, null, fontSize);
    }
    
    @Field(converter= FontSizeAdapter.class)
    public FontSize getFontSize()
    {
        return IMPLIED_FONTSIZE.equals(fontSize) ? null : fontSize;
    }
    
    public FontSize getEffectiveFontSize()
    {
        return fontSize;
    }
    
    @XmlAttribute(name = "text-anchor")
    @XmlJavaTypeAdapter(TextAnchorEnumAdapter.class)
    public void setTextAnchor(TextAnchor textAnchor)
    {
        this.textAnchor = textAnchor;
        firePropertyChange(PROP_TEXTANCHOR, null, textAnchor);
    }

    @Field(converter= TextAnchorEnumAdapter.class)
    public TextAnchor getTextAnchor()
    {
        return IMPLIED_TEXTANCHOR.equals(textAnchor) ? null : textAnchor;
    }
    
    public TextAnchor getEffectiveTextAnchor()
    {
        return textAnchor;
    }
    
    // Keeps a copy, so later flag setters change neither the given object nor another annotation's.
    // Must not be null.
    public void setFontStyle(FontStyle fontStyle)
    {
        // Copies the flags into the Boolean mirrors as well. The event carries the caller's
        // object, not the stored copy.
        this.fontStyle = new FontStyle(fontStyle.bold, fontStyle.italic, fontStyle.underline, fontStyle.strikethrough);
        this.bold = fontStyle.bold;
        this.italic = fontStyle.italic;
        this.underline = fontStyle.underline;
        this.strikethrough = fontStyle.strikethrough;
        firePropertyChange(PROP_FONTSTYLE, null, fontStyle);
    }
    
    public FontStyle getFontStyle()
    {
        return IMPLIED_FONTSTYLE.equals(fontStyle) ? null : fontStyle;
    }
    
    public FontStyle getEffectiveFontStyle()
    {
        return fontStyle;
    }
    
    @XmlAttribute
    public void setBold(Boolean bold)
    {
        // A single chained assignment updates both the mirror and fontStyle. Unboxing a null
        // argument throws NullPointerException before either is changed, and no property-change
        // event fires.
        this.bold = this.fontStyle.bold = bold; 
    }
    
    @Field  
    public Boolean getBold()
    {
        // Returns true or null, never false, so an unset flag is left out of both XML and JCR.
        return bold ? true : null;
    }
    
    @XmlAttribute
    public void setItalic(Boolean italic)
    {
        this.italic = this.fontStyle.italic = italic; 
    }

    @Field  
    public Boolean getItalic()
    {
        return italic ? true : null;
    }
    
    @XmlAttribute
    public void setUnderline(Boolean underline)
    {
        this.underline = this.fontStyle.underline = underline; 
    }
    
    @Field  
    public Boolean getUnderline()
    {
        return underline ? true : null;
    }
    
    @XmlAttribute
    public void setStrikethrough(Boolean strikethrough)
    {
        this.strikethrough = this.fontStyle.strikethrough = strikethrough; 
    }
    
    @Field  
    public Boolean getStrikethrough()
    {
        return strikethrough ? true : null;
    }
    
    @XmlAttribute(name = "fill-opacity")
    public void setFillOpacity(Float fillOpacity)
    {
        this.fillOpacity = fillOpacity; 
        firePropertyChange(PROP_FILLOPACITY, null, fillOpacity);
    }
    
    @Field(converter = FloatConverter.class)
    public Float getFillOpacity()
    {
        // Uses the same default-to-null pattern as the other getters, this time against the
        // implied opacity.
        return IMPLIED_FILLOPACITY.equals(fillOpacity) ? null : fillOpacity;
    }

    public Float getEffectiveFillOpacity()
    {
        return fillOpacity;
    }

    @XmlAttribute(name = "fill")
    @XmlJavaTypeAdapter(ColorAdapter.class)
    public void setFillColor(RGBColor fillColor)
    {
        this.fillColor = fillColor;
        firePropertyChange(PROP_FILLCOLOR, null, fillColor);
    }
    
    @Field(converter = ColorAdapter.class)
    public RGBColor getFillColor()
    {
        return IMPLIED_FILLCOLOR.equals(fillColor) ? null : fillColor;
    }
    
    public RGBColor getEffectiveFillColor()
    {
        return fillColor;
    }
    
    // Each field is set only when it differs, so listeners receive events just for real changes.
    // Style goes through setFontStyle, so this annotation gets its own copy and its Boolean
    // mirrors are refreshed. The inherited state is handled by the superclass call at the end.
    public void updateModelObject(TextAnnotation newAnnotation)
    {
        if (!areEqual(this.string, newAnnotation.string))
        {
            setString(newAnnotation.string);
        }
        
        if (!areEqual(this.x, newAnnotation.x))
        {
            setX(newAnnotation.x);
        }
        
        if (!areEqual(this.y, newAnnotation.y))
        {
            setY(newAnnotation.y);
        }
        
        if (!areEqual(this.fontFamily, newAnnotation.fontFamily))
        {
            setFontFamily(newAnnotation.fontFamily);
        }
        
        if (!areEqual(this.fontSize, newAnnotation.fontSize))
        {
            setFontSize(newAnnotation.fontSize);
        }
        
        if (!areEqual(this.textAnchor, newAnnotation.textAnchor))
        {
            setTextAnchor(newAnnotation.textAnchor);
        }
        
        if (!areEqual(this.fontStyle, newAnnotation.fontStyle))
        {
            setFontStyle(newAnnotation.fontStyle);
        }
        
        if (!areEqual(this.fillOpacity, newAnnotation.fillOpacity))
        {
            setFillOpacity(newAnnotation.fillOpacity);
        }
        
        if (!areEqual(this.fillColor, newAnnotation.fillColor))
        {
            setFillColor(newAnnotation.fillColor);
        }
        
        super.updateModelObject(newAnnotation);
    }
    
    // Compares the stored values, not the getter results, so an explicit default equals an implied
    // one. Style is compared through fontStyle rather than the Boolean mirrors, and the inherited
    // state is checked last by super.equals.
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof TextAnnotation)) return false;
        TextAnnotation annotation = (TextAnnotation) obj;
        return AbstractModelObject.areEqual(this.string, annotation.string) &&
               AbstractModelObject.areEqual(this.x, annotation.x) &&
               AbstractModelObject.areEqual(this.y, annotation.y) &&
               AbstractModelObject.areEqual(this.fontFamily, annotation.fontFamily) &&
               AbstractModelObject.areEqual(this.fontSize, annotation.fontSize) &&
               AbstractModelObject.areEqual(this.textAnchor, annotation.textAnchor) &&
               AbstractModelObject.areEqual(this.fontStyle, annotation.fontStyle) &&
               AbstractModelObject.areEqual(this.fillOpacity, annotation.fillOpacity) &&
               AbstractModelObject.areEqual(this.fillColor, annotation.fillColor) &&
               super.equals(obj);
    }
}
