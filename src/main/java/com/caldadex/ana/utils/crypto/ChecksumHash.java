/*
 * Adapts a java.util.zip Checksum such as CRC32 or Adler32 to the MessageHash interface, returning
 * its value as an 8-byte big-endian array.
 */
package com.caldadex.ana.utils.crypto;

import java.nio.ByteBuffer;
import java.util.zip.Checksum;

class ChecksumHash extends MessageHash {
	private final Checksum checksum_;
	
	ChecksumHash(String algo, byte id, Checksum checksum) {
		super(algo, id);
		checksum_ = checksum;
	}
	
	public int getDigestLength() {
		return 8;
	}
	
	public void reset() {
		checksum_.reset();
	}


	public byte[] digest() {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.putLong(checksum_.getValue());
		// Resetting after reading the value means the next update starts a fresh checksum, as
		// MessageDigest.digest does.
		checksum_.reset();
		return buf.array();
	}	
	
	public void update(byte b) {
		checksum_.update(b);
	}
	
	public void update(byte[] b, int off, int len) {
		checksum_.update(b, off, len);
	}
	
}
