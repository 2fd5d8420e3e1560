/*
 * Models one node of a topology as a container element. Its name, type, subtype, canvas location,
 * VM settings, addresses and launch flag are mapped both to XML through JAXB and to repository
 * nodes of type virl:node through OCM. Every setter fires a property change whose old value is
 * null, so listeners must read the new value or the bean itself. updateModelObject copies another
 * node's state into this one by calling only the setters whose values differ, then merges the
 * container's own state. Empty strings and false are stored as null, so blank and absent values
 * persist the same way.
 */
package com.cisco.topository.model;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.adapters.LocationAdapter;
import com.cisco.topository.model.adapters.NodeTypeEnumAdapter;
import com.cisco.topository.model.adapters.SubtypeAdapter;
import com.cisco.topository.model.annotations.EllipseAnnotation;
import com.cisco.topository.model.annotations.LineAnnotation;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;
import com.cisco.topository.model.subtypes.Subtype;

import java.io.IOException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType = "virl:node", extend = AbstractContainer.class)
@XmlRootElement(name = VIRLNode.ELEMENT_NAME)
@XmlSeeAlso( { VIRLTopology.class, VIRLGroup.class, AbstractContainer.class, AbstractModelObject.class, VIRLConnection.class, VIRLNode.class,
        VIRLInterface.class, RectangleAnnotation.class, EllipseAnnotation.class, LineAnnotation.class, TextAnnotation.class })
public class VIRLNode extends AbstractContainer {

    private static final long serialVersionUID        = 1L;

    public static final String ELEMENT_NAME            = "node";
    public static final String PROP_NAME               = "VIRLNode.name";
    public static final String PROP_TYPE               = "VIRLNode.type";
    public static final String PROP_SUBTYPE            = "VIRLNode.subtype";
    public static final String PROP_LOCATION           = "VIRLNode.location";
    public static final String PROP_VMIMAGE            = "VIRLNode.vmImage";
    public static final String PROP_VMFLAVOR           = "VIRLNode.vmFlavor";
    public static final String PROP_VMVOLUME           = "VIRLNode.vmVolume";
    public static final String PROP_EXCL_FROM_LAUNCH   = "VIRLNode.excludeFromLaunch";
    public static final String PROP_IPv4               = "VIRLNode.ipv4";
    public static final String PROP_IPv6               = "VIRLNode.ipv6";
    public static final String PROP_TAGS               = "VIRLNode.tags";

    public static final String EXT_CONFIG              = "config";
    public static final String EXT_ANK_AUTOGEN         = "Auto-generate config";
    public static final String EXT_STATIC_SERIAL_PORT_CON = "static_serial_port_0";
    public static final String EXT_STATIC_SERIAL_PORT_AUX = "static_serial_port_1";
    public static final String EXT_STATIC_SERIAL_PORT_MON = "static_serial_port_2";
    public static final String EXT_STATIC_SERIAL_PORT_4th = "static_serial_port_3";
    
    @Field
    @XmlAttribute
    private String             name                   = "unnamed";

    @XmlEnum
    public static enum Type {
        /**
         * Each constant pairs a display label, which toString returns, with the path of its icon
         * image.
         */
        SIMPLE("Simple", "icons/router.png"), ASSET("Asset", "icons/access_point.png"), SEGMENT("Segment", "icons/t-connector.png");

        public String getImagePath() {
            return imagePath;
        }

        Type(String label, String imagePath) {
            this.label = label;
            this.imagePath = imagePath;
        }

        private String label;
        private String imagePath;

        @Override
        public String toString() {
            return label;
        }
    }

    @Field(converter = NodeTypeEnumAdapter.class)
    @XmlAttribute
    @XmlJavaTypeAdapter(NodeTypeEnumAdapter.class)
    private Type               type                   = Type.SIMPLE;

    @Field(converter = SubtypeAdapter.class)
    @XmlAttribute
    @XmlJavaTypeAdapter(SubtypeAdapter.class)
    private Subtype            subtype;

    // Starts at (0, 0). hashCode reads its x and y, so it must stay non-null.
    @Field(converter = LocationAdapter.class)
    @XmlAttribute
    @XmlJavaTypeAdapter(LocationAdapter.class)
    private Location           location               = new Location(0, 0);

    @Field
    @XmlAttribute
    private String             vmImage;

    @Field
    @XmlAttribute
    private String             vmFlavor;

    @Field
    @XmlAttribute
    private String             vmVolume;

    @Field
    @XmlAttribute
    private String             ipv4;

    @Field
    @XmlAttribute
    private String             ipv6;

    // Null means not excluded. setExcludeFromLaunch turns false into null, so the setter only ever
    // stores true or null.
    @Field
    @XmlAttribute
    private Boolean            excludeFromLaunch;

    // Written to XML as a tags element with one tag element per entry. It has no @Field, so it has
    // no repository mapping, and neither equals nor updateModelObject looks at it.
    @XmlElementWrapper(name = "tags")
    @XmlElement(name = "tag")
    private java.util.List<String>    tags;

    public VIRLNode() {
        super();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Overridden readObject to assign value to location property.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Deserialization skips field initializers, so location is preset to (0, 0) here.
        // defaultReadObject then overwrites it when the stream holds a location; otherwise the
        // node keeps the origin instead of null.
        this.location = new Location(0, 0);

        in.defaultReadObject();
    }

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        // The cast is unchecked: passing anything but a VIRLNode throws ClassCastException.
        VIRLNode newNode = (VIRLNode) modelObject;

        // Each field goes through its setter only when it differs, so one event fires per changed
        // field and none for unchanged ones. The setters' normalising (empty string or false to
        // null) also applies to the copied values.
        if (!areEqual(name, newNode.name)) {
            this.setName(newNode.name);
        }
        if (!areEqual(type, newNode.type)) {
            this.setType(newNode.type);
        }
        if (!areEqual(subtype, newNode.subtype)) {
            this.setSubtype(newNode.subtype);
        }
        if (!areEqual(location, newNode.location)) {
            this.setLocation(newNode.location);
        }

        if (!areEqual(vmImage, newNode.vmImage)) {
            this.setVmImage(newNode.vmImage);
        }
        
        if (!areEqual(vmFlavor, newNode.vmFlavor)) {
            this.setVmFlavor(newNode.vmFlavor);
        }

        if (!areEqual(vmVolume, newNode.vmVolume)) {
            this.setVmVolume(newNode.vmVolume);
        }
        
        if (!areEqual(ipv4, newNode.ipv4)) {
            this.setIpv4(newNode.ipv4);
        }

        if (!areEqual(ipv6, newNode.ipv6)) {
            this.setIpv6(newNode.ipv6);
        }

        if (!areEqual(excludeFromLaunch, newNode.excludeFromLaunch)) {
            this.setExcludeFromLaunch(newNode.excludeFromLaunch);
        }

        // Container-level state is merged only after this node's own attributes.
        super.updateModelObject(modelObject);
    }

    @Override
    public int hashCode() {
        // Uses only name and location, both of which equals also compares, so equal nodes hash
        // alike. For name "r1" at (10, 20) the hashed string is "r1:10.20". Renaming or moving a
        // node changes its hash, so a node held in a hash-based collection must not change these
        // while it is there.
        return String.format("%1$s:%2$d.%3$d", name, location.x, location.y).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof VIRLNode))
            return false;

        VIRLNode node = (VIRLNode) obj;

        // Compares every persisted attribute, then defers to the container's equals for the
        // inherited state.
        return areEqual(name, node.name) && areEqual(type, node.type) && areEqual(subtype, node.subtype) && areEqual(location, node.location)
                && areEqual(vmImage, node.vmImage) && areEqual(vmFlavor, node.vmFlavor) && areEqual(vmVolume, node.vmVolume)
                && areEqual(ipv4, node.ipv4) && areEqual(ipv6, node.ipv6) && areEqual(excludeFromLaunch, node.excludeFromLaunch)
                && super.equals(obj);
    }


    public void setName(String name) {
        // Null and an unchanged name are ignored, so no event fires for them and this setter can
        // never make the name null.
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            this.firePropertyChange(PROP_NAME, null, this.name);
        }
    }

    public String getName() {
        return name;
    }

    public void setType(Type type) {
        // Unlike setName, this fires even when the value is unchanged and accepts null.
        this.type = type;
        this.firePropertyChange(PROP_TYPE, null, this.type);
    }

    public Type getType() {
        return type;
    }

    public void setSubtype(Subtype subtype) {
        this.subtype = subtype;
        this.firePropertyChange(PROP_SUBTYPE, null, this.subtype);
    }

    public Subtype getSubtype() {
        return subtype;
    }

    public void setLocation(Location location) {
        // Returns early on an equal location, so a redundant move fires no event.
        if (areEqual(this.location, location))
            return;

        this.location = location;
        this.firePropertyChange(PROP_LOCATION, null, this.location);
    }

    public Location getLocation() {
        return location;
    }

    public void setVmImage(String vmImage) {
        // An empty string is stored as null, so clearing the field removes the value instead of
        // saving "". The flavor, volume and address setters follow the same rule.
        this.vmImage = "".equals(vmImage) ? null : vmImage;
        this.firePropertyChange(PROP_VMIMAGE, null, this.vmImage);
    }

    public String getVmImage() {
        return vmImage;
    }

    public void setVmFlavor(String vmFlavor) {
        this.vmFlavor = "".equals(vmFlavor) ? null : vmFlavor;
        this.firePropertyChange(PROP_VMFLAVOR, null, this.vmFlavor);
    }

    public String getVmFlavor() {
        return vmFlavor;
    }

    public void setVmVolume(String vmVolume) {
        this.vmVolume = "".equals(vmVolume) ? null : vmVolume;
        this.firePropertyChange(PROP_VMVOLUME, null, this.vmVolume);
    }

    public String getVmVolume() {
        return vmVolume;
    }

    public void setExcludeFromLaunch(Boolean excludeFromLaunch) {
        // This is a reference comparison with Boolean.FALSE. Autoboxed false yields that same
        // instance, so false and null both store null and only true is kept.
        this.excludeFromLaunch = Boolean.FALSE == excludeFromLaunch ? null : excludeFromLaunch;
        this.firePropertyChange(PROP_EXCL_FROM_LAUNCH, null, this.excludeFromLaunch);
    }

    public Boolean getExcludeFromLaunch() {
        return excludeFromLaunch;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = "".equals(ipv4) ? null : ipv4;
        this.firePropertyChange(PROP_IPv4, null, this.ipv4);
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = "".equals(ipv6) ? null : ipv6;
        this.firePropertyChange(PROP_IPv6, null, this.ipv6);
    }

    public String getIpv6() {
        return ipv6;
    }

    public void setTags(java.util.List<String> tags) {
        // Keeps the caller's list itself, so later edits to that list show here without any event.
        this.tags = tags;
        this.firePropertyChange(PROP_TAGS, null, this.tags);
    }

    public java.util.List<String> getTags() {
        return tags;
    }

    @Override
    public void accept(IModelVisitor visitor) {
        // The container's visit runs first, so this node's own callback comes after everything
        // super.accept reaches.
        super.accept(visitor);
        visitor.visitVIRLNode(this);
    }
}
