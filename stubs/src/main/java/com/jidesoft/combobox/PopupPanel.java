/*
 * Stand-in for the class of the same name in the commercial JIDE Grids library, which is not
 * served from a public repository. Only what the client uses is here.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Content of the drop-down of a {@link ListExComboBox}.
 */
public class PopupPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public PopupPanel() {
        super(new BorderLayout());
    }
}
