/*
 * Shows a list of strings as a multi-column popup grid below a component, filters the items by
 * case-insensitive prefix, and lets the mouse and keyboard move a cursor that is reported to a
 * PopupListListener. Items come from the constructor array, and null entries or entries starting
 * with ESCAPE become separator rows. fillSubList attaches optional sub-entries to items, and
 * matchPartial sets match flags and a match count. showListPopup calls setPanelSize to turn list
 * into the display rows in shown, then showNewWindow places the panel in a Popup, adding a
 * RoundedSB scrollbar when the rows exceed the viewport. mCur, mTop, mIni and mFin are all indexes
 * into shown and are shared by painting, mouse handling and updateCursor, so after matches or open
 * state change, setPanelSize must run before the next paint.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.StringUtils;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * The scrollbar's adjustment events move the first visible row, and the FlashTimer ticks check
 * whether the enclosing window has moved or been resized.
 */
public class PopupList implements AdjustmentListener, FlashTimerListener
{	public static final String ESCAPE = "~";
	// MEMBERS ---------------------------------------------------------------
	private PopupListListener parCb; private FlashTimer timer; private Window frame;
	/**
	 * popup is null whenever nothing is on screen; isPoppedUp and showNewWindow both rely on that.
	 */
	private PopupListPanel panel; private RoundedSB verSB; private Popup popup = null;
	/**
	 * list keeps every item in construction order; shown holds only the rows built by the last
	 * setPanelSize, with sub-entry rows placed right after their parent.
	 */
	private PopupItem[] list; private JComponent comp; private DisplayItem[] shown;
	/**
	 * grids is columns (width) by rows (height) of the drawn grid; visSz is the largest grid
	 * before scrolling starts, 5 columns by 20 rows unless changed.
	 */
	private Dimension grids, panWH = new Dimension(4, 4), visSz = new Dimension(5, 20);
	/**
	 * Snapshot of the frame's size and screen position taken when the popup opens; timerUpdated
	 * compares against it.
	 */
	private Dimension winWH; private Point winXY;
	/**
	 * every records whether the last build showed all items rather than only matches; upper makes
	 * row names uppercase; open is the Alt+Insert toggle state.
	 */
	private boolean disp, every, upper = false, open, isBi = false, riVis = true;
	private Font bold, label, plain, small;
	/**
	 * nDisp is the number of grid cells visible at once, nShow the number of built rows, mFin the
	 * last selectable row; maxCh above zero fixes scrolled column width in characters.
	 */
	private int riSiz, hRow, icSiz, xMarg, yMarg, nDisp, nShow, mFin, maxCh = -1;
	/**
	 * mOfs is the ordinal of the current match used by PageUp/PageDown; mOvr is the hovered row or
	 * -1; width holds one pixel width per column.
	 */
	private int mCnt, mCur, mIni, mTop, mOfs, mOvr, width[]; 
	// PRIVATE CONSTANTS -----------------------------------------------------
	private static final String SUFFIX = ". ";
	private static String QUOTED = ESCAPE;
	/**
	 * ICON_GAP separates the expand icon from the text, ICON_OFS insets the icon and its
	 * plus/minus strokes, and ICON_SUB indents sub-entry rows.
	 */
	private static final int ICON_GAP = 6, ICON_OFS = 3, ICON_SUB = 9;
	// INNER CLASS -----------------------------------------------------------
	private class PopupListPanel extends InputPanel
	{	public PopupListPanel() { addMouseMotionListener(this); }
		/**
		 * Returns a new Dimension so layout code cannot change panWH.
		 */
		public Dimension getPreferredSize() { return new Dimension(panWH.width, panWH.height); }		

		/**
		 * Maps a pixel to a row of shown: row = (y - yMarg) / hRow, and the column is found by
		 * walking cumulative widths from 2 + width[0]. Example: yMarg 6, hRow 16, y 40 gives row
		 * 2; widths {100, 100} and x 150 gives column 1, so the index is mTop + grids.height + 2.
		 */
		private int getPosition(int x, int y)
		{	int c = 2 + width[0]; Point p = new Point(-1, -1); p.y = (y - yMarg) / hRow; p.x = 0;
			while(p.x < (grids.width - 1) && x >= c) c += width[++p.x]; c = mTop + (p.x * grids.height) + p.y;
			// Positions past the last built row give -1, which every caller treats as no row.
			return (c < nShow ? c : -1);
		}
		public void mouseExited(MouseEvent e)
		{	if(mOvr >= 0) { mOvr = -1; repaint(); }
		}			
		/**
		 * Repaints only when the hovered row changes, so plain mouse motion does not cause a
		 * repaint on every event.
		 */
		public void mouseMoved(MouseEvent e)
		{	int i = getPosition(e.getX(), e.getY());
			if(i != mOvr) { mOvr = i; repaint(); }
		}			
		public void mousePressed(MouseEvent e)
		{
			int i = getPosition(e.getX(), e.getY());
			// Separator rows, empty space and a missing listener all ignore the click.
			if(i >= 0 && parCb != null && !shown[i].item.skip)
			{
				// si is -1 for a main row; for a sub row it decodes rIdx = -(sub + 1) back to the
				// sub index, so rIdx -3 gives si 2.
				int si; mCur = i; si = (shown[mCur].rIdx >= 0 ? -1 : -shown[mCur].rIdx - 1);
				// When every list item has a row, the row's item index is reported as the list index.
				// Otherwise the row's label is matched to the list ignoring case, and the first
				// match wins.
				if(list.length == nShow)
					parCb.popupItemSelected(shown[mCur].item.index, shown[mCur].item.label, si,
					(si >= 0 ? shown[mCur].name : "")); else
				{
					String s = shown[mCur].item.label.toUpperCase();
					for(int j = 0; j < list.length; j++)
					{	if(s.equals(list[j].label.toUpperCase()))
						{	parCb.popupItemSelected(j, list[j].label, si,
							(si >= 0 ? shown[mCur].name : "")); 
							return;
						}
					}
				}
			}
		}			
		/**
		 * Draws the rounded frame and header, the column separators, then fills each column with
		 * up to grids.height rows starting at mTop.
		 */
		public void paint(Graphics g)
		{	Graphics2D g2 = (Graphics2D)g;
			// a is both the corner arc size and the base of the 22-pixel header band height.
			int i, j, k, a = 12, c, w = getSize().width, h = getSize().height, x, y;
			int r, x1, b, cw, dy, dp, im, x2, y2, x4, y4;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Draw outer box.
			g2.setColor(Color.white); g2.fillRect(0, 0, w, h);
			g2.setColor(FontCache.BACK_WINDOW);
			g2.fillRoundRect(1, 1, w - 3, h - 3, a, a);
			g2.setColor(Color.darkGray); g2.drawRoundRect(1, 1, w - 3, h - 3, a, a);
			// Header.
			g2.setColor(FontCache.BACK_WINDOW); g2.fillRect(1, 1, w - 3, a + 10);
			g2.setColor(Color.darkGray);
			g2.drawLine(1, 0, w - 2, 0); g2.drawLine(1, 0, 1, a + 10);
			g2.drawLine(w - 2, 0, w - 2, a + 10); 
			// Verticals.
			x = 2;
			// Separators go only between columns, at each column's cumulative right edge, as a
			// light-gray and white pair.
			for(i = 0; i < grids.width - 1; i++)
			{	x += width[i];
				g2.setColor(Color.lightGray); g2.drawLine(x - 1, yMarg - 1, x - 1, h - yMarg);
				g2.setColor(Color.white); g2.drawLine(x, yMarg - 1, x, h - yMarg);
			}
			// Keeps the highlight off any separator rows that lead the list.
			if(mCur < mIni) mCur = mIni;
			// i is not reset per column, so column c draws rows mTop + c * grids.height onward.
			im = icSiz / 2; c = 0; x1 = 2; i = mTop;
			while(c < grids.width)
			{	cw = width[c] - (xMarg * 2); r = 0; y = yMarg;
				for (; i < nShow && r < grids.height; i++)				
				{	if(i == mCur)
					{
						g2.setColor(Color.white);
						// The highlight starts after the rank area, so rank numbers stay outside
						// the box.
						g2.fillRect(x1 + xMarg + riSiz - 2, y,
							width[c] - riSiz - 4, hRow);
						g2.setColor(Color.blue);
						g2.drawRect(x1 + xMarg + riSiz - 2, y,
							width[c] - riSiz - 4, hRow);
					}
					// A separator row draws one etched line at mid-row, or, when its name starts
					// with a tab, a pair of lines above and below the row.
					if(shown[i].item.skip)
					{	if(shown[i].name.length() > 0)
						{	FontMetrics fm;
							String s = shown[i].name, t = s.substring(0, 1);
							if(!t.equals("\t"))							
								drawShadowed(g2, x1 + xMarg, y + (hRow / 2), width[c] - (xMarg * 2), false);
							else // horizontal tab 
							{	dy = (i > 0 && shown[i - 1].item.skip && i < nShow - 1 && shown[i + 1].item.skip ? 3 : 0);								
								// dy pushes the pair 3 pixels apart only when the rows both before
								// and after are also separators.
								drawShadowed(g2, x1 + xMarg, y - dy,
									width[c] - (xMarg * 2), false);
								drawShadowed(g2, x1 + xMarg, y + hRow + dy,
									width[c] - (xMarg * 2), false);
							}
							// Skip labels.
							if(!s.equals(ESCAPE))
							{
								// Label text is centred in the column over a background-coloured
								// patch that hides the separator lines behind it; a name equal to
								// ESCAPE draws only the lines.
								g2.setFont(label); fm = g2.getFontMetrics();
								int lm = 4, lw = fm.stringWidth(s), lx = x1 + ((width[c] - lw) / 2);
								g2.setColor(FontCache.BACK_WINDOW);
								g2.fillRect(lx - lm, y, lw + (lm * 2), hRow);
								g2.setColor(Color.gray);
								g2.drawString(s, lx, y + fm.getAscent() - 1);								
							}
						}
					}
					else
					{	if(shown[i].bold)
							{ g2.setColor(Color.darkGray); g2.setFont(bold); }
						else
							{ g2.setColor(FontCache.BORDER_OUTER); g2.setFont(plain); }
						// Bold marks a matched item or a matched sub-entry, as set in setPanelSize
						// and DisplayItem.
						FontMetrics fm = g2.getFontMetrics();
						String s = shown[i].name; b = y + fm.getAscent() + 1;
						// Names at least as wide as the text area are cut with an ellipsis to fit
						// cw.
						if(fm.stringWidth(s) >= cw)
							s = StringUtils.addDotDotDot(shown[i].name, 0, cw, fm);						
						// Text starts after the margin and rank area, then after the icon and gap
						// when icons are in use, and sub rows are indented by ICON_SUB more.
						x2 = x1 + xMarg + riSiz + (icSiz > 0 ? icSiz + ICON_GAP : 0) + (shown[i].rIdx < 0 ? ICON_SUB : 0);
						// A hovered row other than the cursor gets a white halo: the text is
						// stamped at all 25 offsets within 2 pixels, then drawn once in blue.
						if(i == mOvr && i != mCur)
						{	g2.setColor(Color.white);
							dp = 2;
							for(j = -dp; j <= dp; j++)
							{	for(k = -dp; k <= dp; k++)
									g2.drawString(s, x2 + j, b + k);
							}							
							g2.setColor(Color.blue);
						}
						g2.drawString(s, x2, b);
						if(shown[i].rIdx < 0)
						{
							// Moves x2 back to the horizontal centre of the parent's icon, so the
							// tree connector lines up under it.
							x2 = x2 - icSiz - ICON_GAP - ICON_SUB + im;
							y2 = y + (hRow / 2) + 1;
							g2.setColor(FontCache.BORDER_INNER);
							// The vertical connector stops at mid-row on the last sub-entry (rIdx
							// equal to -kList.length) or, in a filtered view, on the last matched
							// one (rIdx equal to -mLast); otherwise it spans the full row.
							g2.drawLine(x2, y + 1, x2,
								(	shown[i].rIdx == -shown[i].item.kList.length
								||	(!every && shown[i].rIdx == -shown[i].item.mLast) ? y2 : y + hRow
								));
							g2.drawLine(x2, y2, x2 + ICON_GAP + ICON_SUB - 1, y2);
						}
						else
						{							
							// Icon         
							if(icSiz > 0 && shown[i].item.kList != null)
							{
								// The expand box sits ICON_OFS below the row top; its horizontal
								// stroke always shows, and the vertical stroke is added only when
								// closed, giving plus when closed and minus when open.
								x4 = x2 - icSiz - ICON_GAP;
								y4 = y + ICON_OFS;
								g2.setColor(Color.white);
								g2.fillRect(x4, y4, icSiz, icSiz);
								// A matched item gets a black box outline instead of the border
								// colour.
								g2.setColor(shown[i].item.match ? Color.black : FontCache.BORDER_OUTER);
								g2.drawRect(x4, y4, icSiz, icSiz);							
								g2.drawLine(x4 + ICON_OFS - 1, y4 + im,
									x4 + icSiz - ICON_OFS + 1, y4 + im);
								if(!shown[i].item.open)
									g2.drawLine(x4 + im, y4 + ICON_OFS - 1,
										x4 + im, y4 + icSiz - ICON_OFS + 1);
							}
							// Rank.
							if(riSiz > 0)
							{									
								// Rank numbers are right-aligned so that they end at the end of
								// the riSiz area.
								g2.setColor(FontCache.BORDER_INNER); g2.setFont(small);
								fm = g2.getFontMetrics();
								// For main rows rIdx is the 1-based count of selectable rows
								// assigned in setPanelSize, so the text reads like "12. ".
								s = new String(new Integer(shown[i].rIdx).toString() + SUFFIX);
								g2.drawString(s, x1 + xMarg + riSiz - fm.stringWidth(s), b);
							}
						}
					}
					r++; y += hRow;
				}
				x1 += width[c++];
			}
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}		
	}
	/**
	 * kList holds sub-entries and kShow which of them matched; byKbd means the item was opened
	 * from the keyboard, so all its sub-entries show. mLast is the 1-based index of the last
	 * matched sub-entry, or -1; rMap is the item's row in shown, or -1.
	 */
	private class PopupItem // INNER CLASS
	{	public String[] kList; public String label; public boolean byKbd, match,
		open, skip; public int index, mLast, rMap; public boolean[] kShow;
		public PopupItem(String lbl, int idx)
		{	label = (lbl == null ? new String("") : new String(lbl));
			match = open = byKbd = false; rMap = -1;
			skip = (lbl == null);
			index = idx; kList = null; kShow = null;
			// A leading QUOTED marker also makes a separator, and one character is dropped, so
			// "~Fruits" becomes the label "Fruits".
			if(label.length() >= QUOTED.length() && label.substring(0, QUOTED.length()).equals(QUOTED))
			{	skip = true; label = label.substring(1, label.length());
			}
		}
	} // END OF INNER CLASS
	private class DisplayItem // INNER CLASS
	{	public String name; public PopupItem item; public int rIdx; public boolean bold;
		/**
		 * rIdx starts at 0 here; the constructors and setPanelSize overwrite it.
		 */
		private void setValues(PopupItem itm, String str, boolean upp)
		{	item = itm; rIdx = 0;
			if(str == null) name = new String("");
			else name = (upp ? str.toUpperCase() : str);
		}
		public DisplayItem(PopupItem itm, boolean upp)
		{	setValues(itm, itm.label, upp);
		}			
		/**
		 * A sub row shares its parent's PopupItem and stores -(sub + 1) in rIdx, so sub 0 gives
		 * -1; a negative rIdx marks a sub row everywhere else.
		 */
		public DisplayItem(PopupItem par, String str, boolean upp, int sub)
		{	setValues(par, str, upp);
			bold = par.kShow[sub];
			rIdx = -1 * (sub + 1);
		}
	} // END OF INNER CLASS
	// PRIVATE METHODS -------------------------------------------------------
	private void adjustViewport()
	{	if(nDisp < nShow && (mCur < mTop || mCur >= mTop + nDisp))
			resetViewport(Math.max(0, mCur - (grids.height / 4)));		
	}
	/**
	 * Draws a two-pixel etched horizontal line, light gray over white; with v true nothing is
	 * drawn.
	 */
	private void drawShadowed(Graphics2D g2, int x, int y, int s, boolean v)
	{	if(!v)
		{	g2.setColor(Color.lightGray); g2.drawLine(x, y - 1, x + s - 1, y - 1);
			g2.setColor(Color.white); g2.drawLine(x, y, x + s - 1, y);
		}
	}
	/**
	 * Reports the cursor row to popupItemChanged: a sub row passes its sub index and name, and a
	 * main row passes -1 and null.
	 */
	private void fireCallback()
	{	if(parCb != null)
		{
			int si = shown[mCur].rIdx;
			if(si < 0)
				parCb.popupItemChanged(shown[mCur].item.index,
				shown[mCur].item.label, -si - 1, shown[mCur].name);
			else
				parCb.popupItemChanged(shown[mCur].item.index,
				shown[mCur].item.label, -1, null);
		}
	}
	/**
	 * Clamps top so the last page stays full, e.g. nShow 130, nDisp 100 and top 50 gives 30; the
	 * value is never negative because nDisp never exceeds nShow.
	 */
	private void resetViewport(int top)
	{	mTop = Math.min(top, nShow - nDisp);
		verSB.setValue(mTop); verSB.repaint();
	}	
	/**
	 * Rebuilds shown from list, then derives the grid shape, column widths, rank and icon sizes
	 * and the panel size. The popup is disposed when it must change size, so the next
	 * showNewWindow builds a new one.
	 */
	private void setPanelSize(JComponent par, Dimension siz, Dimension mcr, boolean all, boolean upp)
	{
		// Font metrics come from the component's own Graphics, so par must be displayable when
		// this runs.
		Graphics g = par.getGraphics();		
		// Callers pass panWH and grids themselves, which change below, so their old values are
		// copied first.
		Dimension sOld = new Dimension(siz), gOld = new Dimension(mcr);
		ArrayList arr = new ArrayList();
		DisplayItem di; boolean sub = false;
		// n numbers selectable rows from 1 for the rank column.
		int n = 1, ri, s;
		mIni = -1; riSiz = 0;
		// An item gets a row when all is set or it matched; a selectable row also updates mIni and
		// mFin, and an open item appends its sub rows right after it.
		for(int i, k = 0; k < list.length; k++)
		{	list[k].index = k; list[k].rMap = -1;
			if(all || list[k].match)
			{	di = new DisplayItem(list[k], upp);
				ri = arr.size(); arr.add(di);
				// rMap lets setCurrentIndex(String) and the Insert key find an item's row.
				list[k].rMap = ri;
				if(!di.item.skip)
				{	di.rIdx = n++; di.bold = list[k].match;
					mFin = ri;
					if(mIni == -1) mIni = ri;
					if(di.item.kList != null)
					{
						// An empty sub-list is treated as no sub-list, so no icon is drawn for it.
						if(di.item.kList.length == 0)
							di.item.kList = null; else
						{
							if(!sub) sub = true;
							// A filtered view opens every matched parent so its matching
							// sub-entries are visible.
							if(!all && list[k].match) list[k].open = true;
							if(list[k].open)
							{												
								s = 0;
								for(i = 0; i < list[k].kList.length; i++)
								{	if(all || list[k].byKbd || list[k].kShow[i])
									{	arr.add(new DisplayItem(list[k], list[k].kList[i], upp, i));
										s++;
									}
								}
								// An open item that contributed no sub rows is marked closed so
								// its icon shows a plus.
								if(s == 0) list[k].open = false;
							}
						}
					}
				}
			}
		}
		nShow = arr.size();
		shown = new DisplayItem[nShow];
		for(int i = 0; i < nShow; i++)
			shown[i] = (DisplayItem)arr.get(i);
		// Clamps the cursor into the selectable range [mIni, mFin] after the rows change.
		if(mCur < mIni) mCur = mIni;
		else if(mCur > mFin) mCur = mFin;
		// When everything fits, the column count is the ceiling of nShow / visSz.height: with 20
		// rows and nShow 45, 45 / 20 gives 2, which is too few, so 3 columns of 20. nShow 7 gives
		// 1 column of 7 rows.
		if(nShow <= visSz.height * visSz.width)
		{	grids.width = Math.max(1, nShow / visSz.height);
			if(grids.width * visSz.height < nShow) grids.width++;
			grids.height = (nShow <= visSz.height ? nShow : visSz.height); 
		}
		else
		{	grids.width = visSz.width; grids.height = visSz.height;
		}
		// nDisp is the number of cells that can show at once; below nShow, scrolling is active.
		nDisp = Math.min(nShow, visSz.width * visSz.height);
		width = new int[grids.width];
		// All rows use the bold font's height, so bold and plain rows align.
		hRow = g.getFontMetrics(bold).getHeight();
		xMarg = 3; yMarg = 6;
		// When scrolling, every column gets one width: maxCh times the width of "m", or the widest
		// name capped at twice the average. Example: names totalling 1000 px over 50 rows give 20
		// * 2 = 40, and with a widest name of 90 the result is 40.
		if(nDisp < nShow)
		{	
			// Initialize the same for each column.
			int w = 0, n1 = 0, t = 0;
			if(maxCh > 0) w = g.getFontMetrics(plain).stringWidth("m") * maxCh; else
			{	for(int i = 0; i < nShow; i++)
				{	n1 = g.getFontMetrics(shown[i].item.match ? bold : plain).stringWidth(shown[i].name);
					t += n1;
					w = Math.max(w, n1);
				}
				w = Math.min(t / nShow * 2, w);
			}
			for(int i = 0; i < grids.width; i++) width[i] = w;
		}
		else
		{
			// Without scrolling, each column is as wide as its widest name; k / grids.height gives
			// the row's column.
			for(int i, k = 0; k < nShow; k++)
			{	i = k / grids.height;
				width[i] = Math.max(width[i], g.getFontMetrics(shown[k].item.match ? bold : plain)
					.stringWidth(shown[k].name));
			}
			mTop = 0;
		}
		// Rank numbers appear only for 42 or more rows, sized for 2 digits up to 99, 3 below 1000
		// and 4 beyond, plus the suffix.
		if(riVis)
		{
			if(nShow < 42) riSiz = 0; else
			{	int n1 = (nShow <= 99 ? 2 : (nShow < 1000 ? 3 : 4));
				riSiz = (g.getFontMetrics(small).stringWidth("0") * n1)
					+ g.getFontMetrics(small).stringWidth(SUFFIX);
			}
		}
		g.dispose();
		// With no sub-lists, -ICON_GAP cancels ICON_GAP in the width sum below, so no icon space
		// is reserved.
		icSiz = (sub ? hRow - 6 : -ICON_GAP);
		panWH.width = 0;
		for(int i = 0; i < grids.width; i++)
		{	width[i] += (xMarg * 2) + riSiz + 1 + icSiz + ICON_GAP;
			panWH.width += width[i];
		}
		// The panel is never narrower than the owning component minus 5 pixels.
		panWH.width = Math.max(par.getSize().width - 5, panWH.width + 3);
		// A one-row grid gets 3 extra pixels of height.
		panWH.height = (grids.height * hRow) + (yMarg * 2);
		if(grids.height == 1) panWH.height += 3;
		// Growth or a new grid shape disposes the popup so it is rebuilt at the new size;
		// otherwise the old size is kept, so an open popup does not shrink.
		if(panWH.width > sOld.width || panWH.height > sOld.height
		|| gOld.width != grids.width || gOld.height != grids.height)
			disposePopup(); else
		{	panWH.width = sOld.width; panWH.height = sOld.height;
		}
	}
	/**
	 * Does nothing while a popup exists; it otherwise places the panel right-aligned to the
	 * component and 1 pixel below it, and starts watching the enclosing window.
	 */
	private void showNewWindow()
	{
		if(popup == null)
		{
			// Example: a component at screen x 400 and 200 wide with a 300-wide panel gives x =
			// 400 + 200 - 300 - 2 = 298.
			int x = comp.getLocationOnScreen().x
				+ comp.getSize().width - panel.getPreferredSize().width - 2;
			int y = comp.getLocationOnScreen().y + comp.getSize().height + 1;

			if(nShow <= visSz.width * visSz.height)
				popup = PopupFactory.getSharedInstance().getPopup(comp, panel, x, y); else
			{
				// A reused scrollbar drops this listener first, so the listener is not registered
				// twice.
				if(verSB == null) verSB = new RoundedSB(Adjustable.VERTICAL);
				else verSB.removeAdjustmentListener(this);
				verSB.setFocusable(false);
				verSB.addAdjustmentListener(this);						
				// The scroll range covers every row, with one screenful visible and a block step
				// of one column.
				verSB.setMaximum(nShow - 1); verSB.setMinimum(0);
				verSB.setUnitIncrement(1); verSB.setBlockIncrement(grids.height);
				verSB.setValue(mTop); verSB.setVisibleAmount(Math.min(nShow, nDisp));
				JPanel p = new JPanel(new BorderLayout());
				p.add(panel, BorderLayout.CENTER);
				p.add(verSB, BorderLayout.EAST);
				popup = PopupFactory.getSharedInstance().getPopup(comp, p, x, y);
			}
			popup.show(); mOvr = -1;
			// The root pane's parent is cast to a Window; its size and position become the
			// baseline checked in timerUpdated.
			frame = (Window)comp.getRootPane().getParent();
			winWH = frame.getSize();
			winXY = frame.getLocationOnScreen();
			if(timer == null) timer = new FlashTimer(this);
		}
	}
	// PUBLIC CONSTRUCTOR ----------------------------------------------------
	public PopupList(String[] arr, PopupListListener cb)
	{	grids = new Dimension(1, 1);
		// A null listener disables selection and change callbacks but not display.
		parCb = cb;
		list = new PopupItem[arr.length];
		for(int i = 0; i < list.length; i++)
			list[i] = new PopupItem(arr[i], i);
		// Resets the match state; mCur takes mIni's default of 0 here.
		clearMatched();
		plain = FontCache.getArialFont(FontCache.FACE_LABEL);
		bold = FontCache.getArialFont(FontCache.FACE_BOLD);
		// Labels use the same bold face as matched rows.
		label = FontCache.getArialFont(FontCache.FACE_BOLD);
		small = FontCache.getArialFont(FontCache.FACE_LEGEND);
	}
	// PUBLIC METHODS --------------------------------------------------------
	public void adjustmentValueChanged(AdjustmentEvent e)
	{	mTop = e.getValue();
		// A scrollbar move sets the first visible row and repaints.
		repaintPopup();
	}
	public void clearMatched()
	{	mTop = 0;
		mCnt = 0; mOvr = -1; mCur = mIni;
		for(int i = 0; i < list.length; i++)
			list[i].match = false;
	}	
	public void repaintPopup()
	{	if(panel != null) panel.repaint();		
	}
	public void disposePopup()
	{	if(popup != null) { popup.hide(); popup = null; }
		// Safe to call when nothing is shown; the timer is stopped with the popup.
		if(timer != null) { timer.die(); timer = null; }
	}
	/**
	 * Asks the listener for each item's sub-list and sizes kShow to match; matchPartial with sub
	 * set indexes kShow, so this must run first.
	 */
	public void fillSubList()
	{	if(parCb != null)
		{	for(int i = 0; i < list.length; i++)
			{	list[i].kList = parCb.getSubList(i);
				if(list[i].kList != null)
					list[i].kShow = new boolean[list[i].kList.length];
				isBi = true;
			}
		}
	}
	/**
	 * With top set, a sub row yields its parent's label; without it, a main row yields "". The
	 * result is trimmed and optionally uppercased, and it is empty when the cursor is outside the
	 * built rows.
	 */
	public String getCurrentItem(boolean upr, boolean top)
	{	String s = new String("");
		if(mCur >= mIni && mCur < nShow)
		{	s = shown[mCur].name;
			if(shown[mCur].rIdx >= 0 && !top) s = "";
			else if(shown[mCur].rIdx < 0 && top) s = shown[mCur].item.label;
			if(upr) s = s.toUpperCase();
		}
		return s.trim();
	}
	public int getCurrentIndex()
	{	return mCur;
	}
	public String getItemLabel(int i)
	{	return (i >= 0 && i < list.length ? list[i].label : null);
	}
	public int getMatchCount()
	{	return mCnt;
	}
	public int getTotalCount()
	{	return list.length;
	}
	/**
	 * k wraps around: k at or past mCnt becomes 0 and a negative k becomes mCnt - 1. The k-th row
	 * whose item is matched becomes the cursor; sub rows count too, because they share their
	 * parent's item.
	 */
	public void gotoMatched(int k)
	{	if(mCnt <= 0 || shown == null) return;
		else
		{	int m = mCur, n = 0;
			if(k >= mCnt) k = 0;
			else if(k < 0) k = mCnt - 1;
			for(int i = 0; i < shown.length; i++)
			{	if(shown[i].item.match)
				{	if(n >= k) { mCur = i; break; }
					else n++;
				}
			}
			if(m != mCur)
			{	mOfs = n;
				if(shown[mCur].item.kList != null)
				{	boolean shw = (popup != null); shown[mCur].item.open = true;
					setPanelSize(comp, panWH, grids, every, upper);
					if(shw) showNewWindow();
				}
				adjustViewport(); repaintPopup();
			}
		}
	}
	public boolean isItemMatched(int i)
	{	return (i >= 0 && i < list.length ? list[i].match : false);
	}
	public boolean isPoppedUp()
	{	return (popup != null);
	}
	/**
	 * Prefix match ignoring case: each label is cut to the input's length and compared, so "app"
	 * matches "Application", but a label shorter than the input never matches. With sub set, only
	 * sub-entries are tested, and items without a sub-list end up unmatched.
	 */
	public boolean matchPartial(String inp, int ofs, boolean sub)
	{	boolean m = false; int p;
		if(inp != null && inp.length() != 0)
		{	String s, i = inp.toUpperCase();
			// ofs above zero limits the input to its first ofs characters, so "apple" with ofs 3
			// tests "APP".
			if(ofs > 0 && i.length() >= ofs) i = i.substring(0, ofs);
			mCnt = 0; mOfs = 0;
			for(p = 0; p < list.length; p++)
			{	if(list[p].skip) continue;
				s = list[p].label.toUpperCase();
				if(s.length() > i.length()) s = s.substring(0, i.length()); 
				list[p].match = false; list[p].mLast = -1;
				if(!sub)
				{	list[p].match = s.equals(i);
					if(list[p].kList != null)
					{	for(int j = 0; j < list[p].kList.length; j++)
							list[p].kShow[j] = false;
					}
				}
				else
				{	if(list[p].kList != null)
					{	boolean ms = false;
						for(int j = 0; j < list[p].kList.length; j++)
						{	s = list[p].kList[j].toUpperCase();
							if(s.length() > i.length()) s = s.substring(0, i.length());
							list[p].kShow[j] = s.equals(i);
							// mLast records the 1-based position of the last matching sub-entry
							// for the connector drawing in paint.
							if(list[p].kShow[j]) { ms = true; list[p].mLast = j + 1; }
						}
						list[p].match = ms;
					}
				}
				if(list[p].match) { mCnt++; m = true; }
			}
		}
		else clearMatched();
		return m;
	}
	public void setCurrentIndex(int i)
	{	mCur = i;
	}
	/**
	 * Finds the first selectable item whose label equals m ignoring case, and uses its row, or its
	 * list index when it has no row.
	 */
	public void setCurrentIndex(String m)
	{	if(m != null)
		{	String i = m.toUpperCase();
			for(int p = 0; p < list.length; p++)
			{	if(list[p].skip) continue;
				if(list[p].label.toUpperCase().equals(i))
				{	setCurrentIndex(list[p].rMap >= 0 ? list[p].rMap : p);
					break;
				}
			}
		}
	}
	public void setItemWidth(int mc)
	{	maxCh = mc;
	}
	public void setShowingAll(boolean all)
	{	every = all;
	}
	/**
	 * Takes effect at the next setPanelSize.
	 */
	public void setViewport(int nr, int nc)
	{	visSz.height = nr; visSz.width = nc;
	}
	/**
	 * While open, a request to show all when all is already shown switches back to the filtered
	 * view. Otherwise, with at most one match, the popup closes, after the single match is
	 * selected and reported when cb is set. While closed, a filtered request with no matches does
	 * nothing.
	 */
	public void showListPopup(JComponent par, boolean all, boolean upp, boolean cb, boolean jmp)
	{	if(panel == null) panel = new PopupListPanel();
		comp = par;
		if(popup != null)
		{
			if(all && every)
			{	every = false; all = false;
				disposePopup();
				if(mCnt <= 1) return;
			}
			else if(!all && every) all = true;
			else if(mCnt <= 1)
			{	if(mCnt == 1 && cb) { gotoMatched(0); fireCallback(); }
				disposePopup(); return;
			}
		}
		else if(!all && mCnt == 0)
			{ disposePopup(); return; }		
		setPanelSize(comp, panWH, grids, all, upp);
		showNewWindow(); every = all; upper = upp;
		// adjustViewport runs whether or not jmp is set.
		if(jmp) gotoMatched(0); adjustViewport();
		if(cb) fireCallback();
		}
	public void timerUpdated(int tic, boolean odd, double cnt, double tot, Object obj, int arg, boolean flg)
	{	Dimension newWH = frame.getSize();
		Point newXY = frame.getLocationOnScreen();		
		if(newWH.width != winWH.width || newWH.height != winWH.height
		|| newXY.x != winXY.x || newXY.y != winXY.y) disposePopup();
	}
	public void updateCursor(JComponent c, KeyEvent e)
	{	char ch; boolean alt = e.isAltDown();
		// sb is true when rows exceed the visible cells, meaning the scrollbar is present.
		boolean sb = (nDisp < nShow);
		ch = e.getKeyChar(); int key = e.getKeyCode(); mOvr = -1;
		// Space shows all items, jumps to the first match and reports it.
		if(ch == ' ') showListPopup(c, true, upper, true, true); else
		if(alt)
		{	int w = visSz.width, h = visSz.height;
			switch(key)
			{
				case KeyEvent.VK_LEFT:
					// Alt+Left adds a column, up to 20, and Alt+Down adds a row, up to 60, only
					// while scrolling; Alt+Right and Alt+Up shrink the grid down to 1 column or 7
					// rows.
					if(visSz.width < 20 && sb) visSz.width++; break;
				case KeyEvent.VK_UP:
					if(visSz.height > 7) visSz.height--; break;				
				case KeyEvent.VK_RIGHT:
					if(visSz.width > 1) visSz.width--; break;
				case KeyEvent.VK_DOWN:
					if(visSz.height < 60 && sb) visSz.height++; break;
				case KeyEvent.VK_INSERT:				
					// Zeroing w and h forces the rebuild below, because the grid size now differs
					// from them.
					open = !open; for(int i = 0; i < shown.length; i++)
						shown[i].item.open = open; h = 0; w = 0; break;				
			}
			if(visSz.width != w || visSz.height != h)
			{	disposePopup();
				showListPopup(comp, every, upper, false, false);
			}
		}
		else
		{
			int mc = mCur, mt = mTop;
			boolean bad = false, brk = false, upd = false;
			// In a single column, Left and Right act as Up and Down.
			if(grids.width == 1)
			{	if(key == KeyEvent.VK_LEFT) key = KeyEvent.VK_UP;
				else if(key == KeyEvent.VK_RIGHT) key = KeyEvent.VK_DOWN;
			}
			// The same key is repeated while the cursor lands on a separator row; bad marks that a
			// separator was hit, and at an edge the old position is restored and the loop stops.
			while (!brk)
			{
				switch(key)
				{
					case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_PAGE_DOWN:
						// Page keys step through matches by ordinal, wrapping at either end.
						gotoMatched(key == KeyEvent.VK_PAGE_UP ? mOfs - 1 : mOfs + 1);
						break;
					case KeyEvent.VK_LEFT:
						if((mCur - grids.height) < 0)
						{	if(!bad) { mCur = mIni; mTop = 0; }
							else if(mc > mIni) mCur--;
							else { mCur = mc; mTop = mt; brk = true; }
						}
						else
						{	mCur -= grids.height;
							if(sb && mCur < mTop)
								mTop = Math.max(0, mTop - grids.height);
						}
						break;
					case KeyEvent.VK_UP:
						// At mIni the cursor stays put but the view can still scroll up to show
						// separators above it.
						if(mCur > 0)
						{	if(mCur > mIni) mCur--;
							if(sb && (mCur < mTop || mCur == mIni)
							&& mTop > 0)
								mTop--;
						}
						break;
					case KeyEvent.VK_RIGHT:
						if(mCur < mFin)
						{	mCur += grids.height;
							if(sb && mCur >= mTop + nDisp)
								mTop += grids.height;
							if(!sb && mCur >= nShow) mCur = mFin;
							if(mTop + nDisp > nShow)						
							{	if(!bad)
								{	mTop = nShow - nDisp;
									// Keeps the cursor within the built rows when the last page is
									// pinned.
									if(mCur >= nShow) mCur = nShow - grids.height;
								}
								else if(mCur < mFin) mCur++;
									else { mCur = mc; mTop = mt;
										brk = true; }										
							}
						}
						break;
					case KeyEvent.VK_DOWN:
						if(mCur < nShow - 1)
						{	if(mCur < mFin) mCur++;
							if(sb && (mCur >= mTop + nDisp
							|| mCur == mFin) && mTop < nShow - nDisp)
								mTop++;
						}
						break;
					case KeyEvent.VK_DELETE:
					case KeyEvent.VK_INSERT:
						// Insert or Delete on a sub row moves to the parent's row, then toggles
						// the parent open or closed and rebuilds, with byKbd set so all
						// sub-entries show.
						if(shown[mCur].rIdx < 0) mCur = shown[mCur].item.rMap;
						if(shown[mCur].rIdx >= 0
						&& shown[mCur].item.kList != null)
						{
							shown[mCur].item.byKbd = shown[mCur].item.open = !shown[mCur].item.open;
							upd = true; setPanelSize(comp,
							panWH, grids, every, upper);
							showNewWindow();
						}
						break;
				}
				if(!shown[mCur].item.skip) brk = true; else bad = true;
			}
			// The listener hears only a real move or a toggled sub-list.
			if(mCur != mc || upd)
			{	if(mTop != mt) resetViewport(mTop);
				repaintPopup();
				fireCallback();
			}
		}
	}
	// END OF PUBLIC METHODS ---------------------------------------------------
}
