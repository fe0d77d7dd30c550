package com.caldadex.ana.utils.crypto;

import java.security.GeneralSecurityException;

/**
 * Thrown when a CryptoManager operation fails
 */
public class CryptoManagerException extends GeneralSecurityException {

	private static final long serialVersionUID = -7381500146260840724L;

	/**
	 *
	 * Constructor
	 * @param message  String message
	 */
	public CryptoManagerException(String message){
		super(message);
	}
}
