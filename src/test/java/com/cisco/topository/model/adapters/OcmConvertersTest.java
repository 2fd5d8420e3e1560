/*
 * Checks each OCM converter in both directions: a model value becomes a JCR Value with the
 * expected string form, and reading that Value gives the value back. A null field maps to no
 * value, and malformed stored strings are refused. roundTrip serves the first test and refuses the
 * second. Both share one value factory that needs no repository.
 */
package com.cisco.topository.model.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cisco.topository.model.Location;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.subtypes.Subtype;
import com.cisco.topository.model.subtypes.SubtypeManager;

import javax.jcr.PropertyType;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

import org.apache.jackrabbit.ocm.manager.atomictypeconverter.AtomicTypeConverter;
import org.apache.jackrabbit.value.ValueFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The OCM side of the @Field converters: the JCR value a field is stored as, and back. */
public class OcmConvertersTest {

	/**
	 * A fresh folder per test, so SubtypeManager starts with no stored catalogue.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ValueFactory values = ValueFactoryImpl.getInstance();

	/**
	 * Checks the stored string and returns what the converter reads back, so the caller can
	 * compare it with the original.
	 */
	private Object roundTrip(AtomicTypeConverter converter, Object object, String stored) throws Exception {
		Value value = converter.getValue(values, object);
		assertEquals(stored, value.getString());
		return converter.getObject(value);
	}

	@Test
	public void fieldsAreStoredAsTheCndDeclaresAndReadBack() throws Exception {
		// The location has to be set before getSubtype, and "IOSv" is one of the initial subtypes.
		SubtypeManager.setLocation(folder.getRoot());
		Subtype iosv = SubtypeManager.getSubtype("IOSv", false);
		// Reading a subtype name back yields the catalogue's own instance, not an equal copy.
		assertSame(iosv, roundTrip(new SubtypeAdapter(), iosv, "IOSv"));
		// A Location is stored as "x,y" with its sign kept, so (3, -4) becomes "3,-4".
		assertEquals(new Location(3, -4), roundTrip(new LocationAdapter(), new Location(3, -4), "3,-4"));
		assertArrayEquals(new Integer[] { 0, 12 }, (Integer[]) roundTrip(new InterfaceIDAdapter(), new Integer[] { 0, 12 }, "0,12"));
		assertEquals(VIRLNode.Type.ASSET, roundTrip(new NodeTypeEnumAdapter(), VIRLNode.Type.ASSET, "ASSET"));
		assertEquals(VIRLTopology.SimulationEngine.OPENSTACK,
				roundTrip(new SimEngineEnumAdapter(), VIRLTopology.SimulationEngine.OPENSTACK, "OPENSTACK"));
		// The float is stored as a DOUBLE property, and widening a float to double and narrowing
		// it back is exact, so 0.95f compares equal.
		Value version = new FloatConverter().getValue(values, 0.95f);
		assertEquals(PropertyType.DOUBLE, version.getType());
		assertEquals(0.95f, new FloatConverter().getObject(version));
		// An empty stored string reads as a zero-length array rather than failing.
		assertArrayEquals(new Integer[0], (Integer[]) new InterfaceIDAdapter().getObject(values.createValue("")));
		// A null field is no value, which removes the property
		for (AtomicTypeConverter converter : new AtomicTypeConverter[] { new SubtypeAdapter(), new LocationAdapter(),
				new InterfaceIDAdapter(), new NodeTypeEnumAdapter(), new FloatConverter() })
			assertNull(converter.getValue(values, null));
	}

	@Test
	public void malformedStoredValuesAreRefused() {
		// A Location needs exactly two integer parts: "3" has one, "3,4,5" has three, and "x,4" is
		// not a number.
		for (String location : new String[] { "3", "3,4,5", "x,4" })
			refuses(new LocationAdapter(), location);
		refuses(new InterfaceIDAdapter(), "0,a");
		refuses(new NodeTypeEnumAdapter(), "Simple");
	}

	/**
	 * Any RuntimeException counts as refusal; fail throws an AssertionError, which is not caught
	 * here, so a value that reads without error still fails the test.
	 */
	private void refuses(AtomicTypeConverter converter, String stored) {
		try {
			converter.getObject(values.createValue(stored));
			fail(stored + " was read");
		} catch (RuntimeException expected) {
		}
	}
}
