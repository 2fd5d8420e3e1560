package com.cisco.topository.model;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.TopositoryUtils;
import com.cisco.topository.model.adapters.InterfaceIDAdapter;
import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.vxr.IVlanMember;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * <p>
 * A generic topology link interface that provides the interface-like features a link should expose.
 * </p>
 */
@Node(jcrType = "virl:interface", extend = AbstractModelObject.class)
@XmlRootElement(name = "interface")
@XmlSeeAlso(AbstractModelObject.class)
public class VIRLInterface extends AbstractModelObject implements Comparable<VIRLInterface>, IVlanMember {

  /**
   * Serialization ID.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The XML name for a VIRL Interface object.
   */
  public static final String ELEMENT_NAME = "interface";

  /**
   * The name of the property value indicating the multi-level IDs of this interface on the parent node.
   */
  public static final String PROP_IDS = "VIRLInterface.ids";
  /**
   * The name of the property representing the name assigned to a VIRL Interface.
   */
  public static final String PROP_NAME = "VIRLInterface.name";
  /**
   * The name of the property representing the IPv4 address of the VIRL link.
   */
  public static final String PROP_IPv4 = "VIRLInterface.ipv4";
  /**
   * The name of the property representing the IPv6 address of the VIRL link.
   */
  public static final String PROP_IPv6 = "VIRLInterface.ipv6";
  /**
   * The name of the property representing the tags associated with a model object.
   */
  public static final String PROP_TAGS = "VIRLInterface.tags";
  /**
   * The property name indicating the IPv4 prefix length.
   */
  public static final String PROP_NETPREFIXLENV4 = "VIRLInterface.netPrefixLenV4";
  /**
   * The property name indicating the IPv6 prefix length.
   */
  public static final String PROP_NETPREFIXLENV6 = "VIRLInterface.netPrefixLenV6";

  /**
   * The name of the property representing the subtype of the parent node.
   */
  public static final String PROP_PARENT_SUBTYPE = "VIRLInterface.parentSubtype";

  /**
   * The multi-level IDs that this interface has on its parent node.
   */
  @Field(converter = InterfaceIDAdapter.class)
  @XmlAttribute
  private Integer[] id;

  /**
   * Name of this link interface.&nbsp;NOTE: This field has been deprecated in favor of the simplified ID scheme.
   * Consult the <code>id</code> member field and its corresponding methods
   */
  @Deprecated
  @Field
  @XmlAttribute()
  private String name;

  /**
   * The IPv4 address of the interface.
   */
  @Field
  @XmlAttribute
  private String ipv4;

  /**
   * The IPv6 address of the interface.
   */
  @Field
  @XmlAttribute
  private String ipv6;

  /**
   * The length of the IPv4 network prefix.
   */
  @Field
  @XmlAttribute
  private Integer netPrefixLenV4;

  /**
   * The length of the IPv6 network prefix.
   */
  @Field
  @XmlAttribute()
  private Integer netPrefixLenV6;

  /**
   * A list of arbitrary tags associated with this (typically non-global) interface.
   */
  @XmlElementWrapper(name="tags")
  @XmlElement(name="tag")
  private List<String> tags;

  /**
   * The VLAN a VXR conversion puts this interface in; neither written nor stored.
   */
  private transient String vlan;

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public void updateModelObject(AbstractModelObject modelObject) {
    VIRLInterface newInterface = (VIRLInterface) modelObject;

    /*
     * Test for changes in IDs.
     */
    if (!Arrays.equals(this.id, newInterface.id)) {
      // setIDs re-sorts the parent's children and recomputes the stored name.
      this.setIDs(newInterface.id);
    }

    if (!areEqual(this.ipv4, newInterface.ipv4)) {
      this.setIpv4(newInterface.ipv4);
    }

    if (!areEqual(this.ipv6, newInterface.ipv6)) {
      this.setIpv6(newInterface.ipv6);
    }

    if (!areEqual(this.netPrefixLenV4, newInterface.netPrefixLenV4)) {
      this.setNetPrefixLenV4(newInterface.netPrefixLenV4);
    }

    if (!areEqual(this.netPrefixLenV6, newInterface.netPrefixLenV6)) {
      this.setNetPrefixLenV6(newInterface.netPrefixLenV6);
    }
    super.updateModelObject(modelObject);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof VIRLInterface)) {
      return false;
    }

    VIRLInterface intf = (VIRLInterface) obj;

    return areEqual(this.id, intf.id)
        && areEqual(this.ipv4, intf.ipv4)
        && areEqual(this.ipv6, intf.ipv6)
        && super.equals(obj);
  }

  /**
   * Sets the ID of this interface in the list of interfaces belonging to the parent node.&nbsp;This operation forces the
   * list of interfaces in the parent node to get resorted.
   * <p/>
   * <b>NOTE:</b> This has been a deprecated way of setting the ID of the interface.&nbsp;In favor of ID indexing, the
   * method <code>setIDs</code> should be preferred and that's why the method is redirected to it.
   *
   * @param id The ID to set for this interface.
   */
  public void setId(Integer[] id) {
    // setId and getId both delegate, so the "id" property and the IDs methods share one field.
    setIDs(id);
  }

  /**
   * Returns the ID of this interface on the parent node.
   *
   * @return The ID of this interface on the parent node.
   * @see #setId(Integer[])
   */
  public Integer[] getId() {
    return getIDs();
  }

  /**
   * Returns the multi-level IDs of this interface associated with the parent node.
   *
   * @return The multi-level IDs of this interface.
   */
  public Integer[] getIDs() {
    return id;
  }

  /**
   * Sets the multi-level ID value for this interface and forces re-sort of the parent node's interfaces if needed.
   *
   * @param ids The multi-level IDs value to set for this interface.
   */
  public void setIDs(Integer... ids) {
    // By default every ID change re-sorts the parent.
    setIDs(true, ids);
  }

  /**
   * Sets the multi-level ID value for this interface and forces re-sort of the parent node's interfaces based on user's
   * choice.
   *
   * @param doResort Set to true if the interface needs to re-sort itself withing the interfaces of the parent node;
   *                 false otherwise.
   * @param ids      The multi-level ID values to set for this interface.
   */
  public void setIDs(boolean doResort, Integer... ids) {
    // Set the new ID.
    this.id = ids;
    // Resort within parent node if allowed by the caller.
    if (doResort) {
      // The parent's children are re-sorted so their order follows the new ID.
      AbstractContainer parent = getParent();
      if (parent != null) {
        parent.sortChildren(new AbstractModelObjectComparator(AbstractModelObjectComparator.SortType.ALPHABET));
      }
    }
    // Set/update the corresponding name of the interface.
    name = getName();
    // Fire an appropriate event.
    firePropertyChange(PROP_IDS, null, ids);
  }

  /**
   * Set the name for this link interface.
   * <p/>
   * <b>NOTE:</b> This has been deprecated in favor of the simplified ID scheme.&nbsp;The name scheme still exist to
   * provide compatibility with the UI.&nbsp;In reality, setting/getting the name means setting/getting the ID scheme
   * which requires that the subtype of the parent node to get retrieved and consulted for translating interface IDs
   * into a meaningful human-readable name.&nbsp;In other words, it is the user's interest to have a nicely-formatted
   * name of an interface rather than deal with the cryptic interface ID scheme.
   *
   * @param name The name for this link interface.
   */
  @Deprecated
  public void setName(String name) {
    this.name = "".equals(name) ? null : name;
    firePropertyChange(PROP_NAME, null, this.name);
  }

  /**
   * Gets this link interface's name.
   * <p/>
   * <b>NOTE:</b> This has been deprecated in favor of the simplified ID scheme.&nbsp;The name scheme still exist to
   * provide compatibility with the UI.&nbsp;In reality, setting/getting the name means setting/getting the ID scheme
   * which requires that the subtype of the parent node to get retrieved and consulted for translating interface IDs
   * into a meaningful human-readable name.&nbsp;In other words, it is the user's interest to have a nicely-formatted
   * name of an interface rather than deal with the cryptic interface ID scheme.
   *
   * @return This link interface's name.
   */
  public String getName() {
    // The local name starts from the stored one. The result is the formatted name when id is
    // non-empty, else the stored name, else "unnamed".
    String nameFromID = null;

    String name = this.name;
    if (id == null) {
      /*
       * No IDs assigned yet.
       */
      nameFromID = TopositoryUtils.NOT_SPECIFIED;
    }

    // These defaults apply when there is no parent node or subtype.
    int minOffset = 0; // The (0-based) offset of the 1st interface on the node.
    int maxIntfIndex = Integer.MAX_VALUE; // The maximum number of interfaces that a node can have.
    int segSizes[] = {};
    MessageFormat nameFmt;
    String format = null;

    /*
     * Get sub-type so that it can be accessed for obtaining the interface name format.
     */
    VIRLNode parent = getParentNode();

    if (parent != null) {
      Subtype subtype = parent.getSubtype();

      // Obtain the format and the starting ID from the subtype object.
      if (subtype != null) {
        format = subtype.getIntfNameFormat();

        if ((subtype.getMinIntfIndices() != null) && (subtype.getMinIntfIndices().length > 0)) {
          // Only the first entry of the min and max index arrays is used.
          minOffset = subtype.getMinIntfIndices()[0];
        }

        // This is to take care of using the max interface index as a limit to the offset.
        if ((subtype.getMaxIntfIndices() != null) && (subtype.getMaxIntfIndices().length > 0)) {
          maxIntfIndex = subtype.getMaxIntfIndices()[0];
        }

        if (subtype.getIntfSegmentSizes() != null) {
          segSizes = subtype.getIntfSegmentSizes();
        }
      }
    }

    // Assign routine default in the case that the field are not specified.
    if (format == null) {
      format = Subtype.DEFAULT_FORMAT;
    }

    int intfID = 0;

    // Using a use case similar to interface naming in IOS: The 1st interface is indexed at 0 but will actually be shown as 0 and rename accordingly.
    // This routine will assume that the ID of the interface has already been 0-based adjusted elsewhere (i.e. the minimum ID on an interface is 0).
    if ((id != null) && (id.length > 0)) {
      // Compose the interface name based on the format specified by the subtype.
      nameFmt = new MessageFormat(format);
      // The 1st ID value is always a terminal interface index or special interface index.
      intfID = id[0] + minOffset;
      // Apply special interface name scheme.
      nameFromID = formatName(nameFmt, intfID, segSizes, (maxIntfIndex + 1));
    }

    if ((nameFromID != null) && !nameFromID.equals(name) && (id != null)) {
      name = nameFromID;
    }

    if(name==null){
      name = "unnamed";
    }

    return name;
  }

  /**
   * This splits intfID into one number per placeholder using mixed-radix segment sizes. {0} gets
   * the lowest-order part.
   */
  public static String formatName(MessageFormat nameFmt, int intfID, int segmentSizes[], int maxIntfIndex) {
    // Get the number of placeholders in the format in order to get the numnber of segments to form the unified ID.
    int nPlaceholders = nameFmt.getFormats().length;

    if (nPlaceholders == 0) {
      // With no placeholders the pattern text is returned, and the ID is ignored.
      return nameFmt.format((Object[]) null);
    }

    Integer args[] = new Integer[nPlaceholders];

    // Do not bother about segmentSize if there is only one value to display in the format.
    if (nPlaceholders == 1) {
      // A single placeholder shows the whole ID, and the segment sizes are ignored.
      args[0] = intfID;
      return nameFmt.format(args);
    }

    // Otherwise, prepare to look through the format for the segmented information.
    int current = intfID;

    // Copy the limits size of the user-specified limits.
    int[] sizesCopy = Arrays.copyOf(segmentSizes, nPlaceholders - 1);

    // Make sure that the size of the last segment is set to the maximum number of ifaces (if not otherwise specified).
    for (int i = 0; i < (nPlaceholders - 1); i++) {
      // A missing size (padded with zeros by copyOf) or an explicit zero both become maxIntfIndex.
      // getName passes Integer.MAX_VALUE + 1, which wraps to Integer.MIN_VALUE; for a non-negative
      // x, x % MIN_VALUE is x and x / MIN_VALUE is 0, so the whole remaining ID lands in that
      // segment.
      if (sizesCopy[i] == 0) {
        sizesCopy[i] = maxIntfIndex;
      }
    }

    // For each segment breakdown its value to its equivalent coordinate.
    for (int i = sizesCopy.length - 1; i >= 0; i--) {
      // For example, intfID 27 with sizes {2, 4} gives 27 % 4 = 3 and then 6 % 2 = 0, leaving 3.
      // So args = [3, 0, 3], and 3*8 + 0*4 + 3 = 27.
      args[sizesCopy.length - 1 - i] = current % sizesCopy[i];
      current = current / sizesCopy[i];
    }

    // Populate the placeholder values starting with the left-most segment.
    args[sizesCopy.length] = current;

    // Return the product of the decomposed interface ID units in their final formatted string .
    return nameFmt.format(args);
  }

  /**
   * Returns the pure name of the interface without the IDs being factored in order to calculate the name.
   *
   * @return The pure name of the interface without factoring IDs.
   */
  public String getRawName() {
    return name;
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Set's this port's IPv4 address.
   *
   * @param ipv4 The IPv4 address for this port.
   */
  public void setIpv4(String ipv4) {
    // An empty string is stored as null, so the two compare equal in updateModelObject and equals.
    this.ipv4 = "".equals(ipv4) ? null : ipv4;
    firePropertyChange(PROP_IPv4, null, this.ipv4);
  }

  /**
   * Gets this port's IPv4 address.
   *
   * @return This port's IPv4 address.
   */
  public String getIpv4() {
    return ipv4;
  }

  /**
   * Set's this port's IPv6 address.
   *
   * @param ipv6 The IPv6 address for this port.
   */
  public void setIpv6(String ipv6) {
    this.ipv6 = "".equals(ipv6) ? null : ipv6;
    firePropertyChange(PROP_IPv6, null, this.ipv6);
  }

  /**
   * Gets this link interface's IPv6 address.
   *
   * @return This link interface's IPv6 address.
   */
  public String getIpv6() {
    return ipv6;
  }

  /**
   * Sets the IPv4 network prefix length.
   *
   * @param netPrefixLenV4 The IPv4 network prefix length.
   */
  public void setNetPrefixLenV4(Integer netPrefixLenV4) {
    this.netPrefixLenV4 = netPrefixLenV4;
    // The event fires even when the value is unchanged, with a null old value.
    firePropertyChange(PROP_NETPREFIXLENV4, null, netPrefixLenV4);
  }

  /**
   * Returns the IPv4 network prefix length.
   *
   * @return The IPv4 network prefix length.
   */
  public Integer getNetPrefixLenV4() {
    return netPrefixLenV4;
  }

  /**
   * Sets the IPv6 network prefix length.
   *
   * @param netPrefixLenV6 The IPv6 network prefix length.
   */
  public void setNetPrefixLenV6(Integer netPrefixLenV6) {
    this.netPrefixLenV6 = netPrefixLenV6;
    firePropertyChange(PROP_NETPREFIXLENV6, null, netPrefixLenV6);
  }

  /**
   * Returns the IPv6 network prefix length.
   *
   * @return The IPv6 network prefix length.
   */
  public Integer getNetPrefixLenV6() {
    return netPrefixLenV6;
  }

  /**
   * Sets the tag handles associated with this interface (typically non-global).
   *
   * @param tags The list of tags associated with a model object.
   */
  public void setTags(List<String> tags) {
    this.tags = tags;
    this.firePropertyChange(PROP_TAGS, null, this.tags);
  }

  /**
   * Returns the tag handles associated with this interface (typically non-global).
   *
   * @return The list of tag handles associated with this interface.
   */
  public List<String> getTags() {
    return this.tags;
  }

  @Override
  public void accept(IModelVisitor visitor) {
    visitor.visitVIRLInterface(this);
  }

  @Override
  public int compareTo(VIRLInterface intf) {
    Integer ids1[] = this.getIDs();
    Integer ids2[] = intf.getIDs();

    // We are running into old data probably where IDs have not been loaded...
    if ((ids1 == null) || (ids2 == null)) {
      // If either side has no IDs, the comparison falls back to comparing display names.
      return this.toString().compareTo(intf.toString());
    }

    int len1 = ids1.length;
    int len2 = ids2.length;
    int len = Math.min(len1, len2);

    for (int i = 0; i < len; i++) {
      // Objects.equals compares the boxed values, not their identity.
      if (!Objects.equals(ids1[i], ids2[i])) {
        return ids1[i] - ids2[i];
      }
    }
    // When one ID list is a prefix of the other, the shorter one sorts first, so [1] comes before
    // [1, 0].
    return len1 - len2;
  }

  /**
   * <p>
   * Forces all connections to this interface to re-paint.
   * </p>
   */
  public void forceVisualRefresh() {
    // Generate runtime state events in order to force the UI to repaint the labels.
    for (VIRLConnection connection : this.getSourceConnections()) {
      // An empty runtimeStates event on each attached connection serves only to trigger a repaint
      // of its labels.
      connection.firePropertyChange(PROP_RUNTIME_STATES, null, null);
    }
    for (VIRLConnection connection : this.getTargetConnections()) {
      connection.firePropertyChange(PROP_RUNTIME_STATES, null, null);
    }
  }

  @Override
  public String getVlan() {
    return vlan;
  }

  @Override
  public void setVlan(String vlan) {
    this.vlan = vlan;
  }
}
