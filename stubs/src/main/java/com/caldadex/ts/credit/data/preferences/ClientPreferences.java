// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.preferences;

import com.caldadex.fmk.forestry.tree.Tree;

public interface ClientPreferences extends Tree {
}
