package com.cisco.topository.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * This list acts as a pass through to the underlying list but is also
 * used for firing property change events during any modifications to the list.
 */
public class ChildList extends ArrayList<AbstractModelObject> {

	private static final long serialVersionUID = 1L;
	
	public static final String PROP_CHILD_ADDED   = "AbstractContainer.childAdded";
	public static final String PROP_CHILD_REMOVED = "AbstractContainer.childRemoved";

	/**
	 * Cached version of the parent model object which should be connecting with
	 * this child list object.
	 */
	private AbstractContainer parent;

	/**
	 * Creates a child list owned by the given container.
	 */
	public ChildList(AbstractContainer parent) {
		this.parent = parent;
	}
	
	/**
	 * With no parent, no change events are fired until setParent is called.
	 */
	public ChildList() {}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// After reading, the stored parent is applied again to every child. The children's parent
		// links are written separately, through AbstractModelObject.writeObject.
		this.setParent(parent);		
	}

	public void setParent(AbstractContainer parent) {
		this.parent = parent;
		// Each child's setParent fires PROP_PARENT, which propagates up to the new parent.
		for (AbstractModelObject child : this)
			child.setParent(parent);
	}

	/**
	 * Add a single child to the list and connect this object as the parent for
	 * this object, and fire a property change event
	 * 
	 * @param child the child to be added
	 * 
	 * @return true, if the child is added; false otherwise
	 */
	@Override
	public boolean add(AbstractModelObject child) {
		return add(child, true);
	}

	/**
	 * Add a single child to the list, and if the parent needs to be changed to
	 * this model object then do so, and also fire a property change.
	 * 
	 * @param child the child to be appended
	 * @param updateParent boolean value which tells whether the parent of the
	 *        child needs to be changed to this model object or not
	 * 
	 * @return true, if the element is successfully appended, false otherwise.
	 */
	public boolean add(AbstractModelObject child, boolean updateParent) {
		// Null and duplicates are rejected. The duplicate check uses equals, so two distinct
		// objects that are equal cannot both be children. The check scans the list on every add.
		if (child == null || contains(child)) return false; 
		if (super.add(child)) {
			// The parent is set before the event, so listeners see the child already attached.
			if (updateParent) child.setParent(parent);
			if (parent != null) parent.firePropertyChange(PROP_CHILD_ADDED, null, child);
			return true;
		}
		return false;
	}
	
	/**
	 * Add a collection of children to the list, connect this object
	 * as the parent, and fire property change events
	 * 
	 * @param children the collection of children to be added
	 * 
	 * @return true if the collection is successfully appended.
	 */
	@Override
	public boolean addAll(Collection<? extends AbstractModelObject> children) {
		return addAll(children, true);
	}

	/**
	 * Add all the children to the list, and if the parent needs to be changed 
	 * to this model object then do so, and also fire a property change.
	 * 
	 * @param children the collection of children to be added
	 * @param updateParent boolean value which tells whether the parent of the
	 *        children needs to be changed to this model object or not
	 * 
	 * @return true, if the elements are successfully appended, false otherwise.
	 */
	public boolean addAll(Collection<? extends AbstractModelObject> children, boolean updateParent) {
		// The call is rejected only when every element is already present; an empty collection
		// also returns false. With partial overlap, only the elements not yet present are appended.
		if (children == null || containsAll(children)) return false; 
		ArrayList<AbstractModelObject> newChildren = new ArrayList<AbstractModelObject>(children);
		newChildren.removeAll(this);
		if (super.addAll(newChildren)) {
			if (updateParent) 
				for (AbstractModelObject child : newChildren) child.setParent(parent);
			// One event is fired for the whole batch, with this list as the new value.
			if (parent != null) parent.firePropertyChange(PROP_CHILD_ADDED, null, this);
			return true;
		}
		return false;
	}
	
	/**
	 * Remove a single child from the list, disconnect it from its parent, and
	 * fire a property change event.
	 * 
	 * @param child the child to be removed
	 * 
	 * @return true, if the child is removed; false otherwise
	 */
	@Override
	public boolean remove(Object child) {
		return remove(child, true);
	}

	/**
	 * Remove a single child from the list and if the parent also needs to be
	 * emptied, then do the same.
	 * 
	 * @param object the child element to be removed from the list
	 * @param updateParent whether the parent needs to be referenced to null or
	 *        not
	 * 
	 * @return true, if the removal of the child element is successful; false
	 *         otherwise
	 */
	public boolean remove(Object object, boolean updateParent) {
		// Objects that are not model objects return false and leave the list untouched.
		if (!(object instanceof AbstractModelObject)) return false;
		AbstractModelObject child = (AbstractModelObject)object;
		if (super.remove(child)) {
			if (updateParent) child.setParent(null);
			if (parent != null) parent.firePropertyChange(PROP_CHILD_REMOVED, null, child);
			return true;
		}
		return false;
	}
	
	/**
	 * Clear the children from the list, and set the parent of each of the
	 * children to null.
	 */
	@Override
	public void clear() {
		clear(true);
	}

	/**
	 * Clear the children, and if the parent also needs to be cleared then do
	 * the same. Also fire a property change event.
	 * 
	 * @param updateParent whether the parent needs to be referenced to null or
	 *        not
	 */
	public void clear(boolean updateParent) {
		// Parents are cleared before super.clear, while the elements can still be iterated. The
		// event fires even when the list was already empty.
		if (updateParent) 
			for (AbstractModelObject child : this)
				child.setParent(null);
		super.clear();
		if (parent != null) parent.firePropertyChange(PROP_CHILD_REMOVED, null, null);
	}
	
	public void sortContents(Comparator<? super AbstractModelObject> comparator) {
		Collections.sort(this, comparator);
		// A sort is reported as PROP_CHILD_ADDED, with null values.
		if (parent != null) parent.firePropertyChange(PROP_CHILD_ADDED, null, null);		
	}

	/**
	 * When deep is true, the search recurses through the children of nested containers.
	 */
	public boolean contains(Object object, boolean deep) {
		if (super.contains(object)) return true;
		if (deep)
			for (AbstractModelObject modelObject : this)
				if (modelObject instanceof AbstractContainer && 
					((AbstractContainer)modelObject).getChildren().contains(object, true))
					return true;
		return false;
	}
	
	/**
	 * Checks if the other object, denoted by the obj parameter is equal
	 * to the current object. Equality is tested based on the number of children
	 * and their order in the list.
	 * 
	 * @param obj the object to be compared with.
	 * @return true, if both the objects are similar; false otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality is ordered and element-wise. The owning parent is not compared.
		if (obj == this) return true;
		if (!(obj instanceof ChildList)) return false;
		ChildList children = (ChildList)obj;
		if (size() != children.size()) return false;
		for (int i=0; i<children.size(); i++) {
			if (!AbstractModelObject.areEqual(get(i), children.get(i))) 
				return false;
		}
		return true;
	}
}
