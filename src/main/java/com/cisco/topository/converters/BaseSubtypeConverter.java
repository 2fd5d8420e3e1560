package com.cisco.topository.converters;

import com.cisco.topository.model.VIRLNode;

import org.w3c.dom.Element;

/*
 * Abstract Class for all XML subtype converters
 */
public abstract class BaseSubtypeConverter {

    /**
     * Each subtype converts one node in the context of parentNode and returns the resulting
     * element.
     */
    public abstract Element convertNode(Element parentNode, VIRLNode node);

}
