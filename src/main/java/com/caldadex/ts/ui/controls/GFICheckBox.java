/*
 * A check box that paints itself: a check glyph from FontCache plus its text, laid out left or
 * right. While the mouse hovers, it draws a faint frame around the text and shows the text in
 * black. The mouse enter and exit callbacks set the hover flag and repaint.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class GFICheckBox extends JCheckBox implements MouseListener {

    boolean isIn = false;
    int just = JCheckBox.LEFT; //default justification
    int size = FontCache.CHECK_SIZE;
    int skip = FontCache.CHECK_SPACING;

    public GFICheckBox() {
        this("");
    }

    public GFICheckBox(String str) {
        this(str, SwingConstants.LEFT);
    }

    public GFICheckBox(String str, int jst) {
        super(str);
        just = jst;
        setForeground(Color.darkGray);
        addMouseListener(this);
    }

    public void focusLost(FocusEvent e) {
        mouseExited(null);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        isIn = true;
        repaint();
    }

    public void mouseExited(MouseEvent e) {
        isIn = false;
        repaint();
    }

    /**
     * This replaces all painting without calling super.paint, and the text is black on hover, gray
     * when disabled and otherwise the foreground colour.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Color fg = (isEnabled()) ? ((isIn) ? Color.black : getForeground()) : Color.gray;
        int h = getSize().height;
        int w = getSize().width;
        int xc = 0;
        int xs = size + skip;
        int yc = (h - size) / 2;
        String s = getText();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(getBackground());
        g2.fillRect(0, 0, w, h);

        g2.setFont(getFont());

        FontMetrics fm = g2.getFontMetrics();
        // The baseline is centred vertically, so height 20, font height 14 and ascent 11 give ys
        // 15.
        int ys = (h - fm.getHeight()) / 2 + fm.getAscent() + 1;
        int sw = fm.stringWidth(s);

        // Any justification other than RIGHT uses the left layout. For RIGHT with width 100, size
        // 12, skip 4 and text width 40, the box sits at 87 and the text starts at 43.
        if (just == SwingConstants.RIGHT) {
            xc = (w - size) - 1;
            xs = (w - size - skip) - sw - 1;
        }

        if (isIn) {
            g2.setColor(FontCache.BORDER_FAINT);
            g2.drawRect(xs - 3, yc - 1, sw + 5, size + 3);
        }

        FontCache.renderBoolean(g2, xc, yc, isSelected(), !isEnabled());

        g2.setColor(fg);
        g2.drawString(s, xs, ys);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
