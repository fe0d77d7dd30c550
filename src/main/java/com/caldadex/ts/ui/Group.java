package com.caldadex.ts.ui;

/**
 * Marker interface for VisibilityManager groups
 */
public interface Group {

	/**
	 * Client property key. Use this key to set arbitrary Group settings.
	 * <p/>
	 * <pre>
	 *   component.putClientProperty( Group.KEY, myObj );
	 * </pre>
	 */
	String KEY = "VisibilityManager.Group";
}
