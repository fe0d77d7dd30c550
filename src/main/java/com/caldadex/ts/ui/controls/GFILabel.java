/*
 * A label that draws its text plainly, or as StringUtils-compiled lines when vis holds
 * TextVisuals. Compiled text is rendered framed and centred, with an optional fill and shadow
 * offset. Both getPreferredSize and paint compile on first need and cache the result in lst and
 * siz.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.StringUtils;
import com.caldadex.ts.ui.TextVisuals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JLabel;

/**
 * Funky label renderer.
 */

public class GFILabel extends JLabel {

    public final static String BLANK_LINE = " ";

    Color fil;

    Dimension siz;
    Dimension fix;

    int shd = 0;
    List lst = null;
    TextVisuals vis[] = null;

    public GFILabel() {
        this("");
    }

    public GFILabel(String txt) {
        this(txt, FontCache.FACE_LABEL, Color.darkGray);
    }

    public GFILabel(String txt, int fsz, Color fgc) {
        this(txt, FontCache.getArialFont(fsz), fgc);
    }

    public GFILabel(String txt, Font fnt, Color fgc) {
        super(txt);
        setDefaults(fnt, fgc);
    }

    private void setDefaults(Font fnt, Color fgc) {
        if (fgc != null)
            setForeground(fgc);
        setFont(fnt);
        siz = new Dimension(0, 0);
    }

    /**
     * In plain mode, siz takes the larger of each dimension seen, including sizes measured by
     * paint, so the preferred size only grows.
     */
    public Dimension getPreferredSize() {
        if (vis == null) {
            Dimension par = super.getPreferredSize();
            siz.width = Math.max(par.width, siz.width);
            siz.height = Math.max(par.height, siz.height);
        } else if (lst == null) {
            lst = StringUtils.compileCompText(getGraphics(), fix.width, getText(), vis);
            siz = StringUtils.getCompiledSize(lst, shd, shd);
        }
        return siz;
    }

    /**
     * This stores the fill and shadow offset used only by compiled rendering and leaves the
     * component's own background unchanged.
     */
    public void setBackground(Color fill, int shd) {
        fil = fill;
        this.shd = shd;
    }

    public void setTextVisuals(int tag, Font fnt, Color fgc) {
        // Tags outside the array are ignored, and lines already compiled into lst are not rebuilt
        // here.
        if ((vis != null) && (tag < vis.length)) {
            vis[tag].font = fnt;
            vis[tag].fore = fgc;
        }
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        String s = getText();

        // Null, empty or single-space text paints nothing, not even a background.
        if ((s == null) || (s.length() == 0) || s.equals(BLANK_LINE))
            return;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (vis != null && lst == null) { // case where we haven't compiled
            lst = StringUtils.compileCompText(g, fix.width, getText(), vis);
            siz = StringUtils.getCompiledSize(lst, shd, shd);
        }

        if (lst != null) {
            // The compiled block is centred, so width 200 and block width 120 give x 40, which is
            // then shifted right by the shadow offset.
            int x = (getSize().width - siz.width) / 2;
            int y = (getSize().height - siz.height) / 2;

            StringUtils.renderFramed(g, x + shd, y, 0, siz.width, siz.height, lst, 0, 0, 0, null, fil, shd, null);
        } else { // case where no compilation is specified, do it the old way
            g2.setFont(getFont());
            FontMetrics fm = g2.getFontMetrics();
            // The measured size is recorded here so that getPreferredSize folds it in later.
            siz.width = fm.stringWidth(s);
            siz.height = fm.getHeight();
            g2.drawString(s, 0, fm.getAscent());
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
