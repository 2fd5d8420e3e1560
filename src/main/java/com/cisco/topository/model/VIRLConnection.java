package com.cisco.topository.model;

import com.cisco.topository.IModelVisitor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * <p>
 * A VIRLConnection is a JCR node type representing a simple point-to-point (P2P) link between two generic nodes.
 * </p>
 */
@Node(jcrType = "virl:connection", extend=AbstractModelObject.class)
@XmlRootElement(name = "connection")
@XmlSeeAlso(AbstractModelObject.class)
public class VIRLConnection extends AbstractModelObject {

  /**
   * Serialization ID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The XML name for a VIRL Connection object.
   */
  public static final String ELEMENT_NAME = "connection";

  /**
   * The property name for the highlighting of the connection.
   */
  public static final String PROP_HIGHLIGHTING = "VIRLConnection.highlighting";

  /**
   * The shared state name for the link parameters for the connection.
   */
  public static final String STATE_LINK_PARAMS = "VIRLConnection.linkParams";

  /**
   * The name of the property representing the tags associated with a model object.
   */
  public static final String PROP_TAGS = "VIRLConnection.tags";

  /**
   * Indicates whether the connection is connected or not.
   */
  private transient boolean isConnected;

  /**
   * Source node for the link that this connection represents.
   */
  private transient AbstractModelObject source;

  /**
   * Source node for the link that this connection represents in XPATH format (it's used for persistency purposes).&nbsp;
   * Consult the JavaDoc of classes XpathModelObjectAdapter for more information.
   */
  @Field
  private String src;

  /**
   * Target node for the link that this connection represents.
   */
  private transient AbstractModelObject target;

  /**
   * Destination node for the link that this connection represents in XPath format (it's used for persistency purposes).
   * Consult the JavaDoc of classes XpathModelObjectAdapter for more information.
   */
  @Field
  private String dst;

  /**
   * Indicates that connection should be highlighted.
   */
  private transient boolean isHighlighting;

  /**
   * A list of arbitrary tags associated with this connection.
   */
  @XmlElementWrapper(name="tags")
  @XmlElement(name="tag")
  private List<String> tags;

  /**
   * Inline enumeration to describe the two ends of a connection.
   */
  public enum Endpoint {
    /**
     * Source endpoint.
     */
    Source,
    /**
     * Destination endpoint.
     */
    Target
  }

  /**
   * Creates an empty <code>VIRLConnection</code>.
   */
  public VIRLConnection() {
    // A new connection starts unlinked, so the first reconnect(boolean) call is not skipped by its
    // guard.
    isConnected = false;
  }

  /**
   * Creates a <code>VIRLConnection</code> that will connect to the model objects specified as the endpoints.&nbsp;
   * This constructor will set the parent of this link to be the current root topology starting from the
   * <code>source</code> end of this connection.
   *
   * @param source The source model object at one endpoint of the link.
   * @param target The target model object at the other endpoint of the link.
   */
  public VIRLConnection(AbstractModelObject source, AbstractModelObject target) {
    // The parent must be set before reconnecting, because reconnect(true) casts getParent() to
    // VIRLTopology to register the global connection. setParent throws if the topology found from
    // source is not a VIRLTopology, including null.
    isConnected = false;

    // Set parent.
    setParent(VIRLTopology.getTopology(source));

    // Make the connection.
    reconnect(source, target);
  }

  /**
   * Function needed to override default serialization for allowing XPATH technique for URIs resolution.&nbsp;Consult
   * {@link XPathModelObjectAdapter} for more information.
   *
   * @param out The outgoing object stream.
   * @throws java.io.IOException If serialization fails.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Try to transform a relative URI -> absolute URI -> XPATH link.
    try {
      // The endpoints are transient, so they travel only as these XPath strings. If conversion
      // throws, the earlier src and dst values are written unchanged.
      src = XPathModelObjectAdapter.toString(source);
      dst = XPathModelObjectAdapter.toString(target);
    } catch (Exception e) {
      // Swallow, can not do much about it...
    }

    // Regular serialization.
    out.defaultWriteObject();
  }

  /**
   * Function needed to override default de-serialization in order to re-link nodes back to connection.
   *
   * @param in The incoming object stream.
   * @throws IOException            If serialization fails.
   * @throws ClassNotFoundException If class needed during serialization is not present.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Regular de-serialization.
    in.defaultReadObject();

    // Re-obtain the parent.
    VIRLTopology parent = (VIRLTopology) getParent();

    // Re-link the endpoints (they are transient and thus not serialized).
    try {
      // Extract endpoints from XPATH-ized links.
      source = XPathModelObjectAdapter.toObject(parent, src);
      // A failure here is swallowed and leaves the endpoint null. isConnected is transient, so a
      // deserialized connection always starts unlinked.
      target = XPathModelObjectAdapter.toObject(parent, dst);
    } catch (Exception e) {
      // Swallow.
    }
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public void updateModelObject(AbstractModelObject modelObject) {
    // This throws ClassCastException unless the argument is a VIRLConnection.
    VIRLConnection newConnection = (VIRLConnection) modelObject;

    // Endpoints are rebuilt only when they differ. The XPath round trip maps the other
    // connection's endpoints onto the objects with the same paths in this connection's own
    // topology.
    if (!areEqual(this.source, newConnection.source) || !areEqual(this.target, newConnection.target)) {
      try {
        // Obtain the parent.
        VIRLTopology parent = (VIRLTopology) getParent();
        // Convert all URIs to xpaths.
        String srcXPath = XPathModelObjectAdapter.toString(newConnection.source);
        String dstXPath = XPathModelObjectAdapter.toString(newConnection.target);
        // Reconstruct all URIs (plus do the reconnection).
        AbstractModelObject newSource = XPathModelObjectAdapter.toObject(parent, srcXPath);
        AbstractModelObject newTarget = XPathModelObjectAdapter.toObject(parent, dstXPath);
        // Make the connection but DO NOT update global list of connections.
        reconnect(newSource, newTarget, false);
        // Broadcast this instead that we have updated the global list of connections for the topology.
        parent.firePropertyChange(ConnectionList.PROP_GLOBALCONNECTION_ADDED, this, modelObject);

        // Now fire the appropriate events into the endpoints of this link.
        if (newSource != null) {
          // Both list properties are fired on each endpoint, so listeners on either list refresh
          // whatever role the node now plays.
          newSource.firePropertyChange(PROP_SOURCE_CONNECTIONS, null, this);
          newSource.firePropertyChange(PROP_TARGET_CONNECTIONS, null, this);
        }
        if (newTarget != null) {
          newTarget.firePropertyChange(PROP_SOURCE_CONNECTIONS, null, this);
          newTarget.firePropertyChange(PROP_TARGET_CONNECTIONS, null, this);
        }
      } catch (Exception exception) {
        // Errors are only printed, and the old links may already have been dropped by reconnect.
        exception.printStackTrace();
      }
    }

    // This runs whether or not the endpoints changed.
    super.updateModelObject(modelObject);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof VIRLConnection)) {
      return false;
    }

    VIRLConnection conn = (VIRLConnection) obj;
    // Endpoints are compared first, then the superclass state. Two connections with swapped source
    // and target are not equal.
    return (areEqual(source, conn.source) && areEqual(target, conn.target)) && (super.equals(obj));
  }

  /**
   * Sets the parent of the connection.&nbsp;
   * <p/>
   * A <code>VIRLConnection</code> connection can only be a child of the topology container itself.
   *
   * @param parent The root topology.
   */
  @Override
  public void setParent(AbstractContainer parent) {
    // A null parent also fails this test and throws.
    if (!(parent instanceof VIRLTopology)) {
      throw new IllegalArgumentException("A connection's parent must be the root topology.");
    }

    super.setParent(parent);
    VIRLTopology rootTopology = (VIRLTopology) parent;

    // Only endpoints not yet resolved are filled from the stored paths, as when src and dst were
    // set before the parent. Resolved endpoints are kept as they are.
    if ((source == null) && (src != null)) {
      try {
        source = XPathModelObjectAdapter.toObject(rootTopology, src);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    if ((target == null) && (dst != null)) {
      try {
        target = XPathModelObjectAdapter.toObject(rootTopology, dst);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Sets the source end of the connection.
   *
   * @param source The source of the connection.
   */
  public void setSource(AbstractModelObject source) {
    // Null is refused here, so a null endpoint can only come from the deserialization or setParent
    // paths.
    if (source == null) {
      throw new IllegalArgumentException("A connection's source may not be null");
    }

    this.source = source;
  }

  /**
   * Returns the source (the 'from' side) of the connection.
   *
   * @return The source.
   */
  public AbstractModelObject getSource() {
    return source;
  }

  /**
   * Sets the destination of this link.
   *
   * @param target The destination node.
   */
  public void setTarget(AbstractModelObject target) {
    if (target == null) {
      throw new IllegalArgumentException("A connection's target may not be null");
    }

    this.target = target;
  }

  /**
   * Returns the destination of this connection.
   *
   * @return The destination.
   */
  public AbstractModelObject getTarget() {
    return target;
  }

  /**
   * Sets the source of the connection.&nbsp;Depending on what source of the connection is set, the connection will
   * get registered with the corresponding node upon construction of the source link.
   *
   * @param src The src of the node in XPATH format.
   */
  @XmlAttribute
  public void setSrc(String src) {
    // Assign as it it is.
    this.src = src;

    // Just finish off the link by registering the connection to this endpoint.
    VIRLTopology rootTopology = (VIRLTopology) this.getParent();

    // Without a parent only the string is stored, and setParent resolves it later. If resolution
    // yields null, setSource throws, the error is printed, and source keeps its old value.
    if (rootTopology != null) {
      try {
        this.setSource(XPathModelObjectAdapter.toObject(rootTopology, src));
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Returns the source in XPATH format.
   *
   * @return The source in XPATH format.
   */
  public String getSrc() {

    // A live endpoint wins over the stored string. The path is recomputed on every call, so it
    // follows the node if the node has moved in the tree.
    if (source != null) {
      // Re-obtain the xpath of the source each time we query it in a live topology.
      try {
        src = XPathModelObjectAdapter.toString(source);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    return src;
  }

  /**
   * Sets the destination of the connection.&nbsp;Depending on what destination of the connection is set, the
   * connection will get registered with the corresponding node upon construction of the source link.
   *
   * @param dst The dst of the node in XPATH format.
   */
  @XmlAttribute
  public void setDst(String dst) {
    // Assign as it it is.
    this.dst = dst;

    // Just finish off the link by registering the connection to this endpoint.
    VIRLTopology rootTopology = (VIRLTopology) this.getParent();

    if (rootTopology != null) {
      try {
        this.setTarget(XPathModelObjectAdapter.toObject(rootTopology, dst));
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * The destination of the connection in xpath format.
   *
   * @return The destination in xpath format.
   */
  public String getDst() {

    // Same rule as getSrc: a resolved target always overrides the stored dst.
    if (target != null) {
      // Re-obtain the URI of the node each time we query it in a live topology.
      try {
        dst = XPathModelObjectAdapter.toString(target);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    return dst;
  }

  /**
   * Enables the highlighting on this connection.&nbsp;This should only be used when the connection is part of a path
   * trace result.
   *
   * @param isHighlighting <code>true</code> to highlight this connection;<br>
   *                       <code>false</code> otherwise.
   */
  public void setHighlighting(boolean isHighlighting) {
    this.isHighlighting = isHighlighting;
    // The event fires even when the value is unchanged, with a null old value.
    this.firePropertyChange(PROP_HIGHLIGHTING, null, isHighlighting);
  }

  /**
   * Returns whether this connection is highlighting or not.
   *
   * @return <code>true</code> to highlight the connection;<br>
   *         <code>false</code> otherwise.
   */
  public boolean isHighlighting() {
    return isHighlighting;
  }

  /**
   * <p>
   * Disconnects this connection from the link that it represents, reconnects it with new nodes and forces link
   * refresh.
   * </p>
   *
   * @param newSource One endpoint of the link (new source).
   * @param newTarget The other endpoint of the link (new target).
   */
  public void reconnect(AbstractModelObject newSource, AbstractModelObject newTarget) {
    reconnect(newSource, newTarget, true);
  }

  /**
   * <p>
   * Disconnects this connection from the link that it represents, reconnects it with new nodes and
   * optionally forces a link refresh.
   * </p>
   *
   * @param newSource   One endpoint of the link (new source).
   * @param newTarget   The other endpoint of the link (new target).
   * @param updateGlobal Set to <code>true</code> if you want to update global map right away; to <code>false</code> if
   *                    you will batch updates.
   */
  public void reconnect(AbstractModelObject newSource, AbstractModelObject newTarget, boolean updateGlobal) {
    // Invalid or identical endpoints are rejected before anything is disconnected, so a refused
    // call leaves the old link intact.
    if ((newSource == null) || (newTarget == null)) {
      throw new IllegalArgumentException();
    }
    if (newSource == newTarget) {
      throw new IllegalArgumentException();
    }
    // Order matters here. disconnect must run while source and target still point at the old
    // nodes; after the setters it would remove the connection from the new ones.
    disconnect(updateGlobal); // Kill the links to the OLD model objects.
    setSource(newSource);
    setTarget(newTarget);
    reconnect(updateGlobal); // Make the links to the NEW model objects (a.k.a the reconnection).
  }

  /**
   * Sets the tag handles associated with this connection.
   *
   * @param tags The tag handles associated with this connection.
   */
  public void setTags(List<String> tags) {
    this.tags = tags;
    this.firePropertyChange(PROP_TAGS, null, this.tags);
  }

  /**
   * Returns the tag handles associated with this connection.
   *
   * @return The list of tag handles associated with this connection.
   */
  public List<String> getTags() {
    return this.tags;
  }

  /**
   * Makes the actual link between the connection and the nodes it connects.
   */
  public void reconnect() {
    reconnect(true);
  }

  /**
   * <p>
   * Makes the actual link between the connection and the nodes it connects.&nbsp;It also broadcasts the appropriate
   * event to the top of the topology within which the connection and the two nodes it refers belong to.
   * </p>
   *
   * @param updateGlobal <code>true</code> to enable processing global lists if needed.
   */
  public void reconnect(boolean updateGlobal) {
    // This guard makes repeated calls harmless, so no endpoint gets the connection added twice.
    if (isConnected) {
      return;
    }

    // Make objects aware of their connection.
    source.addConnection(this);
    // Both endpoints must be resolved at this point, or this throws NullPointerException.
    target.addConnection(this);
    isConnected = true;

    // Send an event to let the parent topology know the whole new connection (a.k.a new link).
    if (updateGlobal) {
      ((VIRLTopology) getParent()).addGlobalConnection(this);
    }
  }

  /**
   * <p>
   * Disconnects this connection (and by extension the link that it represents from the nodes at its endpoints).
   * </p>
   */
  public void disconnect() {
    disconnect(true);
  }

  /**
   * <p>
   * Disconnects this connection (and by extension the link that it represents from the nodes at its endpoints).&nbsp;
   * It also broadcasts the appropriate event to the top of the topology within which the connection and the two nodes
   * it refers belong to.
   * </p>
   *
   * @param updateGlobal <code>true</code> to enable processing of global lists if needed.
   */
  public void disconnect(boolean updateGlobal) {
    // A connection that is not linked is left alone, so calling disconnect twice is harmless.
    if (!isConnected) {
      return;
    }

    // Make objects aware of the disconnection.
    source.removeConnection(this);
    target.removeConnection(this);
    isConnected = false;

    // With false, the topology's global list is left untouched and the caller must bring it up to
    // date.
    if (updateGlobal) {
      // Let the parent topology know that the link is gone.
      ((VIRLTopology) getParent()).removeGlobalConnection(this);
    }
  }

  @Override
  public String toString() {
    return source + " <--> " + target;
  }

  @Override
  public void accept(IModelVisitor visitor) {
    visitor.visitVIRLConnection(this);
  }
}
