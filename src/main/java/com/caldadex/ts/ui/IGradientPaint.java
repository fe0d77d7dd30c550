/*
 * Lets callers recolor a gradient button's start, end and text colors.
 */
package com.caldadex.ts.ui;

import java.awt.Color;

public interface IGradientPaint {

	public void updateRolloverButtonColor(Color start,Color end,Color fg);
}
