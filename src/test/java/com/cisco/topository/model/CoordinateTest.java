/*
 * Checks conversion between map pixels at a zoom level and longitude/latitude, the "lat,lon" text
 * form of a Coordinate, and the adapter that writes coordinates as XML text and JCR values. Each
 * test stands alone and shares no state.
 */
package com.cisco.topository.model;

import static org.junit.Assert.*;

import com.cisco.topository.model.adapters.CoordinateAdapter;

import java.io.InvalidClassException;

import javax.jcr.Value;
import javax.jcr.ValueFactory;

import org.apache.jackrabbit.value.ValueFactoryImpl;
import org.junit.Test;

/** Map coordinates. */
public class CoordinateTest {

	@Test
	public void pixelsAndDegreesConvertBothWays() throws Exception {
		// at zoom 2 the map is 1024 pixels square; its middle is (0, 0)
		Coordinate middle = new Coordinate(new Location(512, 512), 2);
		assertEquals(new Coordinate(0, 0), middle);
		assertEquals(512, Coordinate.lon2x(middle.lon, 2));
		assertEquals(512, Coordinate.lat2y(middle.lat, 2));
		assertEquals(-180, Coordinate.x2lon(0, 2), 0);
		// Pixel 768 is three quarters of the 1024-pixel width, so -180 + 0.75 * 360 = 90.
		assertEquals(90, Coordinate.x2lon(768, 2), 0);
		assertEquals(1024, Coordinate.lon2x(180, 2));
		// The top and bottom map edges sit at the Mercator latitude limit of about 85.0511
		// degrees, not at the poles.
		assertEquals(85.0511, Coordinate.y2lat(0, 2), 1e-4);
		assertEquals(-85.0511, Coordinate.y2lat(1024, 2), 1e-4);

		Coordinate sanJose = new Coordinate(-121.89, 37.34);
		assertEquals(sanJose, new Coordinate(sanJose.toString()));
		// The constructor takes longitude first, while the text form puts latitude first.
		assertEquals("37.34,-121.89", sanJose.toString());
		// Spaces around each part of the text are tolerated.
		assertEquals(-121.89, new Coordinate(" 37.34 , -121.89").lon, 0);
	}

	@Test
	public void roundTripsStayInTheSamePixel() {
		for (int zoom = 0; zoom <= 10; zoom += 5)
			for (int p = 0; p < 256 << zoom; p += 1 + (1 << zoom) / 3) {
				// Longitude is linear in x, so a column always reads back as itself.
				assertEquals(p, Coordinate.lon2x(Coordinate.x2lon(p, zoom), zoom));
				// a pixel's top edge may read back as the row above it, never further
				assertEquals(p, Coordinate.lat2y(Coordinate.y2lat(p, zoom), zoom), 1);
			}
		for (double lat = -80; lat <= 80; lat += 7.3) {
			// the pixel found for a latitude spans it: its top edge is at or north of it
			int y = Coordinate.lat2y(lat, 8);
			assertTrue(lat + "", Coordinate.y2lat(y, 8) >= lat && Coordinate.y2lat(y + 1, 8) < lat);
			// Doubling the latitude gives longitudes from -160 to 160 to test the column bounds.
			int x = Coordinate.lon2x(lat * 2, 8);
			assertTrue(lat + "", Coordinate.x2lon(x, 8) <= lat * 2 && Coordinate.x2lon(x + 1, 8) > lat * 2);
		}
	}

	@Test
	public void badTextIsRefused() {
		for (String bad : new String[] { "1,2,3", "12", "north,west" }) {
			try {
				new Coordinate(bad);
				fail(bad);
			} catch (Exception e) {
				// Only the non-numeric text has to fail with NumberFormatException; wrong part
				// counts may fail with any exception.
				assertEquals(bad, bad.startsWith("n"), e instanceof NumberFormatException);
			}
		}
	}

	@Test
	public void adapterWritesLatLonForXmlAndJcr() throws Exception {
		CoordinateAdapter adapter = new CoordinateAdapter();
		Coordinate point = new Coordinate(2.35, 48.85);
		assertEquals("48.85,2.35", adapter.marshal(point));
		assertEquals(point, adapter.unmarshal("48.85,2.35"));
		// Null marshals to null rather than failing.
		assertNull(adapter.marshal(null));

		ValueFactory factory = ValueFactoryImpl.getInstance();
		Value value = adapter.getValue(factory, point);
		assertEquals("48.85,2.35", value.getString());
		assertEquals(point, adapter.getObject(value));
		// The XPath form is the same text wrapped in single quotes.
		assertEquals("'48.85,2.35'", adapter.getXPathQueryValue(factory, point));
		assertNull(adapter.getValue(factory, null));
		try {
			adapter.getValue(factory, new Location(1, 2));
			fail();
		} catch (RuntimeException e) {
			// A value that is not a Coordinate is refused with a RuntimeException wrapping
			// InvalidClassException.
			assertTrue(e.getCause() instanceof InvalidClassException);
		}
		try {
			// A single number is missing the longitude part, so parsing fails and surfaces as a
			// RuntimeException with a cause.
			adapter.getObject(factory.createValue("48.85"));
			fail();
		} catch (RuntimeException e) {
			assertNotNull(e.getCause());
		}
	}
}
