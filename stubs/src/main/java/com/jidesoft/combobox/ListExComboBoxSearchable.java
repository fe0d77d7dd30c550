/*
 * Stand-in for the class of the same name in the commercial JIDE Grids library, which is not
 * served from a public repository. The searching itself is jide-oss's ComboBoxSearchable.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.ComboBoxSearchable;

/**
 * Type-to-search on a {@link ListExComboBox}: typed text selects the first matching item.
 */
public class ListExComboBoxSearchable extends ComboBoxSearchable {

    public ListExComboBoxSearchable(ListExComboBox comboBox) {
        super(comboBox);
    }
}
