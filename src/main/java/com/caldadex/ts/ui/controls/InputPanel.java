package com.caldadex.ts.ui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Focusable panel that listens to its own mouse, key and focus events. Every handler does
 * nothing here; subclasses override the ones they need. Mouse motion is not registered: subclasses
 * that track it call addMouseMotionListener(this) themselves.
 */
public class InputPanel extends JPanel implements ActionListener, MouseListener, MouseMotionListener, KeyListener, FocusListener
{
	public InputPanel()
	{
		setFocusable(true);
		addMouseListener(this);
		addKeyListener(this);
		addFocusListener(this);
	}

	public void actionPerformed(ActionEvent e) { }

	public void mouseClicked(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }

	public void mouseDragged(MouseEvent e) { }
	public void mouseMoved(MouseEvent e) { }

	public void keyTyped(KeyEvent e) { }
	public void keyPressed(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }

	public void focusGained(FocusEvent e) { }
	public void focusLost(FocusEvent e) { }
}
