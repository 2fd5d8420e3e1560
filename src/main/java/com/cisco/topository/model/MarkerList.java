package com.cisco.topository.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Specialized collection for markers.&nbsp;Will fire appropriate "add" and "remove" events to the topology which
 * owns a specific collection of markers.
 *
 */
public class MarkerList extends ArrayList<VIRLMarker> {

  private static final long serialVersionUID = 1L;

  /**
   * The name of the collection of markers when persisting them.
   */
  public static final String JCR_COLLECTION_NAME = "markers";

  /**
   * <p>
   * The name of the property name to be communicated to the topology parent.
   * </p>
   */
  public static final String PROP_MARKERS = "AbstractModelObject.markers";

  /**
   * The parent that maintains all these markers.
   */
  private AbstractModelObject parent;

  /**
   * Constructor.
   *
   * @param abstractModelObject The parent.
   */
  public MarkerList(AbstractModelObject abstractModelObject) {
    // Linking the parent here means every later add, remove or clear reports to it.
    setParent(abstractModelObject);
  }

  /**
   * Default constructor to support serialization.
   */
  public MarkerList() {
    /* empty */
  }

  /**
   * Function needed to override default de-serialization in order to re-link markers back to parent topology.
   *
   * @param in The incoming object stream.
   * @throws IOException            If serialization fails.
   * @throws ClassNotFoundException If class needed during serialization is not present.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Regular de-serialization
    in.defaultReadObject();

    // Re-link existing markers back to parent.
    setParent(parent);
  }

  /**
   * Sets the parent on this collection.
   *
   * @param parent The parent.
   */
  public void setParent(AbstractModelObject parent) {
    // This only stores the reference. Markers already in the list are not touched and no event
    // fires.
    this.parent = parent;
  }

  @Override
  public boolean add(VIRLMarker child) {
    // Null and duplicate markers are refused without an event, so the list holds each marker at
    // most once by equals.
    if ((child == null) || contains(child)) {
      return false;
    }

    // The event fires only after the list has changed. The new value is the added marker and the
    // old value is always null.
    if (super.add(child)) {
      if (parent != null) {
        // Communicate to upper layers that the associated markers collection got altered.
        parent.firePropertyChange(PROP_MARKERS, null, child);
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean remove(Object child) {
    // Any other argument type returns false before touching the list, so no event fires.
    if (!(child instanceof VIRLMarker)) {
      return false;
    }

    VIRLMarker marker = (VIRLMarker) child;

    // Removal fires the same property with the same (null, marker) shape as add. Listeners cannot
    // tell the two apart from the arguments alone.
    if (super.remove(marker)) {
      if (parent != null) {
        // Communicate to upper layers that the associated markers collection got altered.
        parent.firePropertyChange(PROP_MARKERS, null, marker);
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void clear() {
    // Emptiness must be captured before super.clear(), because afterwards the list is always
    // empty. Clearing an empty list fires nothing.
    boolean cleared = !isEmpty();
    super.clear();
    // Communicate to upper layers that the associated markers collection got altered.
    if (cleared && (parent != null)) {
      parent.firePropertyChange(PROP_MARKERS, null, null);
    }
  }

  /**
   * <p>
   * Returns the maximum severity of the list of markers as an integer.
   * </p>
   * 
   * @return The maximum severity of the list of markers or -1 if such value cannot be calculated.
   */
  public int getMaxSeverity() {
    // An empty list yields -1. For severities 2, 0 and 3 the result is 3.
    int maxSeverity = -1;

    for (VIRLMarker marker : this) {
      maxSeverity = Math.max(marker.getSeverity(), maxSeverity);
    }

    return maxSeverity;
  }

}
