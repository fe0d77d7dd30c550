/*
 * Checks that parse32ndPrice reads format32ndPrice output back exactly, and that it accepts a bare
 * whole price and a price with a trailing plus.
 */
package com.caldadex.ts.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void parse32ndPriceReadsDashedAndPlainWholePrices() {
		// 99.515625 is 99 + 33/64, which a double holds exactly, so a zero tolerance works.
		assertEquals(99.515625, StringUtils.parse32ndPrice(StringUtils.format32ndPrice(99.515625, 256), null), 0.0);
		assertEquals(99.0, StringUtils.parse32ndPrice("99", null), 0.0);
		assertEquals(99.0 + 1.0 / 64, StringUtils.parse32ndPrice("99+", null), 0.0);
	}
}
