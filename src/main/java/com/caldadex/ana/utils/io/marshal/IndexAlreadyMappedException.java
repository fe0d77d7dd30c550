/*
 * Exception whose four constructors each pass their arguments unchanged to the matching
 * MarshallingException constructor.
 */
package com.caldadex.ana.utils.io.marshal;

public class IndexAlreadyMappedException extends MarshallingException {
	
	private static final long serialVersionUID = 1L;

	public IndexAlreadyMappedException() {
		super();
	}
	
	public IndexAlreadyMappedException(String s) {
		super(s);
	}
	
	public IndexAlreadyMappedException(Throwable cause) {
		super(cause);
	}
	
	public IndexAlreadyMappedException(String message, Throwable cause) {
		super(message, cause);
	}

	
}
