/*
 * Encrypts data written to the wrapped stream with a CryptoManager key. It first writes the plain
 * header that EncryptedInputStream checks: the version byte, the key-type byte and the four-byte
 * key hash.
 */
package com.caldadex.ana.utils.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class EncryptedOutputStream extends CipherOutputStream {

	public final static byte ENCRYPTED_STREAM_VERSION = 1;
	
	public EncryptedOutputStream(OutputStream out, byte keyType) throws GeneralSecurityException, IOException {
		this(out, keyType, CryptoManager.getInstance().getKey(keyType));
	}

	public EncryptedOutputStream(OutputStream out, byte keyType, Key key) throws GeneralSecurityException, IOException {
		super(out, init(out, keyType, key));
	}
	
	protected static Cipher init(OutputStream out, byte keyType, Key key) throws GeneralSecurityException, IOException {
		out.write(ENCRYPTED_STREAM_VERSION);
		out.write(keyType); // key type
		// If no hash is stored for this key type, one is computed from the given key, so an
		// unregistered key still gets a header.
		out.write(CryptoManager.getInstance().getHash(keyType, key)); // keyhash
		return CryptoManager.getInstance().getCipher(key, javax.crypto.Cipher.ENCRYPT_MODE);
	}

}
