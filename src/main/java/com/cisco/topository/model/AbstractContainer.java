package com.cisco.topository.model;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.adapters.CollectionConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Collection;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * An abstract container holds an ordered list of child model objects. Its severity, equality,
 * updates and visitor traversal all include those children.
 */
@Node(extend=AbstractModelObject.class, isAbstract=true)
@XmlTransient
public abstract class AbstractContainer extends AbstractModelObject {
	
	private static final long serialVersionUID = 1L;

	@Collection(collectionConverter=CollectionConverter.class)
	private ChildList children = new ChildList(this);

	/**
	 * Recreates an empty child list owned by this container before the
	 * serialized state is read.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Field initializers do not run during deserialization, so the list is created here.
		// defaultReadObject then replaces it with the stored list, whose own readObject re-parents
		// its children.
		children = new ChildList(this);
		in.defaultReadObject();
	}

	@Override
	public int getMaxSeverity() {
		// -1 means no marker on this container or anywhere below it. Each child reports the
		// maximum of its own subtree.
		int maxSeverity = -1;
		for (AbstractModelObject child : children)
			maxSeverity = Math.max(child.getMaxSeverity(), maxSeverity);
		return Math.max(maxSeverity, super.getMaxSeverity());
	}
	
	@Override
	public void updateModelObject(AbstractModelObject modelObject) {
		AbstractContainer newContainer = (AbstractContainer)modelObject; 
		// Update the children, if the lists are not equal.
		// If the sizes of the lists differ, the children list is cleared and the
		// new children get added in their new order. If the sizes of the lists
		// are the same, then each old child object that differs is updated with
		// the corresponding new child object, without changing the sequence of
		// the children in the old list.
		if (!areEqual(children, newContainer.children)) { // update the children if the lists differ
			// When the sizes differ, the old children are detached (parent set to null) and the
			// new ones are added. Those new objects get this container as parent while they are
			// still listed in newContainer.
			if (newContainer.children.size() != children.size()) { // replace the whole list, if size mismatches
				children.clear();
				children.addAll(newContainer.children);			
			} else { // traverse the list and check for differences, if the size is same
				// When the sizes match, positions are compared by index. The existing child
				// objects and their order are kept, and each differing child takes on its
				// counterpart's values.
				for (int c=0; c<children.size(); c++) {
					if (!areEqual(newContainer.children.get(c), children.get(c)))
						children.get(c).updateModelObject(newContainer.children.get(c));
				}
			}
		}
		// Extensions, markers and runtime states are updated after the children.
		super.updateModelObject(modelObject);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) 
			return true;
		if (!(obj instanceof AbstractContainer))
			return false;
		// Children are compared in order, so the same children in a different order are not equal.
		return areEqual(children, ((AbstractContainer)obj).children) && super.equals(obj);
	}

	/**
	 * Append the specified child at the end of the current list of children
	 * and fire a property change event that indicates that a child has been 
	 * added to the parent node.
	 * 
	 * @param child the child to be added
	 * 
	 * @return true if this is a new child for this node; false otherwise
	 */
	public boolean addChild(AbstractModelObject child) {
		// Returns false for null or for a child already present by equals.
		return children.add(child);		
	}

	/**
	 * Add a collection of children to this node and fire a property change
	 * event for the parent node.
	 * 
	 * @param newChildren the collection of new children
	 * 
	 * @return True, if the children list for this node successfully appended 
	 * the newChildren list. False indicates that children could not be added
	 * (for example, the collection is null or all its children are already present).
	 */
	public boolean addChildren(List<AbstractModelObject> newChildren) {
		return children.addAll(newChildren);
	}
	
	/**
	 * Remove the child element from this node and fire a property change
	 * event indicating that the child has been removed from the node.
	 * 
	 * @param child the child to be removed
	 * 
	 * @return True, if a child is successfully removed from this node. False
	 * indicates that the child element could not be removed from this node
	 * (e.g. the child does not exist in the children list).
	 */
	public boolean removeChild(AbstractModelObject child) {
		return children.remove(child);
	}

	public void sortChildren(Comparator<? super AbstractModelObject> comparator) {
		children.sortContents(comparator);
	}
	
	/**
	 * Return the children of this node.
	 * 
	 * @return the children of this node
	 */
	@XmlAnyElement(lax=true)
	public ChildList getChildren() {
		return children;
	}
	
	/**
	 * Set the children of this node to the provided list. The current list of
	 * children, if any, will be replaced with the provided list.
	 * 
	 * @param children the new set of children
	 */
	public void setChildren(ChildList children) {
		this.children = children;
		// A null list is stored as is. Otherwise every element is re-parented to this container.
		if (children != null) children.setParent(this);
		// Fires with null old and new values, even though the whole list was replaced.
		firePropertyChange(ChildList.PROP_CHILD_ADDED, null, null);
	}

	@Override
	public void accept(IModelVisitor visitor) {
		// Only descendants are visited, not the container itself.
		for (AbstractModelObject child : children)
			child.accept(visitor);
	}

}
