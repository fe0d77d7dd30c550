/*
 * Stand-in for the interface of the same name in the commercial JIDE Grids library, which is not
 * served from a public repository. Only the member the client uses is here.
 */
package com.jidesoft.plaf;

import com.jidesoft.combobox.PopupPanel;

/**
 * Look of a combo box whose drop-down content is a {@link PopupPanel}.
 */
public interface ExComboBoxUI {

    /**
     * @return the panel shown in the drop-down, or null while it has not been created
     */
    PopupPanel getPopupPanel();
}
