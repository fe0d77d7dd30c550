package com.caldadex.ts.ui.controls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class MultiLineToolTip extends JToolTip {
    /**
     * This stays false after the no-argument constructor. setVisuals keeps whatever mode is
     * current.
     */
    boolean isAligned = false;

    public MultiLineToolTip() {
        // Passing null for every color and font makes MultiLineToolTipUI use its own defaults.
        this.setUI(new MultiLineToolTipUI(false, null, null, null, null, null));
    }

    /**
     * When aligned, each tooltip line has a label (left of :) and a value to its right.
     * The tooltip text is multi-line and the values in the lines are aligned vertically.
     * When not aligned, the tooltip text will be a simple multi-line text.
     *
     * @param isAligned
     * @param comp
     * @param vFore when aligned, the Foreground of the Values to the right
     * @param fore when aligned, the Foreground of the labels to the left
     * @param back
     * @param label
     * @param value
     */
    public MultiLineToolTip(boolean isAligned, JComponent comp, Color vFore,
            Color fore, Color back, Font label, Font value) {
        super();
        this.setComponent(comp);
        this.isAligned = isAligned;
        this.setUI(new MultiLineToolTipUI(this.isAligned, vFore, fore, back, label, value));
    }

    public void setVisuals(Color vFore, Color fore, Color back, Font label, Font value) {
        // Each call installs a new delegate. Its line arrays are rebuilt on the next
        // getPreferredSize.
        this.setUI(new MultiLineToolTipUI(this.isAligned, vFore, fore, back, label, value));
    }
}
