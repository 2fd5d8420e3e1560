/*
 * Checks how pre-built component parameters become template values, and how TemplateMediator
 * renders StringTemplate files found by name in a base folder. Plain values are trimmed, list
 * values split on commas, and nested lists split on semicolons, then commas. A template written
 * into a temporary folder renders all three kinds of parameter, and templates that are missing or
 * take no parameters give null, an empty list or an empty string.
 */
package com.cisco.topository.converters;

import static org.junit.Assert.*;

import com.cisco.topository.model.PBCParameters;
import com.cisco.topository.model.vxr.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateMediatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void renderPreBuiltComponentParameters() throws Exception {
        PreBuiltComponent component = new PreBuiltComponent();
        ParameterModelObject count = new ParameterModelObject();
        count.setName("count");
        // The spaces are trimmed away, so getParams gives "4".
        count.setValue(" 4 ");
        ListParameterModelObject slots = new ListParameterModelObject();
        slots.setName("slots");
        slots.setValue("0, 1, 2");
        NestedListParameterModelObject ports = new NestedListParameterModelObject();
        ports.setName("ports");
        ports.setValue("a, b; c");
        component.addChild(count);
        component.addChild(slots);
        component.addChild(ports);

        // getParams collects one entry per child parameter, keyed by name.
        PBCParameters params = component.getParams();
        assertEquals(3, params.size());
        assertEquals("4", params.get("count"));
        // The list value becomes a String[] split on commas, while getStringValue below still
        // gives the text as it was set.
        assertArrayEquals(new String[] { "0", "1", "2" }, (String[]) params.get("slots"));
        // Semicolons separate the inner lists and commas the items, giving {{a, b}, {c}}.
        assertTrue(Arrays.deepEquals(new String[][] { { "a", "b" }, { "c" } }, (String[][]) params.get("ports")));
        assertEquals("0, 1, 2", slots.getStringValue());
        assertEquals("a, b; c", ports.getStringValue());

        File dir = tmp.newFolder();
        // The file is named after the component's default type plus .st, and the template uses ^
        // as its expression delimiter.
        Files.write(new File(dir, component.getDefaultType() + ".st").toPath(), ("panini_rplc(count, slots, ports) ::= <<\n"
                + "count=^count^ slots=^slots:{s|[^s^]}^ ports=^ports:{p|(^p; separator=\",\"^)}^\n>>\n").getBytes("UTF-8"));
        String base = dir.getAbsolutePath();
        assertEquals("count=4 slots=[0][1][2] ports=(a,b)(c)", TemplateMediator.renderStringTemplate(base, "panini_rplc", params));
        assertEquals(new HashSet<>(Arrays.asList("count", "slots", "ports")),
                new HashSet<>(TemplateMediator.getStringTemplateParams(base, "panini_rplc")));
        // A template name with no definition gives null, while a template with no parameters gives
        // an empty list.
        assertNull(TemplateMediator.getStringTemplateParams(base, "missing"));
        Files.write(new File(dir, "plain.st").toPath(), "plain() ::= <<x>>\n".getBytes("UTF-8"));
        assertTrue(TemplateMediator.getStringTemplateParams(base, "plain").isEmpty());
        // Rendering a missing template gives an empty string rather than an exception.
        assertEquals("", TemplateMediator.renderStringTemplate(base, "missing", params));
    }

    @Test
    public void listValuesSplitAndJoin() {
        ListParameterModelObject list = new ListParameterModelObject();
        list.setValue(" x ,y,, z ");
        // Items are trimmed and the empty one between the two commas is kept, so four items are
        // read and rejoined with ", ".
        assertArrayEquals(new String[] { "x", "y", "", "z" }, list.getParameterValue());
        assertEquals("x, y, , z", list.getStringValue());

        NestedListParameterModelObject nested = new NestedListParameterModelObject();
        nested.setValue("a;;");
        // The empty inner lists after the trailing semicolons are dropped, leaving one list
        // holding a.
        assertTrue(Arrays.deepEquals(new String[][] { { "a" } }, nested.getParameterValue()));
        nested.setValue("");
        // Empty text still gives one list holding one empty string.
        assertTrue(Arrays.deepEquals(new String[][] { { "" } }, nested.getParameterValue()));
        nested.setValue(new NestedListParameterModelObject.StringArray[] { new NestedListParameterModelObject.StringArray(new String[0]),
                new NestedListParameterModelObject.StringArray(new String[] { "p", "q" }) });
        // The empty first inner list still takes its place, so the text starts with " ; " before
        // "p, q".
        assertEquals(" ; p, q", nested.getStringValue());
        nested.setValue(new NestedListParameterModelObject.StringArray[0]);
        // With no inner lists at all the text is empty.
        assertEquals("", nested.getStringValue());
    }
}
