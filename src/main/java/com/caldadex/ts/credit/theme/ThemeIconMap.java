package com.caldadex.ts.credit.theme;

import java.util.HashMap;

/**
 * Icon resource names of a theme, keyed by icon name.
 */
public class ThemeIconMap extends HashMap<String, String> {

	private static final long serialVersionUID = 3817219722931436526L;
}
