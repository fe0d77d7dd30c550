/*
 * Button that adds no behaviour; each constructor passes its text, action or icon straight to
 * JButton.
 */
package com.caldadex.ts.ui.controls;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Plain button of the library, used in dialogs.
 */
public class GFIButton extends JButton
{
	private static final long serialVersionUID = -4907371214373563414L;

	public GFIButton(String text)
	{
		super(text);
	}

	public GFIButton(Action action)
	{
		super(action);
	}

	public GFIButton(Icon icon)
	{
		super(icon);
	}
}
