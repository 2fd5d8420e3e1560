/**
 * Gives the vxr classes the model package's XML setup: elements qualified in the unprefixed VIRL
 * namespace, and only annotated members bound, such as the item array.
 */
@XmlSchema(namespace = TopositoryUtils.VIRL_NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "", namespaceURI = TopositoryUtils.VIRL_NAMESPACE))
@XmlAccessorType(XmlAccessType.NONE)
package com.cisco.topository.model.vxr;

import com.cisco.topository.TopositoryUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
