package com.cisco.topository.model;

import com.cisco.topository.AbstractModelVisitor;
import com.cisco.topository.IModelVisitor;
import com.cisco.topository.TopositoryUtils;
import com.cisco.topository.model.annotations.EllipseAnnotation;
import com.cisco.topository.model.annotations.LineAnnotation;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.commons.lang.mutable.MutableInt;
import org.apache.commons.lang.mutable.MutableLong;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType="virl:group", extend=AbstractContainer.class)
@XmlRootElement(name="group")
@XmlSeeAlso({VIRLTopology.class, AbstractContainer.class, AbstractModelObject.class, VIRLConnection.class, 
  VIRLNode.class, VIRLInterface.class, RectangleAnnotation.class, EllipseAnnotation.class, 
  LineAnnotation.class, TextAnnotation.class})
public class VIRLGroup extends AbstractContainer {

  /**
   * Serialization ID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The XML name for a VIRL Group object.
   */
  public static final String ELEMENT_NAME = "group";

  public static final String PROP_NAME = "VIRLGroup.name";

  /**
   * A non-unique name assigned to the group.
   */
  @Field @XmlAttribute
  private String name;

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public void updateModelObject(AbstractModelObject modelObject) {
    VIRLGroup newGroup = (VIRLGroup) modelObject;

    // setName is called only on a real change, so no redundant name event is fired.
    if (!areEqual(name, newGroup.name)) {
      setName(newGroup.name);
    }
    super.updateModelObject(modelObject);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof VIRLGroup)) {
      return false;
    }

    VIRLGroup group = (VIRLGroup) obj;
    return areEqual(name, group.name) 
        && super.equals(obj);
  }

  public void setName(String name) {
    // An empty string is stored as null, so "" and null compare equal and toString shows "<not
    // specified>".
    this.name = "".equals(name) ? null : name;
    firePropertyChange(PROP_NAME, null, this.name);
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name != null ? name : TopositoryUtils.NOT_SPECIFIED;
  }

  /**
   * <p>
   * Translates all nodes belonging to this group by (dx, dy).
   * </p>
   * 
   * @param dx Translate by dx on x-axis.
   * @param dy Translate by dy on y-axis.
   */
  public void translate(final int dx, final int dy) {
    // Visit all children.
    accept(new AbstractModelVisitor() {
        // Only visitVIRLNode is overridden here, so node locations are the only thing this shifts.
        @Override
        public void visitVIRLNode(VIRLNode node) {
          // Shift the node by the given offset.
          Location location = node.getLocation();
          node.setLocation(new Location(location.x + dx, location.y + dy));
        }
      });
  }

  /**
   * <p>
   * Returns the weighted center of the Group.
   * </p>
   * 
   * @return The weighted center of this group.
   */
  public Location getWeightedCenter() {
    // Accumulators for the visitor below.
    final MutableLong sumX = new MutableLong();
    // The sums are kept in long so that many large coordinates do not overflow before the
    // division.
    final MutableLong sumY = new MutableLong();
    final MutableInt count = new MutableInt();

    // Visit all children.
    accept(new AbstractModelVisitor() {
        @Override
        public void visitVIRLNode(VIRLNode node) {
          Location location = node.getLocation();
          sumX.setValue(sumX.longValue() + location.x);
          sumY.setValue(sumY.longValue() + location.y);
          // Each visited node counts once. Integer division truncates, so nodes at (0,0) and (3,5)
          // give a center of (1,2).
          count.setValue(count.intValue() + 1);
        }
      });

    // A group without nodes has nothing to weigh; its center is the origin, where a new node starts.
    if (count.intValue() == 0) {
      return new Location(0, 0);
    }
    // Return the result.
    return new Location((int) (sumX.longValue() / count.intValue()), (int) (sumY.longValue() / count.intValue()));
  }

  /**
   * Returns the nearest VIRLGroup for the particular <tt>modelObject</tt> (the object itself if it is a group) or
   * <tt>null</tt> if none is found.
   *
   * @param modelObject The model object to start searching for a parent from.
   * @return The VIRLgroup.
   */
  public static VIRLGroup getParentGroup(AbstractModelObject modelObject) {
    // A group is its own nearest group; otherwise the search walks up through the parents.
    if (modelObject instanceof VIRLGroup) {
      return (VIRLGroup) modelObject;
    }

    AbstractContainer parent = modelObject.getParent();

    while ((parent != null) && !(parent instanceof VIRLGroup)) {
      parent = parent.getParent();
    }

    if (parent instanceof VIRLGroup) {
      return (VIRLGroup) parent;
    } else {
      return null;
    }
  }

  /**
   * Returns the root container of the <tt>modelObject</tt> if it is a virl group, <tt>null</tt> otherwise.
   *
   * @param modelObject The model object to find the root group for.
   * @return The virl group.
   */
  public static VIRLGroup getRootTopology(AbstractModelObject modelObject) {
    // A parentless group is its own root. A parentless object that is not a group falls through to
    // a null parent and returns null.
    if ((modelObject instanceof VIRLGroup) && (modelObject.getParent() == null)) {
      return (VIRLGroup) modelObject;
    }

    AbstractContainer parent = modelObject.getParent();

    // This stops at the topmost ancestor. The result is non-null only if that ancestor is a
    // VIRLGroup.
    while ((parent != null) && (parent.getParent() != null)) {
      parent = parent.getParent();
    }

    if (parent instanceof VIRLGroup) {
      return (VIRLGroup) parent;
    } else {
      return null;
    }
  }

  @Override
  public void accept(IModelVisitor visitor) {
    // Children are visited before the group itself.
    super.accept(visitor);
    visitor.visitVIRLGroup(this);
  }

}
