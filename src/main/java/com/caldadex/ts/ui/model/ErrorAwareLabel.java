/*
 * Shows a text label after an icon slot and restyles both from a set of message strings passed to
 * update. Messages starting with WARNING_PREFIX count as warnings: if every message is a warning,
 * the warning icon and dark yellow text appear; any other non-empty set gives the error icon and
 * red text. An empty set restores the filler icon, the original text color and no tooltip. The
 * icon's tooltip lists the messages one per line with the prefix stripped.
 */
package com.caldadex.ts.ui.model;

import com.caldadex.ts.ui.ComponentFactoryImpl;
import com.caldadex.ts.ui.SwingUtils;
import com.caldadex.ts.ui.VisibilityManager;
import com.caldadex.ts.ui.controls.MultiLineToolTip;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.util.Set;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

public class ErrorAwareLabel extends ComponentFactoryImpl.VCJPanel
{
   public static String WARNING_PREFIX = "_";

   private final JLabel textLabel;
   private final JLabel iconLabel;

   private final Icon errorIcon;
   private final Icon warningIcon;
   private final Icon fillerIcon;

   private Color defaultColor;

   private static Color DARK_YELLOW = new Color(163, 99, 0);
   
   public ErrorAwareLabel(VisibilityManager visibilityManager, String text, Icon errorIcon, Icon warningIcon)
   {
      super(visibilityManager, new FlowLayout(FlowLayout.LEFT, 0, 0));

      this.textLabel = new JLabel(text)
      {
         @Override
         public JToolTip createToolTip()
         {
            return new MultiLineToolTip(true, this, null, null, null, null, null);
         }
      };

      this.iconLabel = new JLabel()
      {
         @Override
         public JToolTip createToolTip()
         {
            return new MultiLineToolTip(false, this, null, null, null, null, null);
         }
      };

      this.errorIcon = errorIcon;
      this.warningIcon = warningIcon;
      this.fillerIcon = new FillerIcon();

      initComponents();
   }

   private void initComponents()
   {
      setOpaque(false);
      this.iconLabel.setIcon(fillerIcon);
      add(iconLabel);
      add(Box.createHorizontalStrut(3));
      add(textLabel);
   }

   @Override
   public void setForeground(Color fg)
   {
      super.setForeground(fg);
      // The null check covers calls made while the superclass constructor runs, before the final
      // label fields are assigned.
      if (textLabel != null)
      {
         textLabel.setForeground(fg);
         iconLabel.setForeground(fg);
      }
   }

   public void update(Set<String> errors)
   {
      // Captured lazily on the first update, so the foreground in effect at that moment is what an
      // empty set later restores.
      if (defaultColor == null)
         defaultColor = textLabel.getForeground();

      boolean isError = !errors.isEmpty();
      boolean isWarningsOnly = isWarningOnly(errors);

      iconLabel.setIcon(isError ? (isWarningsOnly ? warningIcon : errorIcon) : fillerIcon);
      iconLabel.setToolTipText(makeToolTipText(errors));
      textLabel.setForeground(isError ? (isWarningsOnly ? DARK_YELLOW : Color.RED) : defaultColor);
   }

   private boolean isWarningOnly(Set<String> errors)
   {
      // Returns true for an empty set (0 == 0), but update then ignores it because isError is
      // false. Example: {"_low", "bad"} counts 1 of 2, so it is an error.
      int occurencies = 0;
      for (String entry : errors)
         occurencies += entry.startsWith(WARNING_PREFIX) ? 1 : 0;
      return occurencies == errors.size();
   }

   private String makeToolTipText(Set<String> errors)
   {
      if (errors.isEmpty())
         return null;

      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String error : errors)
      {
         if (error.startsWith(WARNING_PREFIX))
            error = error.substring(WARNING_PREFIX.length());
         // A newline goes before every entry except the first, giving no leading or trailing
         // separator.
         sb.append(first ? "" : '\n');
         first = false;
         sb.append(error);
      }
      return sb.toString();
   }

   @Override
   public void paint(Graphics g)
   {
       // Anti-aliasing is enabled only for this paint pass and switched off again afterwards.
       SwingUtils.forceAntiAliasing(g);
       super.paint(g);
       SwingUtils.forceAntiAliasing(g, false);
   }

   /**
    * Paints nothing but reports the error icon's size, so the text keeps its place when the error
    * icon replaces it.
    */
   private class FillerIcon implements Icon
   {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
      }

      @Override
      public int getIconWidth()
      {
         return errorIcon.getIconWidth();
      }

      @Override
      public int getIconHeight()
      {
         return errorIcon.getIconHeight();
      }
   }

   /** 
    * @return the textLabel
    */

   public
   JLabel getTextLabel () {
      return (this.textLabel);
      }
      
} /* end of class ErrorAwareLabel */
