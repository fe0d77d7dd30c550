// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.client.gui;

import javax.swing.JFrame;

public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;
}
