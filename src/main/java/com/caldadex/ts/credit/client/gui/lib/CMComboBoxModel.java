/*
 * Keeps a combo box's items plus a list of separator positions, optionally led by fixed prefix
 * items that are followed by a separator. resetItems rebuilds the whole list with list-data events
 * switched off, then sends a single change notice once events are back on. The fireEvent flag is
 * the shared state that gates all three fire overrides.
 */
package com.caldadex.ts.credit.client.gui.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

/**
 * Class added to manage separators. Protected method added to be able to use this separators. 
 */
public class CMComboBoxModel extends DefaultComboBoxModel {

    private List<Integer> separatorList;
    private Object[] prefixItems;
    private boolean fireEvent = true;

    public CMComboBoxModel() {
        this(null, null);
    }

    public CMComboBoxModel(Object[] items) {
        this(null, items);
    }

    public CMComboBoxModel(Object[] prefixItems, Object[] items) {
        super();
        // Must exist before resetItems runs, since removeAllElements clears it.
        this.separatorList = new ArrayList<Integer>();
        // Re-added at the top on every reset, so they survive any new item set.
        this.prefixItems = prefixItems;

        resetItems(items);
    }

    protected void clearSeparator() {
        this.separatorList.clear();
    }

    protected void addSeparator() {
        // getSize() here is the index the next added item will take, so the separator marks the
        // first item after those present; with two prefix items it is stored as 2.
        this.separatorList.add(getSize()); //Here we put the position of the separator.
    }

    public void addSeparator(int index) {
        this.separatorList.add(index); //Here we put the position of the separator.

        // Kept sorted; the same index may be stored twice, which contains still treats as one
        // separator.
        Collections.sort(separatorList);
    }

    protected void addToModel(Set items) {
        if (!items.isEmpty()) {
            for (Iterator it = items.iterator(); it.hasNext();) {
                Object mvItem = it.next();
                this.addElement(mvItem);
            }
        }
    }

    @Override
    public void removeAllElements() {
        // Separators are stored as positions, so they lose meaning once the items go.
        this.clearSeparator();
        super.removeAllElements();
    }

    /**
     * Method added to Know if exist a separator for a given index. 
     * @param index
     * @return true, if exists a separator for position index;
     * 			false otherwise.
     */
    public boolean isSepartor(int index) {
        return separatorList.contains(index);
    }

    public void repopulateFromCache() {
    }

    public void resetItems(Object[] items) {
        // Without this, each removal and addElement would send its own event.
        disableFireEvent();
        removeAllElements();
        addPrefixToModel();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                addElement(items[i]);
            }
        }
        // Events are re-enabled first, or the override below would swallow this notice.
        enableFireEvent();
        fireContentsChanged(this, -1, -1);
    }

    public void fireContentsChanged() {
        fireContentsChanged(this, 0, this.getSize());
    }

    public boolean containsItem(Object item) {
        return getIndexOf(item) != -1;
    }

    protected void addPrefixToModel() {
        if (prefixItems != null) {
            for (Object item : prefixItems) {
                addElement(item);
            }
            // Added whenever prefixItems is non-null, so even an empty array puts a separator at
            // index 0.
            addSeparator();
        }
    }

    /** 
     * @return Returns the fireEvent.
     */
    public boolean isFireEvent() {
        return fireEvent;
    }

    /** 
     * @param fireEvent The fireEvent to set.
     */
    private void setFireEvent(boolean fireEvent) {
        this.fireEvent = fireEvent;
    }

    public void disableFireEvent() {
        this.setFireEvent(false);
    }

    public void enableFireEvent() {
        this.setFireEvent(true);
    }

    @Override
    protected void fireContentsChanged(Object source, int index0, int index1) {
        // While disabled, the event is dropped, not queued.
        if (isFireEvent()) {
            super.fireContentsChanged(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        if (isFireEvent()) {
            super.fireIntervalAdded(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        if (isFireEvent()) {
            super.fireIntervalRemoved(source, index0, index1);
        }
    }

}
