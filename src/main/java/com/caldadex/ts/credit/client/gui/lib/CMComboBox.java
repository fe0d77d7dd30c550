package com.caldadex.ts.credit.client.gui.lib;

import com.jidesoft.combobox.ListChooserPanel;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.combobox.ListExComboBoxSearchable;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.plaf.ExComboBoxUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

public class CMComboBox extends ListExComboBox {

    private int id; //Useful for identify instances in the same screen.

    private boolean blockActionListener = false;

    private int lastActionSelectedIndex;

    public CMComboBox() {
        this(new CMComboBoxModel());
    }

    public CMComboBox(CMComboBoxModel comboBoxModel) {
        super(comboBoxModel);
        setBackground(Color.WHITE);

        //Here we do the combobox searchable:
        ListExComboBoxSearchable searchable = new ListExComboBoxSearchable(this) {
            @Override
            public void showPopup(String searchingText) {
                // Move the selection and cursor to the first item before the popup is shown.
                setSelectedIndex(0, true);
                setCursor(0, true);
                super.showPopup(searchingText);
            }
        };
        // Matching starts at the first item and wraps around. Typed characters are grouped within
        // a 50 delay.
        searchable.setFromStart(true);
        searchable.setRepeats(true);
        searchable.setSearchingDelay(50);
    }

    public CMComboBox(Object[] items) {
        this(new CMComboBoxModel(null, items));
    }

    public void addSeparator(int index) {
        ComboBoxModel model = super.getModel();
        if (model instanceof CMComboBoxModel) {
            ((CMComboBoxModel) model).addSeparator(index);
        }
    }

    @Override
    public void customizeRendererComponent(Component component, Object value, int index, boolean isSelected, boolean hasFocus) {
        ComboBoxModel model = super.getModel();
        if (model instanceof CMComboBoxModel) {
            CMComboBoxModel cmModel = (CMComboBoxModel) model;

            // The separator is drawn as a line at the top of the item at that index.
            if (cmModel.isSepartor(index)) {
                ((JComponent) component).setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
            } else {
                ((JComponent) component).setBorder(BorderFactory.createEmptyBorder());
            }
        }
        super.customizeRendererComponent(component, value, index, isSelected, hasFocus);
    }

    public void clearSelection() {
        clearSelection(false);
    }

    public void clearSelection(boolean suppressActionEvent) {
        try {
            // The flag goes back to false afterwards, not to any value set earlier through
            // setBlockActionListener.
            this.blockActionListener = suppressActionEvent;
            this.setSelectedItem(null);
        } finally {
            this.blockActionListener = false;
        }
    }

    public void setBlockActionListener(boolean blockActionListener) {
        this.blockActionListener = blockActionListener;
    }

    boolean ensureComboBoxValueSelectionMode = false;

    public void setEnsureComboBoxValueSelectionMode(boolean which) {
        ensureComboBoxValueSelectionMode = which;
    }

    /*
     * When the ensure mode is on and the new model has no selection,
     * keeps the previous selection if the new model contains it,
     * otherwise selects the first item of the new model.
     */
    @Override
    public void setModel(ComboBoxModel aModel) {
        if (!ensureComboBoxValueSelectionMode) {
            super.setModel(aModel);
            return;
        }
        Object oldSelection = this.getSelectedItem();
        super.setModel(aModel);
        Object newSelection = this.getSelectedItem();
        // A selection already present in the new model is kept as it is. An empty new model leaves
        // the selection null.
        if (newSelection == null) {
            //Attempt to revert to previous 
            //selected item, if it exist in the new model
            for (int x = 0; x < aModel.getSize(); x++) {
                Object element = aModel.getElementAt(x);
                // Matched by identity, not equals(), so an equal but distinct element in the new
                // model does not restore the old selection.
                if (element == oldSelection) {
                    aModel.setSelectedItem(oldSelection);
                    return;
                }
            }
            //If not then revert to first item in new model
            if (aModel.getSize() > 0) {
                aModel.setSelectedItem(aModel.getElementAt(0));
                return;
            }
        }
    }

    public void resetItems(Object[] items) {
        try {
            // Events stay blocked until the finally block, including the null selection made
            // before the model type is checked. A model of another type throws only after that
            // selection is cleared.
            this.blockActionListener = true;
            this.setSelectedItem(null);
            ComboBoxModel aModel = super.getModel();
            if (!(aModel instanceof CMComboBoxModel)) {
                throw new IllegalArgumentException("in order to call this method, must using CMComboBoxModel!");
            }
            ((CMComboBoxModel) aModel).resetItems(items);
            if (items != null && items.length > 0) {
                // With prefix items, index 0 is the first prefix item, not the first of the given
                // items.
                setSelectedIndexWithoutNotifying(0);
            }
        } finally {
            this.blockActionListener = false;
        }
    }

    @Override
    public void fireActionEvent() {
        // While the flag is set, every action event is dropped, including the one from closing the
        // popup.
        if (!this.blockActionListener) {
            super.fireActionEvent();
        }
    }

    // Fires an action event if the selection changed while the popup was open.
    @Override
    public void firePopupMenuWillBecomeInvisible() {
        super.firePopupMenuWillBecomeInvisible();

        // Compares with the index taken when the popup opened, so closing it without a change
        // fires nothing.
        if (this.lastActionSelectedIndex != getSelectedIndex()) {
            fireActionEvent();
        }
    }

    @Override
    public void firePopupMenuWillBecomeVisible() {
        super.firePopupMenuWillBecomeVisible();
        // Remembered here so that closing the popup can tell whether the selection moved.
        this.lastActionSelectedIndex = getSelectedIndex();
    }

    /**
     * Applies the prototype value to the popup list as well, so the list width follows it.
     */
    @Override
    public void setPrototypeDisplayValue(Object prototypeDisplayValue) {
        ListChooserPanel listChooserPanel = (ListChooserPanel) ((ExComboBoxUI) getUI()).getPopupPanel();
        // The popup panel is null until it is created. createPopupComponent applies the value at
        // that point instead.
        if (listChooserPanel != null) {
            listChooserPanel.getList().setPrototypeCellValue(prototypeDisplayValue);
        }
        super.setPrototypeDisplayValue(prototypeDisplayValue);
    }

    /**
     * Applies the prototype value to the popup list as well, so the list width follows it.
     */
    @Override
    public PopupPanel createPopupComponent() {
        ListChooserPanel listChooserPanel = (ListChooserPanel) super.createPopupComponent();
        if (getPrototypeDisplayValue() != null) {
            listChooserPanel.getList().setPrototypeCellValue(getPrototypeDisplayValue());
        }
        return listChooserPanel;
    }

    public boolean containsItem(Object item) {
        // A model that is not a DefaultComboBoxModel throws ClassCastException.
        return ((DefaultComboBoxModel) this.getModel()).getIndexOf(item) != -1;
    }

    /**
     * Selects the combo box item at the specified index without firing events.
     * Does nothing if there is no item at that index.
     * 
     * @param index
     *            an integer specifying the position in the model of the item
     *            that was selected 
     */
    public void setSelectedIndexWithoutNotifying(int index) {
        Object item = this.getItemAt(index);
        // An index that holds a null element is skipped as well.
        if (item != null) {
            setSelectedItem(item, false);
        }

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
