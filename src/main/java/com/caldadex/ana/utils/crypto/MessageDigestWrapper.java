/*
 * Adapts a java.security.MessageDigest, chosen by name at construction, to the MessageHash
 * interface by passing each call straight through.
 */
package com.caldadex.ana.utils.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MessageDigestWrapper extends MessageHash {
	private final MessageDigest md_;

	MessageDigestWrapper(String algorithm, byte id) throws NoSuchAlgorithmException {
		super(algorithm, id);
		// An unknown name throws NoSuchAlgorithmException here; MessageHash.getInstance wraps it
		// in a RuntimeException.
		md_ = MessageDigest.getInstance(algorithm);
	}
	
	public int getDigestLength() {
		return md_.getDigestLength();
	}
	
	public void reset() {
		md_.reset();
	}
	
	public byte[] digest() {
		return md_.digest();
	}

	public void update(byte input) {
		md_.update(input);
	}
	
	public void update(byte[] input, int offset, int len) {
		md_.update(input, offset, len);
	}
	
}
