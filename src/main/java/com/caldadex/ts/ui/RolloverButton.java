package com.caldadex.ts.ui;

import com.caldadex.ts.credit.client.gui.CreditColors;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Button with a gradient background drawn by ToolBarButtonUI. Its colours come from CreditColors
 * and can be changed through updateRolloverButtonColor.
 */
public class RolloverButton extends ComponentFactoryImpl.VCJButton implements IGradientPaint{

    private Color start;
    private Color enter_s;
    /**
     * Ending color of gradient
     */
    private Color end;
    /**
     * enter_s and press_end are derived with darker() in the setters. Assigning start or end
     * directly would leave them stale.
     */
    private Color press_end;
    /**
     * Mouse cursor associated with the tool bar button when mouse hovers over an
     * enabled tool bar button
     */
    private Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private Cursor pressCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * Non-static inner UI, so it paints with this button's own colour fields.
     */
    private ToolBarButtonUI barButtonUI = new ToolBarButtonUI();
    public RolloverButton(String name, ActionListener l){
            this(null, name, l);
    }

    public RolloverButton(VisibilityManager visibilityManager, String name, ActionListener l){
        super(visibilityManager, name);
        // The setters call darker() on their argument, so a null colour throws
        // NullPointerException.
        setStartColor(CreditColors.getColor(CreditColors.rolloverButtonStartColor));
        setEndColor(CreditColors.getColor(CreditColors.rolloverButtonEndColor));
        setUI(barButtonUI);
        // update() draws the gradient only while the content area is filled and the button is
        // enabled. Otherwise it falls back to the Metal painting.
        setContentAreaFilled(true);
        setFocusPainted(false);
        setRolloverEnabled(true);
        // No border is painted, so the gradient covers the button's whole bounds.
        setBorderPainted(false);
        setFont(FontCache.getArialFont(FontCache.FACE_VALUE));
        if( l != null ) {
                addActionListener(l);
        }
        // Rollover and pressed state change on each of these events, so the cursor is recomputed
        // on all four.
        addMouseListener(new MouseAdapter(){
            @Override
            public void mouseEntered(MouseEvent e){
                changeCursor();
            }
//	resets cursor to the mouse cursor
            @Override
            public void mouseExited(MouseEvent e){
                changeCursor();
            }
            @Override
			public void mousePressed(MouseEvent e){
                changeCursor();
            }
            @Override
			public void mouseReleased(MouseEvent e){
                changeCursor();
            }
        });
    }

    public void setEndColor(Color color){
            end = color;
            press_end = color.darker();
    }

    public void setStartColor(Color color){
            start = color;
            enter_s = start.darker();
    }

    private void changeCursor(){
                Cursor cursor = Cursor.getDefaultCursor();
                // No rollover gives the default cursor. Rollover while pressed gives the wait
                // cursor, and rollover alone gives the hand cursor.
                if( model.isRollover() ) {
                        cursor = model.isPressed() ? pressCursor : handCursor;
                }
            setCursor(cursor);
    }

    @Override
    public void setText(String text) {
        // Text containing newlines becomes centred HTML, e.g. "Buy\nSell" becomes
        // "<html><center>Buy<br>Sell</center></html>".
        super.setText(getHTMLString(text));
    }

    private String getHTMLString(String name){
    	// Text starting with "<" is left unchanged, and so is null. getHTMLString reads no
    	// instance fields.
    	if( name != null && name.contains("\n") && !name.startsWith("<")) {
    		return "<html><center>"+name.replaceAll("\n", "<br>")+"</center></html>";
    	} else {
    		return name;
    	}
    }

    //test code
    public static void main(String[] args) throws Exception{
            {
                //Force the UIManager to initialize
                UIManager.getIcon("FileView.directoryIcon");
            }
            JFrame frame = new JFrame("TEST");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Use JToolBar so we can "float it"
            JComponent northPanel = new JToolBar();
            // Starts with one preferred-size column. addOneComponent adds one column per
            // component.
            TableLayout tableLayout = new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.PREFERRED}});
            northPanel.setLayout(tableLayout);
            RolloverButton iconB = new RolloverButton("" ,null);
            iconB.setToolTipText("Icon rollover button");
            iconB.setIcon(UIManager.getIcon("FileView.directoryIcon"));
            iconB.setBorder(BorderFactory.createEmptyBorder());
            addOneComponent(tableLayout, northPanel, iconB);
            addOneComponent(tableLayout, northPanel, new RolloverButton("Rollover 1", null));
            addOneComponent(tableLayout, northPanel, Box.createHorizontalStrut(10));
            addOneComponent(tableLayout, northPanel, new JSeparator(JSeparator.VERTICAL));
            addOneComponent(tableLayout, northPanel, Box.createHorizontalStrut(10));
            addOneComponent(tableLayout, northPanel, new RolloverButton("Rollover 2", null));
            addOneComponent(tableLayout, northPanel, Box.createHorizontalStrut(5));
            addOneComponent(tableLayout, northPanel, new JSeparator(JSeparator.VERTICAL));
            addOneComponent(tableLayout, northPanel, Box.createHorizontalStrut(5));
            addOneComponent(tableLayout, northPanel, new JButton("JButton 3"));
            addOneComponent(tableLayout, northPanel, Box.createHorizontalGlue());

            JComponent panel = new JToolBar();
            panel.add(new JButton("JButton"));
            panel.add(new JButton("JButton 2"));
            panel.add(Box.createHorizontalStrut(5));
            panel.add(new JSeparator(JSeparator.VERTICAL));
            panel.add(Box.createHorizontalStrut(5));
            panel.add(new JButton("JButton 3"));
            panel.add(Box.createHorizontalStrut(10));
            panel.add(getSeparator());
            panel.add(Box.createHorizontalGlue());
            frame.setBackground(Color.WHITE);
            frame.add(panel, BorderLayout.SOUTH);
            frame.add(new JButton("center"));
            frame.add(northPanel, BorderLayout.NORTH);

            frame.setSize(400,300);
            frame.setVisible(true);
    }

    private static void addOneComponent(TableLayout tableLayout,
            JComponent northPanel, Component iconB) {
            int c = tableLayout.getNumColumn();
            // Each new column is inserted at the current end, so components appear left to right
            // in the order they are added.
            tableLayout.insertColumn(c, TableLayout.PREFERRED);
            northPanel.add(iconB, c+",, 0");
    }
    protected static JComponent getSeparator() {
            JComponent rv = new JSeparator();
            Dimension d = rv.getPreferredSize();
            d.height = rv.getPreferredSize().height;
            rv.setPreferredSize(d);
            return rv;
    }


// UI for the tool bar button
    public class ToolBarButtonUI extends MetalButtonUI{

        @Override
            public void update(Graphics g, JComponent c){
            AbstractButton button = (AbstractButton)c;
            // Hints and paints are set on a copy so they do not reach the caller's Graphics. The
            // copy is disposed once it has been used.
            Graphics2D g2 = (Graphics2D)g.create();
            if( button.isContentAreaFilled() && c.isEnabled() ) {
                // For h = 30 the bands are 13 px gradient, 3 px solid, 13 px gradient back, then 1
                // px of c1.
                float ratio1 = 0.45f;
                float ratio2 = 0.1f;
                ButtonModel model = button.getModel();
                if( model.isEnabled() ) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    try {
                        int width = c.getWidth();
                        int height = c.getHeight();

//		if the button model is a rollover, paint the
//		background gradient using enter_s and start color
                        if( model.isRollover() ) {
//		if the button model is a press, paint the
//		background gradient using enter_s color
                            if( model.isPressed() ) {
                                // Pressed paints enter_s to press_end, rollover paints enter_s to
                                // start, and the idle state paints start to end.
                                drawVerticalGradient(g2, ratio1, ratio2, enter_s, press_end, width, height);
                            }
                            else{
                                drawVerticalGradient(g2, ratio1, ratio2, enter_s, start, width, height);
                            }
                        } else {
//		if all else fails, paint the background
//		normally
                            drawVerticalGradient(g2, ratio1, ratio2, start, end, width, height);
                        }
                        // Text and icon are drawn through the original Graphics on top of the
                        // gradient already painted.
                        paint(g, c);
                    } finally {
                        g2.dispose();
                    }
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else {
                g2.setBackground(Color.GRAY);
                g2.dispose();
                super.update(g, c);
            }
        }


        /**
         * Left empty so Metal's pressed fill does not cover the gradient painted in update.
         */
        @Override
            protected void paintButtonPressed(Graphics g,AbstractButton b){
                //Do nothing, for now, we will handle button pressing
            }

        /**
         * Draws vertical gradient
         * @param g2 graphics 2D object of Tool bar button
         * @param ratio1 fraction of the height used by each gradient band
         * @param ratio2 fraction of the height used by the solid middle band
         * @param c1 first color of gradient
         * @param c2 second color of gradient
         * @param w width of tool bar button
         * @param h height of tool bar button
         */
        private void drawVerticalGradient(Graphics2D g2,float ratio1,float ratio2,Color c1,Color c2,int w,int h) {
            // Truncated to int. For h = 30: mid = (int)13.5 = 13 and mid2 = (int)3.0 = 3.
            int mid = (int)(ratio1 * h);
            int mid2 = (int)(ratio2 * h);
            // Very short buttons can give mid = 0 or mid2 = 0, and those bands are skipped. At h =
            // 1 only the last band paints.
            if( mid > 0 ) {
                g2.setPaint( getGradient(0,0,c1,0,mid,c2));
                g2.fillRect(0,0,w,mid);
            }

            if( mid2 > 0 ) {
                g2.setColor(c2);
                g2.fillRect(0,mid,w,mid2);
            }

            if( mid > 0 ) {
                // Mirror of the first band, from y = mid+mid2 to y = 2*mid+mid2, going back to c1.
                g2.setPaint( getGradient(0,mid+mid2,c2,0,(mid*2.0f)+mid2,c1));
                g2.fillRect(0,mid+mid2,w,mid);
            }

            // Whatever truncation leaves at the bottom is filled with solid c1, since both
            // gradient ends are c1.
            if( h - (2*mid) - mid2 > 0 ) {
                g2.setPaint( getGradient(0,(mid*2.0f)+mid2,c1, 0,h,c1));
                g2.fillRect(0,(2*mid)+mid2,w,h-(2*mid)-mid2);
            }
        }
        /**
         * Returns a cyclic GradientPaint from (x1, y1) in color c1
         * to (x2, y2) in color c2
         * @return GradientPaint object
         */
        private GradientPaint getGradient(float x1,float y1,Color c1,float x2, float y2, Color c2){
            // The final true makes the gradient cyclic, repeating outside the two points.
            return new GradientPaint(x1, y1, c1, x2, y2, c2, true);
        }


//	end class ToolBarButtonUI
    }

    @Override
    public void updateRolloverButtonColor(Color start, Color end, Color fg) {
        // Goes through the setters so the darker colours are derived again. No repaint is
        // requested here.
        setStartColor(start);
        setEndColor(end);
        setForeground(fg);
    }

}
