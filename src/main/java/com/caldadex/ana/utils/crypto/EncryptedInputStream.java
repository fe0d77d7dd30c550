/*
 * Decrypts a stream written by EncryptedOutputStream. Before any data is read, it consumes a plain
 * header of one version byte, one key-type byte and a four-byte CRC32 of the key. It checks these
 * against the local CryptoManager and hands the matching decrypting Cipher to CipherInputStream.
 */
package com.caldadex.ana.utils.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class EncryptedInputStream extends CipherInputStream {

	public EncryptedInputStream(InputStream in) throws GeneralSecurityException, IOException {
		super(in, init(in));
	}
	
	protected static Cipher init(InputStream in) throws GeneralSecurityException, IOException {
		// determine the key type (to get the algo & mode)
		int streamVersion = in.read();
		if (streamVersion == -1) {
			throw new EOFException("EOF encountered when reading header");
		}
		if ((byte)streamVersion != EncryptedOutputStream.ENCRYPTED_STREAM_VERSION) {
			throw new IOException("Encrypted Stream Version Mismatch - Incoming = " + 
					streamVersion+", Local = "+EncryptedOutputStream.ENCRYPTED_STREAM_VERSION);
		}
		CryptoManager cm = CryptoManager.getInstance();
		byte[] header = new byte[5]; // keyType + crc32 key hash
		int numRead = 0;
		int n;
		// A single read may return fewer bytes than asked, so this loops until all five header
		// bytes arrive or the stream ends.
		while (numRead < header.length && (n = in.read(header, numRead, header.length - numRead)) != -1) {
			numRead += n;
		}
		if (numRead < header.length) {
			throw new EOFException("EOF encountered when reading header");
		}
		byte keyType = header[0];
		byte[] streamHash = new byte[4];
		System.arraycopy(header, 1, streamHash, 0, 4);
		// getHash throws when no hash is stored for this key type; a mismatch means the local key
		// differs from the writer's.
		if (!Arrays.equals(streamHash, cm.getHash(keyType))) {
			throw new StreamCorruptedException("invalid key - CRC32 failed!");
		}
		Cipher cipher = cm.getCipher(keyType, Cipher.DECRYPT_MODE);
		return cipher;
	}

}
