package com.caldadex.ts.credit.theme;

import java.io.Serializable;

/**
 * A message a theme shows to its users (CreditTheme msg and alternateMsg).
 */
public class ThemeMessage implements Serializable {

	private static final long serialVersionUID = -1416150407735623118L;

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return String.valueOf(text);
	}
}
