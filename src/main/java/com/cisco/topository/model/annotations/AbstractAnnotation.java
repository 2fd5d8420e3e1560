/*
 * Defines the shared base for the typed annotations (rectangle, ellipse, line and text): an
 * optional anchor model object, a repository path, and the property-change plumbing that subclass
 * setters fire through. The listener registry is transient, so it is rebuilt in the constructor
 * and again in readObject. deepCopy relies on that Java serialization round trip. Equality and
 * updateModelObject cover only the anchor here; subclasses compare and copy their own fields and
 * then delegate up.
 */
package com.cisco.topository.model.annotations;

import com.cisco.topository.FastByteArrayOutputStream;
import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.ICopyable;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.adapters.AbstractModelObjectAdapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(isAbstract = true)
@XmlTransient
@XmlSeeAlso(
{ RectangleAnnotation.class, EllipseAnnotation.class, LineAnnotation.class, TextAnnotation.class })
public abstract class AbstractAnnotation implements Serializable, ICopyable
{
	private static final long serialVersionUID = 1L;

	// Transient because listeners are not part of an annotation's state; without the rebuild in
	// readObject every listener call on a deserialized copy would fail on null.
	private transient PropertyChangeSupport pcsDelegate;

	public final static String JCR_COLLECTION_NAME = "annotations";
	public static final String PROP_ANCHOR = "AbstractAnnotation.anchor";
	public static final String PROP_FILLOPACITY = "AbstractAnnotation.fillOpacity";
	public static final String PROP_FILLCOLOR = "AbstractAnnotation.fillColor";
	public static final String PROP_STROKEOPACITY = "AbstractAnnotation.strokeOpacity";
	public static final String PROP_STROKECOLOR = "AbstractAnnotation.strokeColor";
	public static final String PROP_STROKEWIDTH = "AbstractAnnotation.strokeWidth";
	public static final String PROP_STROKEPATTERN = "AbstractAnnotation.strokePattern";

	// Implied values are what a subclass getter treats as absent and reports as null, so
	// attributes left at these values are not written out.
	public static final Float IMPLIED_FILLOPACITY = 1.0f;
	public static final RGBColor IMPLIED_FILLCOLOR = new RGBColor(0, 0, 0);
	public static final Float IMPLIED_STROKEOPACITY = 1.0f;
	public static final RGBColor IMPLIED_STROKECOLOR = new RGBColor(0, 0, 0);
	public static final Integer IMPLIED_STROKEWIDTH = 1;
	public static final StrokePattern IMPLIED_STROKEPATTERN = StrokePattern.Solid;

	// Stroke width that initNonSVGDefaults applies, distinct from the implied width of 1.
	public static final int DEFAULT_STROKEWIDTH = 3;

	public enum Type
	{
		Rectangle, Ellipse, Line, Text
	}

	@Field(converter = AbstractModelObjectAdapter.class)
	@XmlJavaTypeAdapter(AbstractModelObjectAdapter.class)
	@XmlAttribute
	private AbstractModelObject anchorObject;

	// Marked transient, so Java serialization skips it and a deepCopy result has a null path until
	// one is set.
	@Field(path = true)
	private transient String topositoryPath;

	@XmlEnum
	public enum StrokePattern
	{
		Solid("solid"), Dot("dot"), Dash("dash"), DashDot("dash-dot"), DashDotDot("dash-dot-dot");

		private String xmlName;

		private StrokePattern(String xmlName)
		{
			this.xmlName = xmlName;
		}

		/**
		 * Returns the lower-case hyphenated form rather than the constant name, for example
		 * DashDot gives "dash-dot".
		 */
		@Override
		public String toString()
		{
			return xmlName;
		}
	}

	public abstract Type getType();

	public abstract void initNonSVGDefaults();

	public AbstractAnnotation()
	{
		// Java deserialization does not run this constructor, which is why readObject creates the
		// registry too.
		pcsDelegate = new PropertyChangeSupport(this);
	}

	// Produces an independent copy by writing this object to an in-memory stream and reading it
	// back. Transient state does not survive: the copy has no listeners and no path, while the
	// anchor is serialized along with the rest.
	public AbstractAnnotation deepCopy()
	{
		AbstractAnnotation obj = null;

		try
		{
			// Write the object out to a byte array
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(this);
			out.flush();
			out.close();

			// Make an input stream from the byte array and read
			// a copy of the object back in.
			ObjectInputStream in = new ObjectInputStream(fbos.getInputStream());
			obj = (AbstractAnnotation) in.readObject();
		}
		catch (Exception exception)
		{
			// Any failure, such as a non-serializable field, is only printed, and the method then
			// returns null.
			exception.printStackTrace();
		}
		return obj;
	}

	public void setTopositoryPath(String topositoryPath)
	{
		this.topositoryPath = topositoryPath;
	}

	public String getTopositoryPath()
	{
		return this.topositoryPath;
	}

	// Called by Java serialization in place of the default read, so the listener registry exists
	// before any caller can register on the restored object.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// restore the state of this object
		in.defaultReadObject();

		// Identify ourselves to the property change listener registry
		pcsDelegate = new PropertyChangeSupport(this);
	}

	public void updateModelObject(AbstractAnnotation newAnnotation)
	{
		// Sets the anchor only when it differs, so listeners see no event for an unchanged anchor.
		if (!AbstractModelObject.areEqual(anchorObject, newAnnotation.anchorObject))
			setAnchorObject(newAnnotation.anchorObject);
	}

	// Two annotations are equal here when their anchors match, with null equal to null; subclasses
	// add their own fields on top of this check.
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!(obj instanceof AbstractAnnotation))
			return false;

		return AbstractModelObject.areEqual(anchorObject, ((AbstractAnnotation) obj).anchorObject);
	}

	@XmlTransient
	public void setAnchorObject(AbstractModelObject anchorObject)
	{
		this.anchorObject = anchorObject;
		// Because the old value is passed as null, PropertyChangeSupport does not suppress the
		// event as a no-change, so every call notifies listeners.
		firePropertyChange(PROP_ANCHOR, null, anchorObject);
	}

	public AbstractModelObject getAnchorObject()
	{
		return this.anchorObject;
	}

	/**
	 * Adds a {@link PropertyChangeListener} to the listener list.
	 * 
	 * @param listener
	 *            The {@link PropertyChangeListener} to be added
	 * @throws IllegalArgumentException
	 *             if listener is null
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException();
		}
		pcsDelegate.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a {@link PropertyChangeListener} from the listener list.
	 * 
	 * @param listener
	 *            The {@link PropertyChangeListener} to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener != null)
		{
			pcsDelegate.removePropertyChangeListener(listener);
		}
	}

	/**
	 * Fires a property change event to all listeners registered for the property
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue)
	{
		// Skips the event when nobody is listening to this property name or to all properties.
		if (pcsDelegate.hasListeners(property))
		{
			pcsDelegate.firePropertyChange(property, oldValue, newValue);
		}
	}

	public void accept(IModelVisitor visitor)
	{
		visitor.visitAnnotation(this);
	}
}
