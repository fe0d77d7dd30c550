/*
 * Fixes how GFIObjectIO encodes values, using round trips through the TestTable. It covers
 * integers, longs and shorts at size boundaries, doubles sent as scaled hundredths, thousandths or
 * raw bits, and nulls and empty containers. It also covers arrays by component type, strings by
 * length and character range, enums as values and as ordinal fields, and shared or cyclic
 * references with and without back references. One case checks the exact bytes an enum field
 * serializer writes.
 */
package com.caldadex.ana.utils.io.marshal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Kind;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Node;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Point;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.TestTable;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializer;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WireRulesTest {

	private final GFIObjectIO io = new GFIObjectIO(new TestTable());

	private Object roundTrip(Object o) throws Exception {
		return io.fromByteArray(io.toByteArray(o, false));
	}

	private void assertRoundTrips(Object... values) throws Exception {
		for (Object v : values) {
			assertEquals(v, roundTrip(v));
		}
	}

	@Test
	public void numbersAtTheirEdges() throws Exception {
		// The values sit at 2^4-1, 2^12-1, 2^20-1 and 2^28-1 and next to them, plus the int
		// extremes in both signs.
		assertRoundTrips(0, 14, 15, -15, 4094, 4095, -300, 1048575, 268435455, Integer.MAX_VALUE, Integer.MIN_VALUE);
		assertRoundTrips(0L, -1L, 4503599627370495L, 1L << 60, Long.MAX_VALUE, -Long.MAX_VALUE, Long.MIN_VALUE);
		// The shorts straddle 2^6 and 2^13 in both signs: 63/64, -64/-65, 8191/-8192.
		assertRoundTrips((short) 63, (short) 64, (short) -64, (short) -65, (short) 8191, (short) -8192, Short.MAX_VALUE, Short.MIN_VALUE);
		assertRoundTrips((byte) -1, Byte.MIN_VALUE, 0.1f, -1.5f, 3.4e38f);
		// hundredths and thousandths are sent as scaled integers and must come back exact
		assertRoundTrips(0.57, -0.57, 12.34, 1.234, -0.001, 123456789.01);
		// within 1e-10 of a hundredth counts as that hundredth
		assertEquals(0.3, roundTrip(0.1 + 0.2));
		// below that a value is no hundredth, however close to zero
		assertRoundTrips(1e-12, -1e-12);
		// magnitudes too large to scale fall back to raw bits and keep their sign
		assertRoundTrips(-0x1p55, -0x1p54, 0x1p55, -Double.MAX_VALUE, -Math.PI);
		// assertEquals on boxed Doubles uses Double.equals, which treats NaN as equal to itself
		// and tells 0.0 apart from -0.0, so both zeros must keep their sign.
		assertRoundTrips(Double.NaN, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, 0.0, -0.0);
	}

	@Test
	public void nullsAndEmptyContainers() throws Exception {
		assertNull(roundTrip(null));
		Map<String, Object> m = new HashMap<>();
		m.put("k", null);
		// new Point() has every reference field null, so the structure path has to carry nulls.
		assertRoundTrips(m, new ArrayList<>(Arrays.asList(null, "a", null)), new ArrayList<>(), new Point());
		Node n = (Node) roundTrip(MarshalFixtures.node(null, null));
		assertNull(n.name);
		assertNull(n.next);
	}

	@Test
	public void arraysKeepTheirComponentType() throws Exception {
		assertArrayEquals(new int[] { 1, -70000, Integer.MIN_VALUE }, (int[]) roundTrip(new int[] { 1, -70000, Integer.MIN_VALUE }));
		assertArrayEquals(new long[] { Long.MIN_VALUE, 5 }, (long[]) roundTrip(new long[] { Long.MIN_VALUE, 5 }));
		// A delta of 0 demands exact values; for floats, assertArrayEquals also counts NaN as
		// matching NaN.
		assertArrayEquals(new double[] { 0.57, -1e300 }, (double[]) roundTrip(new double[] { 0.57, -1e300 }), 0);
		assertArrayEquals(new float[] { 0.1f, -2.5f, Float.NaN }, (float[]) roundTrip(new float[] { 0.1f, -2.5f, Float.NaN }), 0);
		assertArrayEquals(new short[] { -8193, 8192 }, (short[]) roundTrip(new short[] { -8193, 8192 }));
		assertArrayEquals(new boolean[] { true, false }, (boolean[]) roundTrip(new boolean[] { true, false }));
		assertArrayEquals(new byte[] { -128, 0, 127 }, (byte[]) roundTrip(new byte[] { -128, 0, 127 }));
		assertArrayEquals(new char[] { 'a', '\u20ac' }, (char[]) roundTrip(new char[] { 'a', '\u20ac' }));
		assertArrayEquals(new int[0], (int[]) roundTrip(new int[0]));

		String[] strings = (String[]) roundTrip(new String[] { "EUR", null, "x" });
		assertArrayEquals(new String[] { "EUR", null, "x" }, strings);
		assertArrayEquals(new Integer[] { 1, null }, (Integer[]) roundTrip(new Integer[] { 1, null }));
		assertArrayEquals(new Object[] { 1, "a", 1 }, (Object[]) roundTrip(new Object[] { 1, "a", 1 }));
		int[][] grid = (int[][]) roundTrip(new int[][] { { 1 }, { 2, 3 } });
		assertArrayEquals(new int[] { 2, 3 }, grid[1]);
	}

	@Test
	public void stringsByLengthAndCharacterRange() throws Exception {
		char[] big = new char[3000];
		Arrays.fill(big, 'q');
		char[] wide = new char[2048];
		// One long string is plain ASCII and the other is made entirely of a non-Latin-1 char, so
		// large lengths are tried in both character ranges.
		Arrays.fill(wide, '\u0416');
		assertRoundTrips("", "a", "fifteen chars..", "sixteen chars...", "caf\u00e9 \u00ff", "\u20acuro \u2713 \ud83d\ude00",
				new String(big), new String(wide), "EUR");

		// 524288 is 2^19 chars; a string that long must make the write throw IOException.
		char[] tooLong = new char[524288];
		Arrays.fill(tooLong, 'x');
		assertThrows(IOException.class, () -> io.toByteArray(new String(tooLong), false));
	}

	@Test
	public void enumsBySerializationAndFieldsByOrdinal() throws Exception {
		assertSame(Kind.OFFER, roundTrip(Kind.OFFER));
		assertEquals(new Point(1, 2, "x", Kind.BID, Kind.OFFER), roundTrip(new Point(1, 2, "x", Kind.BID, Kind.OFFER)));

		Point src = new Point(0, 0, null, Kind.OFFER, null);
		FieldSerializer kind = new FieldSerializerEnum(Point.class.getName(), "kind", Point.class.getField("kind"), Kind.values());
		// With no field and no enum values, this serializer stands for a field the local class
		// lacks. It writes null, and when reading it consumes one value without touching dst.
		FieldSerializer absent = new FieldSerializerEnum(Point.class.getName(), "kind", null, null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GFIObjectOutputStream out = new GFIObjectOutputStream(bos, io);
		kind.write(src, out);
		src.kind = null;
		kind.write(src, out);
		absent.write(src, out);
		// The trailing int shows that the enum fields consumed exactly their own bytes, no more
		// and no less.
		out.writeInt(77);
		out.close();
		// version 3, ordinal 1, then -1 for null (twice)
		assertArrayEquals(new byte[] { 3, 1, (byte) 0x81, (byte) 0x81, 0x10, 77 }, bos.toByteArray());

		Point dst = new Point();
		GFIObjectInputStream in = new GFIObjectInputStream(new ByteArrayInputStream(bos.toByteArray()), io);
		kind.read(dst, in);
		assertSame(Kind.OFFER, dst.kind);
		absent.read(dst, in);
		assertSame(Kind.OFFER, dst.kind);
		kind.read(dst, in);
		assertNull(dst.kind);
		assertEquals(77, in.readInt());
	}

	@Test
	public void nestedAndSharedReferences() throws Exception {
		for (boolean back : new boolean[] { false, true }) {
			// The same graph runs with back references off and then on; in both modes shared and
			// cyclic nodes must stay single instances.
			io.setUseBackReferences(back);
			Node tail = MarshalFixtures.node("tail", null);
			Node ring = MarshalFixtures.node("ring", null);
			ring.next = ring;
			List<?> got = (List<?>) roundTrip(new ArrayList<>(Arrays.asList(MarshalFixtures.node("head", tail), tail, ring)));
			Node head = (Node) got.get(0);
			assertEquals("tail", head.next.name);
			assertSame(head.next, got.get(1));
			Node r = (Node) got.get(2);
			assertSame(r, r.next);
		}
	}
}
