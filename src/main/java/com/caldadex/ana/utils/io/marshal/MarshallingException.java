package com.caldadex.ana.utils.io.marshal;

/**
 * Unchecked base for errors in setting up a marshalling table, such as an index or class mapped
 * twice.
 */
public class MarshallingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MarshallingException() {
		super();
	}

	public MarshallingException(String message) {
		super(message);
	}

	public MarshallingException(Throwable cause) {
		super(cause);
	}

	public MarshallingException(String message, Throwable cause) {
		super(message, cause);
	}

}
