package com.caldadex.ts.credit.client.gui.actions;

/**
 * A GUI component that can be marked as available or unavailable.
 */
public interface AvailableComponent {
    /**
     * Same availability contract as AvailabilityAwareAction, but for a component rather than an
     * action.
     */
    boolean isAvailable();
    void setAvailable(boolean state);
}
