package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.metal.MetalToolTipUI;

/**
 * UI delegate for the ToolTip object; allows laying out a hint dialog with
 * aligned hint elements.<br>
 * When aligned, the line is divided into three:<br>
 * a) label left of the colon.<br>
 * b) value to the right of this colon, or between a colon and a tab<br>
 * c) Optionally a tab followed by a second label with a colon and its value, aligning them<br>
 * in a second column. <br>
 * Two types of such values can be aligned:<br>
 * a) top-down in one column: <br>
 * Order:   10001<br>
 * Number:     19<br>
 * Version:    55<br>
 * b) horizontal in two columns like the following because of a tab:<br>
 * Order:   ElPrch  Number:    19<br>
 * Type:  Ask Last      Size:    250<br>
 *<br>
 * In the later case, the tab is placed after 'Order: ElPrch' and after "Type: Ask Last"<br>
 */

public class MultiLineToolTipUI extends MetalToolTipUI {
    private static final int VALUE_GAP = 3;
    private static final int COLUMN_GAP = 10;
    private static final Color VALUE_FG = new Color(0, 16, 16);
    private boolean isAligned;
    private Color bgColor;
    private Color labelFgColor;
    private Color valueFore;
    private int txtMargin;
    /**
     * Slot 0 is the left text edge, 1 the first value column, 2 the second label column and 3 the
     * second value column.
     */
    private int[] txtOffset;
    /**
     * Slot 0 holds label widths, 1 value widths, 2 second labels, 3 second values, 4 first values
     * on tabbed lines only, and 5 lines without a label and value split.
     */
    private int[] maxWidths;
    private Font labelFont;
    private Font valueFont;
    private String[] labelLines;
    private String[] labelsOrLines;
    private String[] valueLine;
    private String[] valueMore;

    public MultiLineToolTipUI(boolean isAligned, Color vFore, Color fore, Color back, Font label, Font value) {
        labelFont = (label == null ? FontCache.getArialFont(FontCache.FACE_LABEL) : label);
        // This stays null when both fonts are null. getPreferredSize then measures with the
        // component font.
        valueFont = (value == null ? label : value);
        valueFore = (vFore == null ? VALUE_FG : vFore);
        labelFgColor = fore;
        bgColor = back;
        this.isAligned = isAligned;
        txtOffset = new int[5];
        maxWidths = new int[6];
        this.txtMargin = (this.isAligned ? 5 : 3);
        for (int i = 0; i < txtOffset.length; i++) {
            txtOffset[i] = maxWidths[i] = 0;
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        String toolTipText = ((JToolTip) c).getTipText();

        if (toolTipText != null && !toolTipText.isEmpty()
                && (toolTipText.startsWith("<html>") || toolTipText.startsWith("<HTML>"))) {
            super.paint(g, c);

        } else {
            // The line arrays are filled by getPreferredSize, so paint depends on that having run
            // for the current tip text.
            if (this.labelLines.length == 0 && this.valueLine.length == 0) {
                return;
            }
            Font vf;
            Font lf;

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if (!this.isAligned) {
                // In the plain mode, labels and values share the component font.
                lf = (vf = c.getFont());
            } else {
                lf = labelFont;
                vf = valueFont;
            }
            g.setFont(vf);
            FontMetrics fm = g.getFontMetrics();
            Dimension siz = c.getSize();

            // First paint over the ToolTip to make it cover up its annoying fat border:
            g.setColor((bgColor == null ? c.getBackground() : bgColor));
            g.fillRect(0, 0, siz.width, siz.height);
            // now repair the neatness a bit:
            g.setColor(valueFore);
            g.drawRect(0, 0, siz.width - 1, siz.height - 1);
            int nl = labelLines != null ? this.labelLines.length : 0;
            // The block of lines is centered vertically. For example, a height of 50 and two lines
            // of 15 give a first baseline of 10 + ascent.
            int y = (siz.height - fm.getHeight() * nl) / 2 + fm.getAscent();
            for (int i = 0; i < nl; i++, y += fm.getHeight()) {
                g.setColor(labelFgColor == null ? c.getForeground().brighter() : labelFgColor);
                g.setFont(lf);
                // The metrics are re-read after the switch to the label font, so each label ends
                // VALUE_GAP before its value column.
                fm = g.getFontMetrics();
                // In the aligned case, paint the labels and the values in their own fonts and colors:
                if (this.isAligned && (this.valueLine[i] != null || this.valueMore[i] != null)) {
                    if (labelLines[i] != null) {
                        g.drawString(labelLines[i], txtOffset[1] - VALUE_GAP - fm.stringWidth(labelLines[i]), y);
                    }
                    if (labelsOrLines[i] != null) {
                        g.drawString(labelsOrLines[i], txtOffset[3] - VALUE_GAP - fm.stringWidth(labelsOrLines[i]), y);
                    }
                    g.setColor(valueFore);
                    g.setFont(vf);
                    if (valueLine[i] != null) {
                        g.drawString(valueLine[i], txtOffset[1], y);
                    }
                    if (valueMore[i] != null) {
                        g.drawString(valueMore[i], txtOffset[3], y);
                    }
                } else {
                    // A line without a value starts at the left margin.
                    g.drawString(labelLines[i], txtOffset[0], y);
                }
            }
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent comp) {
        int i, w, j, h;
        String l;
        // All widths below, labels included, are measured with this one font.
        FontMetrics fm = comp.getFontMetrics((this.isAligned && valueFont != null ? valueFont : comp.getFont()));

        String toolTipText = ((JToolTip) comp).getTipText();

        if (toolTipText == null || toolTipText.isEmpty()) {
            return new Dimension(0, 0);
        } else if (toolTipText.startsWith("<html>") || toolTipText.startsWith("<HTML>")) {
            return super.getPreferredSize(comp);
        } else {
            // readLine splits at \n, \r or \r\n, and a trailing line break adds no empty line.
            BufferedReader br = new BufferedReader(new StringReader(toolTipText));
            Vector<String> lines = new Vector<String>();
            try {
                while ((l = br.readLine()) != null) {
                    lines.addElement(l);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The widths are reset so they reflect only the current text.
            for (i = 0; i < maxWidths.length; i++) {
                maxWidths[i] = 0;
            }
            int size = lines.size();
            labelLines = new String[size];
            valueLine = new String[size];
            labelsOrLines = new String[size];
            valueMore = new String[size];
            for (i = 0; i < lines.size(); i++) {
                String currentLine = lines.get(i);
                if (this.isAligned) {
                    int colonIndex = currentLine.indexOf(':');
                    int tabIndex = currentLine.indexOf('\t');
                    boolean noTab = false;
                    // A tab in the first position counts as no tab.
                    if (tabIndex <= 0) {
                        noTab = true;
                    } else {
                        String currLineAfterSpacing = currentLine.substring(tabIndex + 1, currentLine.length());
                        colonIndex = currLineAfterSpacing.indexOf(':');
                        if (colonIndex <= 0) {
                            // Not really multi-field:
                            labelsOrLines[i] = currLineAfterSpacing.trim();
                        } else {
                            labelsOrLines[i] = currLineAfterSpacing.substring(0, colonIndex + 1).trim();
                            valueMore[i] = currLineAfterSpacing.substring(colonIndex + 1, currLineAfterSpacing.length()).trim();
                            maxWidths[3] = Math.max(fm.stringWidth(valueMore[i]), maxWidths[3]);
                        }
                        maxWidths[2] = Math.max(fm.stringWidth(labelsOrLines[i]), maxWidths[2]);
                        // Only the text before the tab stays in the first column, and its colon is
                        // searched again there.
                        currentLine = currentLine.substring(0, tabIndex);
                        colonIndex = currentLine.indexOf(':');
                    }
                    // The colon only counts when it is followed by whitespace or ends the line:
                    if (colonIndex < currentLine.length() - 1) {
                        if (currentLine.substring(colonIndex + 1, colonIndex + 2).trim().length() != 0) {
                            colonIndex = -1;
                        }
                    }
                    // A colon in the first position does not make a label and value pair.
                    if (colonIndex <= 0) {
                        labelLines[i] = currentLine.trim();
                    } else {
                        labelLines[i] = currentLine.substring(0, colonIndex + 1).trim();
                        valueLine[i] = currentLine.substring(colonIndex + 1, currentLine.length()).trim();
                        w = fm.stringWidth(valueLine[i]);
                        maxWidths[1] = Math.max(w, maxWidths[1]);
                        if (!noTab) {
                            // Only values on tabbed lines push the second column to the right.
                            maxWidths[4] = Math.max(w, maxWidths[4]);
                        }
                    }
                    // Unsplit lines widen the tip through slot 5 but do not move the value column.
                    j = (colonIndex <= 0 ? 5 : 0);
                    maxWidths[j] = Math.max(fm.stringWidth(labelLines[i]), maxWidths[j]);
                } else {
                    labelLines[i] = currentLine;
                    maxWidths[0] = Math.max(fm.stringWidth(currentLine), maxWidths[0]);
                }
            }
            // Account for readability margins while recalcing the offsets along the width:
            txtOffset[0] = txtMargin;
            // For example, a margin of 5 and widths 0 = 40, 4 = 30 and 2 = 35 give offsets 5, 48,
            // 88 and 126.
            txtOffset[1] = txtOffset[0] + maxWidths[0] + VALUE_GAP;
            txtOffset[2] = txtOffset[1] + maxWidths[4] + COLUMN_GAP;
            txtOffset[3] = txtOffset[2] + maxWidths[2] + VALUE_GAP;
            h = txtMargin * 2;
            w = txtMargin * 2;
            if (labelLines != null) {
                if (this.isAligned) {
                    w = Math.max(txtOffset[1] + maxWidths[1], txtOffset[3] + maxWidths[3]);
                    w = Math.max(w, maxWidths[5] + txtMargin);
                } else {
                    w = maxWidths[0] + txtMargin;
                }
                h += labelLines.length * fm.getHeight();
            }
            // txtMargin is added once more for the right margin. The height is two margins plus
            // one font height per line.
            return new Dimension(w + txtMargin, h);
        }
    }
}
