/*
 * Loads message texts from properties text into MsgCode and then resolves one code three ways:
 * with a parameter map, with no parameter argument, and with MsgParameters.EMPTY.
 */
package com.caldadex.core.msg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MsgCodeTest {

	@Test
	public void resolvesTextAndSubstitutesParameters() throws Exception {
		String props = "BOOTSTRAPPER_ERR_FATAL=Fatal: ${reason} (${code})\nNOT_A_CODE=ignored\n";
		MsgCode.init(new ByteArrayInputStream(props.getBytes(StandardCharsets.ISO_8859_1)));

		// values are inserted literally ($ and \ included); an unknown parameter shows as [Unknown]
		assertEquals("Fatal: cost $5 \\ day ([Unknown])",
				MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_FATAL, MsgParamMapWrapper.wrap("reason", "cost $5 \\ day")));
		// With no parameter argument the placeholders stay as written. With MsgParameters.EMPTY
		// each placeholder becomes [Unknown].
		assertEquals("Fatal: ${reason} (${code})", MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_FATAL));
		assertEquals("Fatal: [Unknown] ([Unknown])", MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_FATAL, MsgParameters.EMPTY));
	}
}
