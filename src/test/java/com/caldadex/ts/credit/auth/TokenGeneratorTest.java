/*
 * Checks that a fresh token passes isToken and that two calls give different tokens. Two near
 * misses fail: one with an uppercase letter and one a character short of twenty.
 */
package com.caldadex.ts.credit.auth;

import static org.junit.Assert.*;

import org.junit.Test;

public class TokenGeneratorTest {

	@Test
	public void generatedTokensPassAndMalformedOnesFail() {
		String token = TokenGenerator.getToken();
		assertTrue(token, TokenGenerator.isToken(token));
		assertNotEquals(token, TokenGenerator.getToken());
		assertFalse(TokenGenerator.isToken("1234567890Abcdef7890"));
		assertFalse(TokenGenerator.isToken("1234567890abcdef789"));
	}
}
