package com.caldadex.ts.ui.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;

/**
 * The ClippableLayout class places components in a single row from the left,
 * separated by a margin and centred vertically. Components which would start
 * beyond the width of the container are not placed.
 */
public class ClippableLayout implements LayoutManager
{
   // Maintain list of components to layout
   ArrayList          list;
   
   int just, marg;
   
   /* Return width/height of component - or zero if null or not visible. */
   private int getWidth(Component c)
   {  return (c == null || !c.isVisible()) ? 0 : (int)c.getPreferredSize().getWidth();  }
   private int getHeight(Component c)
   {  return (c == null || !c.isVisible()) ? 0 : (int)c.getPreferredSize().getHeight(); }

   public ClippableLayout(int just, int hMarg, int vMarg)
   {
      list = new ArrayList();
      this.just = just;
      marg = hMarg;
   }
      
   /**
    * Adds a component to the layout.
    */
   public void addLayoutComponent(String name, Component comp)
   {
      list.add(comp);
   }
   
   /**
    * Removes a component from the layout/
    */
   public void removeLayoutComponent(Component comp)
   {
      list.remove(comp);
   }

   /**
    * Returns the preferred sized for a container using this layout manager.
    */
   public Dimension preferredLayoutSize(Container container)
   {
      // Each component adds its width plus one margin. Two 30-pixel components with marg 4 give 4
      // + 34 + 34 = 72. Hidden components still add a margin.
      int w = marg, h = 0;
      
      for (int i = 0; i < list.size(); i++)
      {
         Component c = (Component)list.get(i);
         w += getWidth(c) + marg;
         h = Math.max(h, getHeight(c));
      }
      
      return new Dimension(w, h);
   }
   
   /**
    * @return the minimum size for a container using this layout manager.
    */
   public Dimension minimumLayoutSize(Container container)
   {
      return preferredLayoutSize(container);
   }
   
   /**
    * Places each component at its preferred size from left to right,
    * stopping once the width of the container is reached.
    */
   public void layoutContainer(Container container)
   {
      // A component may start before w yet extend past it. Components after that keep their
      // previous bounds.
      int h = container.getSize().height;
      int w = container.getSize().width;
      int x = marg;

      for (int i = 0; x < w && i < list.size(); i++)
      {
         Component c = (Component)list.get(i);
         int cw = getWidth(c);
         int ch = getHeight(c);
        
         // Vertical centring; a component taller than the container gets a negative y.
         c.setBounds(x, (h-ch)/2, cw, ch);
         x += cw + marg;
      }
   }
}
