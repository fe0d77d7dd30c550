package com.caldadex.ts.credit.theme;

/**
 * Told when the current theme changes.
 */
public interface ThemeChangedListener {

	void themeChanged(CreditTheme theme);
}
