/*
 * Checks the line MessageHash.main prints for the default digest and for CRC32, with standard
 * output captured into a buffer.
 */
package com.caldadex.ana.utils.crypto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MessageHashTest {

	@Test
	public void mainPrintsBase64Digest() {
		assertEquals("encrypting hello, getting XUFAKrxLKna5cZ2REBfFkg==", runMain("hello"));
		// 32-bit checksums are padded to 8 bytes
		assertEquals("encrypting hello, getting AAAAADYQpoY=", runMain("hello", "CRC32"));
	}

	/**
	 * System.out is restored in finally, so a throwing main still leaves later output intact; trim
	 * drops the line separator that println adds.
	 */
	private static String runMain(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MessageHash.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim();
	}
}
