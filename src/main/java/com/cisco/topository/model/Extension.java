/*
 * Holds one keyed value of a model object, stored in XML and through JCR-OCM as key, type and
 * text. Built in code, the type is the content's simple class name. Content set through setText is
 * always a String, so a value read back equals the original only if that was a String too.
 * Equality and the hash use key and content only.
 */
package com.cisco.topository.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

/**
 * One keyed extension value of a model object, written as
 * &lt;entry key="..." type="String"&gt;text&lt;/entry&gt;. A value read from XML is its text.
 */
@Node(jcrType = "virl:entry")
public class Extension implements Serializable {

	private static final long serialVersionUID = 1L;

	@Field
	@XmlAttribute
	private String key;

	@Field
	@XmlAttribute
	private String type;

	private Object content;

	public Extension() {
	}

	public Extension(String key, Object content) {
		this.key = key;
		this.content = content;
		// Null content leaves the type null; Integer content gives "Integer".
		this.type = content != null ? content.getClass().getSimpleName() : null;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	/** The content as stored (XML text, JCR property "content"); public for OCM. */
	@Field(jcrName = "content")
	@XmlValue
	public String getText() {
		// Non-String content is stored by its toString(), so Integer 5 is written as "5".
		return content != null ? content.toString() : null;
	}

	public void setText(String text) {
		this.content = text;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof Extension))
			return false;
		Extension extension = (Extension) obj;
		// The type is left out, so extensions that differ only in type are equal.
		return AbstractModelObject.areEqual(key, extension.key) && AbstractModelObject.areEqual(content, extension.content);
	}

	@Override
	public int hashCode() {
		return (key != null ? key.hashCode() : 0) * 31 + (content != null ? content.hashCode() : 0);
	}
}
