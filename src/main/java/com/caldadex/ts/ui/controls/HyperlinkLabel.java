package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Like a JLabel, except with the characteristics of a web hyperlink. 
 */

public class HyperlinkLabel extends JLabel {
	private Color         foreground                                 ;
	private Color         highliteColor                              ;
	private boolean       isHilited   = false                        ;
	/**
	 * Each change swaps in a new Vector instead of editing the old one, so fireActionPerformed
	 * walks a stable snapshot even if a listener adds or removes listeners meanwhile.
	 */
	private transient Vector actionListeners                              ;
	private boolean       underline                                  ;
	private HyperlinkLabel sibling                                    ;

	
	public HyperlinkLabel() {
		initComponents() ;
	}

	
	public HyperlinkLabel(String text) {
		super(text) ;
		initComponents() ;
	}

	
	private void initComponents() {
		setCursor(new Cursor(Cursor.HAND_CURSOR)) ;
		setForeground(new Color(40,40,250)) ;
		setDoubleBuffered(true) ;
		setHighliteColor(new Color(100,100,255)) ;
		setFont(FontCache.getArialFont(FontCache.FACE_LABEL)) ;
		sibling = null ;
		underline = true ;

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				isHilited = true ;
				repaint() ;
				// The sibling only gets its flag set and a repaint, and setHilited never calls
				// syncSibling back, so two labels that point at each other do not loop.
				syncSibling() ;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				isHilited = false ;
				repaint() ;
				syncSibling() ;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A click on a disabled label sends nothing.
				if (isEnabled())
					fireActionPerformed(new ActionEvent(
							HyperlinkLabel.this, ActionEvent.ACTION_PERFORMED, "click")) ;
			}
		}) ;
	}

	// Naively sync a pair of link labels.
	private void syncSibling() {
		if (sibling != null) {
			sibling.setHilited(isHilited) ;
			sibling.repaint() ;
		}
	}

	/** synchronize with that hyperlink label */
	public void setSibling(HyperlinkLabel s) {
		sibling = s ;
	}
	
	
	public void setHilited(boolean h) {
		isHilited = h ;
	}

	
	/**
	 * Set highliteColor to the color that the text in this label will be drawn when the mouse hovers
	 * over it.
	 * @param newHighliteColor The new highliteColor value.
	 */
	public void setHighliteColor(Color newHighliteColor) {
		highliteColor = newHighliteColor ;
	}

	/**
	 * Getter for the highliteColor property.
	 * @return the value of the highliteColor property.
	 */
	public Color getHighliteColor() {
		return highliteColor ;
	}

	
	public synchronized void removeActionListener(ActionListener l) {
		if (actionListeners != null && actionListeners.contains(l)) {
			// Removing from a copy keeps any loop already walking the old Vector unchanged.
			Vector v = (Vector) actionListeners.clone() ;
			v.removeElement(l) ;
			actionListeners = v ;
		}
	}

	public synchronized void addActionListener(ActionListener l) {
		// A listener already present is ignored, and the field is only replaced when something was
		// really added.
		Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone() ;
		if (!v.contains(l)) {
			v.addElement(l) ;
			actionListeners = v ;
		}
	}

	protected void fireActionPerformed(ActionEvent e) {
		if (actionListeners != null) {
			// This local reference pins the snapshot for the loop. A later add or remove replaces
			// the field, not this Vector.
			Vector listeners = actionListeners ;
			int count = listeners.size() ;
			for (int i = 0 ; i < count ; i++)
				((ActionListener)listeners.elementAt(i)).actionPerformed(e) ;
		}
	}

	/**
	 * Set the foreground color of the widget.
	 *
	 * @param newForeground The new foreground color.
	 */
	@Override
	public void setForeground(Color newForeground) {
		// The color is kept in a field of its own so that getForeground can swap in the highlight
		// color while the mouse is over the label.
		foreground = newForeground ;
		super.repaint() ;
	}

	/**
	 * Getter for the foreground property.
	 *
	 * @return the value of the foreground property.
	 */
	@Override
	public Color getForeground() {
		// JLabel paints its text with getForeground, so the hover color reaches the text through
		// this override.
		if (isHilited) {
			return highliteColor ;
		}
		else
		{
			return foreground ;
		}
	}

	
	/**
	 * Paint the component.
	 *
	 * @param g The graphics context.
	 */
	@Override
	public void paintComponent(Graphics g) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	    		                         RenderingHints.VALUE_ANTIALIAS_ON);
		// Antialiasing is switched on before the text and underline are drawn, and switched off
		// again at the end of this method.
		super.paintComponent(g) ;

		// custom decoration:
		if (isUnderline()) {
			FontMetrics fm = g.getFontMetrics() ;
			int y = 0 ;
			int x = 0 ;

			switch (this.getVerticalAlignment()) {
			case JLabel.CENTER:
				// The underline goes at (height + ascent) / 2. For example, a height of 20 and an
				// ascent of 12 give y = 16.
				y = this.getHeight() - ((this.getHeight() - fm.getAscent()) / 2) ;
				break ;
			case JLabel.TOP:
				y = fm.getAscent() + 1 ;
				break ;
			case JLabel.BOTTOM:
				y = this.getHeight() - fm.getDescent() + 1 ;
				break ;
			}

			// The underline width is measured on the text alone.
			int lwidth = fm.stringWidth(this.getText()) ;

			switch (this.getHorizontalAlignment()) {
			case JLabel.LEFT:
			case JLabel.LEADING:
				x = 0 ;
				break ;
			case JLabel.CENTER:
				// For example, a width of 100 and a text width of 60 give x = 20.
				x = (this.getWidth() - lwidth) / 2 ;
				break ;
			case JLabel.RIGHT:
			case JLabel.TRAILING:
				x = this.getWidth() - lwidth ;
				break ;
			}

			if (!isEnabled()) {
				g.setColor(Color.lightGray) ;
			}
			
			g.drawLine(x, y, x + lwidth, y) ;
		}
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	    		                         RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * Putter for the underline property.
	 *
	 * @param newUnderline New value of the underline property.
	 */
	public void setUnderline(boolean newUnderline) {
		underline = newUnderline ;
		this.repaint() ;
	}

	/**
	 * Getter for the underline property.
	 *
	 * @return the value of target property.
	 */
	public boolean isUnderline() {
		return underline ;
	}

}
