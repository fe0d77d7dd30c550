package com.caldadex.ts.credit.auth;

import java.security.SecureRandom;

/**
 * Generates a login token. Must generate a string of 20 hex chars. 
 */
public class TokenGenerator {
	private static final SecureRandom secureRandom = new SecureRandom();

	/** create a new login token */
	public static String getToken() {
		// 10 random bytes, two hex digits each, give the 20 characters that isToken requires.
		byte[] bytes = new byte[10];
		secureRandom.nextBytes(bytes);
		final StringBuilder sb = new StringBuilder();
		for (int i=0; i<bytes.length; i++) {
			byte num = bytes[i];
			// Masking with 0xf removes sign extension, so a negative byte still yields one digit;
			// byte -1 gives "ff".
			char ch = Character.forDigit((num >> 4) & 0xf, 16);
			sb.append(ch);
			ch = Character.forDigit(num & 0xf, 16);
			sb.append(ch);
		}
		return sb.toString();
	}
	
	/** predicate for determining if a string is a well-formed token */
	public static boolean isToken (String str) {
		// Only lowercase hex passes, which is what Character.forDigit produces. A null str throws
		// NullPointerException.
		if (str.length() != 20) {
			return false;
		}
		for (int i=0; i<str.length(); i++) {
			int ch = str.charAt(i);
			if (!((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f'))) {
				return false;
			}
		}
		return true;
	}
	
	public static void main(String[] args) {
		test(getToken());
		test("abcd");
		test("123456789012345678901");
		test("12345678901234567890");
		test("1234567890abcdef7890");
		test("1234567890Abcdef7890");
		test("1234567890gbcdef7890");
	}
	
	private static void test (String str) {
		System.out.printf("\"%s\" %s%n", str, isToken(str) ? "is a token" : "is not a token");
	}
}
