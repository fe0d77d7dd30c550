package com.caldadex.ts.ui.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * <b>BorderLayout + Insets.</b> <br>
 * Lays out Components at the compass points and the center, like BorderLayout, while keeping a
 * margin (the insets) between the Container's edges and its Components. Use the directional
 * names for the position constraints when adding Components to the Container employing this
 * Layout Manager. The margins are set when the Layout Manager is instantiated or via
 * {@link #setInsets(int, int, int, int)}. <P>
 * The <i>tab</i> attribute (set in the constructors only) makes the north and south Components
 * start to the right of the west Component, and shrinks the center by the right and bottom
 * margins when there is an east or south Component. For example: <pre><code> ...
 * this.add(new Button("Content"), "Center");
 * this.add(new Button("Right"),   "East");
 * this.add(new Button("Left"),    "West");
 * this.add(new Button("North"),   "North");
 * this.add(new Button("South"),   "South");
 * ...
 * </code></pre>
 * 
 * @see Insets
 * @see java.awt.BorderLayout
 */

public class InsetBorderLayout implements LayoutManager {
	/**
	 * The same Dimension object is returned by every call to preferredLayoutSize, so a caller that
	 * keeps it will see it change on the next call.
	 */
	private Dimension siz = new Dimension(0, 0) ;
	private Insets ins ;
	private boolean tab ;

	/**
	 * There is one Component per position. removeLayoutComponent does nothing, so a removed
	 * Component keeps its slot until another one replaces it.
	 */
	protected Component east ;
	protected Component west ;
	protected Component center ;
	protected Component north ;
	protected Component south ;

	/**
	 * Construct a new InsetBorderLayout with no margin.
	 */
	public InsetBorderLayout() {
		this(0) ;
	}

	/**
	 * Construct a new InsetBorderLayout with the same margin on all sides.
	 * 
	 * @param m The margin for this context.
	 */
	public InsetBorderLayout(int m) {
		this(m, m, m, m, false) ;
	}

	/**
	 * Construct a new InsetBorderLayout with separate horizontal and vertical margins.
	 * 
	 * @param xm The x-direction margin for this context (left and right).
	 * @param ym The y-direction margin for this context (top and bottom).
	 */
	public InsetBorderLayout(int xm, int ym) {
		// The arguments are in top, left, bottom, right order, so ym goes to top and bottom and xm
		// to left and right.
		this(ym, xm, ym, xm, false) ;
	}

	/**
	 * Construct a new InsetBorderLayout with separate horizontal and vertical margins.
	 * 
	 * @param xm The x-direction margin for this context (left and right).
	 * @param ym The y-direction margin for this context (top and bottom).
	 * @param tl Will horizontal members tab into the vertical ones if there is space?
	 */
	public InsetBorderLayout(int xm, int ym, boolean tl) {
		this(ym, xm, ym, xm, tl) ;
	}

	/**
	 * Construct a new InsetBorderLayout. The Container will have a margin around its edges as
	 * given.
	 * 
	 * @param t Margin on the top.
	 * @param l Margin on the left.
	 * @param b Margin on the bottom.
	 * @param r Margin on the right.
	 * @param tl Will horizontal members tab into the vertical ones if there is space?
	 */
	public InsetBorderLayout(int t, int l, int b, int r, boolean tl) {
		ins = new Insets(t, l, b, r) ;
		tab = tl ;
	}

	/**
	 * This changes the shared Insets in place. The new values apply from the next layout or size
	 * request.
	 */
	public void setInsets(int t, int l, int b, int r) {
		ins.top = t;
		ins.left = l;
		ins.bottom = b;
		ins.right = r;
	}
	
	/**
	 * Get the current Height of a Component in the context of the layout manager; 0 for a
	 * missing or invisible Component.
	 */
	protected int getHeight(Component comp) {
		return comp == null || !comp.isVisible() ? 0 : comp.getPreferredSize().height ;
	}

	 // -----------------------------------------------------------------------

	/**
	 * Get the current Width of a Component in the context of the layout manager; 0 for a
	 * missing or invisible Component.
	 */
	protected int getWidth(Component comp) {
		return comp == null || !comp.isVisible() ? 0 : comp.getPreferredSize().width ;
	}

	 // -----------------------------------------------------------------------

	/**
	 * Assign a Component to a position of the layout. Only one Component is kept per position;
	 * a later one replaces the earlier. The name is matched regardless of case:
	 * <ul>
	 * <li>North
	 * <li>South
	 * <li>East
	 * <li>West
	 * <li>Center
	 * </ul>
	 * Other names are ignored.
	 * 
	 * @param name The name of the position being assigned.
	 * @param comp The Component being assigned a location.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
		// AWT calls this only when a Component is added with a String constraint. A Component
		// added without one is never placed.
		if (name.toLowerCase().equals("center"))
			center = comp ;
		else if (name.toLowerCase().equals("east"))
			east = comp ;
		else if (name.toLowerCase().equals("west"))
			west = comp ;
		else if (name.toLowerCase().equals("north"))
			north = comp ;
		else if (name.toLowerCase().equals("south"))
			south = comp ;
	}

	// Components are not removed from the layout here.
	@Override
	public void removeLayoutComponent(Component comp) {}

	 // -----------------------------------------------------------------------

	/**
	 * Provide a target dimension for a Container that lays out its members according to this
	 * layout: the preferred sizes of the members plus the margins.
	 */
	@Override
	public Dimension preferredLayoutSize(Container par) {
		// For example, west 50, center 200 and east 30 give a width of 280 before the margins are
		// added. North and south widths only count in the fallback below.
		siz.width = getWidth(west) + getWidth(center) + getWidth(east) ;
		siz.height = getHeight(north) + getHeight(center) + getHeight(south) ;

		// With no west, center or east width, the wider of north and south is used instead.
		if (siz.width == 0)
			siz.width = Math.max(getWidth(north), getWidth(south)) ;

		if (siz.height == 0)
			siz.height = Math.max(getHeight(west), getHeight(east)) ;

		siz.width += ins.left + ins.right ;
		siz.height += ins.top + ins.bottom ;

		return siz ;
	}
	
	/**
	 * Provide a minimum dimension for a Container that lays out its members according to this
	 * layout. Return the same value as preferredLayoutSize()
	 */
	@Override
	public Dimension minimumLayoutSize(Container par) {
		return preferredLayoutSize(par) ;
	}
	
	 // -----------------------------------------------------------------------

	/**
	 * Lay out the area.
	 */
	@Override
	public void layoutContainer(Container par) {
		Insets i = ins ;

		int x = i.left ;
		int y = i.top ;
		// This is the space inside the margins. It goes negative when the Container is smaller
		// than its margins.
		int w = par.getSize().width - i.left - i.right ;
		int h = par.getSize().height - i.top - i.bottom ;
		int nh = getHeight(north) ;
		int sh = getHeight(south) ;
		int ew = getWidth(east) ;
		int ww = getWidth(west) ;
		int cx = x + ww; int cy = y + nh;
		int cw = w - ww - ew; int ch = h - nh - sh;
		// with tab, the center gives up the right/bottom margin when
		// there is an east/south Component:
		int dx = (tab && east != null ? i.right : 0) ;
		int dy = (tab && south != null ? i.bottom : 0) ;

		if (center != null)
			center.setBounds(cx, cy, cw - dx, ch - dy) ;

		// The width check also skips invisible Components, which keep whatever bounds they had
		// before.
		if (west != null && ww > 0)
			west.setBounds(x, cy, ww, ch) ;

		if (east != null && ew > 0)
			east.setBounds(cx + cw, cy, ew, ch) ;

		if (north != null && nh > 0)
			north.setBounds(tab ? x + ww : x, y, tab ? (w - ww - dx) : w, nh) ;

		if (south != null && sh > 0)
			south.setBounds(tab ? x + ww : x, cy + ch, tab ? (w - ww - ew - dx)
					: w, sh) ;
	}
}
