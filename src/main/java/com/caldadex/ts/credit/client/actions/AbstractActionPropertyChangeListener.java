package com.caldadex.ts.credit.client.actions;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Base of listeners that mirror the properties of an Action (the event source) onto a component.
 * The component is held weakly, so a registered listener does not keep a discarded component
 * alive; getTarget() then gives null and the subclass deregisters itself.
 */
public abstract class AbstractActionPropertyChangeListener implements PropertyChangeListener {

    private final WeakReference<JComponent> target;

    public AbstractActionPropertyChangeListener(JComponent c, Action a) {
        this.target = new WeakReference<JComponent>(c);
    }

    public JComponent getTarget() {
        return target.get();
    }
}
