package com.caldadex.ana.utils.io.marshal;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link BufferedOutputStream} whose write and flush methods are not synchronized, for streams used
 * by one thread at a time. Subclasses reach the buffer through the inherited {@code buf},
 * {@code count} and {@code out}.
 * <p/>
 * close() is inherited from {@link java.io.FilterOutputStream}: it flushes, closes {@code out} and
 * sets the private {@code closed} flag that ReusableGFIObjectOutputStream reads and clears by
 * reflection. On Java 9 and later that needs {@code --add-opens java.base/java.io=ALL-UNNAMED}.
 */
public class UnsyncBufferedOutputStream extends BufferedOutputStream {

	public UnsyncBufferedOutputStream(OutputStream out, int size) {
		super(out, size);
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			out.write(buf, 0, count);
			count = 0;
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (count >= buf.length) {
			flushBuffer();
		}
		buf[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// A write at least as large as the buffer goes straight through, after what is buffered.
		if (len >= buf.length) {
			flushBuffer();
			out.write(b, off, len);
			return;
		}
		if (len > buf.length - count) {
			flushBuffer();
		}
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
		out.flush();
	}
}
