/*
 * ByteArrayOutputStream that hands its internal buffer straight to streams, DataOutput, a JMS
 * BytesMessage or a ByteArrayInputStream, without the copy that toByteArray makes. Only the first
 * count bytes are valid, so getCapacity (buf.length) can exceed size(). toByteArrays copies the
 * buffer first, then slices the copy into chunks.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 *
 * Class that allows you to read the internal buffer directly.
 *
 *
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream implements SelfWritingStream {

	public ExposedByteArrayOutputStream() {
		super();
	}

	public ExposedByteArrayOutputStream(int size) {
		super(size);
	}

	public void writeContentsInto(OutputStream outputStream) throws IOException {
		outputStream.write(buf, 0, count);
	}

	public void writeContentsInto(DataOutput dataOutput) throws IOException {
		dataOutput.write(buf, 0, count);
	}

	public void writeContentsInto(BytesMessage dataOutput) throws JMSException {
		dataOutput.writeBytes(buf, 0, count);
	}

	public int getCapacity() {
		return buf.length;
	}

	public InputStream toInputStream() {
		// The input stream shares buf, so a reset() followed by new writes changes bytes it has
		// not yet read.
		return new ByteArrayInputStream(buf, 0, count);
	}

	public byte[][] toByteArrays() {
		return MultiByteArrayUtils.slice(toByteArray(), MultiByteArrayUtils.STD_CHUNK);
	}

}
