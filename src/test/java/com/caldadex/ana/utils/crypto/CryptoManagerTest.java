/*
 * Round-trips data through CryptoManager: RSA bytes, Base64 text under the static key, signatures,
 * encrypted streams and a serialized login request. Each test encrypts or signs, then decrypts or
 * verifies, and checks that the readable text is gone in between and comes back unchanged.
 */
package com.caldadex.ana.utils.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.security.Key;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * Uses the key files of resources/security (public and static key of the client, private key of
 * the stand-in server).
 */
public class CryptoManagerTest {

	/**
	 * Each test shares the singleton, so the key files load once per instance of the test class.
	 */
	private final CryptoManager cm = CryptoManager.getInstance();

	@Test
	public void rsaBytesEncryptedWithPublicKeyDecryptWithPrivateKey() throws Exception {
		byte[] secret = "login secret".getBytes();
		byte[] encrypted = cm.encrypt(secret, CryptoManager.KEY_TYPE_SERVER_PUBLIC);
		// A weak check: it only shows that the plain text is not copied into the output.
		assertFalse(new String(encrypted).contains("login secret"));
		// The bytes are encrypted with the public key and decrypted with the matching private key,
		// so the keys must come from one pair.
		assertArrayEquals(secret, cm.decrypt(encrypted, CryptoManager.KEY_TYPE_SERVER_PRIVATE));
	}

	@Test
	public void staticKeyBase64TextRoundTrip() throws Exception {
		String base64 = cm.encrypt("p4ssw0rd", CryptoManager.KEY_TYPE_STATIC);
		assertNotEquals("p4ssw0rd", base64);
		assertEquals("p4ssw0rd", cm.decrypt(base64, CryptoManager.KEY_TYPE_STATIC));
	}

	@Test
	public void signatureVerifiesOnlyForTheSignedText() throws Exception {
		String sig = cm.sign("token-1");
		assertTrue(cm.verify("token-1", sig));
		// The same signature fails for other text, so verify checks the text and does not only
		// parse the signature.
		assertFalse(cm.verify("token-2", sig));
	}

	@Test
	public void encryptedStreamRoundTripAndForeignKeyRejected() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (OutputStream out = new EncryptedOutputStream(buf, CryptoManager.KEY_TYPE_STATIC)) {
			out.write("stream body".getBytes());
		}
		try (InputStream in = new EncryptedInputStream(new ByteArrayInputStream(buf.toByteArray()))) {
			// Only the wrapped stream is passed to the reader, so the key type must come from the
			// stream's header.
			assertEquals("stream body", new String(in.readAllBytes()));
		}
		// a network stream may hand over the header a byte at a time
		try (InputStream in = new EncryptedInputStream(new FilterInputStream(new ByteArrayInputStream(buf.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read returns at most one byte, so the header is only read correctly if the
				// stream keeps reading until the header is complete.
				return super.read(b, off, Math.min(len, 1));
			}
		})) {
			assertEquals("stream body", new String(in.readAllBytes()));
		}

		// written with another key of the same type: the key hash in the header does not match
		KeyGenerator kg = KeyGenerator.getInstance("Blowfish");
		// A 56-bit Blowfish key is generated fresh, so it cannot equal any key loaded from the
		// files.
		kg.init(56);
		SecretKey other = kg.generateKey();
		buf.reset();
		try (OutputStream out = new EncryptedOutputStream(buf, CryptoManager.KEY_TYPE_SECRECY, other)) {
			out.write(1);
		}
		byte[] bytes = buf.toByteArray();
		// Overwriting byte 1 with the static key type makes the reader check the header against
		// the static key, whose hash differs from the one written.
		bytes[1] = CryptoManager.KEY_TYPE_STATIC;
		try {
			// The header is checked in the constructor, so the mismatch fails before any body byte
			// is read.
			new EncryptedInputStream(new ByteArrayInputStream(bytes));
			fail("foreign key accepted");
		} catch (StreamCorruptedException expected) {
		}
	}

	@Test
	public void secureLoginRequestTravelsEncrypted() throws Exception {
		// a client session key made with the default length
		Properties props = new Properties();
		props.setProperty(CryptoManager.PROPERTY_SESSION_KEY_GEN_TYPE, "client");
		Key session = new CryptoManager(props).getKey(CryptoManager.KEY_TYPE_CLIENT_SESSION);
		// The key is 16 encoded bytes, and 16 × 8 = 128 bits, the default length.
		assertEquals(128, session.getEncoded().length * 8);
		SecureLoginRequest req = new SecureLoginRequest("admin / jdoe", "pw1", session);
		// The part after the slash, trimmed, is the login, and the part before it is the real user
		// name.
		assertEquals("jdoe", req.getLogin());
		assertEquals("admin", req.getRealLoginUserName());

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
			out.writeObject(req);
		}
		// ISO-8859-1 maps each byte to exactly one character, so a login serialized as plain text
		// would show up in this string.
		assertFalse(new String(buf.toByteArray(), "ISO-8859-1").contains("jdoe"));
		SecureLoginRequest read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()))) {
			read = (SecureLoginRequest) in.readObject();
		}
		// The login string is rebuilt without the spaces around the slash, so it differs from the
		// constructor argument.
		assertEquals("admin/jdoe", read.reconstructLoginString());
		assertEquals("pw1", read.getPasswd());
		assertNull(read.getCurPasswd());
		// The client session key survives serialization byte for byte.
		assertArrayEquals(session.getEncoded(), read.getClientSessionKey().getEncoded());
	}
}
