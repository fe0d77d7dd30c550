/*
 * Captures System.out while FeatureIds.main runs and checks its single printed line; the old
 * stream comes back in finally, even if main throws.
 */
package com.caldadex.ts.credit.service.usage;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FeatureIdsTest {

	@Test
	public void mainPrintsFirstFreeIdFrom600() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			FeatureIds.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("Next available: 606", buf.toString().trim());
	}
}
