/*
 * Exposes the current CreditTheme and lets callers add or remove listeners for theme changes.
 */
package com.caldadex.ts.credit.client;

import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.credit.theme.ThemeChangedListener;

public interface CurrentThemeSource {
	public CreditTheme getCreditTheme();
	
	public void addThemeChangedListener(ThemeChangedListener listener);
	
	public void removeThemeChangedListener(ThemeChangedListener listener);
}
