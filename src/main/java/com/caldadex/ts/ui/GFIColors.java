package com.caldadex.ts.ui;

import java.awt.Color;

/** Colors within the framework
 */
public class GFIColors
{
  public static final Color KING_BLUE   = new Color(12,12,100);
  public static final Color DARK_BLUE   = new Color(56,56,85);
  public static final Color BLUE        = new Color(107,108,236);
  public static final Color LIGHT_BLUE  = new Color(217,217,250);
  public static final Color GFI_BLUE    = new Color(94, 162, 226);
  public static final Color ROYAL_BLUE  = new Color(0,45,195);
  public static final Color MAGENTA     = new Color(193,193,247);
  public static final Color DLG_BACKGROUND = new Color(210,210,210);
  public static final Color DLG_BORDER  = new Color(150,150,150);
  /**
   * Aliases share the same Color object, so equality checks cannot tell BUTTON_BACKGROUND from
   * LIGHT_BLUE, MY_ORDER from MY_INSTITUTION, or the several red constants from each other.
   */
  public static final Color BUTTON_BACKGROUND  = LIGHT_BLUE;
  public static final Color DARK_BORDER  = new Color(255,250,200);
  public static final Color SCROLL_BAR_COLOR = new Color(212,208,200);
  public static final Color CELL_SELECTION = new Color(0,200,0);
  public static final Color CELL_SELECTION_FOREGROUND = KING_BLUE;
  public static final Color ROW_SHADE = new Color(227,227,251);
  public static final Color TOOL_BAR  = new Color(204,204,204);
  public static final Color TOOL_BAR_BUTTONS = new Color(204,204,204);
  public static final Color HEADER_INITIAL = new Color(112,194,255);
  public static final Color HEADER_FINAL   = new Color(75,130,181);
  public static final Color WORKSPACE = Color.white;
  public static final Color PRICE_UP = Color.blue;
  public static final Color PRICE_DOWN = Color.red;

  public static final Color HOLD_ORDER = new Color(159, 159,159);
  public static final Color IMPLIED_ORDER = new Color(0,170,0);

  /** the trader created orders thru the FakeOrder Dialog
   */
  public static final Color FAKE_ORDER = Color.red;

  /** ME created order that had fast status
   */
  public static final Color MLE_FAST_ORDER = Color.red;


  public static final Color BAD_CREDIT = Color.red;
  public static final Color MY_INSTITUTION = new Color(255,0,255);
  public static final Color MY_ORDER = MY_INSTITUTION;

  /** Convert a color to a hex string.
   *
   * @param color the color to convert, may be null
   * @return the RGB value as upper-case hex without alpha, or an empty string for null
   */
  public static String colorToHexString(Color color)
  {
    // Null gives an empty string rather than an exception.
    if (color==null)
      return "";
    // The mask drops alpha. Integer.toHexString omits leading zeros, so the result is not always
    // six digits: Color(0,0,255) gives "FF", and KING_BLUE gives "C0C64".
    String s = Integer.toHexString(color.getRGB()&0x00FFFFFF).toUpperCase();
    return s;
  }

}
