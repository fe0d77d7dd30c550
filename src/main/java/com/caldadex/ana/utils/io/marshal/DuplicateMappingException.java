package com.caldadex.ana.utils.io.marshal;

/**
 * Raised when the same marshaller class is registered a second time for the same class.
 */
public class DuplicateMappingException extends MarshallingException {

	private static final long serialVersionUID = 1L;

	public DuplicateMappingException(String message) {
		super(message);
	}

}
