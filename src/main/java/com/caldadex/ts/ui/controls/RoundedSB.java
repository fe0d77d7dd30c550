/*
 * Draws and drives a custom scroll bar whose value, range, visible amount and increments are
 * stored as doubles behind the int-based Adjustable interface. paint works out the track ends
 * (first, last) and the thumb's pixel position and size, and stores them in fields. The mouse
 * handlers then hit-test against those fields, so hit-testing reflects the most recent paint.
 * Mouse presses, drags, keys and repeat-timer ticks all call resetPosition, which clamps the value
 * and notifies listeners through fireValueChanged. The highlight and pressPos fields are shared by
 * the handlers and paint, which uses them to pick colors and pressed paints.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.ui.FontCache;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingConstants;

/**
 * Custom scroll bar with rounded (or up/down) end buttons.
 */
public class RoundedSB extends InputPanel implements Adjustable, FlashTimerListener, SwingConstants
{
   // --- Constants ---

   protected static final Color BG_START   = FontCache.ROUNDED_START;
   protected static final Color BG_FINAL   = FontCache.ROUNDED_FINAL;
   protected static final Color FG_DARK    = Color.black;
   
   /**
    * Cyclic gradient that repeats every 6 pixels down the y axis, used as the normal fill of
    * horizontal bars.
    */
   protected static final Paint HSB_BACK = new GradientPaint (
      0, 0, BG_START, 0, 6, BG_FINAL, true);
   
   /**
    * Same 6-pixel cycle, but running along the x axis, for vertical bars.
    */
   protected static final Paint VSB_BACK = new GradientPaint (
      0, 0, BG_START, 6, 0, BG_FINAL, true);

   /**
    * The fore gradients swap start and final colors. paint uses them for a part only while the
    * mouse is held down on it, so a pressed part looks inverted.
    */
   protected static final Paint HSB_FORE = new GradientPaint (
      0, 0, BG_FINAL, 0, 6, BG_START, true);
   
   protected static final Paint VSB_FORE = new GradientPaint (
      0, 0, BG_FINAL, 6, 0, BG_START, true);
   
   /// Parts of the bar.
   protected static final int NO_WHERE = 0;
   /**
    * These codes match java.awt.event.AdjustmentEvent's UNIT_INCREMENT (1), UNIT_DECREMENT (2),
    * BLOCK_DECREMENT (3), BLOCK_INCREMENT (4) and TRACK (5), so a part code is passed directly as
    * the adjustment type of fired events.
    */
   protected static final int UNIT_DEC = 2;
   protected static final int BLOCK_DEC = 3;
   protected static final int SCROLLER = 5;
   protected static final int BLOCK_INC = 4;
   protected static final int UNIT_INC = 1;
   
   /**
    * End styles. This class only tells UP_DOWN apart from the rest, so ROUNDED and SQUARE draw and
    * behave the same here.
    */
   public static final int ROUNDED = 0;
   public static final int SQUARE  = 1;
   public static final int UP_DOWN  = 2;
   
   // --- Members ---

   ArrayList listeners;				// AdjustmentListener list.
   /**
    * When hide is true, paint blanks the whole bar once the visible amount covers the range.
    */
   boolean borderVisible, hide;		// Border/hide controls.
   Color borderColor, interiorColor;// Border/interior colors.
   Dimension preferredSize;			// SB's preferred size.
   FlashTimer repeatTimer;			// Timer to handle repeats.
   int axis;						// Orientation.
   /**
    * Number of pixels the top edge of the border rectangle is moved down when the border is drawn.
    */
   int borderYOffset;				// Y position shift.
   /**
    * Track ends in pixels along the axis. paint sets them and the hit-test and drag code read
    * them, so both are 0 until the first paint.
    */
   int first;                       // Start of the track.
   int last;						// End of the track.
   int style;						// End button style.
   /**
    * Holds one of the part codes. It is set by hover, press or focus and read by paint to darken
    * that part.
    */
   int highlight;					// Which part of bar is highlighted (if any).
   /**
    * Along-axis pixel of the current press, or -1 when no button is down. paint tests pressPos >=
    * 0 to choose the fore paint.
    */
   int pressPos;					// Where on the bar we pressed (if at all).
   int tick;
   /**
    * Thumb geometry recorded by the last paint. resetHighlight uses it to tell the thumb apart
    * from the track on either side.
    */
   int thumbPos;					// Position of thumb.
   int thumbSize;					// Size of thumb (in pixels).
   int xMargin, yMargin;			// Margin values.
   Paint back, fore;				// Normal/pressed paints.
   double blockIncrement;			// Block scrolling value.
   double unitIncrement;			// Unit scrolling value.
   /**
    * Kept as doubles so drags can move by fractions of a unit. The getters truncate, while fired
    * events carry the rounded value.
    */
   double current;					// Current scroll bar value.
   double maximum;					// Maximum scroll-bar value.
   double minimum;					// Minimum scroll-bar value.
   double visibleAmount;			// Visible amount.


   /** Creates a new scroll bar. */
   public RoundedSB(int orientation)
   {
      // Passes -1 margins, which the other constructor turns into 0.
      this(orientation, -1, -1);
   }

   /** Creates a new scroll bar (specifying margins). */
   public RoundedSB (int orientation, int xMargin, int yMargin)
   {
	  // Initialize all our vars.
      axis = orientation;
      listeners = new ArrayList();
      highlight = NO_WHERE;
      pressPos = -1;
      // Negative margins are clamped to 0. The cross-axis margin is added to the preferred
      // thickness and is left empty by paint.
      this.xMargin = xMargin < 0 ? 0 : xMargin;
      this.yMargin = yMargin < 0 ? 0 : yMargin;
      unitIncrement = 1;
      blockIncrement = 10;
      minimum = 0;
      maximum = 100;
      current = 0;
      // The visible amount starts equal to the block increment, so with the default range of
      // 0..100 one page step moves exactly one visible span of 10.
      visibleAmount = blockIncrement;
      hide = false;
      style = ROUNDED;
      // The border starts off. A light gray frame and a faint fill are stored so that later
      // enabling it only needs the visible flag.
      setBorder(false, Color.lightGray, FontCache.BORDER_FAINT, 0);
      
      // Vertical is opposite to horizontal.
      if (axis == Adjustable.HORIZONTAL)
      {
         // Thickness is SCROLL_SIZE (13 pixels) plus the margin on the cross axis, and 5 is the
         // length along the axis. Any orientation other than HORIZONTAL or VERTICAL leaves
         // preferredSize, back and fore null.
         preferredSize = new Dimension (5, FontCache.SCROLL_SIZE + this.yMargin);
		 back = HSB_BACK;
		 fore = HSB_FORE;
      }
      else if (axis == Adjustable.VERTICAL)
      {
         preferredSize = new Dimension (FontCache.SCROLL_SIZE + this.xMargin, 5);
		 back = VSB_BACK;
		 fore = VSB_FORE;
      }
      
      // Listeners.
      addMouseMotionListener(this);
   }

   /** Kills our auto-repeat timer. */
   private void killRepeatTimer()
   {
      // The timer is nulled after die(), so repeated calls do nothing and timerUpdated's null
      // check skips setDelay.
      if (repeatTimer != null)
      {
         repeatTimer.die();
         repeatTimer = null;
      }
   }

   /** Resets the highlighted scroll portion for a given location. */
   private int resetHighlight(int x, int y)
   {
	  // Determine where we are in the scroll bar (if at all).
      int pos = axis == Adjustable.HORIZONTAL ? x : y;
      int part = NO_WHERE;
      
      // The end pixels belong to the buttons because the tests use <= and >=. Before the first
      // paint, first and last are both 0, so any positive position reads as UNIT_INC.
      if (pos <= first)	
      {
         part = UNIT_DEC;
      }
      else if (pos >= last)
      {
         part = UNIT_INC;
      }
      else
      {
	  	 // The UP_DOWN style has no clickable track, so a position between the arrows stays
	  	 // NO_WHERE.
	  	 if (style != UP_DOWN)
		 {
			 if (pos >= first && pos < thumbPos)
			 {
				part = BLOCK_DEC;
			 }
			 else if (pos >= thumbPos && pos < (thumbPos + thumbSize))
			 {
				part = SCROLLER;
			 }
			 else if (pos >= (thumbPos + thumbSize) && pos < last)
			 {
				part = BLOCK_INC;
			 }
		 }
	  }
	  
	  // Return the part.
	  return part;
   }

   /** Resets our position. */
   private void resetPosition(double delta, int type)
   {
      // Clamps the new value to the range 0 to maximum - visibleAmount + 1. Example: with maximum
      // 100 and visible 10, current 85 plus a delta of 10 gives 95, which is clamped to 91.
      double oldValue = current;
      current += delta;
      if (current < 0)
      {
         current = 0;
      }
      else if (current > (maximum - visibleAmount + 1))
      {
         current = maximum - visibleAmount + 1;
      }
      // No event is fired when clamping leaves the value unchanged, for example when paging down
      // while already at 91.
      if (current != oldValue)
      {
         // If the visible amount exceeds the range, the value still changes here but no event is
         // fired and no repaint happens.
         if (visibleAmount <= (maximum - minimum))
         {
            // Rounds to the nearest int for listeners, so 90.6 is reported as 91. type becomes the
            // event's adjustment type.
            fireValueChanged(type, (int) (current + 0.5));
            repaint();
         }
      }
   }

   // --- Adjustable Implementation ---

   /** Adds a listener. */
   public void addAdjustmentListener(AdjustmentListener listener)
   {
      listeners.add(listener);
   }

   /** Removes a listener. */
   public void removeAdjustmentListener(AdjustmentListener listener)
   {
      listeners.remove(listener);
   }

   /** Fires a value changed event. */
   public void fireValueChanged(int type, int value)
   {
      // One event object is shared by every listener. Listeners are called in the order they were
      // added, and null entries are skipped. A listener added twice is called twice, because the
      // ArrayList keeps duplicates.
      AdjustmentEvent e = new AdjustmentEvent(this,
         AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value);
      AdjustmentListener listener;
      for (int i = 0; i < listeners.size(); i++)
      {
         listener = (AdjustmentListener) listeners.get(i);
         if (listener != null)
         {
            listener.adjustmentValueChanged(e);
         }
      }
   }

   /** Returns block increment value. */
   public int getBlockIncrement()
   {
      // Like the other getters, this truncates toward zero. After a drag leaves current at 90.7,
      // getValue returns 90 even though the fired event carried 91.
      return (int) blockIncrement;
   }

   /** Returns maximum scroll-bar value. */
   public int getMaximum()
   {
      return (int) maximum;
   }

   /** Returns minimum scroll-bar value. */
   public int getMinimum()
   {
      return (int) minimum;
   }

   /** Returns orientation. */
   public int getOrientation()
   {
      return axis;
   }

   /** Returns unit increment value. */
   public int getUnitIncrement()
   {
      return (int) unitIncrement;
   }

   /** Returns current scroll-bar value. */
   public int getValue()
   {
      return (int) current;
   }

   /** Returns visible amount. */
   public int getVisibleAmount()
   {
      return (int) visibleAmount;
   }

   /** Sets block increment value. */
   public void setBlockIncrement(int v)
   {
      blockIncrement = v;
   }

   /** Sets maximum scroll-bar value. */
   public void setMaximum(int v)
   {
      maximum = v;
   }

   /** Sets minimum scroll-bar value. */
   public void setMinimum(int v)
   {
      minimum = v;
   }

   /** Sets orientation. */
   public void setOrientation(int orientation)
   {
      // Only axis changes. The preferred size and gradients chosen in the constructor stay as they
      // were.
      axis = orientation;
   }

   /** Sets unit increment value. */
   public void setUnitIncrement(int v)
   {
      unitIncrement = v;
   }

   /** Sets current scroll-bar value. */
   public void setValue(int v)
   {
      // Stores v without clamping, firing an event or repainting. The bar shows the new value on
      // its next paint.
      current = v;
   }

   /** Sets visible amount. */
   public void setVisibleAmount(int v)
   {
      visibleAmount = v;
   }

   // --- overrides ---
   
   public void focusGained(FocusEvent e)
   {
      // Highlights the thumb when nothing else is highlighted, so a focused bar shows where key
      // steps apply.
      if (highlight == NO_WHERE)
      {
         highlight = SCROLLER;
      }
      repaint();
   }

   public void focusLost(FocusEvent e)
   {
      // Ends any press and stops auto-repeat, so a held unit button does not keep scrolling after
      // focus moves elsewhere.
      highlight = NO_WHERE;
      pressPos = -1;
      killRepeatTimer();
      repaint();
   }

   public Dimension getPreferredSize()
   {
      return preferredSize;
   }

   public void keyPressed(KeyEvent e)
   {
      // Arrow keys move by 1 rather than unitIncrement. END adds the whole maximum and relies on
      // resetPosition's clamp. With maximum 100 and visible 10, END lands on 91 and HOME subtracts
      // current to land on 0.
      switch (e.getKeyCode())
      {
         case KeyEvent.VK_PAGE_UP:
            resetPosition(-blockIncrement, BLOCK_DEC);
            break;
         case KeyEvent.VK_PAGE_DOWN:
            resetPosition(blockIncrement, BLOCK_INC);
            break;
         case KeyEvent.VK_END:
            resetPosition(maximum, SCROLLER);
            break;
         case KeyEvent.VK_HOME:
            resetPosition(-current, SCROLLER);
            break;
         case KeyEvent.VK_UP:
         case KeyEvent.VK_LEFT:
            resetPosition(-1, SCROLLER);
            break;
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_RIGHT:
            resetPosition(1, SCROLLER);
            break;
      }
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
      // Only clears the highlight when no button is held, so leaving the bar in the middle of a
      // drag or a held arrow keeps that press active.
      if (pressPos < 0)
      {
         mouseReleased(e);
      }
   }

   public void mouseMoved(MouseEvent e)
   {
      // Hover tracking runs only while no button is down. It repaints only when the part under the
      // pointer changes.
      if (pressPos < 0)
      {
         killRepeatTimer();
         int previous = highlight;
         highlight = resetHighlight(e.getX(), e.getY());
         if (highlight != previous)
         {
            repaint();
         }
      }
   }

   public void mouseDragged(MouseEvent e)
   {
      // Only thumb drags move the value. Example: with a 100-pixel track (first 20, last 119) and
      // a range of 0..100, a 10-pixel drag adds (10 / 100) * 100 = 10.
      if (highlight == SCROLLER)
      {
         int pos = axis == Adjustable.HORIZONTAL ? e.getX() : e.getY();
         resetPosition(
            ((pos - pressPos) / (last - first + 1.0)) * (maximum - minimum), 
            SCROLLER);
         // pressPos is moved to the new position, so each drag event applies only the movement
         // since the previous one.
         pressPos = pos;
      }
   }

   public void mousePressed(MouseEvent e)
   {
      // Focus is requested first, so focusGained runs and later key presses reach this bar.
      if (!hasFocus())
      {
         requestFocus();
      }
      // The hit-test uses the geometry from the last paint.
      highlight = resetHighlight(e.getX(), e.getY());
      pressPos = axis == Adjustable.HORIZONTAL ? e.getX() : e.getY();
      // A unit button steps once immediately. Further steps come from the repeat timer through
      // timerUpdated while the press lasts.
      if (highlight == UNIT_DEC || highlight == UNIT_INC)
      {
         resetPosition(highlight == UNIT_DEC ? -unitIncrement : unitIncrement, 
            highlight);
		 // The UP_DOWN style gets a single step per click and no repeat.
		 if (style != UP_DOWN)
		 {
			repeatTimer = new FlashTimer(this);
			repeatTimer.setDelay(250);
		 }
      }
      else if (highlight == BLOCK_DEC || highlight == BLOCK_INC)
      {
         // A track click pages once, with no auto-repeat.
         resetPosition(highlight == BLOCK_DEC ? -blockIncrement : 
            blockIncrement, highlight);
      }
      else if (highlight == SCROLLER)
      {
         // Pressing the thumb only repaints it with the fore paint. mouseDragged does the actual
         // moving.
         repaint();
      }
   }

   public void mouseReleased(MouseEvent e)
   {
      // Clears the press and highlight and stops auto-repeat. mouseExited also calls this.
      highlight = NO_WHERE;
      pressPos = -1;
      killRepeatTimer();
      repaint();
   }

   public void paint(Graphics g)
   {
      Graphics2D graphics = (Graphics2D) g;
      // Size is read once. Every coordinate below is relative to this component.
      final int height = getSize().height;
      final int width = getSize().width;
	  
	  // Which arrows are greyed out.
	  boolean atStart, atEnd, allVisible;

      int yPos = yMargin;
      // When hide is set and the visible amount covers the range, only the parent's background is
      // painted. first, last and the thumb fields then keep their previous values.
      if (hide && visibleAmount >= (maximum - minimum))
      {
         graphics.setColor(getParent().getBackground());
         graphics.fillRect(0, 0, width, height);
         return;
      }
      // Anti-aliasing is switched on for the round ends and arrows and is set to off again at the
      // end of paint. The early return above skips both.
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(getParent().getBackground());
      graphics.fillRect(0, 0, width, height);
      // The interior color fills the whole area before the frame is drawn, so it replaces the
      // parent background.
      if (borderVisible)
      {
         if (interiorColor != null)
         {
            graphics.setColor(interiorColor);
            graphics.fillRect(0, 0, width, height);
         }
         if (borderColor != null)
         {
            graphics.setColor(borderColor);
            graphics.drawRect(0, borderYOffset, width - 1, height - 1 -
               borderYOffset);
         }
      }

      // Determine the size of the arrows.
      int length = axis == Adjustable.HORIZONTAL ? height - yMargin : width - xMargin;
      int arrowSize = length / 2;
	  // Example: a length of 12 gives arrowSize 6 and step 3 (4 for UP_DOWN), so first = 6 + 6 + 3
	  // - 1 = 14.
	  int step = style == UP_DOWN ? length / 3 : length / 4;
      int border = 5;
      int dec = arrowSize;
      Polygon decArrow = new Polygon();
      Polygon incArrow = new Polygon();
      first = dec + arrowSize + step - 1;

      // Draw the arrows for horizontal.
      if (axis == Adjustable.HORIZONTAL)
      {
		 // Draw our first arrow.
         graphics.setPaint(highlight == UNIT_DEC && pressPos >= 0 ? fore : back);
		 // The decrement button's rounded rectangle spans first + step + 3 pixels. Its right part
		 // runs under the track, which is filled over it below.
		 graphics.fillRoundRect(0, yPos, first + step + 3, height - yPos, length, length);
         graphics.setColor(highlight == UNIT_DEC ? FG_DARK : FontCache.BORDER_OUTER);
		 graphics.drawRoundRect(0, yPos, first + step + 3, height - yPos - 1, length, length);
		 
		 int center = yPos + arrowSize;
         decArrow.addPoint(dec, center);
         decArrow.addPoint(dec + step, center - step);
         decArrow.addPoint(dec + step, center + step);
         // dec is reused as the x of the right arrow's tip. For a width of 200 that is 195, so
         // last = 195 - 6 - 3 + 1 = 187.
         dec = width - arrowSize + 1;
         // inc is reused as the bottom inset of the track fill and divider lines.
         int inc = height - 2;
         incArrow.addPoint(dec, center);
         incArrow.addPoint(dec - step, center - step);
         incArrow.addPoint(dec - step, center + step);

		 // Our second arrow.
         last = dec - arrowSize - step + 1;
         graphics.setPaint(highlight == UNIT_INC && pressPos >= 0 ? fore : back);
		 // The increment button starts step + 1 pixels before last. With the numbers above it
		 // starts at 183, is 16 pixels wide and reaches 199.
		 graphics.fillRoundRect(last - step - 1, yPos, first + step - 1, height - yPos, length, length);
         graphics.setColor(highlight == UNIT_INC ? FG_DARK : FontCache.BORDER_OUTER);
		 graphics.drawRoundRect(last - step - 1, yPos, first + step - 1, height - yPos - 1, length, length);

         // Draw the board between the arrows.
         graphics.setColor(FontCache.BORDER_FAINT);
         graphics.fillRect(first, yPos + 1, last - first, inc - yPos);
         // The divider at each track end turns dark while its button is highlighted.
         graphics.setColor(highlight == UNIT_DEC ? FG_DARK : FontCache.BORDER_INNER);
         graphics.drawLine(first, yPos + 1, first, yPos + inc);
         graphics.setColor(highlight == UNIT_INC ? FG_DARK : FontCache.BORDER_INNER);
         graphics.drawLine(last, yPos + 1, last, yPos + inc);

         // Lines bordering the top/bottom.
         graphics.setColor(FontCache.BORDER_OUTER);
         graphics.drawLine(first, yPos, last, yPos);
         graphics.drawLine(first, height - 1, last, height - 1);
      }
      else if (style != UP_DOWN)
	  {
		 // Draw our first arrow.
    	 first += yPos;
         graphics.setPaint(highlight == UNIT_DEC && pressPos >= 0 ? fore : back);
		 graphics.fillRoundRect(xMargin, yPos, width - xMargin, first + step + 3 - yPos, length, length);
         graphics.setColor(highlight == UNIT_DEC ? FG_DARK : FontCache.BORDER_OUTER);
		 graphics.drawRoundRect(xMargin, yPos, width - xMargin - 1, first + step + 3 - yPos, length, length);
		 
		 int center = xMargin + arrowSize;
		 dec = yPos + arrowSize;
         decArrow.addPoint(center, dec);
         decArrow.addPoint(center - step, dec + step);
         decArrow.addPoint(center + step, dec + step);
         // dec becomes the y of the bottom arrow's tip, mirroring the horizontal case.
         dec = height - arrowSize + 1;
         int inc = width - 2;
         incArrow.addPoint(center, dec);
         incArrow.addPoint(center - step, dec - step);
         incArrow.addPoint(center + step, dec - step);

		 // Our second arrow.
         last = dec - arrowSize - step + 1;
         graphics.setPaint(highlight == UNIT_INC && pressPos >= 0 ? fore : back);
		 graphics.fillRoundRect(xMargin, last - step - 1, width - xMargin, first + step - 1 - yPos, length, length);
         graphics.setColor(highlight == UNIT_INC ? FG_DARK : FontCache.BORDER_OUTER);
		 graphics.drawRoundRect(xMargin, last - step - 1, width - xMargin - 1, first + step - 1 - yPos, length, length);

         // Draw the board between the arrows.
         graphics.setColor(FontCache.BORDER_FAINT);
         graphics.fillRect(xMargin + 1, first, inc - xMargin, last - first);
         graphics.setColor(highlight == UNIT_DEC ? FG_DARK : FontCache.BORDER_OUTER);
         graphics.drawLine(xMargin + 1, first, xMargin + inc, first);
         graphics.setColor(highlight == UNIT_INC ? FG_DARK : FontCache.BORDER_OUTER);
         graphics.drawLine(xMargin + 1, last, xMargin + inc, last);

         // Lines bordering the top/bottom.
         graphics.setColor(FontCache.BORDER_OUTER);
         graphics.drawLine(xMargin, first, xMargin, last);
         graphics.drawLine(width - 1, first, width - 1, last);
	  }
	  else if (style == UP_DOWN)
	  {
		 // Draw the up arrow.
		 int center = xMargin + arrowSize;
		 // With a border shown, the arrows are nudged inside the frame: the top one 1 pixel down,
		 // the bottom one 3 pixels up.
		 dec = yPos + (borderVisible ? 1 : 0);
		 first = yPos + (step * 2);
         decArrow.addPoint(center, dec);
         decArrow.addPoint(center - step, dec + (step * 1));
         decArrow.addPoint(center, dec + (step * 1));
         decArrow.addPoint(center - step, dec + (step * 2));
         decArrow.addPoint(center + step, dec + (step * 2));
         decArrow.addPoint(center, dec + (step * 1));
		 decArrow.addPoint(center + step, dec + (step * 1));
		 
		 // Draw the down arrow.
		 dec = height - (borderVisible ? 3 : 0);
		 last = height - (step * 2);
         incArrow.addPoint(center, dec);
         incArrow.addPoint(center - step, dec - (step * 1));
         incArrow.addPoint(center, dec - (step * 1));
         incArrow.addPoint(center - step, dec - (step * 2));
         incArrow.addPoint(center + step, dec - (step * 2));
         incArrow.addPoint(center, dec - (step * 1));
         incArrow.addPoint(center + step, dec - (step * 1));
      }

	  // Whether we're at the start/end or all visible.
	  atStart = atEnd = allVisible = visibleAmount >= (maximum - minimum + 1);
      if (!allVisible)
      {
         // The start test compares against 0 and the end test against the same upper bound that
         // resetPosition clamps to. Example: with maximum 100 and visible 10, the end arrow greys
         // at 91.
         atStart = current == 0;
         atEnd = current == (maximum - visibleAmount + 1);
      }
	  
      // Set arrow colors.
      graphics.setColor(atStart ? Color.lightGray : 
         highlight == UNIT_DEC ? Color.blue : Color.darkGray);
      graphics.fillPolygon(decArrow);
      graphics.setColor(atEnd ? Color.lightGray : 
         highlight == UNIT_INC ? Color.blue : Color.darkGray);
      graphics.fillPolygon(incArrow);

      // Determine the proportionality.
      double ratio = (last - first + 1.0) / (maximum - minimum + 1.0);
      // Continuing the example, current 50 gives 86.14, rounded to 86, so the thumb starts at 100.
      // A visible amount of 10 gives a size of round(17.23) = 17.
      int startPos = (int) ((current * ratio) + 0.5) + first;
      int size = (int) ((visibleAmount * ratio) + 0.5);
      // The grip center is an offset from first. Here round(86.14 + 8.61) = 95, so it sits at
      // pixel 109.
      int dent = (int) (((current * ratio) + ((visibleAmount * ratio) / 2)) + 0.5);
      // Rounding can push the thumb past the track end, so it is pulled back to end exactly at
      // last.
      if (startPos + size > last)
      {
         startPos = last - size;
      }
      // Stored for resetHighlight. Hit-testing uses these until the next paint.
      thumbPos = startPos;
      thumbSize = size;

      // Draw the thumb and the dent.
      if (!allVisible)
      {
         if (axis == Adjustable.HORIZONTAL)
         {
		    // Draw the scroller.
            graphics.setPaint(highlight == SCROLLER && pressPos >= 0 ? fore : back);
		    graphics.fillRect(startPos + 1, yPos + 1, size - 2, height - yPos - 2);
            graphics.setColor(highlight == SCROLLER ? FG_DARK : FontCache.BORDER_OUTER);
			graphics.drawLine(startPos, yPos, startPos + size - 1, yPos);
            graphics.drawLine(startPos, height - 1, startPos + size - 1, height - 1);
            graphics.setColor(highlight == SCROLLER ? FG_DARK : FontCache.BORDER_OUTER);
			// When the thumb touches a track end whose button is highlighted, its edge line is
			// skipped so the dark divider stays visible.
			if (startPos != first || highlight != UNIT_DEC)
            {
			   graphics.drawLine(startPos, yPos + 1, startPos, height - 2);
            }
            if (startPos + size - 1 != last || highlight != UNIT_INC)
            {
			   graphics.drawLine(startPos + size - 1, yPos + 1, startPos + size - 1,
					height - 2);
            }
			// The grip is seven alternating lines from dent - 3 to dent + 3, inset 5 pixels from
			// each side. It is drawn only when the thumb is at least 9 pixels long.
			if (size >= 9)
			{
			   graphics.setColor(highlight == SCROLLER ? Color.darkGray : FontCache.BORDER_OUTER);
			   graphics.drawLine(first + dent - 2, yPos + border, first + dent - 2, height - border);
			   graphics.drawLine(first + dent, yPos + border, first + dent, height - border);
			   graphics.drawLine(first + dent + 2, yPos + border, first + dent + 2, height - border);
			   graphics.setColor(Color.white);
			   graphics.drawLine(first + dent - 1, yPos + border, first + dent - 1, height - border);
			   graphics.drawLine(first + dent + 1, yPos + border, first + dent + 1, height - border);
			   graphics.drawLine(first + dent - 3, yPos + border, first + dent - 3, height - border);
			   graphics.drawLine(first + dent + 3, yPos + border, first + dent + 3, height - border);
			}
         }
         else if (style != UP_DOWN)
         {
		    // Draw the scroller.
            graphics.setPaint(highlight == SCROLLER && pressPos >= 0 ? fore : back);
		    graphics.fillRect(xMargin + 1, startPos + 1, width - xMargin - 2, size - 2);
            graphics.setColor(highlight == SCROLLER ? FG_DARK : FontCache.BORDER_OUTER);
			graphics.drawLine(xMargin, startPos, xMargin, startPos + size - 1);
            graphics.drawLine(width - 1, startPos, width - 1, startPos + size - 1);
            graphics.setColor(highlight == SCROLLER ? FG_DARK : FontCache.BORDER_OUTER);
			if (startPos != first || highlight != UNIT_DEC)
            {
			   graphics.drawLine(xMargin + 1, startPos, width - 2, startPos);
            }
            if (startPos + size - 1 != last || highlight != UNIT_INC)
            {
			   graphics.drawLine(xMargin + 1, startPos + size - 1, width - 2,
					startPos + size - 1);
            }
			if (size >= 9)
			{
			   graphics.setColor(highlight == SCROLLER ? Color.darkGray : FontCache.BORDER_OUTER);
			   graphics.drawLine(xMargin + border, first + dent - 2, width - border, first + dent - 2);
			   graphics.drawLine(xMargin + border, first + dent, width - border, first + dent);
			   graphics.drawLine(xMargin + border, first + dent + 2, width - border, first + dent + 2);
			   graphics.setColor(Color.white);
			   graphics.drawLine(xMargin + border, first + dent - 1, width - border, first + dent - 1);
			   graphics.drawLine(xMargin + border, first + dent + 1, width - border, first + dent + 1);
			   graphics.drawLine(xMargin + border, first + dent - 3, width - border, first + dent - 3);
			   graphics.drawLine(xMargin + border, first + dent + 3, width - border, first + dent + 3);
            }
         }
      }
      // Turn off image anti-aliasing.
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
   }

   /**
    * Stores the settings without repainting. yOffset moves the top edge of the frame down, and
    * UP_DOWN arrows shift to stay inside a visible frame.
    */
   public void setBorder(boolean visible, Color frame, Color fill, int yOffset)
   {
      borderVisible = visible;
      borderColor = frame;
      interiorColor = fill;
      borderYOffset = yOffset;
   }

   /**
    * Takes effect on the next paint and the next press, with no repaint here.
    */
   public void setStyle(int s)
   {
      style = s;
   }

   /** Sets the current, visible, minimum and maximum values and repaints. */
   public void setValues(int value, int visible, int min, int max)
   {
      // Sets all four values with no clamping and no event, then repaints to show them.
      current = value;
      visibleAmount = visible;
      minimum = min;
      maximum = max;
      repaint();
   }

   /** Timer update. */
   public void timerUpdated(int tic, boolean odd, double
      cnt, double dur, Object obj, int arg,
      boolean flg)
   {
      // Repeats only while the press that started the timer is still held on a unit button.
      // Otherwise the timer is stopped.
      if (pressPos >= 0 && (highlight == UNIT_DEC || highlight == UNIT_INC)) 
      {
         // The step grows every 10 ticks: ticks 0 to 9 move one unit, and tick 25 moves three.
         int factor = tic / 10 + 1;
         resetPosition(factor * (highlight == UNIT_DEC ? -unitIncrement : 
            unitIncrement), highlight);
         if (repeatTimer != null)
         {
            // After the first tick, the delay drops from the initial 250 to 100, so held buttons
            // speed up.
            repeatTimer.setDelay(100);
         }
      }
      else
      {
         killRepeatTimer();
      }
   }
   
   /**
    * Replaces the normal paint used for buttons and the thumb. Like setFore, it does not repaint.
    */
   public void setBack (Paint back)
   {
	   this.back = back;
   }
   
   /**
    * Replaces the paint used for a part only while it is pressed.
    */
   public void setFore (Paint fore)
   {
	   this.fore = fore;
   }
}
