/*
 * Callback to which GUIExceptionHandler.handle passes each throwable.
 */
package com.caldadex.ts.ui;

public interface IExceptionHandler {

	public void handleException(Throwable t);
}
