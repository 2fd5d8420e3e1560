/*
 * Checks that XPathModelObjectAdapter turns model objects into /virl:-prefixed paths with 1-based
 * places counted only among siblings of the same kind, and turns each such path back into the same
 * object, giving null for paths that match nothing.
 */
package com.cisco.topository;

import static org.junit.Assert.*;

import com.cisco.topository.model.*;

import org.junit.Test;

public class XPathModelObjectAdapterTest {

    @Test
    public void pathsCountPlacesAmongSameNamedSiblings() {
        VIRLTopology root = new VIRLTopology();
        VIRLNode first = new VIRLNode();
        first.setName("first");
        root.addChild(first);
        VIRLGroup group = new VIRLGroup();
        root.addChild(group);
        VIRLNode inner = new VIRLNode();
        inner.setName("inner");
        group.addChild(inner);
        VIRLNode second = new VIRLNode();
        second.setName("second");
        root.addChild(second);
        VIRLInterface a = new VIRLInterface();
        VIRLInterface b = new VIRLInterface();
        second.addChild(a);
        second.addChild(b);

        // first and second are node[1] and node[2] because the group between them is counted among
        // groups; inner is node[1] again inside the group, and b is the second interface of
        // second.
        String[] expected = { "/virl:topology", "/virl:topology/virl:node[1]", "/virl:topology/virl:group[1]/virl:node[1]",
                "/virl:topology/virl:node[2]", "/virl:topology/virl:node[2]/virl:interface[2]" };
        AbstractModelObject[] objects = { root, first, inner, second, b };
        for (int i = 0; i < objects.length; i++) {
            assertEquals(expected[i], XPathModelObjectAdapter.toString(objects[i]));
            assertSame(objects[i], XPathModelObjectAdapter.toObject(root, expected[i]));
        }
        assertNull(XPathModelObjectAdapter.toString(null));

        // An index past the end or of 0, a missing index, the wrong root, an interface on a node
        // without any, an empty string and null all give null rather than an exception.
        for (String unknown : new String[] { "/virl:topology/virl:node[3]", "/virl:topology/virl:group[2]/virl:node[1]",
                "/virl:topology/virl:node[0]", "/virl:topology/virl:node", "/virl:group[1]",
                "/virl:topology/virl:node[1]/virl:interface[1]", "", null })
            assertNull(unknown, XPathModelObjectAdapter.toObject(root, unknown));
    }
}
