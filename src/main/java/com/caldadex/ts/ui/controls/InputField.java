/*
 * A self-painted Swing input control that edits one value, or two side by side or stacked, and can
 * add a dropdown list or spinner buttons, icons, a suffix and a timed overlay message. Each value
 * lives in an InputSlot, and `current` is the slot that keys, setters and the popup act on. While
 * editing, typed characters go into the space-padded `charBuf` through keyPressed/keyTyped, then
 * handleInput, then verifyInput, with popup matching along the way. Enter or focus loss runs
 * updateValue, then acceptInput, which stores the text with setValue and fires the callbacks.
 * getPreferredSize computes promptWidth, suffixWidth, secondOffset and the row layout that paint
 * draws from, so label, suffix and font setters call it again. FlashTimer ticks come back through
 * timerUpdated to blink the cursor and to expire overlays.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.credit.client.gui.CreditColors;
import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputField extends InputPanel implements FlashTimerListener, MouseMotionListener, PopupListListener, SwingConstants
{
   static private Logger logger = LoggerFactory.getLogger(InputField.class); 

   public static final String SEPARATOR = "~~";

   //edit states...
   static public final int STATE_DISABLED = 0, STATE_EDITABLE = 1, STATE_READONLY = 2, STATE_UNDERLINE = 3, STATE_EXPIRED = 4;
   /**
    * focusMode values: with MODE_INFOCUS, focusGained starts an edit right away with a blank
    * buffer, while MODE_CLICKED leaves the shown value alone until a key is typed.
    */
   static public final int MODE_CLICKED = 0, MODE_INFOCUS = 1;
   static public final boolean IS_ROUNDED = false;
   static public final int UNTIL_CANCELLED = -1;
   
   /**
    * OVERLAY is translucent white (alpha 180) painted under override text, ROFRAME is the focus
    * frame colour used when the field is not editable, and SELECTED is passed to renderInput when
    * the field has focus but no edit is in progress.
    */
   private static final Color OVERLAY = new Color(255, 255, 255, 180),
                              ROFRAME = new Color(255, 192, 192),
      						  SELECTED = new Color(192, 192, 255);

   /**
    * DEFAULT marks an unset filter or alignment; an unset alignment is worked out from the filter
    * in renderValue. MAXCHAR is the fixed length of every edit buffer created in setValue.
    */
   private static final int DEFAULT = -999, MAXCHAR = 100;
   /**
    * Joins the primary and secondary labels into one string when both sit to the left of a
    * side-by-side pair; getPreferredSize adds the same string's width.
    */
   private static final String JOINTER = ", ";

   /**
    * Created on the first focused paint and kept, so the gradient stays anchored to the
    * coordinates of that first paint.
    */
   private Paint editBg;

   /**
    * Exists only while editing: startInput creates it and cancelInput stops it and drops it; its
    * ticks toggle cursorVisible.
    */
   private FlashTimer cursor;
   /**
    * skipKey is set in keyPressed so that keyTyped ignores the matching character. matchIsPrefix
    * makes spin-list matching compare only leading characters. widthAbsolute makes widthFix
    * replace the computed width instead of adding to it.
    */
   private boolean cursorVisible, skipKey, showFocus, promptCentered, rectangular, matchIsPrefix, spinner, widthAbsolute;
   
   //colors for display...
   private Color overlayColor, highlightColor, focusColor, selectedColor, disabledFg, valueColor, headerColor;
   private Font headerFont, valueFont;
   /**
    * promptLoc takes the SwingConstants LEFT, TOP or BOTTOM, or 10 for a label drawn on the top
    * border. cursorPos is -1 when not editing, otherwise the next write position in charBuf.
    * spinIndex indexes spinList, and buttonFocus holds one of the BTN_ values.
    */
   private int promptLoc, promptSize, subLoc, rowHeight, rowCount, secondRowOffset, align, filter, promptWidth, suffixWidth, secondOffset, 
   			   maxLeft, maxRight, xMargin, yMargin, focusMode, editState, buttonFocus, cursorPos, suffixX, valueWidth, widthFix, spinIndex;

   
   /**
    * x and y stay -1 until renderValue draws the icon; mousePressed hit-tests clicks against the
    * last drawn position.
    */
   private class InputIcon
   {
     public boolean leftSide;
	 public boolean visible;
	 public ImageIcon image;
	 public int x, y;

     public InputIcon(ImageIcon img, boolean left, boolean vis) { image = img; leftSide = left; visible = vis; x = y = -1; }
   }
   
   /**
    * text is the committed value and grayText the value proposed by the popup, shown for the slot
    * not being typed in. overrideText, when set, is painted over the value.
    */
   private class InputSlot
   {
	 public String label, suffix;
	 public boolean visible, suffixOutside, onlyMatch, upperCase;
	 public int columns;
	 public double overrideDuration;
	 public Color overrideColor;
	 public String text, grayText, overrideText, watermark;
	 public ArrayList icons;
	 public FlashTimer overrideTimer;
	 public boolean overrideEnabled;
	 public PopupList popup;

	 /**
	  * A null label becomes empty so the label-length checks in renderLabels and getPreferredSize
	  * work without null tests.
	  */
	 public InputSlot(String label, int columns, PopupList popup)
	 { this.label = (label == null ? "" : label);
	   this.columns = columns;
	   visible = true;
	   suffixOutside = true;
	   onlyMatch = upperCase = false;
	   watermark = null;
	   text = "";
	   grayText = null;
	   this.popup = popup;
	   icons = null;
	   suffix = null;
	   overrideColor = Color.darkGray;
	   overrideEnabled = true;
	   overrideText = null;
	 }
   }
   
   /**
    * primary is created by initValues in every constructor, secondary only by setSubField with
    * chars >= 0, and current always points at one of them.
    */
   private InputSlot primary;
   private InputSlot secondary;
   private InputSlot current;

   /**
    * BTN_REFRESH tells setNewSpinned to accept the current entry again without stepping; the other
    * values double as hover states for mouseMoved and paint.
    */
   private static final int BTN_REFRESH = -1, BTN_NOFOCUS = 0, BTN_DROPDOWN = 1, BTN_UPTICK = 2, BTN_DOWNTICK = 3;
   
   //renderers
   private Paint buttonPaint;
   /**
    * The arrow polygons are built once, together with buttonPaint, on the first renderButton call.
    * The hit boxes are rebuilt on every paint, and box [1] exists only for the spinner's lower
    * half.
    */
   private Polygon []buttonIcons;
   private Rectangle []buttonBoxes;

   //pieces
   private boolean hasError, rowDividers, columnDividers, isBordered;
   /**
    * Null whenever no edit is in progress; getValue and many checks use that to tell editing from
    * display.
    */
   private char []charBuf;
   private ActionListener editCallback;
   private ChangeListener spinListener;
   private InputFieldListener inputListener;
   private PopupListListener popupListener;
   private String []spinList;   
   private Color dividerColor;
   
   
   /**
    * cells is the field width in characters and decimals the digits after the point; promptLoc
    * places the label.
    */
   public InputField(String title, int cells, int decimals, int filter, int promptLoc, ActionListener callback)
   { initValues(title, filter, cells, decimals, null, null, callback);
     setPrompt(promptLoc, false, 0);
     setRounded(IS_ROUNDED); }
   
   public InputField(String title, int cells, int decimals, int filter, ActionListener callback)
   { initValues(title, filter, cells, decimals, null, null, callback);
     setRounded(IS_ROUNDED); }
   
   
   /**
    * When comboBox is set, the list becomes a dropdown that accepts only its own entries;
    * otherwise it becomes spinner steps, and callback2 is told about each step.
    */
   public InputField(String title, int cells, String []spinList, boolean comboBox, ActionListener callback,
		   		     ChangeListener callback2)
   { initValues(title, DEFAULT, cells, 0, null, null, callback);
     if (spinList != null && spinList.length > 0)
     { if (comboBox)
         attachPopup(spinList, false);
       else useSpinners(true, callback2);
     }
     setRounded(IS_ROUNDED);
   }

   
   
   /**
    * Order matters: primary and current must exist before setEnabled runs, because the change from
    * the initial disabled state calls cancelInput, which reads them. setLabel also recomputes the
    * layout through getPreferredSize, which needs the fonts set first.
    */
   private void initValues(String title, int pfilter, int cells, int decimals, Object pre, Object post, ActionListener callback)
   { headerFont = FontCache.getArialFont(FontCache.FACE_LABEL);
     valueFont = FontCache.getArialFont(FontCache.FACE_VALUE);
     primary = new InputSlot(title, cells, null);
     secondary = null;
     current = primary;
     xMargin = 2; yMargin = 0;
	 rowHeight = 19;
     showFocus = false;
	 rectangular = false;
     spinner = false;
	 buttonFocus = BTN_NOFOCUS;
	 widthAbsolute = false;
	 widthFix = 0;
	 buttonPaint = null;
	 editCallback = callback;
     focusMode = MODE_CLICKED;  
     headerColor = valueColor = Color.darkGray;
     disabledFg = Color.lightGray.darker();
     highlightColor = Color.black;
	 overlayColor = OVERLAY;
	 selectedColor = SELECTED;
	 focusColor = ROFRAME;
	 buttonIcons = new Polygon[2];     
	 buttonBoxes = new Rectangle[] {new Rectangle(0, 0, 0, 0), null};
     setFilter(pfilter);
     // Splits the width into digits before and after the point. For example, cells 8 with decimals
     // 2 gives 8-2-1 = 5 before and 2 after, and decimals 0 gives all 8 before.
     setLimits(Math.max(0, decimals == 0 ? cells : cells - decimals - 1), decimals); //digits before and after the decimal point
     setAlign(DEFAULT);
     setEnabled(true);
     setOpaque(false);
     setPrompt(LEFT, false, 0);
     setLabel(current, title);
     // Commits an empty value, which also leaves cursorPos at -1 and charBuf null.
     setValue(current, "", false);
	 addMouseMotionListener(this);
   }
   
   /**
    * Delegates with no length limit, setValue true and forced set when matchIsPrefix is false, so
    * in that mode every input counts as a match.
    */
   private boolean matchPartial(String match, int max, boolean setValue)
   { return matchPartial(match, -1, true, !matchIsPrefix); 
   }	   
   
   /**
    * Compares upper-cased text with each spinList entry and stores the first hit in spinIndex when
    * setValue is set. Forced, null or blank input passes without touching spinIndex. In prefix
    * mode "ap" matches "APPLE" because the entry is cut to two characters first; otherwise only an
    * exact match counts.
    */
   private boolean matchPartial(String match, int max, boolean setValue, boolean forced)
   { if (forced || match == null || match.trim().length() == 0) return true;
 	 match = match.toUpperCase();
	 if (max > 0 && match.length() >= max) match = match.substring(0, max);
	 for (int i = 0; i < spinList.length; i++)
	 { String s = spinList[i].toUpperCase();
 	   if (matchIsPrefix && s.length() > match.length()) s = s.substring(0, match.length()); 
	   if (s.equals(match))
	   { if (setValue) spinIndex = i;
	     return true;
       }
     }
     return false;  
   }
   
   
   /**
    * Draws either the two-part spinner or the half-rounded dropdown button starting at x, records
    * the hit boxes and returns the new right edge for the value text (button x minus xMargin).
    * profile is the top inset. With rowHeight 19 and profile 0 the dropdown is 18 wide (w2 9) and
    * the spinner 19.
    */
   private int renderButton(Graphics2D g, int x, int y, int profile, boolean offset)
   { boolean down, up;
     int w = (spinner ? rowHeight : rowHeight - (profile * 2) - 1), w2 = w / 2;

     // For stacked slots the button is moved down half a row so it sits centred across both rows.
     if (offset) y += rowHeight / 2;
	   
     if (spinner)
     { if (rectangular) x += 2;
       // The gradient and arrows use the coordinates of this first call and keep them on later
       // paints.
       if (buttonPaint == null)
	   { int x2 = x + w2;
         buttonPaint = new GradientPaint(x, y, FontCache.ROUNDED_START, x, y + w2, FontCache.ROUNDED_FINAL, true);
         buttonIcons[0] = new Polygon();
         buttonIcons[1] = new Polygon();
         buttonIcons[0].addPoint(x2 - 3, y + w2 - 1);
         buttonIcons[0].addPoint(x2, y + 2);
         buttonIcons[0].addPoint(x2 + 3, y + w2 - 1);
         buttonIcons[1].addPoint(x2 - 3, y + w2 + 2);
         buttonIcons[1].addPoint(x2, y + rowHeight - 2);
         buttonIcons[1].addPoint(x2 + 3, y + w2 + 2);
	   }    
       // Up is live unless the last entry is shown, down unless the first is; a dead arrow is
       // drawn gray and never takes the highlight.
       up = spinIndex < spinList.length - 1;
       down = spinIndex > 0;
       if (editState != STATE_DISABLED)
         g.setPaint(buttonPaint);
       else
       {  g.setColor(FontCache.BORDER_FAINT);
		  up = down = false;
       }
       if (rectangular)
       { int x2 = x + w - 4, y2 = y + w - 2;
         g.setColor(up && buttonFocus == BTN_UPTICK ? highlightColor : disabledFg);
         g.drawLine(x + 2, y, x2, y);
         g.drawLine(x + 2, y, x + 2, y + w2);
         g.drawLine(x2, y, x2, y + w2);
         g.setColor(down && buttonFocus == BTN_DOWNTICK ? highlightColor : disabledFg);
         g.drawLine(x + 2, y + w2, x + 2, y2);
         g.drawLine(x2, y + w2, x2, y2);
         g.drawLine(x + 2, y + w - 2, x2, y2);
       }
       else
       { g.fillArc(x + 2, y, w - 5, w2 + 2, 0, 180);
         g.fillArc(x + 2, y + w2 - 2, w - 5, w2 + 2, 180, 180);
         g.fillRect(x + 2, y + w2 / 2 + 1, w - 5, w2);
         g.setColor(up && buttonFocus == BTN_UPTICK ? highlightColor : disabledFg); 
         g.drawArc(x + 2, y, w - 5, w2 + 2, 0, 180);
         g.drawLine(x + w - 3, y + w2 - w2 / 2, x + w - 3, y + w2);
         g.drawLine(x + 2, y + w2 - w2 / 2, x + 2, y + w2);
         g.setColor(down && buttonFocus == BTN_DOWNTICK ? highlightColor : disabledFg);
         g.drawArc(x + 2, y + w2 - 2, w - 5, w2 + 2, 180, 180);
         g.drawLine(x + w - 3, y + w2, x + w - 3, y + w2 + w2 / 2);
         g.drawLine(x + 2, y + w2, x + 2, y + w2 + w2 / 2);
	   }  
       g.setColor(((up && buttonFocus == BTN_UPTICK) || (down && buttonFocus == BTN_DOWNTICK)) ? highlightColor : disabledFg);
       g.drawLine(x + 2, y + w2, x + w - 4, y + w2);
       g.setColor(up ? Color.darkGray : Color.gray);
       g.fillPolygon(buttonIcons[0]);
       g.setColor(down ? Color.darkGray : Color.gray);
       g.fillPolygon(buttonIcons[1]);
       // The upper half steps up and the lower half steps down; mouseMoved tests these boxes to
       // set buttonFocus.
       buttonBoxes[0] = new Rectangle(x + 2, y, w - 4, w2);
       buttonBoxes[1] = new Rectangle(x + 2, y + w2, w - 4, w2);
      }
      else
      { x -= (offset ? 0 : w2);
        int h = w - profile - 6, top = y + profile + 3;
        if (buttonPaint == null)
	    { int x1 = x + w2 - 2;
          buttonPaint = new GradientPaint(x, top, FontCache.ROUNDED_START, x, top + profile + w2, FontCache.ROUNDED_FINAL, true);
          buttonIcons[0] = new Polygon();
          buttonIcons[0].addPoint(x1 - 3, y + profile + 7);
          buttonIcons[0].addPoint(x1, y + w - 5);
          buttonIcons[0].addPoint(x1 + 3, y + profile + 7);
	    }    
        g.setPaint(buttonPaint);
        g.fillArc(x + 3, top, w - 6, h, 270, 180);
        g.fillRect(x, top, w2, h);
        g.setColor(buttonFocus == BTN_DROPDOWN ? highlightColor : disabledFg); 
        g.drawArc(x + 3, top, w - 6, h, 270, 180);
        g.drawLine(x, top, x + w2 - 1, top);
        g.drawLine(x, y + w - 3, x + w2 - 1, y + w - 3);
        g.drawLine(x, top, x, y + w - 3);
        g.setColor(Color.darkGray);
        g.fillPolygon(buttonIcons[0]);
        buttonBoxes[0] = new Rectangle(x, top, w - 2, h);
        // Clearing the second box keeps mouseMoved from reporting a down-tick over a dropdown.
        buttonBoxes[1] = null;
      }
    return x - xMargin;
   } 

   
   /**
    * Draws the primary and secondary labels and the suffix; paint calls it after the box and
    * button so the text lands on top.
    */
   private void renderLabels(Graphics2D g, int left, int top, int h, boolean oneline)
   { String mainLabel = (primary.label == null ? "" : primary.label),
            secondLabel = (secondary == null ? "" : secondary.label);
     // With neither a label nor a suffix there is nothing to draw, which also ensures
     // primary.suffix is non-null on the next check.
     if (mainLabel.length() == 0 && (primary.suffix == null || primary.suffix.length() == 0)) return;
     
     g.setColor(FontCache.BORDER_INNER);
     g.setFont(headerFont);
     FontMetrics fm = g.getFontMetrics();
     if (mainLabel.length() == 0 && secondary == null && primary.suffix.length() == 0) return;
     // A label on the left can hold only one line, so a side-by-side secondary label is appended
     // to the main one ("Qty, Unit") and the second string left empty.
     if (secondary != null && promptLoc == LEFT && subLoc != BOTTOM && secondLabel.length() > 0) 
     { secondLabel = "";
       mainLabel += JOINTER + secondary.label;
     }
     int x = left + (promptLoc != LEFT ? 2 : 0), x2 = x;
     int y = StringUtils.getBaseLine(top + 1, h - 1, fm) - 2; 
     int y2 = y + (oneline  ? rowHeight : 0); 
     int suffixY = y, main, sub;
     // Above or below the box, the centring width is each slot's own columns when they sit side by
     // side, otherwise the full width left of the button, whose box height stands in for its
     // width.
     if (promptLoc != LEFT)
     { if (secondary != null && subLoc != BOTTOM)
       { x2 += secondOffset;
         main = primary.columns * StringUtils.getEmWidth();
         sub = secondary.columns * StringUtils.getEmWidth();
       }
       else main = sub = getSize().width - left - buttonBoxes[0].height;
       if (promptCentered) 
       { x += (main - fm.stringWidth(mainLabel)) / 2;
         x2 += (sub - fm.stringWidth(secondLabel)) / 2;
       }
     }
     // TOP and BOTTOM shift the baselines into the label row, and LEFT right-aligns both labels
     // against promptWidth. For 10, the label sits on the border and a background-coloured line
     // erases the frame under it. It is hidden when the field is empty and unfocused and a gray
     // proposal is present.
     switch (promptLoc)
     { case TOP: y += 5; y2 += 3 + (oneline ? rowHeight * 2 - 6 : 0);
                 break;
       case BOTTOM: y += (oneline ? 3 : rowHeight - 3);
                    y2 += rowHeight * (oneline ? 2 : 1) - 3;
                 break;
       case LEFT: x = promptWidth - fm.stringWidth(mainLabel); x2 = promptWidth - fm.stringWidth(secondLabel);
                 break;
       case 10:
                 String label = getValue(primary).trim(); 
                 if ((label == null || label.length() == 0) && !hasFocus() && primary.grayText != null && primary.grayText.length() > 0)
                   mainLabel = "";
                 else
                 { y = top + fm.getAscent() / 2 - 2;
                   x = left + 6;
                   g.setColor(getBackground());
                   g.drawLine(left + 4, top, x + fm.stringWidth(mainLabel) + 2, top);
     		     }  
                 break;
       default: break;
               
     }
     
     g.setColor(editState != STATE_DISABLED ? (promptLoc == 10 ? highlightColor : headerColor) : disabledFg);
     g.drawString(mainLabel, x, y);
     g.drawString(secondLabel, x2, y2);
           
     // The suffix shares the main label's unshifted baseline and sits at suffixX, which paint sets
     // just right of the box; an overlay that is shown and disabled hides it.
     if ((primary.overrideText == null || primary.overrideEnabled) && primary.suffix != null)
     { g.drawString(primary.suffix, suffixX, suffixY);
     }
   }
   
   /**
    * Draws one slot's value: left-side icons first, then the text, the proposal or the watermark,
    * and finally any overlay. part is the slot's row offset, labelSize its left edge and h the
    * text line height.
    */
   private void renderValue(Graphics2D g, InputSlot slot, int maxwidth, int part, int labelSize, int total, int height, int start, int h)
   { if (slot == null) return;
     String text = getValue(slot).trim();
     int icon_offset = labelSize;
	 // Visible left icons are laid out from labelSize+2, each followed by a 1-pixel gap, and the
	 // text starts after them. Two 16-pixel icons at labelSize 40 are drawn at 42 and 59, and the
	 // text offset ends at 74.
	 if ((slot.overrideText == null || slot.overrideEnabled) && slot.icons != null && !slot.icons.isEmpty())
     { icon_offset += 2;
       for (int i = 0; i < slot.icons.size(); i++)
       { InputIcon icon = (InputIcon)slot.icons.get(i);
         if (icon.leftSide && icon.visible)
         { icon.x = icon_offset;
           icon.y = part + (h - icon.image.getIconHeight()) / 2 + 1;
           g.drawImage(icon.image.getImage(), icon.x, icon.y, null);
           icon_offset += icon.image.getIconWidth() + 1;
         }
       }
       icon_offset -= 2;
     }
     g.setFont(valueFont);
     FontMetrics fm = g.getFontMetrics();
     // An empty value is still drawn while focused so the cursor shows; otherwise the watermark is
     // centred instead.
     if (text != null && text.length() != 0 || hasFocus())
	 { Color fg = editState == STATE_EDITABLE && hasFocus() && cursorPos < 0 ? selectedColor : null; 
       Color textColor = (fg == null ? valueColor : FontCache.FORE_INDICES);
       int justify = align;
       // Unset or negative alignment is chosen from the filter: right when its low byte is
       // non-zero, left otherwise. For example 0x102 gives RIGHT and 0x100 gives LEFT.
       if (justify < 0 || justify == DEFAULT) justify = (filter >= 0 && (filter & 0xff) != 0 ? RIGHT : LEFT);
       // While typing into a slot with a popup proposal, the full proposal is drawn first. When
       // more than one list item matches, a small green plus is drawn at the right edge.
       if (!spinner && slot.visible && slot.grayText != null && slot.popup != null && current == slot && charBuf != null)
       { if (slot.popup.getMatchCount() > 1 && cursorPos >= 0)
		 { g.setColor(Color.green.darker());
           g.drawLine(maxwidth - 4, part + 4, maxwidth, part + 4);
           g.drawLine(maxwidth - 2, part + 2, maxwidth - 2, part + 6);
	 	 }
         //matched entry in gray, its leading characters replace the typed ones
         char []buf = slot.grayText.toCharArray();
         StringUtils.renderInput(g, icon_offset + 1, part + start + 1, maxwidth - icon_offset, h - 1, buf,
	                             null, FontCache.BORDER_INNER, null, textColor, fg, -1, 0, justify);
         System.arraycopy(buf, 0, charBuf, 0, Math.min(cursorPos, buf.length));
         text = String.valueOf(charBuf);
       }
	   // Drawn in disabledFg only when the field is disabled. The cursor flag passed is 0 only
	   // while the blink is in its visible phase and this slot is the one being edited.
	   if (text != null)
         StringUtils.renderInput(g, icon_offset + 1, part + start + 1, maxwidth - icon_offset, h - 1, text.toCharArray(), null,
                                 editState == STATE_DISABLED && editState != STATE_READONLY ? disabledFg : textColor,
                                 null, null, fg, cursorPos, cursorVisible && current == slot ? 0 : 1, justify);
     }
     else if (slot.watermark != null)
       g.drawString(slot.watermark, icon_offset + Math.max(3, (maxwidth - icon_offset - fm.stringWidth(slot.watermark) + 2) / 2),
                    part + start + (h - fm.getAscent()) / 2 + fm.getAscent() - 1);
    // The overlay covers the whole value area, and its text is centred in valueWidth. With
    // valueWidth 100 and text 40 wide it starts at labelSize+30.
    if (slot.overrideText != null && slot.overrideEnabled)
    { int width = fm.stringWidth(slot.overrideText),
    	  left = labelSize + (valueWidth - width) / 2,
    	  y = part + start + (h - fm.getAscent()) / 2 + fm.getAscent() - 1;
      g.setColor(overlayColor);
      g.fillRect(labelSize + 1, part + start + 1, valueWidth - 1, height - 1);
      g.setColor(slot.overrideColor);
      g.drawString(slot.overrideText, left, y);
    }
   }
   
   /**
    * In combo mode the open list is repainted with the field so highlight changes show in both.
    */
   private void repaintCombo()
   { if (!spinner && current != null && current.popup != null) current.popup.repaintPopup();
     repaint();
   }

   /**
    * Lines the popup up with the field. restore=true re-matches against the committed primary
    * text, used when a new edit starts. An open list whose current row no longer matches is
    * re-matched against the proposal, up to cursorPos characters.
    */
   private void setDefaults(boolean restore)
   { if (current == null || current.popup == null) return;
     if (!current.popup.isPoppedUp())
       current.popup.matchPartial((restore ? primary.text : getValue(current)), -1, (restore ? false : current == secondary));
     else if (!current.popup.isItemMatched(current.popup.getCurrentIndex()))
       current.popup.matchPartial(current.grayText, cursorPos, current == secondary); 
   }
   
   /**
    * Steps spinIndex within bounds; at either end the step is ignored and nothing fires. For
    * spinIndex 0 of 3 entries, BTN_UPTICK moves to 1, accepts spinList[1], notifies spinListener
    * and repaints. BTN_REFRESH accepts the current entry without moving.
    */
   private void setNewSpinned(int uptick)
   { if (spinList == null) return;
     int val = spinIndex;
     if (uptick == BTN_UPTICK && val < spinList.length - 1) spinIndex++;
     else if (uptick == BTN_DOWNTICK && val > 0) spinIndex--;
     if (val != spinIndex || uptick == BTN_REFRESH)
     { acceptInput(spinList[spinIndex]);
       if (spinListener != null) spinListener.stateChanged(new ChangeEvent(this));
       repaint();
     }
   }
   
  /**
   * Begins an edit on an editable field only. An existing or requested edit gets a fresh blank
   * buffer, while the slot's committed text stays untouched, so cancelling shows the old value
   * again.
   */
  private void startInput(boolean all)
  { if (editState != STATE_EDITABLE) return;
    if (hasError) hasError = false;
    if (all || charBuf != null) setValue(current, null, true);
  	cursorPos = 0;
    if (cursor == null) cursor = new FlashTimer(this);
    repaintCombo();
   }
	   
   
  /**
   * Writes ch at pos and returns the next position. If StringUtils.validateInput rejects the
   * buffer, the character is blanked and pos is returned unchanged: accepted at 3 returns 4,
   * rejected returns 3.
   */
  private int verifyInput(char []buf, int pos, char ch)
  { buf[pos++] = ch;
    if (!StringUtils.validateInput(buf, ch, filter, maxLeft, maxRight, pos)) { buf[--pos] = ' '; }  
    return pos;
  }
  
  /**
   * Closes the popup, ends editing and stops the blink timer. With finished, both proposals are
   * reset to the committed texts and the buffer is dropped. Without it the buffer is kept, and
   * cursorPos -1 still marks that no edit is running.
   */
  private void cancelInput(boolean finished)
  { if (current != null && current.popup != null)
    { current.popup.disposePopup();
      if (!spinner) current.popup.clearMatched();
    }  	
    if (finished)
    { if (primary != null) primary.grayText = primary.text;
      if (secondary != null) secondary.grayText = secondary.text;
      charBuf = null;
    }
    cursorPos = -1;
    if (cursor != null)
    { cursor.die();
      cursor = null;
    }
    repaintCombo();
   }
  
  /**
   * Applies one key to the buffer; the first key of an edit starts with a blank buffer, so typing
   * replaces the old value. Backspace blanks the previous character, and other control characters
   * are ignored.
   */
  private void handleInput(KeyEvent e)
  { char key = e.getKeyChar();
    int code = e.getKeyCode();
    if (e.isConsumed()) return;
    if (cursor == null || charBuf == null) startInput(true);
	boolean skipMatch = false;
	String retval = getValue(current);
    switch (code)
	{ case KeyEvent.VK_BACK_SPACE: if (cursorPos > 0) charBuf[--cursorPos] = ' ';
			                       break;
	  default: if (key < ' ') break;
	           if (key == ' ' && cursorPos == 0 && current.popup != null)
		       { current.popup.updateCursor(this, e); //a leading space goes to the list
		         return;
		       }
	           // Under onlyMatch, a character is kept only if the text with it still matches the
	           // spin list or popup; a popup rejection sets retval to null so the list is
	           // re-matched below.
	           if (cursorPos < 0) cursorPos = 0;
        	   int lastIndex = cursorPos;
               if (current.upperCase) key = Character.toUpperCase(key);
		       if (spinner)
			   { if (!current.onlyMatch || matchPartial(getValue(current) + key, cursorPos + 1, true))
                 { skipMatch = true;
                   cursorPos = verifyInput(charBuf, cursorPos, key);
                 }
			   } 
			   else
	           { if (current.popup != null && current.onlyMatch && !current.popup.matchPartial(getValue(current) + key, -1, current == secondary))
				 { retval = null;
   	             }
	             else
	             { skipMatch = true;
	               cursorPos = verifyInput(charBuf, cursorPos, key);
	             }
	           }	
			   // If nothing could be typed at position 0, the edit is dropped at once and the
			   // committed value shows again.
			   if (cursorPos == lastIndex && cursorPos == 0)
			   { cancelInput(true); //first character was rejected
				 return;
			   }
  	           break;
	}
    // The code is 0 for typed-character events, so this runs for printable characters and for
    // Backspace. The list is re-matched only when no character went through the acceptance path
    // and the text changed or was rejected, and it is then shown again.
    if (code != 0 || key >= ' ')
    { if (!spinner && current.popup != null)
      { String found = getValue(current);
    	if (!skipMatch && (retval == null || !retval.equals(found)))
          current.popup.matchPartial(found, -1, current == secondary);
        current.popup.showListPopup(this, false, current.upperCase, true, true);
	  }
      repaintCombo();
     } 
    e.consume();
  }
   
   //callbacks..
  public void attachIcon(ImageIcon image, boolean left, boolean visible)
  { if (current.icons == null) current.icons = new ArrayList();
    current.icons.add(new InputIcon(image, left, visible));
  }	 
  
  /**
   * A null slot means the current one. acceptAll false sets onlyMatch, so handleInput refuses
   * characters that no list item matches.
   */
  public PopupList attachPopup(InputSlot slot, PopupList popup, boolean acceptAll)
  { if (slot == null) slot = current; 
    slot.popup = popup;
	slot.onlyMatch = !acceptAll;
    if (slot.popup != null) slot.popup.setItemWidth(slot.columns);
    return slot.popup;
  }	
	
  public PopupList attachPopup(String []list, boolean acceptAll) { return attachPopup(current, new PopupList(list, this), acceptAll); }
  
  /**
   * Compares icon instances by identity, not by equals.
   */
  public void detachIcon(ImageIcon image)
  { if (current.icons == null) return;
    for (int i = 0; i < current.icons.size(); i++)
    { if (((InputIcon)current.icons.get(i)).image == image) current.icons.remove(i);  
    }  
  }
 
  public void drawRowDividers(boolean load) { drawDividers(load, false, CreditColors.getColor(CreditColors.columnRowDivider)); }
  /**
   * Both dividers are drawn across the first row only, in divColor.
   */
  public void drawDividers(boolean rows, boolean columns, Color divColor) { rowDividers = rows; columnDividers = columns; dividerColor = divColor; }
  
  /**
   * The listener hears of the focus before MODE_INFOCUS starts an edit, so it sees the value as it
   * was.
   */
  public void focusGained(FocusEvent e)
  { if (inputListener != null) inputListener.inputChanged(this, InputFieldListener.EVENT_FOCUSGAINED, 0, getText(), -1);
    if (focusMode == MODE_INFOCUS) startInput(true);
    repaint();
   }
 
  
  /**
   * A pending edit is committed before editing is torn down, so the listener gets the committed
   * text.
   */
  public void focusLost(FocusEvent e)
  { if (cursorPos >= 0) updateValue();
	repaintCombo();
    cancelInput(true);
    if (inputListener != null) inputListener.inputChanged(this, InputFieldListener.EVENT_FOCUSLOST, 0, getText(), -1);
  }
  
  /**
   * Refreshes the layout first so the returned x matches the labelSize that paint uses for the
   * value box.
   */
  public int getInputOrigin()
  { getPreferredSize();
    return promptWidth + 2;
  }
  
  /**
   * Besides returning the size, sets rowCount, secondRowOffset, secondOffset, promptWidth and
   * suffixWidth for paint. Real font metrics are used when a Graphics is available, otherwise
   * em-width estimates.
   */
  public Dimension getPreferredSize()
  { rowCount = (promptLoc != LEFT && promptLoc != 10 ? 2 : 1);
    secondRowOffset = promptLoc == TOP || (promptLoc == BOTTOM && secondary != null) ? rowHeight : 0;
    Graphics2D g = (Graphics2D)getGraphics();
    int w = (promptLoc == 10 ? getFontMetrics(headerFont).getAscent() / 2 + 2 : 0);
    // With 10 columns at em 8, main is 80, or 100 with widthFix 20 (just 20 if absolute).
    // secondOffset is then 80-19/2 = 71 for rowHeight 19.
    int emWidth = StringUtils.getEmWidth(), main = primary.columns * emWidth;
    if (widthFix != 0) main = (widthAbsolute ? widthFix : main + widthFix);
    secondOffset = main - rowHeight / 2;
    promptWidth = suffixWidth = 0;
    
    if (primary.label != null)
    { if (promptLoc == LEFT)
      if (g != null) promptWidth = emWidth / 2 + g.getFontMetrics(headerFont).stringWidth(primary.label);
                else promptWidth = promptSize * emWidth;
    }
    // The suffix gets half an em of padding on each side.
    if (primary.suffix != null)
    { if (g != null) suffixWidth = emWidth / 2 + g.getFontMetrics(headerFont).stringWidth(primary.suffix) +
                                                                       emWidth / 2;
                else suffixWidth = primary.suffix.length() * emWidth;
    }
    // A secondary slot beside the primary adds its columns plus a 1-pixel divider. One below adds
    // rows and makes the width that of the wider slot, dropping any widthFix adjustment.
    if (secondary != null)
    { if (promptLoc == LEFT && promptSize == 0)
        if (g != null)
          if (subLoc == BOTTOM) promptWidth = Math.max(promptWidth, g.getFontMetrics(headerFont).stringWidth(secondary.label));
                           else promptWidth += g.getFontMetrics(headerFont).stringWidth(JOINTER + secondary.label);                         
      if (subLoc != BOTTOM) main += secondary.columns * emWidth + 1;
      else
      { rowCount += (promptLoc != LEFT ? 2 : 1);
        main = Math.max(primary.columns, secondary.columns) * emWidth;
      }  
    }
    // The Graphics came from getGraphics, so it is released here.
    if (g != null) g.dispose();
    // Height is one row per rowCount plus half the label ascent when the label rides on the top
    // border. For example, a TOP prompt at rowHeight 19 gives 38.
    return new Dimension(promptWidth + main + suffixWidth,
    		             rowHeight * rowCount + w);
  }
  
   /**
    * Never returns null, so callers can compare or trim the result directly.
    */
   public String getText() { String s = getValue(current); return (s == null ? "" : s.trim()); }
   
   public boolean isBordered()
   { return isBordered;
   }
   
   public void setIsBordered(boolean isBordered)
   {  this.isBordered = isBordered;
   }
  
   /**
    * While editing, the current slot reads the trimmed buffer and the other slot its popup
    * proposal; otherwise the slot's committed text is returned.
    */
   public String getValue(InputSlot slot) 
     { return (slot != null && charBuf != null ? 
               (slot == current ? String.valueOf(charBuf).trim() : slot.grayText) : slot.text);  
     }
  
   public boolean isFocusable()
   { return editState == STATE_EDITABLE || editState == STATE_READONLY || showFocus; } 
  
  public boolean isInEditing() { return cursorPos >= 0; }

  /**
   * A listener may remap the key by returning a positive code, which only this switch uses;
   * handleInput still reads the event. A disabled field, or a shown overlay that is disabled, sets
   * skipKey so keyTyped drops the character.
   */
  public void keyPressed(KeyEvent e)
  { int k = e.getKeyCode();
    skipKey = false;
    if (inputListener != null)
    { int alt = inputListener.inputChanged(this, InputFieldListener.EVENT_KEYPRESSED, k, (charBuf == null ? "" : String.valueOf(charBuf).trim()), cursorPos);
      if (alt > 0) k = alt;
    }
    if ((current.overrideText != null && !current.overrideEnabled) || editState == STATE_DISABLED)
    { skipKey = true;
      return;
    }
    switch (k)
	{ case KeyEvent.VK_BACK_SPACE: handleInput(e); break;
	  // Enter commits and suppresses the typed Enter character, while Escape throws the edit away
	  // and keeps the committed value.
	  case KeyEvent.VK_ENTER: updateValue();
							  skipKey = true;
		                      e.consume();
                              break;
      case KeyEvent.VK_ESCAPE: cancelInput(true);
		                       e.consume();
	                           break;
      case KeyEvent.VK_PAGE_DOWN: case KeyEvent.VK_DOWN:
	  case KeyEvent.VK_PAGE_UP: case KeyEvent.VK_UP:
      case KeyEvent.VK_RIGHT: case KeyEvent.VK_LEFT:
	  case KeyEvent.VK_DELETE: case KeyEvent.VK_INSERT:
		                       // A spinner steps up for Insert, Page Up, Right and Up and down
		                       // for the rest; otherwise the key moves the list cursor when the
		                       // slot has a list.
                               if (spinner) setNewSpinned(k == KeyEvent.VK_INSERT || k == KeyEvent.VK_PAGE_UP ||
                                                          k == KeyEvent.VK_RIGHT || k == KeyEvent.VK_UP ? BTN_UPTICK : BTN_DOWNTICK);
                               else if (current.popup != null) current.popup.updateCursor(this, e);
                               break;
	  // Clipboard keys fall through untouched, while other Ctrl combinations are consumed and
	  // their characters suppressed.
	  case KeyEvent.VK_COPY: 
	  case KeyEvent.VK_PASTE: case KeyEvent.VK_CUT: break;
      default: if (e.isControlDown())
               { skipKey = true;
		         e.consume();
               }
	}	       
    repaintCombo();
  } 
  
  /**
   * A typed character at position 0 first resets the popup to the committed text, so matching
   * starts fresh; the listener then sees the buffer after the character.
   */
  public void keyTyped(KeyEvent e) { if (!skipKey && !e.isConsumed() && editState == STATE_EDITABLE)
                                     { if (cursorPos == 0) setDefaults(true);  
		                                 handleInput(e); 
                                       if (inputListener != null)
                                         inputListener.inputChanged(this, InputFieldListener.EVENT_CHARINPUT, e.getKeyCode(), (charBuf == null ? "" : String.valueOf(charBuf).trim()), cursorPos);
   	                               }
  }

  public void mouseExited(MouseEvent e) { if (buttonFocus != BTN_NOFOCUS) { buttonFocus = BTN_NOFOCUS; repaint(); } }  
  /**
   * Only fields with a spin list or popup track hover. The pointer position picks up, down or
   * dropdown focus, and repaint highlights it.
   */
  public void mouseMoved(MouseEvent e) 
     { if (spinList == null && primary.popup == null) return;
	   int x = e.getX(), y = e.getY();
       Rectangle box = buttonBoxes[0];
		
	   buttonFocus = BTN_NOFOCUS;
       if (x >= box.x && x < box.x + box.width && y >= box.y && y < box.y + box.height)
         buttonFocus = (spinner ? BTN_UPTICK : BTN_DROPDOWN);
       else if (buttonBoxes[1] != null)
       { box = buttonBoxes[1];
         if (x >= box.x && x < box.x + box.width && y >= box.y && y < box.y + box.height) 
			 buttonFocus = BTN_DOWNTICK;
	     
       }
       repaint();
     }
  
  /**
   * A null event is treated as a click at the top-left of the hovered button's box. An icon hit is
   * reported to the listener with LEFT or RIGHT and the icon's index, and handles the click.
   */
  public void mousePressed(MouseEvent e)
  { if (!hasFocus()) requestFocus();
    Rectangle box = buttonBoxes[buttonFocus != BTN_DOWNTICK ? 0 : 1];
    int x = (e != null ? e.getX() : box.x), y = (e != null ? e.getY() : box.y);
	if (current.overrideText != null && !current.overrideEnabled) return;
	if (inputListener != null && current.icons != null)
    { for (int i = 0; i < current.icons.size(); i++)
	  { InputIcon icon = (InputIcon)current.icons.get(i);
	    if (!icon.visible) continue;
		if (x >= icon.x && x < (icon.x + icon.image.getIconWidth()) &&
		    y >= icon.y && y < (icon.y + icon.image.getIconHeight()))
        { inputListener.inputChanged(this, InputFieldListener.EVENT_ICONCLICKED, (icon.leftSide ? LEFT : RIGHT), 
                                     getText(), i);
          return;
	    }
	  }
    }
    // A dropdown click outside the button picks the slot by position (below the first row when
    // stacked, right of secondOffset when side by side), ending any edit in the old slot. A click
    // inside the button opens the list.
    if (buttonFocus == BTN_DROPDOWN)
    { if (x < box.x || y < box.y || y >= (box.y + box.height))
      { InputSlot slot = (secondary != null && subLoc == BOTTOM && y > rowHeight || 
    		              subLoc != BOTTOM && x > secondOffset ? secondary : primary);
        if (slot != current)
        { cancelInput(true);
          current = slot;
        }
      }
      if (current != null && current.popup != null && x >= box.x && y >= box.y && y < box.y + box.height)
	  { setDefaults(cursorPos == 0);
        current.popup.showListPopup(this, true, current.upperCase, false, true);
      }
    }
    else if (buttonFocus == BTN_UPTICK || buttonFocus == BTN_DOWNTICK)
      setNewSpinned(buttonFocus);
  }
  
   /**
    * Lays out the box from the current size and the values left by getPreferredSize. At width 200,
    * rowHeight 19 and yMargin 0, h is 17, and a rectangular field with a list gets its box's right
    * edge at 200-17-3 = 180.
    */
   public void paint(Graphics g)
   { Graphics2D g2D = (Graphics2D)g;
     g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);      
	 if (isOpaque())
	 { g2D.setColor(getBackground()); 
       g2D.fillRect(0, 0, getSize().width, getSize().height);
     }
	 boolean oneLine = (secondary != null && subLoc == BOTTOM);
	 int part = secondRowOffset, start = yMargin, lineHeight = rowHeight - start * 2 - 1, h = lineHeight + (oneLine ? rowHeight : 0) - 1,
  		 maxwidth = getSize().width,
  		 left = oneLine ? maxwidth - rowHeight * 2 : maxwidth - (spinList == null && primary.popup == null && (rectangular) ? 0 : h) - 3 - suffixWidth,
  		 labelSize = promptWidth + 2, offset = 0;
     // With the label on the border, the box moves down by half the label's ascent to make room.
     if (promptLoc == 10) { offset = g2D.getFontMetrics(headerFont).getAscent() / 2 + 2; start += offset; }
     // An inner suffix is drawn inside the box, so the box stretches over it.
     valueWidth = (left - labelSize) + (suffixWidth > 0 && !primary.suffixOutside ? suffixWidth : 0); 
     
	//render the box...
     if (hasFocus() && editState != STATE_DISABLED && editState != STATE_UNDERLINE)
	 { if (editBg == null)
         editBg = new GradientPaint(labelSize, part + start, FontCache.BACK_WINDOW,
                                    labelSize, part + start + h / 2, Color.white, true); 
       g2D.setPaint(editBg);
       if (!spinner && !rectangular)
       { g2D.fillArc(left, part + start, h, h - start, 270, 180);
         g2D.fillRect(labelSize, part + start, valueWidth + h / 2, h);
       }
       else g2D.fillRect(labelSize, part + start, valueWidth, h);
       g2D.setColor(editState == STATE_EDITABLE ? FontCache.FORE_INDICES : FontCache.BORDER_INNER);
	 }
	 else
	 { g2D.setColor(editState == STATE_EDITABLE ? Color.gray : FontCache.BORDER_INNER); 
     }
     // The suffix starts half an em right of the box.
     suffixX = left + (StringUtils.getEmWidth() / 2);
     // The rounded style closes the right end with an arc and then moves the edges past it.
     if (!spinner && !rectangular)
	 { g2D.drawArc(left, part + start, h, h - start, 270, 180);
	   maxwidth -= h / 2;
       left += h / 2;
       g2D.drawLine(labelSize, part + start, left, part + start);
	   g2D.drawLine(labelSize, part + h, left, part + h);
	   g2D.drawLine(labelSize, part + start, labelSize, part + h);
    }    
    else
    { Color orig = g2D.getColor(); 
      // The red error frame shows only on an editable field and replaces the plain border.
      if (hasError && editState == STATE_EDITABLE)
      { g2D.setStroke(StringUtils.getThickLine());
    	g2D.setColor(Color.red);  
    	g2D.drawRect(labelSize, part + start, valueWidth, h);
      }
      else if (!hasError && isBordered) 
      { g2D.setColor(headerColor);
      	g2D.drawRect(labelSize, part + start, valueWidth, h);
      }
      if (editState == STATE_UNDERLINE)
      { g2D.setColor(headerColor);
        g2D.drawLine(labelSize, part + start + h - 1, labelSize + valueWidth - 1, part + start + h - 1);
      }
      if (showFocus && hasFocus())
      { if (!hasError || editState != STATE_EDITABLE) g2D.setColor(editState == STATE_EDITABLE ? orig : focusColor);
        g2D.drawRect(labelSize, part + start, valueWidth, h);
      }
    }
    //separator between the two sub fields
    if (secondary != null)
    { if (oneLine)
      { g2D.drawLine(labelSize + xMargin, part + h / 2 + 0, left - xMargin, part + h / 2 + 0);
		g2D.setColor(Color.white);
		g2D.drawLine(labelSize + xMargin, part + h / 2 + 1, left - xMargin, part + h / 2 + 1);
	  }
	  else
	  { g2D.drawLine(labelSize + secondOffset - 1, part + start + 2, labelSize + secondOffset - 1, part + h - 2);
		g2D.setColor(Color.white);
		g2D.drawLine(labelSize + secondOffset, part + start + 2, labelSize + secondOffset, part + h - 2);
      }
    }
	
	//draw the button...
    if (spinList != null || primary.popup != null || secondary != null && secondary.popup != null)
    { maxwidth -= h / 2 + 2;
      left = renderButton(g2D, left, part, start, oneLine);
    }	
    
    //draw the labels...
    renderLabels(g2D, labelSize, start, lineHeight, oneLine);
   
    //draw the text...
    renderValue(g2D, primary, left, part, labelSize, maxwidth, h, start, lineHeight);
    renderValue(g2D, secondary, left, part + (oneLine ? rowHeight : 0), labelSize + (secondary != null && subLoc != BOTTOM ? secondOffset : 0),
    		    maxwidth, h, start, lineHeight);
    
    //row and column dividers...
    g2D.setColor(dividerColor);
    // Drawn last so the dividers sit above the box and text.
    if (rowDividers) g2D.drawLine(0, rowHeight - 1, maxwidth - 1, rowHeight - 1);
    if (columnDividers) g2D.drawLine(maxwidth - 1, 0, maxwidth - 1, rowHeight - 1);

    // Turned off again after painting.
    g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
 }
   
  public void padHeight(int pad, boolean absolute) {  rowHeight = (absolute ? pad : rowHeight + pad); }
  /**
   * Takes effect on the next getPreferredSize call.
   */
  public void padWidth(int pad, boolean absolute) { widthFix = pad; widthAbsolute = absolute; }
  public void setAlign(int alignment) { align = alignment; }
  public void setEditMode(int mode) { focusMode = mode; }
  public void setEnabled(boolean enable) { setEnabled(enable ? STATE_EDITABLE : STATE_DISABLED); }
  /**
   * Only an editable field gets a border. Any state change discards an edit in progress.
   */
  public void setEnabled(int state)
  { int lastState = editState;
    editState = state;
    this.setIsBordered(state == STATE_EDITABLE);    
    if (editState != lastState) cancelInput(true);
    repaint();
  }   
  public void setFilter(int pfilter) { filter = pfilter; }
  /**
   * The red frame is drawn only in the rectangular style.
   */
  public void setHasErred(boolean erred) { hasError = erred; repaint(); }
  public void setHeight(int height) { rowHeight = height; }
  public void setInputListener(InputFieldListener listener) { inputListener = listener; }	
  public void setLabel(String label) { setLabel(current, label); }
  /**
   * A null slot means the current one. The layout is recomputed and invalidated so the label width
   * takes effect.
   */
  public void setLabel(InputSlot slot, String label) { if (slot == null) slot = current; slot.label = label; getPreferredSize(); invalidate(); }
  public void setLimits(int left, int right) { maxLeft = left; maxRight = right; }
  /**
   * Applies to the current slot, while bg changes the overlay colour for the whole field. A
   * positive duration starts a timer, and timerUpdated removes the text once it is reached.
   * enabled=false also blocks keys and clicks while the overlay shows.
   */
  public void setOverlay(String display, Color color, Color bg, double duration, boolean enabled)
  { current.overrideText = display;
    current.overrideColor = color;
    current.overrideDuration = duration;
	current.overrideEnabled = enabled;
	if (bg != null) overlayColor = bg;
    if (current.overrideTimer != null) current.overrideTimer.die();
    if (current.overrideDuration > 0)
    { current.overrideTimer = new FlashTimer(this);
      current.overrideTimer.inc(current.overrideDuration);
    }
    repaint();
  }  
  /**
   * Location 10 switches the label font to a bold copy of the value font, 2 points smaller, sized
   * to sit on the border.
   */
  public void setPrompt(int location, boolean center, int promptSize)
  { promptLoc = location;
    this.promptSize = promptSize;
	promptCentered = center;
	if (promptLoc == 10) headerFont = valueFont.deriveFont(Font.BOLD, (float)(valueFont.getSize() - 2.0)); //label drawn on the top border
  }
  /**
   * The flag is stored inverted, so round=false gives the rectangular style.
   */
  public void setRounded(boolean round) { rectangular = !round; }  
  /**
   * Builds (max-min)/step integer entries starting at min, with at least one. For example min 0,
   * max 10, step 2 gives "0","2","4","6","8". init must equal an entry exactly; if none does the
   * text starts empty, and useSpinners then accepts the first entry.
   */
  public void setSpinners(double init, double min, double max, double step, ChangeListener listener)
  { int size = (int)((max - min) / step), initIndx = -1;
    String []list = new String[Math.max(1, size)]; 
    int index = 0;
    for (double x = min;index < list.length; x += step)
     { if (x == init) initIndx = index;
       list[index++] = String.valueOf((int)x);
     }
    spinList = list;
    spinIndex = Math.max(0, initIndx);
	matchIsPrefix = false;
    current.onlyMatch = true;
    setText(initIndx >= 0 ? list[initIndx] : "");
    useSpinners(true, listener);
  }  
  
  //callbacks for subcontroller...
  public void setSubField(String text, int chars, int position, PopupListListener listener)
  { subLoc = position;
    popupListener = listener;
    if (chars >= 0)
    { secondary = new InputSlot(text, (chars == 0 ? primary.columns : chars), primary.popup);
      primary.popup.fillSubList();
    }
  }

  public void setSuffix(String text) { setSuffix(text, true); }
  public void setSuffix(String text, boolean outside) { current.suffix = text; current.suffixOutside = outside; getPreferredSize(); invalidate(); }
  public void setText(String text) { setValue(current, text, false); }
  /**
   * A commit (forEdit false) takes the buffer when text is null during an edit, resets the
   * proposal, syncs the spin index by case-insensitive equality or the popup match, and ends an
   * edit on the current slot. forEdit fills a new MAXCHAR buffer with spaces and copies text to
   * its start.
   */
  public void setValue(InputSlot slot, String text, boolean forEdit)
  { if (slot == null) return;
    if (!forEdit) 
    { slot.text = (text == null && charBuf != null ? getValue(current) : text); 
      slot.grayText = slot.text;
      if (spinner)
      { if (spinList != null) 
        { String s = slot.text.toUpperCase();
          for (int i = 0; i < spinList.length; i++) 
          { if (spinList[i].toUpperCase().equals(s)) 
            { spinIndex = i;
              break;
			}
    	  }
       }
     }
     else if (slot.popup != null) 
     { slot.popup.matchPartial(slot.text, -1, slot == secondary);
       slot.popup.gotoMatched(0);
     }
     if (slot == current) { if (forEdit) cursorPos = 0; else cursorPos = -1; charBuf = null; }
    } 
    else
    { //blank edit buffer...
      charBuf = new char[MAXCHAR];
      for (int i = 0; i < charBuf.length; i++) charBuf[i] = ' ';
      if (text != null && text.length() != 0)
	  { char []buf = text.toCharArray();
        System.arraycopy(buf, 0, charBuf, 0, buf.length);
      }
    }
    repaint(); 
  }
  
  /**
   * Null arguments keep the existing font or colour.
   */
  public void setVisuals(Font labels, Font values, Color labelColor, Color valueColor)
  { if (labels != null) headerFont = labels;
    if (values != null) valueFont = values;
	if (labelColor != null) headerColor = labelColor;
	if (valueColor != null) this.valueColor = valueColor;
    getPreferredSize();
  }	
  /**
   * Shown only when the value is empty and the field lacks focus.
   */
  public void setWatermark(InputSlot slot, String text) { if (slot == null) slot = current; slot.watermark = text; }
  public void showFocusFrame(boolean show) { showFocus = show; }
  /**
   * Works on the current slot's icons, which must have been created by attachIcon.
   */
  public void showIcon(ImageIcon image, boolean show) 
  { for (int i = 0; i < current.icons.size(); i++)
    { if (((InputIcon)current.icons.get(i)).image == image) ((InputIcon)current.icons.get(i)).visible = show;
    }
  }

  /**
   * The primary and second slot overlay timers are recognized. Every other tick toggles the cursor
   * blink.
   */
  public void timerUpdated(int tic, boolean odd, double cnt, double dur, Object obj, int arg, boolean flg)
  { if (obj == primary.overrideTimer)
    { if (primary.overrideDuration > 0 && cnt >= primary.overrideDuration) 
      { repaint();
	    primary.overrideTimer.die();
        primary.overrideText = null; 
      }
    } 
    else if (secondary != null && secondary.overrideTimer != null && obj == secondary.overrideTimer)
    { if (secondary.overrideDuration > 0 && cnt >= secondary.overrideDuration)
      { repaint();
        secondary.overrideTimer.die();
        secondary.overrideText = null;
      }
    }
    else { cursorVisible = !odd; repaintCombo();}
  } 
  /**
   * An empty value is filled from the entry at spinIndex, which runs acceptInput and the
   * callbacks.
   */
  public void useSpinners(boolean use, ChangeListener listener)
  { spinner = use;
    spinListener = listener;
    if (primary.text == null || primary.text.trim().length() == 0) setNewSpinned(BTN_REFRESH);
  }
  /**
   * Only acts during an edit. A prefix-matching spinner that accepts only list entries commits the
   * entry that matching put at spinIndex. Otherwise the typed text is committed, or null when
   * there is no buffer so acceptInput uses the proposals.
   */
  protected void updateValue()
  { if (cursorPos >= 0)
     if (spinner && matchIsPrefix && current.onlyMatch) setNewSpinned(BTN_REFRESH);
     else acceptInput(spinner && matchIsPrefix || charBuf == null ? null : getValue(current));
  }
  
  /**
   * A given value is stored. With null, the buffer is committed when there is no popup; with a
   * popup, both slots' proposals are committed, or the current slot's. The edit callback (id 0
   * primary, 1 secondary) and EVENT_INPUTENDED fire every time, even when nothing was stored.
   */
  private void acceptInput(String retval)
  { if (retval != null || cursorPos >= 0)
    { if (retval != null) setValue(current, retval, false);
      else if (current.popup == null) setValue(current, null, false);
      else if (secondary != null) { setValue(primary, primary.grayText, false); setValue(secondary, secondary.grayText, false); }
      else if (current.popup != null) setValue(current, current.grayText, false);
      if (spinner) matchPartial(getText(), -1, true, false); //set the current index
	}
    if (editCallback != null) editCallback.actionPerformed(new ActionEvent(this, current == primary ? 0 : 1, getValue(current)));
    if (retval == null) cancelInput(false);
    if (inputListener != null) inputListener.inputChanged(this, InputFieldListener.EVENT_INPUTENDED, 0, getText(), -1);
  }
  

  public String[] getSubList(int index) { return (popupListener != null ? popupListener.getSubList(index) : null); }
  
  /**
   * Proposals become grayText so they show while the list is browsed; an empty primary proposal
   * leaves the old one.
   */
  public void popupItemChanged(int pIndex, String proposal, int sIndex, String proposal2)
  { if (primary != null && proposal.length() != 0) primary.grayText = proposal;
    if (secondary != null) secondary.grayText = proposal2;
    if (popupListener != null) popupListener.popupItemChanged(pIndex, proposal, sIndex, proposal2);
  }
  
  /**
   * Both selections are committed first, then acceptInput(null) fires the callbacks; setValue
   * ignores a null secondary.
   */
  public void popupItemSelected(int pIndex, String selection, int sIndex, String selection2)
  { setValue(primary, selection, false);
    setValue(secondary, selection2, false);
    acceptInput(null);
    if (popupListener != null) popupListener.popupItemSelected(pIndex, selection, sIndex, selection2);
  }
   
}
