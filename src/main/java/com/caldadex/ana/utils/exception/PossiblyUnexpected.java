package com.caldadex.ana.utils.exception;

/**
 * Interface for errors and exceptions to indicate if they are "unexpected" in
 * some manner that suggests special processing is appropriate (for instance,
 * that a client ought to be notified).
 * 
 */
public interface PossiblyUnexpected {
	/**
	 * 
	 * @return true if the error or exception is "unexpected"
	 */
	boolean isUnexpected();
}
