package com.caldadex.ts.ui.theme;

/**
 * Theme support of the library.
 */
public final class ThemeBuilder {

	private ThemeBuilder() {
	}

	/**
	 * A component that refreshes its own look and that of its children when the look and feel
	 * changes, instead of having the tree walked for it (GUIUtils).
	 */
	public interface UIUpdatable {
		void updateUIs();
	}
}
