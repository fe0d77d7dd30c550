/*
 * Replaces the basic spinner's arrow buttons with copies of fixed width: both button factories
 * pass the basic UI's button through one resizing step.
 */
package com.caldadex.ts.credit.client.gui.lib;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Spinner look with arrow buttons of a fixed width.
 */
public class CMSpinnerUI extends BasicSpinnerUI {

    private final int buttonWidth;

    public CMSpinnerUI(int buttonWidth) {
        this.buttonWidth = buttonWidth;
    }

    @Override
    protected Component createNextButton() {
        return fixWidth(super.createNextButton());
    }

    @Override
    protected Component createPreviousButton() {
        return fixWidth(super.createPreviousButton());
    }

    private Component fixWidth(Component button) {
        Dimension size = button.getPreferredSize();
        // Only the width is replaced; the height stays what the basic UI preferred, so the
        // spinner's row height does not change.
        button.setPreferredSize(new Dimension(buttonWidth, size.height));
        return button;
    }
}
