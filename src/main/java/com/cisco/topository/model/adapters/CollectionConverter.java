package com.cisco.topository.model.adapters;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.ChildList;
import com.cisco.topository.model.ConnectionList;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.jackrabbit.ocm.manager.collectionconverter.ManageableObjects;
import org.apache.jackrabbit.ocm.manager.collectionconverter.impl.DefaultCollectionConverterImpl;
import org.apache.jackrabbit.ocm.manager.collectionconverter.impl.ManageableCollectionImpl;
import org.apache.jackrabbit.ocm.manager.objectconverter.ObjectConverter;
import org.apache.jackrabbit.ocm.mapper.Mapper;
import org.apache.jackrabbit.ocm.mapper.model.CollectionDescriptor;
import org.apache.jackrabbit.ocm.reflection.ReflectionUtils;

/**
 * Stores the children of a container and the connections and annotations of a topology as child
 * nodes of one collection node, each named by its element name (group, node, connection, rect, ...) and
 * typed by its own class's mapping; they are read back by their stored class names. An update
 * replaces the stored collection; a missing one reads as an empty list.
 */
public class CollectionConverter extends DefaultCollectionConverterImpl {

    /** The field of AbstractContainer that holds the children. */
    private static final String CHILDREN_FIELD = "children";

    /** The field of AbstractAnnotation that holds the anchor's path. */
    private static final String ANCHOR_FIELD = "anchorObject";

    @SuppressWarnings("rawtypes")
    public CollectionConverter(Map atomicTypeConverters, ObjectConverter objectConverter, Mapper mapper) {
        super(atomicTypeConverters, objectConverter, mapper);
    }

    @Override
    protected void doInsertCollection(Session session, Node parentNode, CollectionDescriptor descriptor,
            ManageableObjects objects) throws RepositoryException {
        if (objects == null) {
            return;
        }
        Node collectionNode = parentNode.addNode(getCollectionJcrName(descriptor));
        for (Iterator<?> items = objects.getIterator(); items.hasNext();) {
            Object item = items.next();
            String name = item instanceof AbstractModelObject ? ((AbstractModelObject) item).getElementName()
                    : item instanceof AbstractAnnotation ? item.getClass().getAnnotation(XmlRootElement.class).name()
                    : descriptor.getJcrElementName();
            objectConverter.insert(session, collectionNode, name, item);
        }
    }

    @Override
    protected void doUpdateCollection(Session session, Node parentNode, CollectionDescriptor descriptor,
            ManageableObjects objects) throws RepositoryException {
        String jcrName = getCollectionJcrName(descriptor);
        if (parentNode.hasNode(jcrName)) {
            parentNode.getNode(jcrName).remove();
        }
        doInsertCollection(session, parentNode, descriptor, objects);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected ManageableObjects doGetCollection(Session session, Node parentNode, CollectionDescriptor descriptor,
            Class collectionFieldClass) throws RepositoryException {
        List<Object> items = getItems(session, parentNode, getCollectionJcrName(descriptor));
        if (ConnectionList.class.isAssignableFrom(collectionFieldClass)) {
            VIRLTopology topology = getTopologyWithChildren(session, parentNode);
            // Added as the XML reader adds them: each one resolves its endpoints and connects.
            ConnectionList connections = topology.getGlobalConnections();
            for (Object connection : items) {
                connections.add((VIRLConnection) connection);
            }
            return new ManageableCollectionImpl(connections);
        }
        if (AbstractAnnotation.JCR_COLLECTION_NAME.equals(descriptor.getJcrName())) {
            // An anchor is read as the XML reader reads it: by its path in the topology being read.
            AbstractModelObjectAdapter anchors = new AbstractModelObjectAdapter();
            anchors.setRoot(getTopologyWithChildren(session, parentNode));
            for (Object item : items) {
                AbstractAnnotation annotation = (AbstractAnnotation) item;
                Node node = session.getNode(annotation.getTopositoryPath());
                if (node.hasProperty(ANCHOR_FIELD)) {
                    annotation.setAnchorObject((AbstractModelObject) anchors.getObject(node.getProperty(ANCHOR_FIELD).getValue()));
                }
            }
            return new ManageableCollectionImpl(items);
        }
        Collection collection = (Collection) ReflectionUtils.newInstance(collectionFieldClass);
        collection.addAll(items);
        return new ManageableCollectionImpl(collection);
    }

    /**
     * A connection or an anchor finds its object by its path among the topology's children, so
     * those are set first. The topology being read and its children come from OCM's per-read
     * cache, so these are the very objects OCM sets later.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private VIRLTopology getTopologyWithChildren(Session session, Node parentNode) throws RepositoryException {
        VIRLTopology topology = (VIRLTopology) objectConverter.getObject(session, parentNode.getPath());
        CollectionDescriptor children = mapper.getClassDescriptorByClass(VIRLTopology.class)
                .getCollectionDescriptor(CHILDREN_FIELD);
        ChildList childList = new ChildList();
        childList.addAll((List) getItems(session, parentNode, getCollectionJcrName(children)));
        topology.setChildren(childList);
        return topology;
    }

    private List<Object> getItems(Session session, Node parentNode, String jcrName) throws RepositoryException {
        List<Object> items = new ArrayList<Object>();
        if (parentNode.hasNode(jcrName)) {
            for (NodeIterator nodes = parentNode.getNode(jcrName).getNodes(); nodes.hasNext();) {
                items.add(objectConverter.getObject(session, nodes.nextNode().getPath()));
            }
        }
        return items;
    }
}
