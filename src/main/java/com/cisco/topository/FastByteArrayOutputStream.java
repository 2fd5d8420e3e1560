package com.cisco.topository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A byte array output stream whose written bytes can be read back without copying them, as the
 * deep copies through Java serialization do.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {

	/**
	 * Reads the bytes written so far from the stream's own buffer.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(buf, 0, count);
	}
}
