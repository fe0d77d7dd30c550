/*
 * Only NotVisible counts as hidden; Disabled still reports isVisible true.
 */
package com.caldadex.ts.ui;

public enum VisibilityState {

	NotVisible, Disabled, Enabled;

	public boolean isVisible() {
		return this != NotVisible;
	}
}
