package com.caldadex.ts.credit.client.gui.actions;

import javax.swing.Action;

/**
 * An action that can be marked as available or unavailable.
 */
public interface AvailabilityAwareAction extends Action {
	/**
	 * Property name under which availability can be recorded for this action.
	 */
	final public static String AVAILABLE = "available"; 
    /**
     * True when the action is currently available; setAvailable changes this state.
     */
    boolean isAvailable();
    void setAvailable(boolean state);
}
