package com.caldadex.ts.credit.client.actions;

import com.caldadex.ts.credit.client.gui.actions.AvailableComponent;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Listens for the "available" property in an Action, and makes the appropriate change to an associated JComponent.
 * Deregisters itself if the target disappears.
 */
public class AvailabilityPropertyChangeListener extends AbstractActionPropertyChangeListener {

    public AvailabilityPropertyChangeListener(JComponent c, Action a) {
        super(c, a);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String propertyName = evt.getPropertyName();
        final JComponent component = getTarget();
        // A null target means the component is gone. Any event then unregisters this listener,
        // whatever the property.
        if (component == null) {
            final Action action = (Action) evt.getSource();
            action.removePropertyChangeListener(this);
        } else if (propertyName.equals("available")) {
            // A null or false new value makes the component unavailable. Components of other types
            // are only repainted.
            if (component instanceof AvailableComponent) {
                ((AvailableComponent) component).setAvailable(evt.getNewValue() == Boolean.TRUE);
            }
            component.repaint();
        }
    }
}
