/*
 * Models the root of a topology: a container that adds a simulation engine, a schema version, and
 * lists of global connections and annotations. These are mapped to XML through JAXB and to
 * repository nodes of type virl:topology through OCM. The connection list is bound to this
 * topology as its root when it is created and again when setGlobalConnections replaces it.
 * updateModelObject merges another topology into this one, firing setter events only for changed
 * scalar values and refilling the global lists in place so their instances are kept. The static
 * getTopology walks any model object up to its root topology, and getSimID uses it to read the
 * simulation id from runtime state.
 */
package com.cisco.topository.model;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.TopositoryUtils;
import com.cisco.topository.model.adapters.CollectionConverter;
import com.cisco.topository.model.adapters.FloatConverter;
import com.cisco.topository.model.adapters.SimEngineEnumAdapter;
import com.cisco.topository.model.annotations.AbstractAnnotation;
import com.cisco.topository.model.annotations.EllipseAnnotation;
import com.cisco.topository.model.annotations.LineAnnotation;
import com.cisco.topository.model.annotations.RectangleAnnotation;
import com.cisco.topository.model.annotations.TextAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Collection;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType = "virl:topology", extend = AbstractContainer.class)
@XmlRootElement(name = VIRLTopology.ELEMENT_NAME)
@XmlSeeAlso( { VIRLGroup.class, AbstractContainer.class, AbstractModelObject.class, VIRLConnection.class, VIRLNode.class, VIRLInterface.class,
        RectangleAnnotation.class, EllipseAnnotation.class, LineAnnotation.class, TextAnnotation.class })
public class VIRLTopology extends AbstractContainer {

    private static final long            serialVersionUID               = 1L;

    public static final String           ELEMENT_NAME                   = "topology";
    public static final String           PROP_SIMULATION_ENGINE         = "VIRLTopology.simEngine";
    public static final String           PROP_ANNOTATIONS               = "VIRLTopology.annotations";
    public static final String           EXT_MANAGEMENT_NETWORK         = "management_network";
    public static final String           EXT_MANAGEMENT_LXC             = "management_lxc";
    public static final String           EXT_STATIC_SERIAL_PORT_OFFSET  = "static_serial_port_offset";

    public static final String           STATE_SIMID                    = "VIRLTopology.simID";
 
    @XmlEnum
    public static enum SimulationEngine {
        /**
         * None takes its label from TopositoryUtils.NOT_SPECIFIED; toString returns each
         * constant's label.
         */
        None(TopositoryUtils.NOT_SPECIFIED), VXR("VXR"), OPENSTACK("OPENSTACK");

        private String label;

        SimulationEngine(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

    };

    public static final SimulationEngine DEFAULT_SIMULATION_ENGINE = SimulationEngine.None;

    private SimulationEngine             simulationEngine               = DEFAULT_SIMULATION_ENGINE;

    // Built in a field initializer with the root found by getTopology(this); a topology with no
    // parent resolves to itself.
    @Collection(jcrElementName = "connection", collectionConverter = CollectionConverter.class)
    private ConnectionList               globalConnections              = new ConnectionList(VIRLTopology.getTopology(this));

    @Collection(jcrName = AbstractAnnotation.JCR_COLLECTION_NAME, collectionConverter = CollectionConverter.class)
    private List<AbstractAnnotation>     globalAnnotations              = new ArrayList<AbstractAnnotation>();
    // Starts at TopositoryUtils.VIRL_SCHEMA_VERSION, but only a parentless topology reports it
    // through getSchemaVersion.
    private Float                        schemaVersion            = TopositoryUtils.VIRL_SCHEMA_VERSION;

    public VIRLTopology() {
        super();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Recreates the connection and annotation lists before the default deserialization.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Deserialization skips field initializers, so both lists are first rebuilt empty.
        // defaultReadObject then replaces them with whatever the stream holds, leaving empty lists
        // rather than null when it holds none.
        this.globalConnections = new ConnectionList(VIRLTopology.getTopology(this));
        this.globalAnnotations = new ArrayList<AbstractAnnotation>();

        in.defaultReadObject();
    }

    @Override
    public void updateModelObject(AbstractModelObject modelObject) {
        // Callers must pass a VIRLTopology, or the cast throws ClassCastException.
        VIRLTopology newTopology = (VIRLTopology) modelObject;

        // Reads the fields directly, so None is compared as None rather than as the null the
        // getter returns.
        if (!areEqual(simulationEngine, newTopology.simulationEngine)) {
            this.setSimulationEngine(newTopology.simulationEngine);
        }

        if (!areEqual(schemaVersion, newTopology.schemaVersion)) {
            this.setSchemaVersion(newTopology.schemaVersion);
        }

        super.updateModelObject(modelObject);

        if (!areEqual(globalAnnotations, newTopology.globalAnnotations)) {
            // Clears and refills the existing list instead of taking the other one, so this
            // topology keeps its own list instance. This method fires no annotation event here.
            globalAnnotations.clear();
            globalAnnotations.addAll(newTopology.globalAnnotations);
        }

        if (!areEqual(globalConnections, newTopology.globalConnections)) {

            // if any global connection added/removed then just swap lists completely
            if (newTopology.globalConnections.size() != globalConnections.size()) {
                // Clearing and refilling keeps this ConnectionList instance and the root topology
                // it was bound to.
                globalConnections.clear();
                globalConnections.addAll(newTopology.globalConnections);
                // otherwise update/try to update each item in the list
            } else {
                // With equal sizes, entries are paired by index and only differing pairs are
                // merged. With three connections where only the second differs, only
                // connections.get(1).updateModelObject runs. The copy holds the same connection
                // objects, so each update reaches the live list's entries.
                ArrayList<VIRLConnection> connections = new ArrayList<VIRLConnection>(globalConnections);
                for (int c = 0; c < globalConnections.size(); c++) {
                    if (!areEqual(newTopology.globalConnections.get(c), connections.get(c)))
                        connections.get(c).updateModelObject(newTopology.globalConnections.get(c));
                }
            }

        }

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof VIRLTopology))
            return false;

        VIRLTopology topology = (VIRLTopology) obj;

        // Compares the engine, both global lists and the schema version before deferring to the
        // container's equals.
        return areEqual(simulationEngine, topology.simulationEngine) && areEqual(globalConnections, topology.globalConnections)
                && areEqual(globalAnnotations, topology.globalAnnotations) && areEqual(schemaVersion, topology.schemaVersion) && super.equals(obj);
    }

    // The JAXB annotations sit on the setter, the OCM one on the getter, where OCM reads it. Both
    // write through getSimulationEngine, which maps None to null, so None is never stored; OCM
    // reads the missing property as virl.cnd's default, None.
    @XmlAttribute
    @XmlJavaTypeAdapter(SimEngineEnumAdapter.class)
    public void setSimulationEngine(SimulationEngine simulationEngine) {
        this.simulationEngine = simulationEngine;
        this.firePropertyChange(PROP_SIMULATION_ENGINE, null, simulationEngine);
    }

    @Field(converter = SimEngineEnumAdapter.class)
    public SimulationEngine getSimulationEngine() {
        return simulationEngine == DEFAULT_SIMULATION_ENGINE ? null : simulationEngine;
    }

    @XmlElement(name = "connection")
    public ConnectionList getGlobalConnections() {
        return globalConnections;
    }

    public void setGlobalConnections(ConnectionList globalConnections) {
        this.globalConnections = globalConnections;
        // A new list is bound to this topology as its root. The event carries no values and fires
        // on any replacement, including null.
        if (globalConnections != null)
            globalConnections.setRootTopology(this);
        this.firePropertyChange(ConnectionList.PROP_GLOBALCONNECTION_ADDED, null, null);
    }

    public boolean addGlobalConnection(VIRLConnection connection) {
        // Delegates to the list; this method itself fires no event.
        return globalConnections.add(connection);
    }

    public boolean removeGlobalConnection(VIRLConnection connection) {
        return globalConnections.remove(connection);
    }

    @XmlElementWrapper(name = "annotations")
    @XmlElements(value = { @XmlElement(name = "rect", type = RectangleAnnotation.class), @XmlElement(name = "ellipse", type = EllipseAnnotation.class),
            @XmlElement(name = "line", type = LineAnnotation.class), @XmlElement(name = "text", type = TextAnnotation.class) })
    public List<AbstractAnnotation> getGlobalAnnotations() {
        return globalAnnotations;
    }

    public void setGlobalAnnotations(List<AbstractAnnotation> globalAnnotations) {
        this.globalAnnotations = globalAnnotations;
        this.firePropertyChange(PROP_ANNOTATIONS, null, null);
    }

    public boolean addGlobalAnnotation(AbstractAnnotation annotation) {
        boolean res = false;
        // A null annotation is ignored and returns false. The event carries the added annotation
        // as its new value.
        if (annotation != null && globalAnnotations.add(annotation)) {
            this.firePropertyChange(PROP_ANNOTATIONS, null, annotation);
            res = true;
        }
        return res;
    }

    public boolean removeGlobalAnnotation(AbstractAnnotation annotation) {
        boolean res = false;
        // Fires the same property name as adding, with the removed annotation as its new value, so
        // listeners must inspect the list to tell a removal from an addition.
        if (annotation != null && globalAnnotations.remove(annotation)) {
            this.firePropertyChange(PROP_ANNOTATIONS, null, annotation);
            res = true;
        }
        return res;
    }

    @XmlAttribute
    public void setSchemaVersion(Float schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    @Field(converter = FloatConverter.class)
    public Float getSchemaVersion() {
        // Only a parentless topology reports its version; a nested one returns null, so OCM writes
        // the version only at the root.
        return getParent() == null? schemaVersion: null;
    }

    public static VIRLTopology getTopology(AbstractModelObject modelObject) {
        // A parentless topology is its own root; anything else climbs until it reaches an ancestor
        // with no parent.
        if (modelObject instanceof VIRLTopology && modelObject.getParent() == null) {
            return (VIRLTopology) modelObject;
        }
        AbstractContainer parent = modelObject.getParent();
        while (parent != null && parent.getParent() != null) {
            parent = parent.getParent();
        }
        // For a node in a group in a topology, the climb goes from the group to the topology and
        // stops there, because the topology has no parent. A root that is not a VIRLTopology gives
        // null, as does a parentless object that is not a topology.
        return parent instanceof VIRLTopology ? (VIRLTopology) parent : null;
    }

    public static String getSimID(AbstractModelObject modelObject) {
        VIRLTopology topology = getTopology(modelObject);
        // Returns null when no root topology is found. Otherwise it returns the runtime state
        // under STATE_SIMID cast to String, which may itself be null.
        return topology != null ? (String)topology.getRuntimeState(STATE_SIMID) : null;
    }
    
    @Override
    public void accept(IModelVisitor visitor) {
        super.accept(visitor);
        // Visit order is the inherited content first, then the global connections, then the
        // annotations, with the topology's own callback last.
        for(VIRLConnection connection: globalConnections) {
            connection.accept(visitor);
        }
        for(AbstractAnnotation annotation: globalAnnotations) {
            annotation.accept(visitor);
        }
        visitor.visitVIRLTopology(this);
    }
}
