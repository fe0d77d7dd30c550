package com.caldadex.ts.credit.client.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Small Swing helpers for the client.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Pins the component to the given size: minimum, maximum and preferred sizes are all set to
     * it, so layouts neither grow nor shrink it.
     */
    public static void setFixedSizeToComponent(final JComponent component, final int width, final int height) {
        final Dimension size = new Dimension(width, height);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setPreferredSize(size);
    }
}
