/*
 * Tests the drawing annotations in three ways. They marshal to XML with SVG-style attributes and
 * unmarshal to equal objects. Each validator accepts and rejects the expected strings. Every
 * @AnnotationProperty field has a setter that fires a change event with the annotation's declared
 * name. The class rule points SubtypeManager at one temporary folder before any test builds nodes.
 */
package com.cisco.topository.model.annotations;

import static org.junit.Assert.*;

import com.cisco.topository.TopositoryUtils;
import com.cisco.topository.model.RGBColor;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.annotations.AbstractAnnotation.StrokePattern;
import com.cisco.topository.model.annotations.LineAnnotation.LineMarker;
import com.cisco.topository.model.annotations.TextAnnotation.FontFamily;
import com.cisco.topository.model.annotations.TextAnnotation.FontSize;
import com.cisco.topository.model.annotations.TextAnnotation.FontStyle;
import com.cisco.topository.model.annotations.TextAnnotation.TextAnchor;
import com.cisco.topository.model.annotations.validators.ColorValidator;
import com.cisco.topository.model.annotations.validators.IPropertyValidator;
import com.cisco.topository.model.annotations.validators.IntegerValidator;
import com.cisco.topository.model.annotations.validators.OpacityValidator;
import com.cisco.topository.model.annotations.validators.StrokeWidthValidator;
import com.cisco.topository.model.subtypes.SubtypeManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Annotations, their defaults, validators and XML attributes. */
public class AnnotationTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void subtypes() {
		SubtypeManager.setLocation(tmp.getRoot());
	}

	@Test
	public void nonSvgDefaultsAreWrittenAsSvgAttributes() throws Exception {
		VIRLTopology topology = new VIRLTopology();
		VIRLNode node = new VIRLNode();
		// The node is added first, so the rectangle's anchor resolves to the first node, written
		// 1-based as node[1].
		topology.addChild(node);
		AbstractAnnotation[] annotations = { new RectangleAnnotation(), new EllipseAnnotation(), new LineAnnotation(), new TextAnnotation() };
		for (AbstractAnnotation annotation : annotations) {
			// These defaults produce the attributes asserted below, for example fill #cccccc,
			// stroke-width 3, radius 10 and font-size 18.
			annotation.initNonSVGDefaults();
			topology.addGlobalAnnotation(annotation);
		}
		annotations[0].setAnchorObject(node);
		((LineAnnotation) annotations[2]).setMarkerEnd(LineMarker.OpenArrow);
		((TextAnnotation) annotations[3]).setFontStyle(new FontStyle(true, false, true, false));
		((TextAnnotation) annotations[3]).setTextAnchor(TextAnchor.Middle);

		String xml = TopositoryUtils.marshal(topology);
		// Each element is matched as an exact substring, so attribute order, lower-case hex
		// colours and omitted attributes all matter.
		assertTrue(xml, xml.contains("<rect x=\"0\" y=\"0\" radius=\"10\" width=\"0\" height=\"0\" fill=\"#cccccc\" stroke-width=\"3\" anchorObject=\"/virl:topology/virl:node[1]\"/>"));
		assertTrue(xml, xml.contains("<ellipse x=\"0\" y=\"0\" width=\"0\" height=\"0\" fill=\"#cccccc\" stroke-width=\"3\"/>"));
		assertTrue(xml, xml.contains("<line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"0\" stroke-width=\"3\" marker-end=\"open-arrow\"/>"));
		// FontStyle(true, false, true, false) comes out as bold and underline; its false flags are
		// not written.
		assertTrue(xml, xml.contains("<text x=\"0\" y=\"0\" font-size=\"18\" text-anchor=\"middle\" bold=\"true\" underline=\"true\">text annotation</text>"));

		// Compares with the list the XML came from, which relies on the annotations' equals.
		List<AbstractAnnotation> read = TopositoryUtils.unmarshal(xml).getGlobalAnnotations();
		assertEquals(topology.getGlobalAnnotations(), read);
		assertEquals(new RGBColor(0xcc, 0xcc, 0xcc), ((RectangleAnnotation) read.get(0)).getFillColor());
		// No fill-opacity was written, so the effective fill opacity falls back to 1.0.
		assertEquals(Float.valueOf(1.0f), ((RectangleAnnotation) read.get(0)).getEffectiveFillOpacity());
		assertEquals(new FontStyle(true, false, true, false), ((TextAnnotation) read.get(3)).getFontStyle());
	}

	@Test
	public void validatorBounds() {
		// Opacity must be a whole number from 0 to 100 inclusive; fractions, empty and null are
		// problems.
		assertNull(new OpacityValidator().getProblem("0"));
		assertNull(new OpacityValidator().getProblem("100"));
		for (String bad : new String[] { "-1", "101", "50.5", "", null })
			assertNotNull(bad, new OpacityValidator().getProblem(bad));
		// Stroke width must be a positive integer, so 0 is refused.
		assertTrue(StrokeWidthValidator.isValid("1"));
		for (String bad : new String[] { "0", "-3", "wide" })
			assertFalse(bad, StrokeWidthValidator.isValid(bad));
		assertTrue(IntegerValidator.isValid("-5"));
		assertFalse(IntegerValidator.isValid("1.5"));
		// 2147483648 is one more than Integer.MAX_VALUE, so it is out of int range.
		assertFalse(IntegerValidator.isValid("2147483648"));
		// Colours take exactly six hex digits in either case, with or without '#'. Five or seven
		// digits, names and non-hex digits all get the same message.
		assertNull(new ColorValidator().getProblem("#a0B1c2"));
		assertTrue(ColorValidator.isValid("a0b1c2"));
		for (String bad : new String[] { "#12345", "red", "#gg0000", "#1234567" })
			assertEquals(bad, "Not a valid color.", new ColorValidator().getProblem(bad));
	}

	/** A property editor reads @AnnotationProperty off the fields and listens for its value. */
	@Test
	public void annotatedPropertiesFireTheirOwnNames() throws Exception {
		// One edit value per field type, looked up by the setter's parameter type below.
		Map<Class<?>, Object> edits = new HashMap<>();
		edits.put(Float.class, 0.5f);
		edits.put(Integer.class, 7);
		edits.put(String.class, "edited");
		edits.put(RGBColor.class, new RGBColor(1, 2, 3));
		edits.put(StrokePattern.class, StrokePattern.Dash);
		edits.put(LineMarker.class, LineMarker.Diamond);
		edits.put(FontFamily.class, FontFamily.Serif);
		edits.put(FontSize.class, new FontSize(20));
		edits.put(TextAnchor.class, TextAnchor.End);
		edits.put(FontStyle.class, new FontStyle(false, true, false, true));
		int checked = 0;
		for (AbstractAnnotation annotation : new AbstractAnnotation[] { new RectangleAnnotation(), new EllipseAnnotation(), new LineAnnotation(), new TextAnnotation() }) {
			List<String> fired = new ArrayList<>();
			annotation.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
			// getDeclaredFields sees only fields declared on the concrete class, not ones
			// inherited from AbstractAnnotation.
			for (Field field : annotation.getClass().getDeclaredFields()) {
				AnnotationProperty property = field.getAnnotation(AnnotationProperty.class);
				if (property == null)
					continue;
				String name = field.getName();
				// getDeclaredField throws NoSuchFieldException, failing the test, when a
				// subordinate names no field of the class.
				for (String subordinate : property.subordinates())
					annotation.getClass().getDeclaredField(subordinate);
				// The annotation's own interface is the "no validator" default; any other value
				// must implement it.
				if (property.validator() != IPropertyValidator.class)
					assertTrue(IPropertyValidator.class.isAssignableFrom(property.validator()));
				fired.clear();
				// The setter name comes from the field: "fillColor" gives setFillColor, taking
				// exactly the field's type.
				annotation.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), field.getType())
						.invoke(annotation, edits.get(field.getType()));
				// The event name must equal the annotation's value(), which need not be the field
				// name.
				assertTrue(annotation.getType() + "." + name, fired.contains(property.value()));
				checked++;
			}
			fired.clear();
			// Resetting the non-SVG defaults must fire at least one change event too.
			annotation.initNonSVGDefaults();
			assertFalse(fired.isEmpty());
		}
		// The total of annotated fields across the four classes; adding or removing one changes
		// this count.
		assertEquals(26, checked);
	}
}
