package com.caldadex.ts.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Value object for text visuals.
 */
public class TextVisuals implements Cloneable {

	/**
	 * Bit flags for attr, combined with OR. For example, ATTR_UNDERSCORE | ATTR_STRIKETHRU = 0x03.
	 */
	public static final int ATTR_UNDERSCORE = 0x01;
	public static final int ATTR_STRIKETHRU = 0x02;
	public static final int ATTR_FRAMELABEL = 0x04;

    /**
     * Text fill (foreground) color.
     */
    public Color fore;

    /**
     * Text gradient fill Color #1.
     */
    public Color fxc1;

    /**
     * Text gradient fill Color #2.
     */
    public Color fxc2;

    /**
     * Text frame (background) color.
     */
    public Color fill;

    /**
     * Text gradient fill Paint.
     */
    public Paint back;

    /**
     * The text attributes.
     */
    public int attr;

    /**
     * The text initial line number.
     */
    public int tnum;

	/**
	 * The text line spacing.
	 */
	public int lnsp;

    /**
     * The text plain baseline.
     */
    public int base;

    /**
     * The text font.
     */
    public Font font;

    /**
     * The text origin.
     */
    public Point orig;

    /**
     * The display size.
     */
    public Dimension size;

    /**
     * Indicates whether the text is visible or not.
     */
    public boolean show;

    /**
     * Font character map.
     */
    public char cmap;

    // text caption
    public String text;

    // text caption image
    public ImageIcon icon;

    /**
     * Create a default TextVisuals object.
     */
    public TextVisuals() {
    	// Null font and colours, shown, zero offsets, and a fresh origin and size.
    	this(null, null);
    }


    public TextVisuals(char c, ImageIcon i){
    	this();
    	// Set after this(), because initValues resets cmap and icon.
    	cmap = c;
    	icon = i;
    }

    public TextVisuals(Font f, Color c) {
    	initValues(f, c, null);
    }

    public TextVisuals(Font f, Color fg, Color bg) {
    	initValues(f, fg, bg);
    }

    /**
     * Resets every field. orig and size are new objects for each instance.
     */
    private void initValues(Font fnt, Color fg, Color bg) {
        font = fnt;
        fore = fg;
        fxc1 = null;
        fxc2 = null;
        fill = bg;
        back = null;
        attr = 0;
		tnum = 0;
		lnsp = 0;
        base = 0;
        orig = new Point(0, 0);
        size = new Dimension(0, 0);
        show = true;
        text = null;
        cmap = 0;
        icon = null;
     }

	/**
	 * Shallow copy: font, colours, paint, text and icon are shared with the source. orig and size
	 * are not copied but reset to zero.
	 */
	public Object clone() {
		try {
			TextVisuals c  = (TextVisuals)super.clone();
			c.orig = new Point(0,0);
			c.size = new Dimension(0,0);
			return c;
		}
		catch( CloneNotSupportedException e ) { throw new RuntimeException(e); }
	}
}
