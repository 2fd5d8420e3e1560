package com.cisco.topository.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The xml element map from a String key to an extension object. Stored as an
 * ArrayList for querying the elements and as a HashMap for quick look-ups.
 * 
 * List operations that would break the parity between the elements present in
 * the list and the key-value entries in the hash map are disallowed.
 */
public class ExtensionMap extends ArrayList<Extension> {

	private static final long serialVersionUID = 1L;
	
	public static final String JCR_COLLECTION_NAME = "extensions";
	public static final String PROP_EXTENSIONS     = "AbstractModelObject.extensions";

	private Map<String, Extension> map = new HashMap<String, Extension>();

	private AbstractModelObject parent;
	
	/**
	 * Creates an extension map owned by the given model object.
	 */
	public ExtensionMap(AbstractModelObject abstractModelObject) {
		setParent(abstractModelObject);
	}
		
	public ExtensionMap() {}
	
	/**
	 * Method invoked by Java during deserialization
	 * 
	 * @param in the stream from which the extension map has to be read
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Field initializers do not run during deserialization, so the map is created here before
		// the default fields are read.
		map = new HashMap<String, Extension>();
		in.defaultReadObject();
		setParent(parent);
	}

	public void setParent(AbstractModelObject parent) {
		this.parent = parent;
	}

	/**
	 * Returns the content, not the Extension. A missing key and a null content both give null.
	 */
	public Object get(String key) {
		Extension extension = map.get(key);
		return extension != null ? extension.getContent() : null;
	}
		
	/**
	 * These positional and bulk list changes would let the list and the map drift apart, so they
	 * always throw.
	 */
	@Deprecated
	@Override 
	public void add(int index, Extension element) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public boolean addAll(Collection<? extends Extension> c) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public boolean addAll(int index, Collection<? extends Extension> c) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public Extension remove(int index) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");		
	}
	@Deprecated
	@Override 
	protected void removeRange(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	@Deprecated
	@Override 
	public Extension set(int index, Extension element) {
		throw new UnsupportedOperationException("This method is disallowed in the ExtensionMap.");
	}
	
	/**
	 * Append the specified extension to the end of the currently available list
	 * of extensions and fire a property change event.
	 * 
	 * @param extension the extension to be added
	 */
	@Override
	public boolean add(Extension extension) {
		// An existing key is rejected, not replaced (unlike put), so oldExtension is always null
		// here. The event fires before the list is appended.
		if (map.containsKey(extension.getKey())) return false;
		Extension oldExtension = map.put(extension.getKey(), extension);
		if (parent != null) parent.firePropertyChange(PROP_EXTENSIONS, oldExtension, extension);
		return super.add(extension);
	}

	/**
	 * Put the passed key and value into the extension map
	 * 
	 * @param key the key associated with the value
	 * @param value the value to be stored
	 * 
	 * @return the currently replaced extension object, if any; null otherwise
	 */
	public Extension put(String key, Object value) {
		Extension newExtension = new Extension(key, value);
		// Replacing a key moves it to the end of the list. For example, with keys a, b, c,
		// put("a", x) leaves the order b, c, a.
		Extension oldExtension = map.put(key, newExtension);
		if (oldExtension != null) super.remove(oldExtension);
		super.add(newExtension);
		if (parent != null) parent.firePropertyChange(PROP_EXTENSIONS, oldExtension, newExtension);
		return oldExtension;
	}

	/**
	 * Remove the extension from this node, given the key as the parameter to
	 * the method.
	 * 
	 * @param key the key whose value is to be removed
	 * 
	 * @return the value of the key
	 */
    public Object remove(String key) {
    	Extension extension = map.remove(key);
    	super.remove(extension);
    	if (extension == null) return null;
    	if (parent != null) parent.firePropertyChange(PROP_EXTENSIONS, null, null);
    	return extension.getContent();
    }
    
	/**
	 * Return the entry set of the underlying map of extensions
	 * 
	 * @return the entry set of the extensions, keyed by extension key
	 */
    public Set<Map.Entry<String, Extension>> entrySet() {
		// Iteration follows HashMap order, not the list order.
		return map.entrySet();
	}

    @Override
	public void clear() {
		// The event fires only if there was something to remove.
		boolean cleared = !isEmpty();
		map.clear();
		super.clear();
		if (cleared && parent != null) parent.firePropertyChange(PROP_EXTENSIONS, null, null);
	}

}
