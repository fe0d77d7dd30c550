package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The class
 *      VistaPanel
 *
 * is a panel with a rounded border
 * and up to six areas:
 *
 *    - Header area
 *        Centered at the top.
 *
 *    - Central area
 *        Full width.
 *        Takes any extra height.
 *
 *    - Button area
 *        A horizontal strip.
 *        It attach to central area
 *        At the left of the panel.
 *
 *    - Bottom area
 *        Whatever is left at right
 *
 *    - Footer area
 *        Below the bottom area.
 *
 *    - Banner area
 *        Below the other areas.
 */

public
class VistaPanel extends InputPanel {

    protected boolean ftrBox  = false;
    protected Dimension reqSiz = null;

    protected int marExt = 12;
    protected int marInt = 6;
    /**
     * margin is fixed here from the initial values of marExt and marInt, and the layout keeps the
     * copies passed to it in the constructor. Changing marExt or marInt later does not move
     * either.
     */
    protected int margin = marExt + marInt;

    protected JComponent banner = null;
    protected JComponent bottom = new JPanel();
    protected JComponent button = new JPanel();
    protected JComponent center = new JPanel();
    protected JComponent footer = null;
    protected JComponent header = null;

    /**
     * The Constructor
     *
     *     VistaPanel
     *
     * Sets up the GUI.
     */

    public
    VistaPanel () {
        setLayout (new VistaPanelLayout (margin, marInt));
        setBackground (FontCache.BORDER_FAINT);
        }

    protected
    int getWidth (Component c) {
        // A missing or hidden component counts as zero size, so its area collapses.
        return (c != null) && c.isVisible () ? c.getPreferredSize ().width : 0;
        }

    protected
    int getHeight (Component c) {
        return (c != null) && c.isVisible () ? c.getPreferredSize ().height : 0;
        }

    /**
     * Adds a component to the panels
     * banner area.
     *
     * @param c  The added component
     */

    public
    void setBannerArea (JComponent c) {
        add (c, "Banner");
        banner = c;
        }

    /**
     * Adds a component to the panels
     * bottom area.
     *
     * @param c  The added component
     */

    public
    void setBottomArea (JComponent c) {
        add (c, "Bottom");
        bottom = c;
        }

    /**
     * Adds a component to the panels
     * button area.
     *
     * Since the button area is only
     * meant to hold buttons, its
     * left margin is less than the
     * others.
     *
     * @param c  The added component
     */

    public
    void setButtonArea (JComponent c) {
        add (c, "Button");
        button = c;
        }

    /**
     * Adds a component to the panels
     * central area.
     *
     * @param c  The added component
     */

    public
    void setCenterArea (JComponent c) {
        add (c, "Center");
        center = c;
        }

    /**
     * Adds a component to the panels
     * footer area.
     *
     * @param c  The added component
     */

    public
    void setFooterArea (JComponent c) {
        add (c, "Footer");
        footer = c;
        }

    /**
     * Adds a component to the panels
     * header area.
     *
     * @param c  The added component
     */

    public
    void setHeaderArea (JComponent c) {
        add (c, "Header");
        header = c;
        }

    /**
     * Adds each area's height plus one margin. For example, with a header of 20, a center of 100,
     * and button/bottom heights of 30/40, the height is 18+20+18+100+18+40+18 = 232. With widths
     * of 200, 300 and 80+150, the width is 300 + 36 = 336.
     */
    @Override
    public
    Dimension
    getPreferredSize () {
        int w = 0;
        int h = margin;

        if (header != null) {
            w  = Math.max (w, getWidth  (header));
            h += getHeight (header);
            h += margin;
            }

        if (center != null) {
            w  = Math.max (w, getWidth  (center));
            h += getHeight (center);
            h += margin;
            }

        // Button and bottom areas share one row: their widths add and the taller one sets the
        // height.
        if ((button != null) && (bottom != null)) {
            w  = Math.max (w, getWidth  (button) + getWidth (bottom));
            h += Math.max (getHeight (button), getHeight (bottom));
            h += margin;
            }

        if (footer != null) {
            w = Math.max (w, getWidth  (footer));
            h += getHeight (footer);
            h += margin + marInt;
            }

        if (banner != null) {
            h += getHeight (banner);

           // For a JLabel banner the result is at least the label's preferred width, because margin
           // * 2 is added back below.
           if (banner instanceof JLabel) {
               w = Math.max (w, getWidth (banner) - margin * 2);
               }

            else {
                w  = Math.max (w, getWidth (banner));
                h += margin + marInt;
                }
            }

        // paint reads reqSiz, so this must run before the first paint. The layout calls it through
        // preferredLayoutSize and layoutContainer.
        reqSiz = new Dimension (w + margin * 2, h);
        return  (reqSiz);
        }

    @Override
    public
    void paint (Graphics g) {
        int radius;
        int center_left;
        int center_width;
        int center_height;
        int button_height;
        int button_top;
        int bottom_left;
        int bottom_width;
        int bottom_top;
        int top;
        int w = getSize ().width;
        int h = getSize ().height;

        // Colours are reapplied on every paint. Bottom takes the center colour so the joined boxes
        // look like one shape, while button and footer take the panel colour.
        if ((center != null) && (bottom != null)) {
            bottom.setBackground  ( center.getBackground  ());
            }

        if (button != null) {
            button.setBackground  (getBackground  ());
            }

        if (footer != null) {
            footer.setBackground  (getBackground  ());
            }

        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Box corner radius
        // Side margin
        // Center width

        radius       =  12;
        center_left  =  marExt;
        top          =  marExt;
        // A drawRoundRect outline covers width + 1 pixels, hence the -1 here and in the outer
        // border.
        center_width =  w - marExt * 2 - 1;

        // Clear the panel
        //

        g2.setColor (getBackground ());
        g2.fillRect (0, 0, w, h);
        g2.setColor (FontCache.BORDER_OUTER);
        g2.drawRoundRect (0, 0, w - 1, h - 1, radius, radius);

        // The box starts marInt above the center component. With defaults this gives header + 36,
        // while the layout places the component at header + 42.
        top          += getHeight (header) + margin + marExt - marInt;

        button_height =  Math.max (getHeight (button), getHeight (bottom));
        center_height =  getHeight (center);

        // Paint the main box
        // If the panel is too big,
        // paint the center area taller
        //

        if (h > reqSiz.height) {
            // This must match the layout, which stretches the center component by the same surplus
            // over the preferred height.
            center_height += (h - reqSiz.height);
            }

        g2.setColor (center.getBackground ());
        g2.fillRoundRect (center_left, top, center_width, center_height + marInt * 2, radius, radius);
        g2.setColor (FontCache.BORDER_OUTER);
        g2.drawRoundRect (center_left, top, center_width, center_height + marInt * 2, radius, radius);

        // Paint the bottom box
        // ..

        top         += (center_height + marExt);
        bottom_left  =  center_left + getWidth (button);
        bottom_width =  w - bottom_left - marExt;
        bottom_top   =  top;
        button_top   =  bottom_top + margin + (Math.max (getHeight (button), getHeight (bottom)) - getHeight (button)) / 2 - marInt;

        g2.setColor (center.getBackground ());
        g2.fillRoundRect (bottom_left, top, w-bottom_left-marExt-1, button_height + marInt * 2, radius, radius);
        g2.setColor (FontCache.BORDER_OUTER);
        g2.drawRoundRect (bottom_left, top, w-bottom_left-marExt-1, button_height + marInt * 2, radius, radius);

        // Join the bottom box to the main box
        // ..

        g2.setColor (center.getBackground ());
        // Covers the rounded corners along the seam, radius above and below bottom_top, so the two
        // boxes merge.
        g2.fillRect (bottom_left - radius, bottom_top - radius, bottom_width + radius, radius * 2);

        g2.setColor (FontCache.BORDER_OUTER);
        // Redraws the right edge of the bottom box across the patched seam.
        g2.drawLine (bottom_left + bottom_width - 1, bottom_top - radius, bottom_left + bottom_width - 1, bottom_top + radius);

        g2.setColor (getBackground ());
        // This corner rectangle and the two fills below leave only its top edge and upper right
        // arc. The result is a concave corner from the main box's lower edge into the bottom box's
        // left edge.
        g2.fillRoundRect (bottom_left - radius * 2, bottom_top, radius * 2, radius * 2, radius, radius);
        g2.setColor (FontCache.BORDER_OUTER);
        g2.drawRoundRect (bottom_left - radius * 2, bottom_top, radius * 2, radius * 2, radius, radius);

        g2.setColor (getBackground ());
        g2.fillRect (bottom_left - radius*2, bottom_top+1, radius, radius * 2);
        g2.fillRect (bottom_left - radius*2, bottom_top+radius, radius * 2, radius);

        // The footer box starts marInt above the footer component placed by the layout.
        top += button_height + margin + marExt - marInt;

        // Paint the footer box
        // ..

        if (ftrBox) {
            g2.setColor  (footer.getBackground ());
            g2.fillRoundRect (center_left, top, center_width, getHeight (footer) + marInt * 2, radius, radius);
            g2.setColor  (FontCache.BORDER_OUTER);
            g2.drawRoundRect (center_left, top, center_width, getHeight (footer) + marInt * 2, radius, radius);
            }

        // Children are drawn after the boxes so they sit on top of them.
        super.paintChildren (g);
        g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

    private
    class VistaPanelLayout implements LayoutManager {
        Component ban;
        Component bot;
        Component btn;
        Component ctr;
        Component ftr;
        Component hdr;
        int     mar = 5;
        int     gap = 2;

        public
        VistaPanelLayout (int margin, int spacing) {
            mar = margin;
            gap = spacing;
            }

        private
        int getWidth (Component c) {
            return (c != null) && c.isVisible () ? c.getPreferredSize ().width : 0;
            }

        private
        int getHeight (Component c) {
            return (c != null) && c.isVisible () ? c.getPreferredSize ().height : 0;
            }

        private
        int centered (Component c, int x, int w) {
            return x + (w - getWidth (c)) / 2;
            }

        @Override
        public
        void addLayoutComponent (String name, Component comp) {
            // Names are matched ignoring case. Any other name is ignored, so that component is
            // never positioned, and a null name throws.
            if (name.toLowerCase ().equals ("banner")) {
                ban = comp;
                }

            else if (name.toLowerCase ().equals ("bottom")) {
                bot = comp;
                }

            else if (name.toLowerCase ().equals ("button")) {
                btn = comp;
                }

            else if (name.toLowerCase ().equals ("center")) {
                ctr = comp;
                }

            else if (name.toLowerCase ().equals ("footer")) {
                ftr = comp;
                }

            else if (name.toLowerCase ().equals ("header")) {
                hdr = comp;
                }
            }

        @Override
        public
        void removeLayoutComponent (Component comp) {
            }

        @Override
        public
        Dimension preferredLayoutSize (Container par) {
            // The panel's getPreferredSize does not consult this layout. Routing the layout's size
            // through it avoids the two calling each other endlessly.
            return par.getPreferredSize ();
            }

        @Override
        public
        Dimension minimumLayoutSize (Container par) {
            return preferredLayoutSize (par);
            }

        @Override
        public
        void layoutContainer (Container par) {
            int btnHeight;
            int left;
            int offset;
            int top;
            // Sizes come from the enclosing panel, which is par.
            int w = getSize ().width;
            int h = getSize ().height;
            int width;

            left   = mar;
            top    = mar;
            // With the panel's values (mar 18, gap 6), offset is 12.
            offset = mar - gap;
            width  = w - mar * 2;

            if (hdr != null) {
                hdr.setBounds (centered (hdr , left, width), top, getWidth (hdr), getHeight (hdr));
                top += getHeight (hdr);
                }

            if (ctr != null) {
                int ctrHeight = getHeight (ctr);

                // If the panel is too big,
                // expand the center area
                //

                int prfHeight = par.getPreferredSize ().height;

                if (h > prfHeight) {
                    ctrHeight += (h - prfHeight);
                    }

                // With defaults the center top is 18 + header + 18 + 12 - 6 = header + 42. That is
                // marInt inside the box paint draws.
                top += mar + offset - gap;
                ctr.setBounds (left, top, width, ctrHeight);
                top += ctrHeight;
                }

            btnHeight = Math.max (getHeight (btn), getHeight (bot));

            if (btn != null) {
                int hh = top + mar + (btnHeight - getHeight (btn)) / 2;
                // left - gap puts the buttons at marExt, closer to the edge than the other areas.
                btn.setBounds (left - gap, hh, getWidth (btn), getHeight (btn));
                }

            if (bot != null) {
                top += offset;
                // Bottom starts right after the buttons and ends mar from the right edge.
                bot.setBounds (left + getWidth (btn), top, w - getWidth (btn) - left * 2, btnHeight);
                top += btnHeight;
                }

            if (ftr != null) {
                top += mar + offset - gap;
                ftr.setBounds (left, top, width, getHeight (ftr));
                top += getHeight (ftr);
                }

            if (ban != null) {
                top += mar;
                // The banner is centered on the full panel width, not the inset width.
                ban.setBounds (centered (ban, 0, w), top, getWidth (ban), getHeight (ban));
                }
            }
        }   // End-of-class VistaPanelLayout
    }       // End-of-class VistaPanel
