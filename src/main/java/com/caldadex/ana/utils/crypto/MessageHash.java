/*
 * Gives one hashing interface over message digests and zip checksums. getInstance maps an
 * algorithm name or one-byte id through AlgoMapper and builds a ChecksumHash for CRC32 and
 * ADLER32, or a MessageDigestWrapper otherwise. Callers feed bytes through update and finish with
 * digest, which in both subclasses also resets the hash for reuse. The static helpers hash a whole
 * file or stream into a non-negative BigInteger and return zero on any failure.
 */
package com.caldadex.ana.utils.crypto;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.ana.utils.text.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * Wraps MessageDigest and Checksum implementations behind a common hashing
 * interface.  Includes a main() method that prints the Base64 hash of its argument.
 */
public abstract class MessageHash {
	private static final AlgoMapper mapper__ = new AlgoMapper();
	private static final int BUFFER_SIZE    = 8192;

	public static MessageHash getInstance(byte id) {
		return getInstance(mapper__.byteToAlgo(id));
	}
	
	public static MessageHash getInstance(String algo) {
		// The name is looked up first, so an unknown name fails with IllegalArgumentException
		// before the CRC32 and ADLER32 checks.
		final byte id = mapper__.algoToId(algo);
		if (algo.equals(CRC32)) {
			return new ChecksumHash(algo, id, new java.util.zip.CRC32());
		}
		else if (algo.equals(ADLER32)) {
			return new ChecksumHash(algo, id, new java.util.zip.Adler32());
		}
		else {
			try {
				return new MessageDigestWrapper(algo, id);
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	private final String algorithm_;
	private final byte id_;
	
	protected MessageHash(String algorithm, byte id) {
		algorithm_ = algorithm;
		id_        = id;
	}
	
	public final String digestBase64(byte[] message) {
		return Base64.encode(digest(message));
	}
	
	public String digestBase64(String message) {
		return digestBase64(message.getBytes());
	}
	
	public String getAlgorithm() { return algorithm_; }
	
	public byte getId() { return id_; }

	public String toString() {
		return "SecureHash(" + getAlgorithm() + ')';
	}
	
	public abstract int getDigestLength();

	public abstract void reset();

	public abstract void update(byte input);
	
	public abstract void update(byte[] input, int offset, int len);
	
	public abstract byte[] digest();
	
	public byte[] digest(byte[] input) {
		update(input);
		return digest();
	}
	
	public byte[] digest(byte[][] input) {
		for (byte[] bytes : input) {
			update(bytes);
		}
		return digest();
	}

	public void update(byte[] input) {
		update(input, 0, input.length);
	}

	public static void main(String[] args) {
		// The optional second argument names the algorithm, defaulting to MD5.
		MessageHash sh = getInstance(args.length > 1 ? args[1] : "MD5");
		System.out.println("encrypting " + args[0] + ", getting " + sh.digestBase64(args[0].getBytes()));
	}
	
	public static BigInteger calcHash(File file, String algorithm) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
			return calcHash(in, algorithm);
		}
		catch (Exception e) {
			JrIOUtils.close(in);
			// Any failure, including a missing file, returns BigInteger.ZERO rather than throwing.
			return BigInteger.ZERO;
		}
	}
	
	public static BigInteger calcHash(InputStream is, String algorithm) {
		MessageHash hash = MessageHash.getInstance(algorithm);
		hash.reset(); 
		
		InputStream in = null;
		try {
			in = new MessageHashInputStream(is, hash);
			byte[] buffer = new byte[BUFFER_SIZE];
			while (in.read(buffer, 0, buffer.length) != -1) {}
		}
		catch (Throwable e) {
			JrIOUtils.close(in);
			return BigInteger.ZERO;
		}
		JrIOUtils.close(in);
		// Signum 1 keeps the digest unsigned, so a first byte of 0xFF gives a positive value
		// rather than a negative one.
		return new BigInteger(1, hash.digest());
	}

    /**
     * These names are also entries in AlgoMapper's table, which gives them ids 2, 3 and 4.
     */
    public static final String CRC32 = "CRC32";
    public static final String ADLER32 = "ADLER32";
	public static final String SHA256 = "SHA-256";

}
