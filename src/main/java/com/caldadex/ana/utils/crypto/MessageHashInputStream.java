/*
 * Feeds each byte a read hands to the caller into the hash, so the hash covers exactly the bytes
 * consumed.
 */
package com.caldadex.ana.utils.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every byte read through it to a {@link MessageHash}.
 */
public class MessageHashInputStream extends FilterInputStream {
	private final MessageHash hash_;

	public MessageHashInputStream(InputStream in, MessageHash hash) {
		super(in);
		hash_ = hash;
	}

	public int read() throws IOException {
		int b = in.read();
		if (b != -1) {
			hash_.update((byte) b);
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) {
			hash_.update(b, off, n);
		}
		return n;
	}

	/**
	 * Mark and reset would replay bytes and hash them twice.
	 */
	public boolean markSupported() {
		return false;
	}
}
