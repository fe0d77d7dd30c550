package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that places items in a row, each with optional labels below it,
 * drawn in one of several skins with an optional header and footer.
 */
public class CappedPanel extends InputPanel
{
   public static final String BUTTON   = "_CappedPanel.Button";
   public static final String COMBO    = "_CappedPanel.Combo";
   public static final String DIVIDER  = "_CappedPanel.Divider";
   public static final String INPUT    = "_CappedPanel.Input";
   public static final String LABEL    = "_CappedPanel.Label";
   public static final String OBJECT   = "_CappedPanel.Object";
   public static final String TOGGLE   = "_CappedPanel.Toggle";
   
   public static final int SKIN_NORMAL = -9;
   public static final int SKIN_SIMPLE = -1;
   public static final int SKIN_APPLE  =  0;
   public static final int SKIN_RIBBON =  1;
   public static final int SKIN_FOOTER =  2;
   public static final int SKIN_SMALL  =  3;
   public static final int SKIN_NAKED  =  4;
   public static final int SKIN_GFICTS = -1;

   // Symbols drawn in the corner icon
   private static final int SYMB_PLUS  =  0;
   private static final int SYMB_MINUS =  1;
   private static final int SYMB_CROSS =  2;
   private static final int SYMB_RECT  =  3;      
   private static final int CAP_SIZE = 2;
   private static final int LET_SIZE = 8;
   private static final int ICO_SIZE = 14;
   private static final int ROW_SIZE = 14;
   private static final int BOT_SIZE = 16;

   private static final JPanel DUMMY_PANEL = new JPanel();
   
   // Sizes and gaps
   private int cHgt, cWid, hTop, iHgt, hHgt, hMar, vMar, iMar, oMar, symb, yMar, look, minH, minR, minW;

   // Button bar which gets formatted and displayed across the bottom of the panel
   private JPanel           botP;
   
   // Colors
   private Color fore;
   
   // List of controls
   private ArrayList  list;
   private Dimension  size;
  
   // Fonts
   private Font fHdr, font;
   private FontMetrics fntM;
   
   private Object[] mini;
   
   // Footer and header labels
   private String   foot, head;
   
   private Paint ribB, ribH;
   
   // Whether the mouse is over the corner icon
   private boolean   inUR;
   
   /**
    * Creates a new CappedPanel with the apple appearance.
    */
   public CappedPanel()
   {
      this(0);
   }
   
   /**
    * Creats a new CappedPanel with default horitontal and vertical margins.
    */
   public CappedPanel(int lf)
   {
      this(lf, 2, 0);
   }
   
   /**
    * Create a new CappedPanel with the specified horizontal and vertical margins.
    */
   public CappedPanel(int lf, int hm, int vm)
   {
      minH  = 0;
      minR  = 1;
      minW  = 2;
      hMar  = hm;
      vMar  = vm;
      iMar  = 5;
      oMar  = iMar;
      yMar  = 2;   
      iHgt  = ICO_SIZE;
      list  = new ArrayList();
      cWid  = LET_SIZE;
      cHgt  = ROW_SIZE;
      hHgt  = 0;
      size  = new Dimension(0, 0);
      symb  = 0;
      fore  = Color.darkGray;
      font  = FontCache.getArialFont(FontCache.FACE_GRAYED);
      fHdr  = FontCache.getArialFont(FontCache.FACE_VALUE);
      fntM  = null;
      head  = null;
      foot  = null;
      inUR  = false;
      
      setBackground(FontCache.getBackground());
      setAppearance(lf);
      setLayout(new CappedLayout(this));
      addMouseMotionListener(this);
   }
   
   /**
    * Paints a pill-shaped button background: the arc equals the height, so the ends are fully
    * rounded. ic darkens the gradient end from 240 to 210.
    */
   private void renderRoundCapped(Graphics2D g2, int x, int y, int w, int h, boolean ic)
   {
      // Draw button shaped background using a vertical grey gradient
      int mid = 140;
      int light = 250;
      int dark = light - (ic ? 40 : 10);

      // The gradient is cyclic and spans only half the height, so the lower half mirrors the upper
      // half.
      g2.setPaint(new GradientPaint(x, y, new Color(light, light, light), x, y + h/2, new Color(dark, dark, dark), true));
      g2.fillRoundRect(x, y, w, h, h, h);
      
      // Two nested outlines. The outer runs from grey 140 to 250 and the inner, inset one pixel,
      // from 170 to 240.
      for (int i = 0; i < 2; i++)
      {
         int shade = mid + i * 30;
         int edge = light - i * 10;
         int innerH = h - i * 2;
         g2.setPaint(new GradientPaint(x+i, y+i, new Color(shade, shade, shade), (x+i), (y+innerH), new Color(edge, edge, edge), false));
         g2.drawRoundRect(x + i, y + i, w - i * 2, innerH, innerH, innerH);
      }
   }
    
   /**
    * Measures one item. Until font metrics exist, only the minimum sizes apply.
    */
   private void updateItem(CappedItem item)
   {
      boolean isDivider = false;
      int lower = 0;
      int upper = 0;
      int width = 0;
      
      if (fntM != null)
      {
         // Obtain preferred size of component itself
         if (item.getObject() != null)
         {
            upper = item.getObject().getPreferredSize().height;
            width = item.getObject().getPreferredSize().width;
         }
   
         // Now get maximum size of any associated label
         String[] labels = item.getLabels();
         if (labels != null)
         {
            // A first label equal to DIVIDER makes the item a divider; its other labels are
            // ignored.
            if (labels[0] != null && labels[0].equals(DIVIDER))
               isDivider = true;
            else
            {
               for (int i = 0; i < labels.length; i++)
                  if (labels[i] != null)
                     width = Math.max(width, fntM.stringWidth(labels[i]));
               // Each label line takes one text row, so three lines with cHgt 13 give 39.
               lower = labels.length * cHgt;
            }
         }
      }
      
      // Set width (component, label or minimum fallback)
      if (!isDivider)
      {
         // minW is counted in widths of "m": minW 2 with cWid 7 gives a 14-pixel minimum.
         item.setWidth(Math.max(minW * cWid, width));
         item.setUpper(Math.max(minH, upper));
         item.setLower(Math.max(minR * cHgt, lower));
      }
      else
      {
         item.setWidth(1);
         item.setUpper(minH);
         item.setLower(cHgt); 
      }
   }
   
   // Update width of the panel, including that of contents
   private void updateSize(boolean all)
   {
      ArrayList items = getList();
      int    lower = 0;
      int    upper = 0;
      int    width = 0;
      
      yMar = (look == SKIN_APPLE) ? 2 : 3;
      
      if (fntM == null)
      {
         Graphics g = getGraphics();
         if (g != null)
         {
            fntM = g.getFontMetrics(font);
            // Row height leaves out leading so label lines sit close together.
            cHgt = fntM.getHeight() - fntM.getLeading();
            cWid = fntM.stringWidth("m");
         }
      }
      hHgt = (head == null) ? 0 : iHgt + 1;
      
      if (fntM != null)
      {         
         // First add width of each item
         for (int i = 0; i < items.size(); i++)
         {
            CappedItem item = (CappedItem)items.get(i);
                  
            // Recalculate item sizes when requested or not yet known
            if (all || item.getWidth() == 0)
               updateItem(item);

            // Total up size for all visible
            JComponent obj = item.getObject();
            if (obj.isVisible())
            {
               width += item.getWidth();
               upper = Math.max(upper, item.getUpper());
               lower = Math.max(lower, item.getLower());
            }
         }
         
         // Check for button bar group
         if (mini != null)
         {           
            // Keeps room below the items for the footer bar, which the layout places BOT_SIZE
            // pixels high.
            lower = Math.max(BOT_SIZE + yMar, lower);
         }
         
         // Add space between each subbutton
         width += ((items.size()-1) * iMar);
         
         // Add outer margin on left and right
         width += 2 * oMar;
      
         // Store maximum up/down button height and text (corner label or group label)
         hTop = upper + 2 * yMar;
         size.width  = hMar * 2 + width;
         size.height = vMar * 2 + upper + lower + 2 * yMar;
         
         // Store header height
         if (look == SKIN_RIBBON || look == SKIN_SIMPLE || look == SKIN_NAKED)
            size.height += hHgt;
      }
   }
   
   /**
    * The hot area is the triangle drawn in the top-right corner. dx is the distance from the right
    * edge, and y + dx < sr keeps the point above the triangle's diagonal. With hHgt 20, sr is 18,
    * so dx 5 and y 5 is inside.
    */
   private boolean withinIcon(int x, int y)
   {
      // Check we're being viewed with this style and position.
      if (look != SKIN_RIBBON)
         return false;
      
      int dx = getSize().width - x;
      int fr = 2, sr = hHgt - fr;
      
      // Check position of mouse within icon
      if (dx < fr || y < fr || dx > sr || y > sr || y + dx >= sr)
         return false;
      
      return true;
   }
   
   /**
    * Add an item without a component to the panel; it is drawn as a
    * divider line.
    */
   public void addItem(String itm)
   {
      addItem(null, new String[] { itm });
   }
   
   /**
    * Overloaded method which places a component witout any label below.
    */
   public void addItem(JComponent obj)
   {
      addItem(obj, new String[] { null });
   }
   
   /**
    * Overloaded method which places a component with single-line label below it.
    */
   public void addItem(JComponent obj, String str)
   {
      addItem(obj, new String[] { str });
   }
   
   /**
    * Add an item to the panel. A item may be made up of either a 
    * component, an associated label or both.
    * @param obj An object to add to panel.
    * @param labels An array of labels (lines), which is used as a caption for the above component.
    */
   public void addItem(JComponent obj, String[] labels)
   {         
      // Every item without a component shares DUMMY_PANEL, and paint draws any such item as a
      // vertical line. Only a DIVIDER label also makes it 1 pixel wide.
      if (obj == null)
         obj = DUMMY_PANEL;   

      // Set button style
      if (obj instanceof VistaButton)
         ((VistaButton)obj).setLooks(look);
      
      // Add item as specified
      list.add(new CappedItem(obj, labels));
      // Any constraint other than "footer" makes CappedLayout treat the component as a row item.
      add(obj, "xyz");
      // Non-opaque, so the skin background painted by this panel shows behind the component.
      obj.setOpaque(false);
      updateSize(false);
      validate();
   }
   
   /**
    * @return Integer representing the current look/appearance.
    */
   public int getAppearance()
   {
	   return look;
   }
   
   /**
    * Returns background colour when viewing panel the specified style.
    * @param upp Set this to true if you want for header area.
    * @return Paint object which can be used to restore colors.
    */
   public Paint getBgPaint(boolean upp)
   {
      return (upp) ? ribH : ribB;
   }
   
   /**
    * @return ArrayList of items currently added to the panel.
    */
   public ArrayList getList()
   {
	   return list;
   }
   
   /**
    * Returns the size calculated from the items in the panel.
    */
   public Dimension getPreferredSize()
   {
      // Returns the same Dimension instance each call, so changes made by a caller alter the
      // panel's stored size.
      updateSize(false);
      return size;
   }
   
   /**
    * Called whenever the panel needs repainting.
    */
   public void paint(Graphics g)
   {
      Graphics2D       g2;
      int              dy, y;      
      
      // Use 2D graphics and anti-aliasing
      g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      int  h = getSize().height;
      int  w = getSize().width;

      // Use default background for parent
      if (getParent() != null)
         setBackground(getParent().getBackground());
      
      // Erase entire area
      if (isOpaque())
      {
         g2.setColor(getBackground());
         g2.fillRect(0, 0, w, h);
      }
      
      if (look == SKIN_APPLE)
         ribH = ribB = new GradientPaint(0f, 0f, this.getBackground(), 0f, hHgt, this.getBackground(), true);
      else if (head != null)
      {     
         Color  c1 = new Color(100, 100, 180);
         Color  c2 = new Color(150, 150, 240);
         Color  c3 = new Color(235, 235, 235);
         Color  c4 = Color.white;
         
         // Header height follows the header font: a 13-pixel font height gives 18.
         hHgt = g2.getFontMetrics(fHdr).getHeight() + 5;
         if (look == SKIN_RIBBON)
            ribH = new GradientPaint(0, 0, c1, w, hHgt, c2, false);
         else
            ribH = new GradientPaint(0f, 0f, c3, 0f, hHgt/2, c4, true);
         ribB = new GradientPaint(0f, hHgt, c3, w, h-hHgt, c4, false);
      }
      
      // Vertical offset of the labels below the header. The apple skin has no header, so the
      // offset is 0.
      dy = (look == SKIN_APPLE) ? 0 : hHgt - yMar - vMar - 1;

      // Set margins, header and main background
      switch (look)
      {
         case SKIN_SIMPLE :
         case SKIN_NAKED :
            if (head == null)
            {
               ribH = new GradientPaint(0f, 0f, Color.white, 0f, hHgt, Color.white, true);
               ribB = new GradientPaint(0f, 0f, this.getBackground(), 0f, hHgt, this.getBackground(), true);
               
               if (look == SKIN_SIMPLE)
               {
                  Component[] comps = getComponents();
                  if (comps != null && comps.length > 0)
                  {
                     // The white band reaches halfway down the first component. The following
                     // fillRect squares off the band's lower rounded corners.
                     int ch = comps[0].getSize().height/2 + vMar + yMar;
                     g2.setColor(Color.white);
                     g2.fillRoundRect(0, 0, w - 1, ch, 12, 12);
                     g2.fillRect(0, ch-4, w - 1, 4);
                  }
                  g2.setColor(FontCache.BORDER_FAINT);
                  g2.drawRoundRect(0, 0, w - 1, h - 1, 12, 12);
               }   
               break;
            }
            
            // Header strip with centred title above a white body
            g2.setPaint(ribH);
            g2.fillRect(0, 0, w, hHgt);
            g2.setColor(Color.white);
            g2.fillRect(0, hHgt, w, h-hHgt);
            g2.setColor(FontCache.BORDER_INNER);
            g2.drawRect(0, 0, w - 1, h - 1);
            g2.setFont(fHdr);
            FontMetrics hdrFm = g2.getFontMetrics();
            g2.setColor(Color.darkGray);
            // The baseline centres the title's font height within hHgt.
            g2.drawString(head, (w - hdrFm.stringWidth(head)) / 2, (hHgt - hdrFm.getHeight()) / 2 + hdrFm.getAscent());
            break;
            
         case SKIN_RIBBON :
            g2.setPaint(ribH);
            g2.fillRect(0, 0, w, hHgt);
            g2.setPaint(ribB);
            g2.fillRect(0, hHgt, w, h-hHgt);
            if (head != null)
            {
               g2.setFont(fHdr);
               FontMetrics fm = g2.getFontMetrics();
               g2.setColor(Color.darkGray);
               // The dark copy, one pixel right and down, gives the white title a shadow.
               g2.drawString(head, hMar*2+1, (hHgt - fm.getHeight()) / 2 + fm.getAscent() + 1);
               g2.setColor(Color.white);
               g2.drawString(head, hMar*2,   (hHgt - fm.getHeight()) / 2 + fm.getAscent());
            }
            
            // Draw left border of panel
            g2.setColor(FontCache.BORDER_OUTER);
            g2.drawLine(0, 0, 0, h);
            g2.setColor(FontCache.BORDER_INNER);
            g2.drawLine(1, hHgt, 1, h);
            
            // Draw top-right corner of button
            Polygon poly = new Polygon();
            int     margin = 2;
            // The corner triangle's side is hHgt minus three margins: hHgt 20 gives s 14, with
            // corners (w-16,2), (w-2,2) and (w-2,15).
            int     s = hHgt-3*margin;
               
            poly.addPoint(w-s-margin,   margin);
            poly.addPoint(w-margin,     margin);
            poly.addPoint(w-margin, margin+(s-1));
            g2.setColor(inUR ? Color.white : FontCache.BORDER_INNER);
            g2.fillPolygon(poly);
            g2.setColor(FontCache.BORDER_FAINT);
            g2.drawPolygon(poly);
            
            // Write symbol in top right corner 
            g2.setColor(Color.darkGray);
            switch (symb)
            {  
               case SYMB_RECT :
                  g2.setColor(Color.darkGray);
                  g2.drawRect(w-margin-s/2+1, margin+2, s/2-3, s/2-3);
                  break;
               case SYMB_CROSS :
                  g2.drawLine(w-margin-s/2+1, margin+2, w-margin-2, margin+s/2-1);
                  g2.drawLine(w-margin-2, margin+2, w-margin-s/2+1, margin+s/2-1);
                  break;
               case SYMB_MINUS :
                  g2.setColor(Color.gray);
                  g2.drawLine(w-margin, margin+s/4+2, w-margin-s/2+1, margin+s/4+2);
                  g2.setColor(Color.darkGray);
                  g2.drawLine(w-margin-1, margin+s/4+1, w-margin-s/2, margin+s/4+1);
                  break;
               case SYMB_PLUS :
                  g2.setColor(Color.gray);
                  g2.drawLine(w-s/2+2, margin+2, w-s/2+2, margin+s/2+1);
                  g2.drawLine(w-margin, margin+s/4+2, w-margin-s/2+1, margin+s/4+2);
                  g2.setColor(Color.darkGray);
                  g2.drawLine(w-s/2+1, margin+1, w-s/2+1, margin+s/2);
                  g2.drawLine(w-margin-1, margin+s/4+1, w-margin-s/2, margin+s/4+1);
                  break;
            } 
            
            break;
            
         case SKIN_APPLE :
            // The rounded background is drawn only when the content band is taller than both
            // vertical margins.
            if (hTop > vMar * 2)
               renderRoundCapped(g2, hMar, vMar, w - hMar * 2 - 1, hTop, false);
            break;
            
         case SKIN_FOOTER :
         default :
            break;
      }
            
      // Paint contents of frame
      super.paintChildren(g2);  
      
      // Paint footer label or item labels below the items
      y = vMar + hTop + yMar + dy + fntM.getAscent();
      g2.setFont(font);
      g2.setColor(fore); 
      
      // A footer label replaces all item labels. A footer button bar suppresses them as well.
      if (foot != null)
         g2.drawString(foot, (w - fntM.stringWidth(foot)) / 2, y - 1);
      else if (botP == null)
         for (int i = 0; i < list.size(); i++)
         {
            CappedItem c = (CappedItem)list.get(i);
            String[]   t = c.getLabels();
            
            // Add labels for each item
            if (c.getObject() == DUMMY_PANEL)
            {
               g2.setColor(FontCache.BORDER_INNER);
               // In the apple skin the divider stays within the capped band; in other skins it
               // runs from below the header to near the bottom.
               if (look == 0)
                  g2.drawLine(c.getBounds().x, vMar + 4, c.getBounds().x, hTop - 2);
               else
                  g2.drawLine(c.getBounds().x, dy + yMar + 5, c.getBounds().x, h - 4);
            }
            else
            {
               g2.setColor(fore);
               for (int j = 0; j < t.length; j++)
                  if (t[j] != null)
                  {
                     // Each line is centred within its item's width; lines step down by the font
                     // ascent.
                     int m = (c.getBounds().width - fntM.stringWidth(t[j]))/2;
                     g2.drawString(t[j], c.getBounds().x + m, y + j * fntM.getAscent() - 1);
                  }
            }
         }
      
      // Use 2D graphics but no anti-aliasing
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
   }
   
   /**
    * Sets the overall appearance of this CappedPanel.
    * @param la integer representing type of look.
    */
   public void setAppearance(int la)
   {
      // look starts at 0, so constructing with SKIN_APPLE skips this block and the paints stay
      // null until paint sets them.
      if (look != la)
      {
         look = la;
         ribB = null;
         ribH = null;
         updateSize(false);
         validate();
      }
   }

   /**
    * Useful for setting button panel prototypes.
    * @param comp Button group component to add to footer.
    */
   public void setFooterGroup(Component comp)
   {
      setFooterGroup(new Component[] { comp });
   }
   
   /**
    * Set the buttons to be included in the footer.
    * @param comps An array of components.
    */
   public void setFooterGroup(Component[] comps)
   {
      mini = comps;
      // A null array leaves any existing bar and its buttons in place but drops the extra bottom
      // space.
      if (mini != null)
      {
         // The bar is created once. The "footer" constraint makes CappedLayout place it at the
         // bottom rather than in the row.
         if (botP == null)
         {
            botP = new JPanel(new FlowLayout(FlowLayout.CENTER,4,0));
            add(botP, "footer");
         }

         botP.setOpaque(false);
         botP.removeAll();
         for(int i = 0; i < comps.length; i++)
             botP.add(comps[i]);
         botP.invalidate();
      }
   }
   
   /**
    * Set a label which is drawn centred below the items, in place of
    * the item labels.
    * @param s Text of label.
    */
   public void setFooterLabel(String s)
   {
      // Not repainted here; the label shows on the next paint.
      foot = s;
   }
   
   /**
    * Sets the title text of the window.
    * @param s String to appear in title bar.
    */
   public void setHeaderLabel(String s)
   {
      head = s;
   }
   
   /**
    * The minimum number of text rows in a label. 1 by default.
    * @param n An integer >= 0.
    */
   public void setFooterRows(int n)
   {
      if (n >= 0)
         minR = n;
   }
   
   /**
    * Set the minimum height of the component area of each item.
    * @param h Height in pixels.
    */
   public void setIconHeight(int h)
   {
      // Applies on the next full re-measure, such as the one layoutContainer triggers.
      minH = h;
   }
   
   /**
    * Set both the outer margins and the margins between items
    * within the panel. 5 pixels are used for both by default.
    */
   public void setMargins(int outer, int inner)
   {
      if (outer >= 0)
         oMar = outer;
      if (inner >= 0)
         iMar = inner;
      updateSize(false);
      validate();
   }

   /**
    * Set the minimum width, in approximate characters, for each item.
    * Useful for creating panels of almost equal width when setMargins is 0.
    * @param w Integer number of characters.
    */
   public void setMinChars(int w)
   {
      if (w >= 0)
         minW = w;
   }

   public void mouseExited(MouseEvent e)
   {
      if (inUR)
      {
         inUR = false;
         repaint();
      }
   }

   public void mousePressed(MouseEvent e)
   {
      if (withinIcon(e.getX(), e.getY()))
      {
         // A click toggles RECT with CROSS and PLUS with MINUS. symb starts at 0, which is PLUS.
         if (symb == SYMB_RECT)
            symb = SYMB_CROSS;
         else if (symb == SYMB_CROSS)
            symb = SYMB_RECT;
         else if (symb == SYMB_PLUS)
            symb = SYMB_MINUS;
         else if (symb == SYMB_MINUS)
            symb = SYMB_PLUS;
         repaint();
      }
   }

   public void mouseMoved(MouseEvent e)
   {
      // Repaints only when the hover state changes, to redraw the triangle white or grey.
      boolean  in = withinIcon(e.getX(), e.getY());
      if (in != inUR)
      {
         inUR = in;
         repaint();
      }
   }
   
   /**
    * The CappedLayout class works in a very similar way to BoxLayout, however
    * it allows for components with labels attached to them, and adds use for
    * the specified margins when while placing the components. It is can also 
    * place a component in the footer (e.g. button group).
    */
   private class CappedLayout implements LayoutManager
   {
	   private ArrayList          items;
	   private CappedPanel         panel;
	   private Component 		footer;
	   
	   /* Return width/height of component - or zero if null or not visible. */
	   private int getWidth(Component c)
	   {  return (c == null || !c.isVisible()) ? 0 : (int)c.getPreferredSize().getWidth();  }
	   private int getHeight(Component c)
	   {  return (c == null || !c.isVisible()) ? 0 : (int)c.getPreferredSize().getHeight(); }
	   
	   public CappedLayout(CappedPanel par)
	   {
		   panel = par;
		   items = new ArrayList();
		   footer  = null;
	   }

      public void addLayoutComponent(String name, Component comp)
      {
         if (name != null && name.toLowerCase().equals("footer"))
    	     footer = comp;
         else
    	     items.add(comp);
      }
      
      public void removeLayoutComponent(Component comp)
      {
    	  items.remove(comp);
      }

      public Dimension preferredLayoutSize(Container parent)
      {
         // Minimum and preferred size are both the panel's preferred size.
         return panel.getPreferredSize();
      }
      
      public Dimension minimumLayoutSize(Container parent)
      {
         return getPreferredSize();
      }
      
      public void layoutContainer(Container parent)
      {
         int x = hMar + oMar;
         int y = vMar;
         
         if (panel.getAppearance() == SKIN_RIBBON || 
             panel.getAppearance() == SKIN_SIMPLE || 
             panel.getAppearance() == SKIN_NAKED)
           y += hHgt;
         
         // Every item is re-measured on each layout, so changed fonts or labels are picked up.
         updateSize(true);
         
         if (footer != null)
         {
        	 int w = getWidth(footer);
        	 // The footer is centred horizontally, with its bottom edge at the lower margin.
        	 footer.setBounds((getSize().width - w)/2, getSize().height - vMar - BOT_SIZE, w, BOT_SIZE);
         }
         
         for (int i = 0; i < panel.getList().size(); i++)
         {
            // Positions come from the panel's list by index, since a component-less item shares
            // one child and so has no layout entry of its own.
            CappedItem c = (CappedItem)panel.getList().get(i);
            JComponent j = c.getObject();
            
            // Obtain width/height of item 
            if (getWidth(j) > 0) 
            {
               int cw = c.getWidth();
               int jw = getWidth(j);
               int jh = getHeight(j);
               // Centred in the hTop band. A component taller than the band is clamped to its top.
               int dy = y + Math.max(0, (hTop - jh) / 2);
               
               j.setBounds(x + (cw - jw)/2, dy, jw, jh);
               c.setBounds(x, dy, cw, jh);
               x += cw + iMar;
            }
         }
      }
   }
   
   /**
    * Holds one row entry: its component, its label lines, the measured sizes and the bounds last
    * given by the layout. A zero width means not yet measured.
    */
   private class CappedItem
   {
      int          icoHgt, txtHgt, width;
      JComponent      object;
      Rectangle    bounds;
      String[]     labels;
      
      public CappedItem(JComponent obj, String[] labelsIn)
      {
         object = obj;
         labels = labelsIn;
         bounds = new Rectangle(0, 0, 0, 0);
      }
      
      public Rectangle getBounds()
      {
         return bounds;
      }
      
      public int getLower()
      {
         return txtHgt;
      }
      
      public int getUpper()
      {
         return icoHgt;
      }
      
      public int getWidth()
      {
         return width;
      }
      
      public JComponent getObject()
      {
         return object;
      }

      public String[] getLabels()
      {
         return labels;
      }
     
      public void setLower(int h)
      {
         txtHgt = h;
      }
       
      public void setUpper(int h)
      {
         icoHgt  = h;
      }
      
      public void setWidth(int w)
      {
         width = w;
      }
      
      public void setBounds(int x, int y, int w, int h)
      {
         bounds.x      = x;
         bounds.y      = y;
         bounds.width  = w;
         bounds.height = h;
      }

      /**
       * Useful for debugging where component placement is slightly out.
       */
      public String toString()
      {
         return labels[0]+" ["+bounds+"] ";
      }
   }
}
