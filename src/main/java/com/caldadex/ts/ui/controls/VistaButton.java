/*
 * Draws a custom button in one of several looks and runs it in one of three modes: a plain button
 * with an icon and/or multi-line text, a segmented selector whose maxS segments are picked by
 * mouse position, or a drop-down whose popup items set the text and re-fire an action event
 * carrying the item's list index. Every constructor ends in the one taking a VisibilityManager,
 * which sets defaults and calls updateSize; the array constructor then stores the segment arrays
 * and sizes again. updateSize turns icon, text, cFix, hFix, look and maxS into the preferred size
 * and the fill gradient, so the setters that change those call it. paint branches on look and
 * maxS, delegates to renderIcon, renderName and renderArrow, and reads the hover, press and
 * segment state kept by the mouse and focus handlers.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.credit.client.gui.Feature;
import com.caldadex.ts.credit.service.usage.FeatureIds;
import com.caldadex.ts.ui.ComponentFactoryImpl;
import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.StringUtils;
import com.caldadex.ts.ui.VisibilityManager;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * Listens to its own focus and mouse events, and in drop-down mode to its popup items' actions;
 * getFeatureId reports featureId for the Feature interface.
 */
public class VistaButton extends ComponentFactoryImpl.VCJButton implements	ActionListener,
														FocusListener,
														MouseListener,
														Feature
{
	/**
	 * Base height in pixels for buttons without an icon; updateSize multiplies it by hFix and
	 * rounds, so hFix 1.5 gives 42.
	 */
	public 		static final int	HEIGHT		= 28;
	/**
	 * Pixels per character when updateSize widens an icon button for its text, except looks 2 and
	 * 3, whose margin of 1 selects 6 instead.
	 */
	public 		static final int	EMSIZE		= 8;
	/**
	 * Gap between icon and text, the default margin, and the separator inset for segmented looks
	 * other than 0.
	 */
	public		static final int	TXTGAP		= 2;

	/**
	 * Default background; paint tests back.equals(init) to choose flat white and gray fills over
	 * gradients built from back, so any equal caller color gets the flat style too.
	 */
	private static final Color		init		= new Color(210,210,210);
	/**
	 * Background forced by updateSize for looks 2 and 3; it stays in back even after the look
	 * changes.
	 */
	private static final Color		ftBg		= new Color(230,230,230);

	private static final int		HILITE_BORDER	= 1;
	private static final int		HILITE_DARKER	= 2;
	
	private		int					featureId	= FeatureIds.UNIDENTIFIED_FEATURE.getId(); 
	
	/**
	 * Hover flag: set on mouse enter, cleared on exit, on lost focus or by a drag outside the
	 * bounds.
	 */
	private		boolean		mFoc;
	/**
	 * Set by a press on a button with no segments and no popup, cleared on every release; together
	 * with mFoc and mpFX it picks the pressed colors.
	 */
	private		boolean		mPrs;
	private     Color		back;
	private		Color		dark;
	private		Color		gray;
	private		Color		hiBg;
	private		Color		hiFg;
	private		Color		hiHi;
	private		Color		hiLo;
	private		Color		lite;
	private		Color		mOvr;
	/**
	 * Preferred size from updateSize, returned as is by getPreferredSize; renderName compares its
	 * height with the painted height.
	 */
	private		Dimension	size;
	private		Font		font;
	private		Font		tiny;
	private		ImageIcon[]	iArr;
	/**
	 * Width in characters: times the em width for text-only buttons, or a lower bound on the first
	 * text line's length for icon buttons.
	 */
	private		double		cFix;
	private		double		hFix;
	private		int			curS;
	private		int			hiDx;
	private		int			hiDy;
	private		int			hiRR;
	private		int			look;
	private		int			marg;
	/**
	 * Segment count; zero means plain or drop-down, a positive value switches paint and the mouse
	 * handlers to segment mode and multiplies the width.
	 */
	private		int			maxS;
	/**
	 * Chooses the pressed effect on the default background: 1 grays the whole face, 2 recolors the
	 * inner fills.
	 */
	private		int			mpFX;
	private		int			nCol;
	/**
	 * Segment under the last press, returned by getState; it runs ahead of curS when the release
	 * falls outside.
	 */
	private		int			newS;
	private		int			styl;
	private		int			xAdj;
	private		int			yAdj;
	/**
	 * Vertical gradient from back to white over half the height, rebuilt by updateSize and by
	 * renderName when the painted height differs.
	 */
	private		Paint		fill;
	/**
	 * sBot and sTop are built lazily on the first paint with that height and then reused by both
	 * paint branches, without being rebuilt on resize.
	 */
	private		Paint		sBot;
	private		Paint		sTop;
	/**
	 * Per-segment prefixes drawn before the first line of the segment name in the highlight
	 * colors.
	 */
	private		String[]	hArr;
	/**
	 * Popup entries; a null entry becomes a separator.
	 */
	private		String[]	list;
	private		String[]	nArr;
	private		VistaPopup	menu;
	
	public VistaButton(ImageIcon i, ActionListener a)
	{
		this(null, null, i,	0.0, null, null, a);
	}
	
	public VistaButton(ImageIcon[] i, ActionListener a)
	{
		this(null, i, 0.0, null, null, a);
	}
	
	public VistaButton(String n, double w, Color b, ActionListener a)
	{
		this(null, n, null, w, b, null, a);
	}

	public VistaButton(String[] n, double w, Color b, ActionListener a)
	{
		this(n, null, null, w, b, null, a);
	}
	
	public VistaButton(String[] n, String[] h, double w, Color b, Font f, ActionListener a)
	{
		this(n, h, null, w, b, f, a);
	}
	
	/**
	 * setLooks runs after construction so updateSize re-runs with the margin of that look.
	 */
	public VistaButton(String n, ActionListener a, int t)
	{
		this(null, n, null, 6.0, null, null, a);
		setLooks(t);
	}
	
	public VistaButton(String n, ActionListener a)
	{
		// Starts six characters wide rather than at the text length.
		this(null, n, null, 6.0, null, null, a);
	}
	
	public VistaButton(String[] n, ActionListener a)
	{
		this(n, null, null,	0.0, null, null, a);
	}
	
	public VistaButton(String[] n, ImageIcon[] i, double w, Color b, Font f, ActionListener a)
	{
		this(n, null, i, w, b, f, a);
	}
	
	/**
	 * The delegated constructor has already sized the button from the first name or icon, with
	 * maxS still zero. The segment arrays and maxS set below are applied to the size by the
	 * updateSize call that follows them.
	 */
	public VistaButton(String[] n, String[] h, ImageIcon[] i, double w, Color b, Font f, ActionListener a)
	{
		this(null, ((n != null) 	&&		(n.length > 0)) ? n[0]	: null,
					((i != null) 	&&		(i.length > 0)) ? i[0] 	: null, w, b, f, a);
		
		// Empty arrays are stored as null, so later null checks alone decide what a segment shows.
		nArr = ((n 	 != null) && (n.length > 0)) ? n : null;
		hArr = ((h 	 != null) && (h.length > 0)) ? h : null;
		iArr = ((i   != null) && (i.length > 0)) ? i : null;
		
		if (((n != null) && (n.length > 0)) || ((i != null) && (i.length > 0)))
		{
			if ((n != null) && (w == 0))
			{
				// width in characters: longest segment name plus one
				for (int j=0, ch=0, cw=0; j<n.length; j++)
				{
					// For {"Day","Week","Month"} this leaves cFix at 5, and the line after the
					// loop makes it 6.
					cw = Math.max(ch, n[j].length());
					ch = Math.max(ch, cw);
					cFix = ch;
				}
				cFix += 1.0;
			}
			
			// maxS must be set before updateSize so the width is multiplied by the segment count;
			// both states start at the first segment.
			maxS = Math.max(((n != null) ? n.length : 0), ((i != null) ? i.length : 0));
			newS = curS = 0;
			updateSize();
		}
	}
	
	public VistaButton(ImageIcon i, String n, ActionListener a)
	{
		this(null, n, i, 0.0, null, null, a);
	}
	
	public VistaButton(VisibilityManager v, ImageIcon i, String n, ActionListener a)
	{
		this(v, n, i, 0.0, null, null, a);
	}
	
	public VistaButton(VisibilityManager v, String n, ImageIcon i, double w, Color b, Font f, ActionListener a)
	{
		super(v, n, i);

		setFocusable(false);
		setName(n);
		
		// With w 0 the width falls back to the text length, so "Cancel" gives 6 and a null name 0.
		cFix = ((w == 0.0) ? Math.max(((n != null) ? n.length() : 0), w) : w);
		hFix = 1.0;
		back = ((b == null) ? init : b);
		maxS = yAdj = xAdj = 0;
		marg = TXTGAP;
		font = (( f == null) ? FontCache.getArialFont(FontCache.FACE_VALUE) : f);
		tiny = FontCache.getArialFont(FontCache.FACE_GRAYED);
		// The default look -9 paints the filled rounded face in the non-segmented branch, as looks
		// 2 and 3 do.
		look = -9;
		mOvr = Color.black;
		dark = Color.darkGray;
		lite = Color.gray;
		gray = new Color(234,234,234);
		hiLo = Color.blue;
		hiHi = hiLo;
		hiFg = hiLo;
		hiBg = null;
		hiDx = 2;
		hiDy = 1;
		mFoc = false;
		mpFX = 1;
		
		updateSize();
		// Non-opaque, so Swing paints the parent behind the corners that the rounded shapes leave
		// untouched.
		setOpaque(false);
		addFocusListener(this);
		addMouseListener(this);
		addActionListener(a);
	}
	
	/**
	 * Receives a chosen popup item's command; the loop skips null separators and stops at the
	 * matching list index, so {"A", null, "B"} with "B" gives 2, or list.length when nothing
	 * matches. The new event carries that index as its id and this button as source. list must be
	 * set.
	 */
	@Override
	public void actionPerformed(ActionEvent a)
	{
		String n = a.getActionCommand();
		
		setText(n);
		
		int i = 0;
		while ((i < list.length) && ((list[i] == null) || !list[i].equals(n))){i++;}
		
		fireActionPerformed(new ActionEvent(this, i, a.getActionCommand()));
	}
	
	/**
	 * Replaces any earlier popup, and null removes it. Each non-null entry becomes a menu item
	 * named like this button and wired to actionPerformed; the text starts at the first entry. c
	 * is stored in cFix but only reaches the size at the next updateSize call, such as setLooks or
	 * setHeight.
	 */
	public void attachPopup(String[] l, int c, int n)
	{
		list = l;
		cFix = c;
		nCol = n;
		if (list == null)
		{
			menu = null;
		}
		else
		{
			menu = new VistaPopup();
			for (int i=0; i<list.length; i++)
			{
				if (list[i] == null)
				{
					menu.addSeparator();
				}
				else
				{
					JMenuItem item = GUIUtils.instance().newMenuItem(list[i]);
					menu.add(item);
					item.addActionListener(this);
					item.setName(getName());
				}
			}
			setText(list[0]);
		}
		repaint();
	}
	
	public JPopupMenu getPopupMenu()
	{
		return menu;
	}

	public boolean setSelectedItem(String name)
	{
		if (menu == null)
		{
			return false;
		}

		// getSubElements returns the menu items but not the separators, so i can differ from the
		// list index; actionPerformed ignores it and finds the index by name.
		MenuElement[] items = menu.getSubElements();
		if (items == null)
		{
			return false;
		}
		
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null)
			{
				JMenuItem item = (JMenuItem) items[i];
				String text = item.getText();
				if (text.equals(name))
				{
					actionPerformed(new ActionEvent(this, i, name));
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public Dimension getPreferredSize()
	{
		return size;
	}
	
	/**
	 * Reports the pressed segment, not necessarily the one drawn as selected.
	 */
	public int getState()
	{
		return newS;
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
		repaint();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// Losing focus also clears hover; gaining it only repaints.
		mFoc = false;
		repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent m)
	{
	}

	/**
	 * Uses the preferred size as the bounds when deciding that the pointer has left.
	 */
	public void mouseDragged(MouseEvent m)
	{
		int x = m.getX();
		int y = m.getY();
		if ((x < 0) || (x >= size.width) || (y < 0) || (y >= size.height))
		{
			mFoc = false;
		}
		repaint();
	}
	
	@Override
	public void mouseEntered(MouseEvent m)
	{
		mFoc = true;
		repaint();
	}
	
	@Override
	public void mouseExited(MouseEvent m)
	{
		mFoc = false;
		repaint();
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (((e.getX() >= 0) && (e.getX() < getSize().width)) || ((e.getY() >= 0) && (e.getY() < getSize().height)))
		{
			if (maxS > 0)
			{
				// Segment width is width / maxS, clamped to the last segment: width 301 and maxS 3
				// give 100, so x 300 yields 3, clamped to 2.
				newS = Math.min(maxS - 1, e.getX() / (getSize().width / maxS));
			}
			else if (list != null)
			{
		    	if (isEnabled())
		    	{
		    		// Opens the popup right-aligned with the button, one pixel below its bottom
		    		// edge.
		    		menu.show(this, getSize().width-menu.getPreferredSize().width, (getSize().height + 1));
		    	}
			}
			else
			{
				mPrs = true;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// The segment is committed only when the release is inside on both axes; otherwise curS
		// keeps its old value while newS holds the pressed one.
		if (((e.getX() >= 0) && (e.getX() < getSize().width)) && ((e.getY() >= 0) && (e.getY() < getSize().height)))
		{
			if (maxS > 0)
			{
				curS = Math.min(maxS - 1, e.getX() / (getSize().width / maxS));
			}
		}
		mPrs = false;
		repaint();
	}
	
	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;

		int w = getSize().width;
		int h = getSize().height;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if ((look == 1) || (look == -1))
		{
			// Looks 1 and -1 first cover the rectangle with the parent's background, or with the
			// two halves of a CappedPanel's paints, so the rounded corners blend in.
			Component p = getParent();
			if ((p == null) || (!(p instanceof CappedPanel)))
			{
				g2.setColor((p == null) ? Color.white : p.getBackground());
				g2.fillRect(0, 0, w, h);
			}
			else
			{
				g2.setPaint((((CappedPanel)p).getBgPaint(true)));
				g2.fillRect(0, 0, w, (h / 2));
				g2.setPaint((((CappedPanel)p).getBgPaint(false)));
				g2.fillRect(0, (h / 2), w, (h / 2));
			}
			
			int a = 8;
			if (back.equals(init))
			{
				g2.setColor(((mpFX == 1) && mFoc && mPrs) ? Color.gray : Color.white);
				g2.fillRoundRect(0, 0, (w-1), (h-1), a, a);
			}
			else
			{
				if (sTop == null)
				{
					sTop  = new GradientPaint(0,(h/2), back.brighter(),0,(h/4),Color.white,true);
				}
				g2.setPaint(sTop);
			}
			
			if (isEnabled())
			{	
				g2.setColor(mFoc ? dark : Color.gray);
			}
			else
			{
				g2.setColor(Color.lightGray);
			}
			g2.drawRoundRect(0, 0, (w-1), (h-1), a, a);
			
			if (back.equals(init))
			{
				g2.setColor(((mpFX == 2) && mFoc && mPrs) ?
						FontCache.BORDER_INNER : gray);
			}
			else
			{
				if (sBot == null)
				{
					sBot = new GradientPaint(0,(h/2),back,0,(h/4),back.brighter(),true);
				}
				g2.setPaint(sBot);
			}
			
			if (!isEnabled())
			{
				g2.fillRoundRect(2, 2, (w-4), (h-4), a, a);
			}
			else
			{
				// The lower fill starts at 6; the top highlight spans 2 to h/2, and the 4-pixel
				// rectangle squares its lower corners so it meets the lower fill.
				g2.fillRoundRect(2, 6, (w-4), (h-8), a, a);
				if (back.equals(init))
				{
					g2.setColor(((mpFX == 2) && mFoc && mPrs) ?
							FontCache.BORDER_FAINT : Color.white);
				}
				else
				{
					g2.setPaint(sTop);
				}
				g2.fillRoundRect(2, 2, (w-4), ((h/2)-2), a, a);
				g2.fillRect(2, ((h/2)-4), (w-4), 4);
			}
		}

		if (maxS == 0)
		{
			// Looks -9, 2 and 3 get a rounded face, white when hovered and enabled, with arc 8 for
			// look 2 and 12 otherwise.
			boolean f = (((look == -9) || (look == 3)) || (look == 2));
			int     a = ((look == 2) ? 8 : 12);
			int     y = 0;
			
			if (f)
			{
				if (mFoc && isEnabled())
				{
					g2.setColor(Color.white);
				}
				else
				{
					g2.setPaint(fill);
				}
				// ++y shifts the face and all content down one pixel; height h-3 leaves a gap at
				// the bottom.
				g2.fillRoundRect(0, ++y, (w-1), (h-3), a, a);
			}
			
			Icon ic = getIcon();
			// The rollover icon replaces the normal one when enabled and hovered or focused; an
			// icon wins over the text.
			if (((mFoc || hasFocus()) && isEnabled() && (getRolloverIcon() != null)))
			{
				ic = getRolloverIcon();
			}
			if (ic != null)
			{
				renderIcon(g2, ic, 0, y, w, h);
			}
			else if (getText() != null)
			{
				renderName(g2, StringUtils.parseLines(getText()), 0, y, w, h, 0);
			}
			
			if (list != null)
			{
				renderArrow(g2, 0, y, w, h);
			}
			
			if (f && isEnabled())
			{
			    g2.setColor(FontCache.BORDER_INNER);
			    g2.drawRoundRect(0, y, (w-1), (h-3), a, a);
			}
		}
		else 
		{
			if (sTop == null)
			{
				// Translucent blue gradients for the selected segment, cycling every h/2 for look
				// 0 and every h/4 otherwise.
				Color t1 = new Color(200,200,255,192);
				Color t2 = new Color(245,245,255,192);
				Color b1 = new Color(170,170,255,192);
				Color b2 = new Color(210,210,255,192);
				int   gh = ((look == 0) ? (h/2) : (h/4));
				
				sTop = new GradientPaint(0,0,t1,0,gh,t2,true);
				sBot = new GradientPaint(0,0,b1,0,gh,b2,true);
			}

			if (look == 0)
			{
				g2.setColor(FontCache.BORDER_FAINT);
				g2.drawRect(0, 0, (w-1), (h-1));
			}

			// s is the integer segment width, the same value the mouse handlers divide by, so any
			// remainder columns on the right stay unpainted.
			int m, s = w / maxS, p = 0;
			for (int i=0; i<maxS; i++)
			{
				if (i == curS)
				{
					if ((look == 1) || (look == -1))
					{
						g2.setPaint(sTop);
						g2.fillRect(p+3, 2, s-5, (h/2)-2);
						g2.setPaint(sBot);
						g2.fillRect(p+3, h/2, s-5, (h/2)-2);
					}
					else if (look == 0)
					{
						g2.setPaint(sBot);
						if ((iArr != null) && (iArr[i] != null))
						{
							g2.fillRect(p, 0, s, h);
						}
						else
						if ((nArr != null) && (nArr[i] != null))
						{
							g2.fillRect(p+3, 2, s-5, h-4);
						}
					}
				}
				else if (look == 0)
				{
					g2.setColor(mFoc ? Color.white : gray);
					g2.fillRect(p+3, 2, s-5, h-4);
				}
				
				if ((iArr != null) && (iArr[i] != null))
				{
					renderIcon(g2, iArr[i], p, 0, s, h);
				}
				else
				if ((nArr != null) && (nArr[i] != null))
				{
					renderName(g2, StringUtils.parseLines(nArr[i]), p, 0, s, h, i);
				}
				
				// Each inner boundary gets white, gray, white vertical lines inset m from the top;
				// look 0 draws them only without icons.
				if ((look != 0) || (iArr == null))
				{
					if (i < (maxS-1))
					{
						m = ((look == 0) ? 2 : TXTGAP);
						g2.setColor(Color.white);
						g2.drawLine(p+s-1, m, p+s-1, h-(m*2)+1);
						g2.drawLine(p+s+1, m, p+s+1, h-(m*2)+1);
						g2.setColor(Color.gray);
						g2.drawLine(p+s, m, p+s, h-(m*2)+1);
					}
				}
				p += s;
			}
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void setCharWidth(double c)
	{
		String n = getText();
		cFix = ((c == 0.0) ? Math.max(((n != null) ? n.length() : 0), c) : c);
		updateSize();
	}

	public void setHeight(double h)
	{
		// Clamped to 0.4, the smallest height is round(28 * 0.4) = 11 pixels.
		hFix = Math.max(0.4, h);
		updateSize();
	}
	
	/**
	 * Null colors and negative numbers keep the current value; hiRR above 0 rounds the prefix box,
	 * and without hiBg the box is not filled.
	 */
	public void setHighlights(	Color lo, Color hi, Color fg, Color bg,
								int dx, int dy, int rr)
{
		if (lo != null){hiLo = lo;}
		if (hi != null){hiHi = hi;}
		if (fg != null){hiFg = fg;}
		if (bg != null){hiBg = bg;}
		if (dx >= 0) 	{hiDx = dx;}
		if (dy >= 0) 	{hiDy = dy;}
		if (rr >= 0) 	{hiRR = rr;}
	}
	
	public void setLooks(int l)
	{
		look = l;
		updateSize();
	}

	/**
	 * Sets both the pressed and the drawn segment without checking it against maxS.
	 */
	public void setState(int i)
	{
		newS = curS = i;
		repaint();
	}
	
	public void setIconShift(int x, int y)
	{
		xAdj = x;
		yAdj = y;
		repaint();
	}
	
	private void renderArrow(Graphics2D g2, int x, int y, int w, int h)
	{
		Polygon sym = new Polygon();

		// The arrow sits 7 pixels from the right edge, and for look 0 2 pixels further left and
		// lower.
		int p = x + w - 5 - 2;
		int q = ((look == 0) ? 4 : 2);
		
		if (look == 0)
		{
			p-=2;
			q+=2;
		}

		// A downward triangle 6 wide and 5 high with its tip at (p, q + 5).
		sym.addPoint(p-3, q);
		sym.addPoint(p,   (q + 5));
		sym.addPoint(p+3, q);

		if (isEnabled())
		{
			g2.setColor(Color.black);
			g2.fillPolygon(sym);
		}
		else
		{
			g2.setColor(gray);
			g2.drawPolygon(sym);	
		}
	}
	
	private void renderIcon(Graphics2D g2, Icon i, int x, int y, int w, int h)
	{
		// Look 0 paints its own hover face for non-segmented icon buttons, with a bottom line.
		if (mFoc && (look == 0) && (iArr == null))
		{
			g2.setPaint(fill);
			g2.fillRect(x, y, w, h);
			g2.setColor(lite);
			g2.drawLine(x,(y+h-1),(x+w),(y+h-1));
		}

		// In segment mode x is the segment index times w, so x / w selects the name: x 200 with w
		// 100 gives nArr[2].
		String[] nm = StringUtils.parseLines(((maxS > 0) && (nArr != null) && (w > 0) && ((x / w) < nArr.length)) ?
												nArr[x / w] : getText());

		// A focus rectangle is drawn only for focused plain buttons that are not look -9 and have
		// no text lines.
		if (hasFocus() && (maxS == 0) && (look != -9) && (nm.length == 0))
		{
			g2.setColor(mFoc ? dark : lite);
			g2.drawRect(x, y, (w-1), (h-1));
		}
		
		int ic = i.getIconWidth();
		int sw = 0;
		
		if (nm == null)
		{
			sw = ic;
		}
		else
		{
			g2.setColor(isEnabled() ? (mFoc ? mOvr : dark) : lite);
			g2.setFont(((look == 2) || (look == 3)) ? tiny : font);
			
			int lh = 0;
			FontMetrics fm = g2.getFontMetrics();
			lh = fm.getHeight() - fm.getLeading() - 1;
			
			for (int sc=0; sc<nm.length; sc++)
			{
				sw = Math.max(fm.stringWidth(nm[sc]), sw);
			}
			
			// sw is the full block width, icon plus gap plus the widest line, so one offset (w -
			// sw) / 2 centers icon and text together.
			sw += (ic + TXTGAP);
			
			// Centers the text lines vertically; with h 28, line height 12 and ascent 10, one
			// line's baseline is y + 8 + 10 - 1 = y + 17.
			int n, a = y + (((h - (lh * nm.length)) / 2) + fm.getAscent()) - 1;
			for (n=0; n<nm.length; n++)
			{
				g2.drawString(nm[n],(x + ((w - sw) / 2) + i.getIconWidth() + TXTGAP),a);
				a = a + lh;
			}			
		}
			
		// The shift from setIconShift moves only the icon; the text stays put.
		i.paintIcon(this, g2,(x + ((w - sw) / 2) + xAdj),
							 (y + ((h - i.getIconHeight()) / 2) - 1 + yAdj));
	}
	
	private void renderName(Graphics2D g2, String[] s, int x, int y, int w, int h, int i)
	{
		// The painted height can differ from the preferred one, so the gradient is rebuilt to
		// match it; the new value stays in fill.
		if (size.height != h)
		{
			fill = new GradientPaint(0,0,back,0,(h/2),Color.white,true);
		}
		
		if ((look == 0) && (nArr == null))
		{
			int a = 12, m = 3;
			g2.setPaint(fill);
			g2.fillRoundRect((x+m), (y+m), (w-(m*2)), ((h-(m*2))), a, a);
			g2.setColor(mFoc ? dark : lite);
			g2.drawRoundRect((x+m), (y+m), (w-(m*2)), ((h-(m*2))), a, a);
		}
		
		g2.setFont(((look == 2) || (look == 3)) ? tiny : font);
		
		int lh = 0;
		FontMetrics fm = g2.getFontMetrics();
		// Line height is the ascent plus one but at least 11.
		lh = Math.max(11, (fm.getAscent()+1));
		
		int n, sw = 0;
		
		for (n=0; n<s.length; n++)
		{
			sw = Math.max(fm.stringWidth(((hArr != null) && (hArr[i] != null)) ?
											(hArr[i]+s[n]) : s[n]), sw);
		}
		
		int sx = x + ((w - sw) / 2), hs = 0, hw = 0, sy = (y + ((h  - (lh * s.length)) / 2) - 1) + fm.getAscent();
		
		for (n=0; n<s.length; n++)
		{
			// Only the first line gets the prefix; hw is its width plus one, and each line is
			// centered with its prefix.
			String hx = ((n <= 0) && (hArr != null)) ? hArr[i] : null;

			hw = (hx == null) ? 0 : fm.stringWidth(hArr[i])+1;
			hs = ((w - (hw+fm.stringWidth(s[n]))) / 2) + x;

			g2.setColor(isEnabled() ? (mFoc ? mOvr : dark) : lite);
			// With the minimum line height of 11, later lines drop one more pixel.
			g2.drawString(s[n], (hs+hw), (sy+(((n > 0) && (lh < 12)) ? 1 : 0)));
			
			if ((n == 0) && (hx != null))
			{
				// The highlight box starts hiDx left of the prefix, is shifted down by hiDy and
				// ends where the name starts, so it covers only the prefix.
				int x1 =  hs - hiDx;
				int y1 = (sy - fm.getAscent()) + hiDy;
				int h1 =  fm.getAscent() + 1;
				int w1 =  hw + hiDx;
				
				if (hiBg != null)
				{
					g2.setColor(hiBg);

					if (hiRR > 0)
					{
						g2.fillRoundRect(x1, y1, w1, h1, hiRR, hiRR);
					}
					else
					{
						g2.fillRect(x1, y1, w1, h1);
					}
				}
				
				if (hiFg != null)
				{
					g2.setColor(hiFg);
					
					if (hiRR > 0)
					{
						g2.drawRoundRect(x1, y1, w1, h1, hiRR, hiRR);
					}
					else
					{
						g2.drawRect(x1, y1, w1, h1);
					}
				}
				
				// The prefix of the selected segment uses hiHi, all others hiLo.
				g2.setColor((i == curS) ? hiHi : hiLo);
				g2.drawString(hx, hs, sy);
			}
			sy += lh;
		}
	}
	
	private void updateSize()
	{
		// The margin depends on the look: 6 for 1 and -1, 1 for 2 and 3, otherwise 2.
		if ((look == 1) || (look == -1))
		{
			marg = TXTGAP * 3;
		}
		else if ((look == 2) || (look == 3))
		{
			marg = 1;
		}
		else
		{
			marg = TXTGAP;
		}
		
		Icon ic = getIcon();
		String[] nm = StringUtils.parseLines(getText());
		
		if (ic != null)
		{
			int w = ic.getIconWidth() + (marg * 2);
			int h = ic.getIconHeight() + (marg * 2);
			
			if ((nm != null) && (nm.length > 0))
			{
				// Icon 16x16, margin 2 and text "Save" with cFix 4 give 16 + 4 + 2 + 4 * 8 = 54 by
				// 20.
				w += (TXTGAP + (Math.max(cFix, nm[0].length()) * ((marg == 1) ? 3 * 2 : EMSIZE)));
			}
			size = new Dimension(w, h);
		}
		else
		{
			// Without an icon, cFix 6 and an em width of 7 give 42 wide; hFix 1 gives 28 high.
			size = new Dimension((int)((cFix * StringUtils.getEmWidth()) + 0.5),
		    	    			 (int)((HEIGHT * hFix) + 0.5));
	    }

		if (maxS > 0)
		{
			size.width *= maxS;
		}

		if ((look == 2) || (look == 3))
		{
			back = ftBg;
		}
		// Built after any ftBg change, so looks 2 and 3 fade from that color.
		fill = new GradientPaint(0,0,back,0,(size.height/2),Color.white,true);
	}
	
	/**
	 * A label that paints with antialiasing on, then turns it off for later painting.
	 */
	private static class VistaLabel extends JLabel
	{
		public VistaLabel(String text, int align)
		{
			super(text, align);
		}
		
		@Override
		public void paint(Graphics g)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}
	
	private static class VistaPopup extends JPopupMenu
	{
		public VistaPopup()
		{
		}
	}

	@Override
	public int getFeatureId()
	{
		return featureId;
	}

	public void setFeatureId(int featureId)
	{
		this.featureId = featureId;
	}
}
