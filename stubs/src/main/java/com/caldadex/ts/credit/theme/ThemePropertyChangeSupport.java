// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.theme;

import java.beans.PropertyChangeSupport;

/**
 * Property change support of the client application for theme properties.
 */
public class ThemePropertyChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 5562713640470862036L;

	public ThemePropertyChangeSupport(Object sourceBean) {
		super(sourceBean);
	}
}
