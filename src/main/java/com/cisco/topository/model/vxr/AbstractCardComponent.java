/*
 * Shared abstract parent for the card components; it adds no fields or methods to
 * AbstractComponent.
 */
package com.cisco.topository.model.vxr;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(extend = AbstractComponent.class)
@XmlTransient
public abstract class AbstractCardComponent extends AbstractComponent {

	private static final long serialVersionUID = 1L;

}
