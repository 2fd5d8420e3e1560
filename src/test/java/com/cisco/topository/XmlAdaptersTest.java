/*
 * Checks each JAXB XmlAdapter used by the model in both directions through both(), which also
 * requires null to pass through unchanged. rejects() covers text that must fail to read. Enum
 * adapters write either the constant's name or an SVG-style lowercase spelling, value adapters
 * write compact text forms, and the subtype adapter registers names it has not seen. The anchor
 * adapter can write a path with no root, but it resolves one only after setRoot.
 */
package com.cisco.topository;

import static org.junit.Assert.*;

import com.cisco.topository.model.*;
import com.cisco.topository.model.adapters.*;
import com.cisco.topository.model.annotations.AbstractAnnotation.StrokePattern;
import com.cisco.topository.model.annotations.LineAnnotation.LineMarker;
import com.cisco.topository.model.annotations.TextAnnotation.*;
import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.subtypes.SubtypeManager;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlAdaptersTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void subtypesInTmp() throws Exception {
        SubtypeManager.setLocation(tmp.newFolder());
    }

    /**
     * Writes value to text, reads text back to an equal value, and checks null both ways.
     */
    private static <T> void both(XmlAdapter<String, T> adapter, T value, String text) throws Exception {
        assertEquals(text, adapter.marshal(value));
        assertEquals(value, adapter.unmarshal(text));
        assertNull(adapter.marshal(null));
        assertNull(adapter.unmarshal(null));
    }

    /**
     * Any exception counts as a rejection; returning normally fails with the offending text.
     */
    private static void rejects(XmlAdapter<String, ?> adapter, String text) {
        try {
            adapter.unmarshal(text);
            fail(text);
        } catch (Exception expected) {
        }
    }

    @Test
    public void enumsWriteNameOrSvgSpelling() throws Exception {
        both(new NodeTypeEnumAdapter(), VIRLNode.Type.SEGMENT, "SEGMENT");
        both(new SimEngineEnumAdapter(), VIRLTopology.SimulationEngine.OPENSTACK, "OPENSTACK");
        // Annotation enums use hyphenated lowercase text, so the Java constant name OpenArrow is
        // refused below while open-arrow is read.
        both(new LineMarkerEnumAdapter(), LineMarker.OpenArrow, "open-arrow");
        both(new StrokePatternEnumAdapter(), StrokePattern.DashDot, "dash-dot");
        both(new FontFamilyEnumAdapter(), FontFamily.SansSerif, "sans-serif");
        both(new TextAnchorEnumAdapter(), TextAnchor.Middle, "middle");
        // The node type must match the constant name exactly, so mixed case is refused.
        rejects(new NodeTypeEnumAdapter(), "Segment");
        rejects(new LineMarkerEnumAdapter(), "OpenArrow");
    }

    @Test
    public void valuesWriteTheirTextForms() throws Exception {
        both(new LocationAdapter(), new Location(10, -20), "10,-20");
        // Each channel becomes two lowercase hex digits: 10 → 0a, 20 → 14, 255 → ff.
        both(new ColorAdapter(), new RGBColor(10, 20, 255), "#0a14ff");
        both(new FontSizeAdapter(), new FontSize(18), "18");
        both(new FontStyleAdapter(), new FontStyle(true, false, true, false), "10");
        rejects(new LocationAdapter(), "10");
        // Five hex digits are one short of a colour, so reading fails.
        rejects(new ColorAdapter(), "#0a14f");

        SubtypeAdapter subtypes = new SubtypeAdapter();
        both(subtypes, SubtypeManager.getSubtype("IOSv", false), "IOSv");
        // An unknown name is not rejected: the adapter creates the subtype, and SubtypeManager
        // then returns that same instance.
        Subtype added = subtypes.unmarshal("Brand new");
        assertSame(added, SubtypeManager.getSubtype("Brand new", false));

        VIRLTopology root = new VIRLTopology();
        VIRLNode node = new VIRLNode();
        root.addChild(node);
        AbstractModelObjectAdapter anchors = new AbstractModelObjectAdapter();
        assertEquals("/virl:topology/virl:node[1]", anchors.marshal(node));
        // Before setRoot the adapter has nothing to search, so a valid path still reads as null.
        assertNull(anchors.unmarshal("/virl:topology/virl:node[1]"));
        anchors.setRoot(root);
        assertSame(node, anchors.unmarshal("/virl:topology/virl:node[1]"));
    }
}
