// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.ui.controls.table.fmk.celldecorators.ticking;

public interface TickManager {
}
