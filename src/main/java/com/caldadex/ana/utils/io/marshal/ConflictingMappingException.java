/*
 * Marshalling exception for conflicting mappings; each constructor passes its message and cause
 * straight to MarshallingException.
 */
package com.caldadex.ana.utils.io.marshal;

public class ConflictingMappingException extends MarshallingException {

	private static final long serialVersionUID = 1L;

	public ConflictingMappingException() {
    }

    public ConflictingMappingException(String s) {
	super(s);
    }

    public ConflictingMappingException(Throwable cause) {
	super(cause);
    }

    public ConflictingMappingException(String message, Throwable cause) {
	super(message, cause);
    }

}
