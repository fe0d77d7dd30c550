/*
 * Stand-in for the class of the same name in the commercial JIDE Grids library, which is not
 * served from a public repository. It is a plain JComboBox with only the members the client uses:
 * the drop-down content comes from createPopupComponent(), the renderer calls
 * customizeRendererComponent for every cell, and the selection can be set without events.
 */
package com.jidesoft.combobox;

import com.jidesoft.plaf.ExComboBoxUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box whose drop-down shows a {@link ListChooserPanel} of its items.
 */
public class ListExComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    /** Set while a selection is made without events. */
    private boolean eventsSuppressed;

    public ListExComboBox(ComboBoxModel model) {
        super(model);
        setRenderer(new CustomizingRenderer(getRenderer()));
    }

    @Override
    public void updateUI() {
        setUI(new ListExComboBoxUI());
        ListCellRenderer renderer = getRenderer();
        if (renderer instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) renderer);
        }
    }

    /**
     * Called for every cell the renderer paints, the box itself (index -1) and each list row,
     * after the renderer has filled the component. Does nothing here.
     */
    public void customizeRendererComponent(Component component, Object value, int index, boolean isSelected,
            boolean hasFocus) {
    }

    /**
     * Selects the item; with fireEvent false neither item nor action events are sent.
     */
    public void setSelectedItem(Object item, boolean fireEvent) {
        if (fireEvent) {
            setSelectedItem(item);
            return;
        }
        boolean old = eventsSuppressed;
        eventsSuppressed = true;
        try {
            setSelectedItem(item);
        } finally {
            eventsSuppressed = old;
        }
    }

    /**
     * @return the content of the drop-down, built once when the look is installed
     */
    public PopupPanel createPopupComponent() {
        return new ListChooserPanel(getModel());
    }

    @Override
    public void fireActionEvent() {
        if (!eventsSuppressed) {
            super.fireActionEvent();
        }
    }

    @Override
    protected void fireItemStateChanged(ItemEvent e) {
        if (!eventsSuppressed) {
            super.fireItemStateChanged(e);
        }
    }

    /**
     * Wraps the look's renderer and hands each filled cell to customizeRendererComponent.
     */
    private class CustomizingRenderer implements ListCellRenderer {
        private final ListCellRenderer delegate;

        CustomizingRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            customizeRendererComponent(c, value, index, isSelected, cellHasFocus);
            return c;
        }
    }

    /**
     * Basic combo look whose drop-down holds the panel from createPopupComponent(); its list is
     * the drop-down list.
     */
    private static class ListExComboBoxUI extends BasicComboBoxUI implements ExComboBoxUI {
        private PopupPanel popupPanel;

        public PopupPanel getPopupPanel() {
            return popupPanel;
        }

        @Override
        protected ComboPopup createPopup() {
            return new BasicComboPopup(comboBox) {
                private static final long serialVersionUID = 1L;

                @Override
                protected JList createList() {
                    popupPanel = ((ListExComboBox) comboBox).createPopupComponent();
                    if (popupPanel instanceof ListChooserPanel) {
                        return ((ListChooserPanel) popupPanel).getList();
                    }
                    return super.createList();
                }

                @Override
                protected JScrollPane createScroller() {
                    if (popupPanel instanceof ListChooserPanel) {
                        JScrollPane pane = ((ListChooserPanel) popupPanel).getScrollPane();
                        pane.setFocusable(false);
                        pane.getVerticalScrollBar().setFocusable(false);
                        pane.setBorder(null);
                        return pane;
                    }
                    return super.createScroller();
                }

                @Override
                protected void configurePopup() {
                    if (!(popupPanel instanceof ListChooserPanel)) {
                        super.configurePopup();
                        return;
                    }
                    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                    setBorderPainted(true);
                    setBorder(BorderFactory.createLineBorder(Color.BLACK));
                    setOpaque(false);
                    add(popupPanel);
                    setDoubleBuffered(true);
                    setFocusable(false);
                }
            };
        }
    }
}
