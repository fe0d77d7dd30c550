package com.caldadex.ts.credit.client.gui;

import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.credit.theme.CreditThemeLoader;

import java.awt.Color;

/**
 * Named colours of the client. A colour set in the colour map of the user default theme wins;
 * otherwise the built-in default of the constant is used, so getColor never returns null.
 */
public enum CreditColors {

	rolloverButtonStartColor(new Color(0xF4, 0xF6, 0xF9)),
	rolloverButtonEndColor(new Color(0xC6, 0xD1, 0xDE)),
	columnRowDivider(new Color(0xD6, 0xD6, 0xD6));

	private final Color defaultColor;

	private CreditColors(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	public static Color getColor(CreditColors key) {
		CreditThemeLoader loader = CreditThemeLoader.getInstance();
		if (!loader.isEmpty()) {
			CreditTheme theme = loader.getUserDefaultTheme();
			if (theme != null && theme.getColorMap() != null) {
				Color color = theme.getColorMap().get(key);
				if (color != null) {
					return color;
				}
			}
		}
		return key.defaultColor;
	}
}
