// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.fmk.forestry.tree;

public interface EventSelector {
}
