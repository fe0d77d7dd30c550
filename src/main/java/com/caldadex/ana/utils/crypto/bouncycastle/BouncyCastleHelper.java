/*
 * Turns a JCA RSA key into BouncyCastle key parameters and runs a single raw RSA block operation
 * through RSAEngine, with the javax.crypto Cipher mode constant choosing encryption or decryption.
 * A fresh engine is built on every call, so no cipher state is kept between calls.
 */
package com.caldadex.ana.utils.crypto.bouncycastle;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * This class encapsulates BouncyCastle RSA block processing.
 */

public class BouncyCastleHelper {

	private CipherParameters getCipherParameters(RSAKey key) throws KeyException {
		if ( key instanceof RSAPrivateKey ) {
			// Private keys are flagged true and carry only the modulus and private exponent, so
			// the engine uses plain exponentiation here.
			return new RSAKeyParameters( true, key.getModulus(), ((RSAPrivateKey)key).getPrivateExponent() );
		}
		else if ( key instanceof RSAPublicKey ) {
			return new RSAKeyParameters( false, key.getModulus(), ((RSAPublicKey)key).getPublicExponent() );
		}
		else {
			throw new KeyException( "cannot handle " + key.getClass().getName() );
		}
	}

	public byte[] process( byte[] input, RSAKey key, int mode ) throws GeneralSecurityException {
		if ( mode == javax.crypto.Cipher.ENCRYPT_MODE || mode == javax.crypto.Cipher.DECRYPT_MODE ) {
		}
		else {
			throw new IllegalArgumentException("invalid mode " + mode);
		}

		AsymmetricBlockCipher engine = new RSAEngine();
		// The boolean passed to init is true only for ENCRYPT_MODE; DECRYPT_MODE passes false.
		engine.init( mode == javax.crypto.Cipher.ENCRYPT_MODE, getCipherParameters( key ) );
		try {
			// The whole input is processed as one block, so it must fit within the key's modulus
			// size; longer input is not split into chunks.
			return engine.processBlock( input, 0, input.length );
		}catch ( InvalidCipherTextException e ) {
			GeneralSecurityException x = new GeneralSecurityException( e.toString() );
			x.initCause(e);
			throw x;
		}
	}

}
