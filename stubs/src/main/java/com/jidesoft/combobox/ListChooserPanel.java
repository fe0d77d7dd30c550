/*
 * Stand-in for the class of the same name in the commercial JIDE Grids library, which is not
 * served from a public repository. Only what the client uses is here.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Drop-down content showing the items of a list model in a scrolling list.
 */
public class ListChooserPanel extends PopupPanel {

    private static final long serialVersionUID = 1L;

    private final JList list;
    private final JScrollPane scrollPane;

    public ListChooserPanel(ListModel model) {
        list = new JList(model);
        scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JList getList() {
        return list;
    }

    JScrollPane getScrollPane() {
        return scrollPane;
    }
}
