/*
 * Tests the chunked byte-array streams and the SelfWriting wrappers. Data written into a
 * MultiByteArraysOutputStream comes out as fixed-size chunks, which are then recombined, resliced
 * and read back through SelfWriting views. A marshalled list is also read through its own input
 * stream. Other cases cover skipped empty chunks and files, including an empty one, read through
 * FileWrapper.
 */
package com.caldadex.ana.utils.io.marshal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.caldadex.ana.utils.io.marshal.MarshalFixtures.TestTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SelfWritingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Byte i is i*31 truncated to a byte; since 31 is odd the pattern repeats only every 256
	 * bytes, so chunk boundaries fall on varied values.
	 */
	private static byte[] data(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 31);
		return b;
	}

	private static byte[] readAll(InputStream in, int step) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[step];
		// Loops until read returns -1, with a step size unrelated to the chunk size so that reads
		// straddle chunk boundaries.
		for (int n; (n = in.read(buf, 0, step)) >= 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	@Test
	public void chunkedBuffersWriteAndReadBack() throws Exception {
		byte[] data = data(10000);
		// With 4096-byte chunks, 10000 bytes fill two whole chunks and leave 10000 - 8192 = 1808
		// in the third.
		MultiByteArraysOutputStream out = new MultiByteArraysOutputStream(16, 4096);
		out.write(data, 0, 5000);
		for (int i = 5000; i < data.length; i++) out.write(data[i]);

		byte[][] chunks = out.toByteArrays();
		assertEquals(Arrays.asList(4096, 4096, 1808), Arrays.asList(chunks[0].length, chunks[1].length, chunks[2].length));
		SelfWriting sw = MultiByteArrayUtils.wrap(chunks);
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		sw.writeContentsInto(copy);
		assertArrayEquals(data, copy.toByteArray());
		assertArrayEquals(data, readAll(sw.toInputStream(), 777));
		assertArrayEquals(data, MultiByteArrayUtils.combine(MultiByteArrayUtils.reslice(chunks, 3000)));
		// Slicing 10000 bytes by 3000 gives three full slices plus 1000 left over, so four arrays.
		assertEquals(4, MultiByteArrayUtils.slice(data, 3000).length);

		// a marshalled object as a SelfWriting, read back through its own stream
		GFIObjectIO io = new GFIObjectIO(new TestTable());
		List<Object> value = Arrays.asList("x", 1, data);
		SelfWriting marshalled = io.toSelfWriting(value, true, (byte) 0, 32, false, false);
		List<?> back = (List<?>) io.fromInputStream(marshalled.toInputStream());
		assertArrayEquals(data, (byte[]) back.get(2));
	}

	@Test
	public void multiArrayStreamSkipsEmptyChunksAndEnds() throws Exception {
		// The empty chunks at the start and in the middle add nothing, so available counts only
		// the 3 real bytes.
		InputStream in = new MultiByteArraysInputStream(new byte[][] { {}, { 1, 2 }, {}, { (byte) 0xff } });
		assertEquals(3, in.available());
		assertEquals(1, in.read());
		byte[] buf = new byte[5];
		// The read puts the remaining 2 and 0xff into buf[1] and buf[2], and returns 2 although 4
		// were asked for.
		assertEquals(2, in.read(buf, 1, 4));
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xff, 0, 0 }, buf);
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(buf, 0, 5));
	}

	@Test(timeout = 10000)
	public void fileWrapperReadsWholeFileAndEmptyFile() throws Exception {
		File empty = tmp.newFile();
		assertEquals(0, new SelfWriting.FileWrapper(empty).toByteArrays()[0].length);

		File file = tmp.newFile();
		byte[] data = data(5000);
		Files.write(file.toPath(), data);
		SelfWriting sw = new SelfWriting.FileWrapper(file, 1024);
		assertArrayEquals(data, sw.toByteArrays()[0]);
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		sw.writeContentsInto(copy);
		assertArrayEquals(data, copy.toByteArray());
	}
}
