package com.caldadex.ana.utils.exception;

/**
 * Provides a standard interface for Exceptions and the like that have a friendly
 * message suitable for display to a user.
 */
public interface UserDisplayable {
	
	/**
	 * If the user message exists, return it, otherwise return {@link #getMessage()}.
	 */
	String getUserMessage();

	/**
	* Returns the <i>internal</i> message,
	* which may be less friendly but more detailed and useful 
	* in tracking down problems.
	* This is also used for the {@link Throwable#getMessage()} method.
	*/
	String getMessage();
}
