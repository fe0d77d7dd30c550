/*
 * Maps a component, action or group to a VisibilityState. ALL_ENABLED is one shared implementation
 * that keeps no state and returns Enabled for every argument, including null.
 */
package com.caldadex.ts.ui;

import java.awt.Component;

import javax.swing.Action;

public interface VisibilityManager {

	public abstract VisibilityState getVisibilityState(Component comp);

	public abstract VisibilityState getVisibilityState(Action action);

	public abstract VisibilityState getVisibilityState(Group group);

	public final static VisibilityManager ALL_ENABLED = new VisibilityManager() {

		public VisibilityState getVisibilityState(Group group) {
			return VisibilityState.Enabled;
		}

		public VisibilityState getVisibilityState(Action action) {
			return VisibilityState.Enabled;
		}

		public VisibilityState getVisibilityState(Component component) {
			return VisibilityState.Enabled;
		}
	};
}
