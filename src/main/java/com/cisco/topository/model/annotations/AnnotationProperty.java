package com.cisco.topository.model.annotations;

import com.cisco.topository.model.annotations.validators.IPropertyRestrictor;
import com.cisco.topository.model.annotations.validators.IPropertyValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Kept at runtime so it can be read from fields by reflection, and it applies only to fields.
 * Annotation members cannot default to null, so validator and restrictor default to their
 * interface and adapter to XmlAdapter itself. Entries in subordinates are field names, not
 * property ids, as in EllipseAnnotation, where fill opacity lists "fillColor".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ ElementType.FIELD })
public @interface AnnotationProperty
{
	/**
	 * Property name to be used for change notifications. The name can be any value that is
	 * unique across the model and consistent in any client code.
	 * 
	 * @return the property id to use when firing change events for this property
	 */
	public String value();

	/**
	 * Multi-line property support. Some properties should be represented by a multiline input field.
	 * 
	 * @return true if the property should be displayed on multiple lines
	 */
	public boolean multiline() default false;

	/**
	 * The text that represents the property in a UI component. For example the text field label used by a form.
	 * 
	 * @return the text to use when displaying the property in some UI form
	 */
	public String label() default "";

	/**
	 * The tooltip text to use when this property is displayed in some UI component.
	 * 
	 * @return the tooltip text to use when displaying the property in some UI form
	 */
	public String tooltip() default "";

	/**
	 * Specifies property validator bean
	 * 
	 * @return the IPropertyValidator class
	 */
	public Class<?> validator() default IPropertyValidator.class;

	/**
	 * Specifies a custom adapter class for JAXB to use if special processing is required.
	 */
	public Class<?> adapter() default XmlAdapter.class;

	/**
	 * Specifies the properties dependent on the enablement of this annotation in a UI.
	 * 
	 * @return a list of field ids that this annotation governs
	 */
	public String[] subordinates() default {};

	/**
	 * Identifies the gap between a group of properties conditionally enabled by this property and some remaining properties in a UI
	 * 
	 * @return true if a (usually blank) gap should be added after this property
	 */
	public boolean separator() default false;

	/**
	 * Specifies property restrictor bean.  The restrictor defines a set of property
	 * values that should be used instead of the full set of possible values.  For
	 * instance, it might contain a subset of an enumerated values list.
	 *     
	 * @return the IPropertyRestrictor class
	 */
	public Class<?> restrictor() default IPropertyRestrictor.class;
}
