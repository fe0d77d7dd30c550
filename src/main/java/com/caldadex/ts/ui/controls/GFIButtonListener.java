/*
 * Callbacks for a timer's start, each update and its expiry, each given the action event.
 */
package com.caldadex.ts.ui.controls;

import java.awt.event.ActionEvent;

/**
 * button listener.
 * 
 */

public interface GFIButtonListener {
	public void timerStarted(ActionEvent ae);
	public void timerUpdated(ActionEvent ae);
	public void timerExpired(ActionEvent ae);
}
