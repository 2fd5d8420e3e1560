/**
 * Puts every element of the package in one qualified default namespace. With XmlAccessType.NONE,
 * only explicitly annotated members are bound.
 */
@XmlSchema(namespace = "http://www.cisco.com/VIRL", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.cisco.com/VIRL"))
@XmlAccessorType(XmlAccessType.NONE)
package com.cisco.topository.model.annotations;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
