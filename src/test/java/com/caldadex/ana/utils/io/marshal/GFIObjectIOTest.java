/*
 * Runs GFIObjectIO end to end with the TestTable mappings. One mixed object graph is written
 * plain, compressed, encrypted with the static key type, both, and as chunked byte arrays, and
 * each form must read back equal. The test also checks the leading option byte and that encryption
 * hides string content. It checks that fromByteArray accepts a standard Java serialization stream,
 * and that pooled reusable output streams can serve repeated writes.
 */
package com.caldadex.ana.utils.io.marshal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Kind;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Money;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Point;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.TestTable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class GFIObjectIOTest {

	/**
	 * Shared by every test in the class; the TestTable maps Point and Node and knows the symbol
	 * "EUR".
	 */
	private final GFIObjectIO io = new GFIObjectIO(new TestTable());

	/**
	 * Builds a fresh HashMap on each call, so a test can add keys without affecting others. It
	 * mixes boxed primitives of every width, a null, a Date, a sorted set, a Point written through
	 * its structure definition and a Serializable Money.
	 */
	private static Map<String, Object> graph() {
		Map<String, Object> m = new HashMap<>();
		m.put("list", new ArrayList<>(Arrays.asList(1, 2L, 0.57, "secret-text", null, true, (byte) 3, (short) -4, 1.5f)));
		m.put("date", new Date(1234567890123L));
		m.put("set", new TreeSet<>(Arrays.asList("b", "a")));
		m.put("point", new Point(7, -2.25, "EUR", Kind.OFFER, new BigDecimal("12.345")));
		m.put("money", new Money("EUR", 1050));
		return m;
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so an ASCII string written unencrypted shows up as a
	 * substring.
	 */
	private static boolean contains(byte[] bytes, String text) {
		return new String(bytes, StandardCharsets.ISO_8859_1).contains(text);
	}

	@Test
	public void roundTripPlainCompressedEncryptedAndChunked() throws Exception {
		Map<String, Object> graph = graph();
		byte[] plain = io.toByteArray(graph, false);
		byte[] zipped = io.toByteArray(graph, true);
		byte[] sealed = io.toByteArray(graph, false, CryptoManager.KEY_TYPE_STATIC);

		assertEquals(graph, io.fromByteArray(plain));
		assertEquals(graph, io.fromByteArray(zipped));
		assertEquals(graph, io.fromByteArray(sealed));
		assertEquals(graph, io.fromByteArray(io.toByteArray(graph, true, CryptoManager.KEY_TYPE_STATIC)));
		assertEquals(graph, io.fromInputStream(new MultiByteArraysInputStream(io.toByteArrays(graph, false))));

		// option byte: gfi 0x02, compressed 0x80, encrypted 0x40
		assertEquals(0x02, plain[0]);
		// 0x82 is 130 as an int literal while the byte reads as -126, so the cast is needed for
		// the values to compare equal.
		assertEquals((byte) 0x82, zipped[0]);
		assertEquals(0x42, sealed[0]);
		assertTrue(contains(plain, "secret-text"));
		assertFalse(contains(sealed, "secret-text"));
	}

	@Test
	public void readsJavaSerializedStream() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(new Money("USD", 7));
		}
		assertEquals(new Money("USD", 7), io.fromByteArray(bos.toByteArray()));
	}

	@Test
	public void pooledReusableStreamsServeRepeatedWrites() throws Exception {
		ReusableGFIObjectOutputStream plain = ReusableGFIObjectOutputStream.makeInstance(64, true, io);
		ReusableGFIObjectOutputStream zipped = ReusableGFIObjectOutputStream.makeInstance(64, GfiOOSConfiguration.configurationBuilder()
				.setGfiObjectIO(io).setShouldBeCompressed(true).setShouldUseAnyReferences(true).build());
		io.setPlainOutputStreamSource(plain);
		io.setCompressingOutputStreamSource(zipped);
		try {
			for (int i = 0; i < 3; i++) {
				Map<String, Object> graph = graph();
				// The round number makes each graph differ, so output left over from an earlier
				// round in a reused stream would fail the equality check.
				graph.put("round", i);
				assertEquals(graph, io.fromByteArray(io.toByteArray(graph, false)));
				assertEquals(graph, io.fromByteArray(io.toByteArray(graph, true)));
			}
		} finally {
			zipped.destroy();
		}
	}
}
