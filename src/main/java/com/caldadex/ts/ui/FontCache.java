/*
 * Holds shared look-and-feel state for painting: colour and size constants, two named font sets,
 * and static helpers that draw check boxes and rounded corners and format prices in 32nds. Both
 * CMFonts sets are built in the static initializer, each resolving its family names against the
 * fonts installed on the machine. loadDefaultFontByTheme later rebuilds only the theme set, while
 * getThemeFont and getArialFont look up a FACE_* index in either set. Every member of the outer
 * class is static, so the background colour and rounded flag are shared by all callers and the
 * instance from getInstance holds no state of its own.
 */
package com.caldadex.ts.ui;

import com.caldadex.ts.credit.theme.CreditTheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontCache
{
	/**
	 * Must stay declared above arialFonts and themeFonts: static fields initialize in textual
	 * order and the CMFonts constructor logs through this field, so moving it below would leave it
	 * null during class loading.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FontCache.class);

	// --------------------------------------------------------------------
	// Field names
	// --------------------------------------------------------------------
	public static final int ARC_LENGTH = 12;
	public static final int CHECK_SPACING = 6;
	/**
	 * Also the default box side in renderBoolean and the end row of the BACK_CHECKBOX gradient.
	 */
	public static final int CHECK_SIZE = ARC_LENGTH;
	public static final int SCROLL_SIZE = 13;
	public static final java.awt.Color BACK_WINDOW = new java.awt.Color(235, 235, 235);

	public static final java.awt.Color BORDER_FAINT = new java.awt.Color(230, 230, 230);
	public static final java.awt.Color BORDER_INNER = new java.awt.Color(200,200,200);
	public static final java.awt.Color BORDER_OUTER = new java.awt.Color(100,100,100);
	public static final java.awt.Color FORE_INDICES = new java.awt.Color(48,48,48);
	public static final java.awt.Color SHAPE_INSIDE = new java.awt.Color(32,128,32);
	public static final java.awt.Color SHAPE_BORDER = SHAPE_INSIDE;
	public static final java.awt.Color TOOLBAR__BG_GRADIENT_END = new java.awt.Color(204, 204, 204);

	public static final java.awt.Color HEADER_START = new java.awt.Color(0xAA, 0xAA, 0xFF);
	public static final java.awt.Color HEADER_FINAL = java.awt.Color.white;
	public static final java.awt.Color SECTOR_START = java.awt.Color.gray;
	public static final java.awt.Color SECTOR_FINAL = HEADER_FINAL;
	public static final java.awt.Color ROUNDED_START = new Color(0xA0, 0xA0, 0xFF);
	public static final java.awt.Color ROUNDED_FINAL = HEADER_FINAL;
	public static final java.awt.Color JDK1_5_DIALOG = new java.awt.Color(0xD2, 0xD2, 0xD2);
	/**
	 * Acyclic vertical gradient from white at user-space y 0 to light blue at y 12; because it is
	 * fixed in user space rather than to a box, rows below y 12 get only the end colour.
	 */
	public static final Paint BACK_CHECKBOX = new GradientPaint(0, 0, java.awt.Color.white, 0, CHECK_SIZE, new java.awt.Color(200, 220, 255), false);

	/**
	 * Not final; loadDefaultFontByTheme passes it as the theme set's size, and every CMFonts reads
	 * it for its BOLD_1 and PLAIN_1 faces, so a change affects fonts built after it.
	 */
	public static int FACE_BASE = 11;
	/**
	 * Face indices resolved by CMFonts.getFont; aliases share an index and therefore a font, e.g.
	 * FACE_PLAIN and FACE_VALUE are both 3 and FACE_MENU is FACE_LABEL.
	 */
	public static final int FACE_TITLE = 0;
	public static final int FACE_HEADER = 1;
	public static final int FACE_LABEL = 2;
	public static final int FACE_VALUE = 3;
	public static final int FACE_PLAIN = FACE_VALUE;
	public static final int FACE_BOLD = 4;
	public static final int FACE_ITALIC = 5;
	public static final int FACE_SCRIPT = 6;
	public static final int FACE_BUTTON = 7;
	public static final int FACE_LEGEND = 8;
	public static final int FACE_LARGE = FACE_HEADER;
	public static final int FACE_SMALL = FACE_LEGEND;
	public static final int FACE_TINY = 9;
	public static final int FACE_FIXED = 10;
	public static final int FACE_GRAYED = 11;
	public static final int FACE_MENU = FACE_LABEL;
	public static final int FACE_IMAGE = 12;
	public static final int FACE_XLARGE = 13;
	public static final int FACE_XHUGE = 14;
	public static final int FACE_BOLD_1 = 15;
	public static final int FACE_PLAIN_1 = 16;

	/**
	 * Bit flags for the loc argument of renderCorner, which matches exact values, so only the four
	 * single flags and the ROUNDTOP (5) and ROUNDLEFT (3) pairs draw and any other value paints
	 * nothing.
	 */
	public static final int CORNER_UPPERLEFT = 1;
	public static final int CORNER_LOWERLEFT = 2;
	public static final int CORNER_UPPERRIGHT = 4;
	public static final int CORNER_LOWERRIGHT = 8;

	public static final int CORNER_ROUNDTOP = (CORNER_UPPERLEFT | CORNER_UPPERRIGHT);
	public static final int CORNER_ROUNDLEFT = (CORNER_UPPERLEFT | CORNER_LOWERLEFT);

  private static boolean roundRect = true;

  private static Color backWindow = BACK_WINDOW;

	/**
	 * Both sets are built during class initialization, which queries the local GraphicsEnvironment
	 * for installed families; they start out identical apart from their names.
	 */
	private static CMFonts arialFonts = new CMFonts("Arial Fonts");
	private static CMFonts themeFonts = new CMFonts("Theme Fonts");

  private static FontCache instance = new FontCache();

  public static FontCache getInstance()
  {
    return instance;
  }

	public static CMFonts getArialFonts()
	{
		return arialFonts;
	}

	public static CMFonts getThemeFonts()
	{
		return themeFonts;
	}

	/**
	 * Rebuilds only the theme set at size FACE_BASE with the theme's font tried first; a theme
	 * with no font name leaves the set and its name untouched. Each call prepends another name to
	 * the set's preference list, so earlier theme fonts remain as fallbacks.
	 */
	public static void loadDefaultFontByTheme(CreditTheme theme) {

		String defaultFont = theme.getFontName();
		if (defaultFont != null) {
			themeFonts.setCmFontsName(theme.getName());
			themeFonts.setBaseFont(defaultFont, FACE_BASE);
		}
	}

  /**
   * Find the first font in list to matches the fonts available on the
   * current computer.
   *
   * @param wishList font family names in order of preference
   * @return  the first font from the list that is on the current computer,
   *  or null if there were no matches.
   */
  public static String getFirstAvailable(String[] wishList)
  {
    // Builds the installed-family list afresh on every call, then returns the earliest wish-list
    // entry found in it by exact string match; a null wishList throws NullPointerException.
    List list = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    for (int i=0; i<wishList.length; i++)
    {
      if (list.contains(wishList[i]))
      {
        return wishList[i];
      }
    }
    return null;
  }

  public static Color getBackground()
  {
    return backWindow;
  }

  public static void setBackground(Color color)
  {
    backWindow = color;
  }

  public static boolean isRounded()
  {
    return roundRect;
  }

  public static void setRounded(boolean rounded)
  {
    roundRect = rounded;
  }

  public static void renderBoolean(Graphics2D g, int x, int y, boolean checked, boolean grayed)
  {
    renderBoolean(g, x, y, 0, checked, grayed);
  }

  public static void renderBoolean(Graphics2D g, int x, int y, int size, boolean checked, boolean grayed)
  {
    // Zero selects the default 12-pixel box; any other size is used as given.
    if (size==0)
      size = CHECK_SIZE;

    g.setColor(Color.white);
    g.fillRect(x, y, size, size);

    // The gradient covers the lower two-thirds: with size 12 it starts at y+4 and is 8 rows high,
    // leaving the top third plain white.
    g.setPaint(BACK_CHECKBOX);
    g.fillRect(x, y+size/3, size, size-size/3);

    g.setColor(grayed ? Color.lightGray : BORDER_OUTER);
    // drawRect spans size+1 pixels per side, so the outline sits one pixel beyond the filled area
    // on the right and bottom.
    g.drawRect(x, y, size, size);

    // draw a checkmark
    if (checked)
    {
      g.setColor(grayed ? Color.gray : Color.black);

      // With size 12 and inset 3, x1=x+3, y1=y+9, y2=y+5 and x2=x+9: a short stroke down from y2
      // to y1, then a long one up to the upper right; the second pair repeats both one pixel over
      // to make the mark two pixels thick.
      int inset =  3;

      int x1 = x+inset;
      int y1 = y+size-inset;
      int y2 = y+size/2-1;
      int x2 = x+size-inset;

      g.drawLine(x1, y2, x1, y1);
      g.drawLine(x1, y1, x2, y+inset);
      g.drawLine(x1+1, y2, x1+1, y1-1);
      g.drawLine(x1+1, y1, x2, y+inset+1);
    }
  }

  public static void renderCorner(Graphics2D g, int x, int y, int w, int h, int loc, Paint paint, boolean border)
  {
    // Defaults the outline colour to BORDER_OUTER; the boolean is passed on as topBottom.
    renderCorner(g, x, y, w, h, loc, BORDER_OUTER, paint, border);
  }

  /**
   * Default arc diameter for the shorter overloads; as a mutable static it is shared by every
   * caller.
   */
  private static int ARC_WIDTH = 10;
  public static void renderCorner(Graphics2D g, int x, int y, int w, int h, int loc, Color color, Paint paint, boolean topBottom)
  {
    renderCorner(g, x, y, w, h, loc, color, paint, topBottom, ARC_WIDTH);
  }

  public static void renderCorner(Graphics2D g, int x, int y, int w, int h, int loc, Color color, Paint paint, boolean topBottom, int arc)
  {
    // With the default arc of 10, radius is 5. oddHeight adds one pixel to the side fills of the upper
    // corners when h is odd.
    int radius = arc / 2;
    int oddHeight = h%2;

    // The setColor calls below replace the current paint, so saving the caller's paint here and
    // restoring it at the end undoes both the fill paint and the outline colour.
    Paint oldPaint = g.getPaint();
    g.setPaint(paint);

    switch (loc)
    {
      // Uses h as the diameter and ignores arc: with h 20 the left semicircle spans x to x+20 and
      // the rectangle fills from x+10 to x+w.
      case CORNER_ROUNDLEFT:
        {
          radius = h/2;
          // radius of the arc
          g.fillArc(x, y, h, h-1, 90, 180);
          g.fillRect(x+radius, y, w-radius, h);

          g.setColor(color);
          g.drawArc(x, y, h, h-1, 90, 180);

          if (topBottom)
          {
            g.drawLine(x+radius, y, x+w, y);
            g.drawLine(x+radius, y+h-1, x+w, y+h-1);
          }
        }
        break;
      // Two quarter circles of diameter h cap the left and right ends, and the squares under them
      // plus the centre strip fill the rest; side lines are always drawn, only the top edge
      // depends on topBottom.
      case CORNER_ROUNDTOP:
        {
          radius = h/2;
          // radius of the arc
          g.fillArc(x, y, h, h, 90, 90);
          g.fillArc(x+w - h, y, h, h, 0, 90);

          g.fillRect(x, y+radius, radius, radius);                   // fill below the arcs
          g.fillRect(x+w-radius, y+radius, radius, radius);
          g.fillRect(x+radius, y, w-2*radius, h);                 // fill center

          g.setColor(color);
          g.drawArc(x, y, h, h, 90, 90);
          g.drawArc(x+w - h, y, h, h, 0, 90);

          if (topBottom)
          {
            g.drawLine(x + radius, y, x + w - radius, y);
          }
          g.drawLine(x, y + radius, x, y + h - 1);
          g.drawLine(x + w, y + radius, x + w, y + h);
        }
        break;

      // Quarter arc sweeping 180 to 270 degrees in the bottom-left; the left strip fills from the
      // top down to h-radius, e.g. 15 rows of a 20-high area with the default arc.
      case CORNER_LOWERLEFT:

        g.fillArc(x, y + h - arc, arc, arc - 1, 180, 90);

        g.fillRect(x, y, radius, h - radius);
        g.fillRect(x + radius, y, w - radius, h);

        g.setColor(color);
        g.drawArc(x, y + h - arc, arc, arc - 1, 180, 90);

        if (topBottom){
          g.drawLine(x + radius, y + h - 1, x + w, y + h - 1);
        }
        g.drawLine(x, y, x, y + h - radius);
        break;

      case CORNER_UPPERLEFT:

        g.fillArc(x, y, arc, arc, 90, 90);

        // With h 15 and the default arc, this strip starts at y+5 and is 11 rows high.
        g.fillRect(x, y + radius, radius, h - radius + oddHeight);
        g.fillRect(x + radius, y, w - radius, h);

        g.setColor(color);
        g.drawArc(x, y, arc, arc, 90, 90);

        if (topBottom){
          g.drawLine(x + radius, y, x + w, y);
        }
        g.drawLine(x, y + radius, x, y + h - 1);
        break;


      // Mirror of the upper-left case: the arc sweeps 0 to 90 degrees at the right and the main
      // rectangle stops radius pixels short of x+w.
      case CORNER_UPPERRIGHT:

        g.fillArc(x + w - arc, y, arc, arc, 0, 90);

        g.fillRect(x + w - radius, y + radius, radius, h - radius + oddHeight);

        g.fillRect(x, y, w - radius, h);

        g.setColor(color);
        g.drawArc(x + w - arc, y, arc, arc, 0, 90);

        if (topBottom){
          g.drawLine(x, y, x + w - radius, y);
        }

        g.drawLine(x + w, y + radius, x + w, y + h);

        break;
    }

    g.setPaint(oldPaint);
  }

  /** Return a price in 32nds format.
   *
   * @param price the price to format
   * @param nominator8 the radix; 10 returns the plain decimal value
   * @return formatted string.
   */
  public static String format32ndPrice(double price, int nominator8)
  {
    // Radix 10 skips formatting and returns String.valueOf of the price.
    if(nominator8==10)
      return String.valueOf(price);

    StringBuffer sb = new StringBuffer();
    int left = (int)price;
    // Fractional part in 256ths, rounded half up: 99.515625 gives 132, i.e. 16 thirty-seconds in
    // rem1 and 4 eighths of a 32nd in rem2, printed as 99-16+ by the general branch.
    int right = (int)((price-left)*256+.5);
    // Rounding can reach 256, e.g. 99.999 gives 256, which carries into the whole part and prints
    // as 100-0.
    if (right >= 256) { left++; right -= 256; }
    int rem1 = right/8;
    int rem2 = right-rem1*8;
    String str = String.valueOf(rem1);
    sb.append(left);
    sb.append('-');
    // Only radix 256 pads the 32nds to two digits, so 100.0625 prints 100-02 there and 100-2
    // otherwise.
    sb.append(rem1<10 && nominator8==256 ? "0"+str : str);
    // Radix 64 keeps only a half-32nd marker, appending + for rem2 of 4 or more and dropping lower
    // values; other radices print + for exactly 4, nothing for 0 and the digit otherwise, e.g.
    // rem2 6 gives 99-166.
    if(nominator8==64)
      sb.append(rem2>=4 ? "+" : "");
    else
    {
      sb.append(rem2==4 ? "+" : (rem2==0 ? "" : String.valueOf(rem2)));
    }
    return sb.toString();
  }

	/**
	 * Unknown face values return the set's value font, as CMFonts.getFont falls back to it.
	 */
	public static Font getThemeFont(int face)
	{
		return getThemeFonts().getFont(face);
	}

	public static Font getArialFont(int face)
	{
		return getArialFonts().getFont(face);
	}
	
  /**
   * A named set of derived fonts sharing one text family, one monospaced family and a base size;
   * setBaseFont rebuilds the whole set at once.
   */
  public static class CMFonts {

		/**
		 * Preference list for the text family; setBaseFont prepends to it, so it grows by one
		 * entry per call.
		 */
		private String[] defaultFontNameList = new String[] {"Arial","Helvetica","SansSerif"};

		private String[] monospacedFontNameList = new String[] {"Arial Monospaced","Monospaced","Courier","Courier New","Arial","Helvetica","SansSerif"};
		private String cmFontsName;
		private int FACE_BASE_SIZE = 11;
		private String FONT_TEXT;
		private String FONT_MONO;
		private Font FONT_TITLE;
		private Font FONT_HEADER;
		private Font FONT_LABEL;
		private Font FONT_VALUE;
		private Font FONT_BOLD;
		private Font FONT_ITALIC;
		private Font FONT_SCRIPT;
		private Font FONT_BUTTON;
		private Font FONT_GRAYED;
		private Font FONT_LEGEND;
		private Font FONT_TINY;
		private Font FONT_FIXED;
		private Font FONT_IMAGE;
		private Font FONT_XLARGE;
		private Font FONT_XHUGE;
		private Font FONT_BOLD_1;
		private Font FONT_PLAIN_1;

		public CMFonts(String name){
			this.cmFontsName = name;
			init();
		}

		private void init(){
			// The monospaced family is resolved once here; later setBaseFont calls reuse it and
			// change only the sizes of the fixed and image fonts.
			FONT_MONO = getFirstAvailable(monospacedFontNameList);
			// Prepends Arial again, so after construction the list begins with two Arial entries;
			// lookup still returns the first match.
			setBaseFont(defaultFontNameList[0],FACE_BASE_SIZE);
		}

		public void setBaseFont(String fontName, int size){
			logger.info("try to set base font to "+fontName +" "+"size "+ size);

			updateDefaultFontNameList(fontName);
			// Null when no listed family is installed, in which case the fonts below are built
			// with a null name.
			this.FONT_TEXT = getFirstAvailable(defaultFontNameList);
			logger.info(" Set base font to "+FONT_TEXT);
			// From base 11 the derived sizes are title 15, header 13, script 12, grayed 10, legend
			// 9, tiny 8, xlarge 17 and xhuge 19; the image font is always size 1.
			this.FACE_BASE_SIZE = size;
			this.FONT_TITLE = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE+4);
			this.FONT_HEADER = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE+2);
			this.FONT_LABEL = new Font(FONT_TEXT,Font.PLAIN,FACE_BASE_SIZE);
			this.FONT_VALUE = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE);
			this.FONT_BOLD = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE);
			this.FONT_ITALIC = new Font(FONT_TEXT,Font.ITALIC,FACE_BASE_SIZE);
			this.FONT_SCRIPT = new Font(FONT_TEXT,Font.ITALIC|Font.BOLD,FACE_BASE_SIZE+1);
			this.FONT_BUTTON = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE);
			this.FONT_GRAYED = new Font(FONT_TEXT,Font.PLAIN,FACE_BASE_SIZE-1);
			this.FONT_LEGEND = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE-2);
			this.FONT_TINY = new Font(FONT_TEXT,Font.ITALIC,FACE_BASE_SIZE-3);
			this.FONT_FIXED = new Font(FONT_MONO,Font.PLAIN,FACE_BASE_SIZE);
			this.FONT_IMAGE = new Font(FONT_MONO,Font.PLAIN,1);
			this.FONT_XLARGE = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE+6);
			this.FONT_XHUGE = new Font(FONT_TEXT,Font.BOLD,FACE_BASE_SIZE+8);
			// These two use the static FACE_BASE rather than this set's size, so a set built at 14
			// still gets 12-point BOLD_1 and PLAIN_1 fonts while FACE_BASE is 11.
			this.FONT_BOLD_1  = new Font(FONT_TEXT,Font.BOLD,FACE_BASE+1);
			this.FONT_PLAIN_1 = new Font(FONT_TEXT,Font.PLAIN,FACE_BASE+1);
			logger.info("Finish set base fond: "+toString());
		}

		private void updateDefaultFontNameList(String defaultFont){
			String[] temp = new String[defaultFontNameList.length+1];
			System.arraycopy(defaultFontNameList,0,temp,1,defaultFontNameList.length);
			temp[0] = defaultFont;
			defaultFontNameList = temp;
		}

		public int getFACE_BASE_SIZE() {
			return FACE_BASE_SIZE;
		}

		/**
		 * Changes only the stored size; the fonts keep their old sizes until setBaseFont runs
		 * again.
		 */
		public void setFACE_BASE_SIZE(int FACE_BASE_SIZE) {
			this.FACE_BASE_SIZE = FACE_BASE_SIZE;
		}

		/**
		 * Changes only the stored name; no font is rebuilt and a later setBaseFont overwrites it.
		 */
		public void setFONT_TEXT(String FONT_TEXT) {
			this.FONT_TEXT = FONT_TEXT;
		}

		public Font getFONT_TITLE() {
			return FONT_TITLE;
		}

		public void setFONT_TITLE(Font FONT_TITLE) {
			this.FONT_TITLE = FONT_TITLE;
		}

		public Font getFONT_HEADER() {
			return FONT_HEADER;
		}

		public void setFONT_HEADER(Font FONT_HEADER) {
			this.FONT_HEADER = FONT_HEADER;
		}

		public Font getFONT_LABEL() {
			return FONT_LABEL;
		}

		public void setFONT_LABEL(Font FONT_LABEL) {
			this.FONT_LABEL = FONT_LABEL;
		}

		public Font getFONT_VALUE() {
			return FONT_VALUE;
		}

		public void setFONT_VALUE(Font FONT_VALUE) {
			this.FONT_VALUE = FONT_VALUE;
		}

		public Font getFONT_BOLD() {
			return FONT_BOLD;
		}

		public void setFONT_BOLD(Font FONT_BOLD) {
			this.FONT_BOLD = FONT_BOLD;
		}

		public Font getFONT_ITALIC() {
			return FONT_ITALIC;
		}

		public void setFONT_ITALIC(Font FONT_ITALIC) {
			this.FONT_ITALIC = FONT_ITALIC;
		}

		public Font getFONT_SCRIPT() {
			return FONT_SCRIPT;
		}

		public void setFONT_SCRIPT(Font FONT_SCRIPT) {
			this.FONT_SCRIPT = FONT_SCRIPT;
		}

		public Font getFONT_BUTTON() {
			return FONT_BUTTON;
		}

		public void setFONT_BUTTON(Font FONT_BUTTON) {
			this.FONT_BUTTON = FONT_BUTTON;
		}

		public Font getFONT_GRAYED() {
			return FONT_GRAYED;
		}

		public void setFONT_GRAYED(Font FONT_GRAYED) {
			this.FONT_GRAYED = FONT_GRAYED;
		}

		public Font getFONT_LEGEND() {
			return FONT_LEGEND;
		}

		public void setFONT_LEGEND(Font FONT_LEGEND) {
			this.FONT_LEGEND = FONT_LEGEND;
		}

		public Font getFONT_TINY() {
			return FONT_TINY;
		}

		public void setFONT_TINY(Font FONT_TINY) {
			this.FONT_TINY = FONT_TINY;
		}

		public Font getFONT_FIXED() {
			return FONT_FIXED;
		}

		public void setFONT_FIXED(Font FONT_FIXED) {
			this.FONT_FIXED = FONT_FIXED;
		}

		public Font getFONT_IMAGE() {
			return FONT_IMAGE;
		}

		public void setFONT_IMAGE(Font FONT_IMAGE) {
			this.FONT_IMAGE = FONT_IMAGE;
		}

		public Font getFONT_XLARGE() {
			return FONT_XLARGE;
		}

		public void setFONT_XLARGE(Font FONT_XLARGE) {
			this.FONT_XLARGE = FONT_XLARGE;
		}

		public Font getFONT_XHUGE() {
			return FONT_XHUGE;
		}

		public void setFONT_XHUGE(Font FONT_XHUGE) {
			this.FONT_XHUGE = FONT_XHUGE;
		}

		public void setCmFontsName(String cmFontsName) {
			this.cmFontsName = cmFontsName;
		}

		public String getBaseFontName() {
			return FONT_TEXT;
		}

		@Override
		public String toString() {
			return "CMFonts{" +
					"cmFontsName='" + cmFontsName + '\'' +
					", FACE_BASE_SIZE='" + FACE_BASE_SIZE + '\'' +
					", FONT_TEXT=" + FONT_TEXT + ", FONT_TITLE=" + FONT_TITLE +
					'}';
		}

		/**
		 * Private, reached through getThemeFont and getArialFont; indices 0 to 16 each map to a
		 * field, and any other value, negative or larger, falls back to FONT_VALUE.
		 */
		private Font getFont(int face){

			switch (face){
				case FACE_TITLE:
					return FONT_TITLE;
				case FACE_HEADER:
					return FONT_HEADER;
				case FACE_LABEL:
					return FONT_LABEL;
				case FACE_VALUE:
					return FONT_VALUE;
				case FACE_BOLD:
					return FONT_BOLD;
				case FACE_ITALIC:
					return FONT_ITALIC;
				case FACE_SCRIPT:
					return FONT_SCRIPT;
				case FACE_BUTTON:
					return FONT_BUTTON;
				case FACE_LEGEND:
					return FONT_LEGEND;
				case FACE_TINY:
					return FONT_TINY;
				case FACE_FIXED:
					return FONT_FIXED;
				case FACE_GRAYED:
					return FONT_GRAYED;
				case FACE_IMAGE:
					return FONT_IMAGE;
				case FACE_XLARGE:
					return FONT_XLARGE;
				case FACE_XHUGE:
					return FONT_XHUGE;
				case FACE_BOLD_1:
					return FONT_BOLD_1;
				case FACE_PLAIN_1:
					return FONT_PLAIN_1;
				default:
					return FONT_VALUE;
			}

		}

		/**
		 * Bold when isToday is true and italic otherwise, both at the set's base size.
		 */
		public Font getLastPriceFont(boolean isToday){
			return isToday?FONT_BOLD:FONT_ITALIC;
		}

  }



}
