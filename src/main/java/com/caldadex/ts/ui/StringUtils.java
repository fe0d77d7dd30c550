package com.caldadex.ts.ui;

import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtils {

	private static final Logger			logger				= LoggerFactory.getLogger( StringUtils.class );
	public static TextVisuals			DEFAULT_STYLE		= null;
	
	/**
	 * validateInput's switch compares class codes by equality, but INPUT_STRING also serves as a
	 * mask covering the LETTERS, ALPHANUM and PASSWORD bits. INPUT_SIZE equals PRICE10 and PRICE32
	 * combined.
	 */
	public static final int 			INPUT_NOTHING 		= 0x0000;		/* - no input 										*/
	public static final int 			INPUT_DOUBLE  		= 0x0001;		/* - floating point									*/
	public static final int 			INPUT_PRICE10 		= 0x0002;		/* - 1/10th fraction								*/
	public static final int 			INPUT_PRICE32 		= 0x0004;   	/* - 32nds price entry scheme						*/
	public static final int 			INPUT_SIZE    		= 0x0006;   	/* - special quantity entry scheme					*/
	public static final int 			INPUT_INTEGER 		= 0x0008;   	/* - integer entry scheme							*/
	public static final int 			INPUT_DIGITS  		= 0x0010;   	/* - numeric characters									*/
	public static final int 			INPUT_NUMBER  		= 0x00FF;   	/* - special numeric code								*/
	public static final int 			INPUT_LETTERS 		= 0x1000;   	/* - mixed-case letters									*/
	public static final int 			INPUT_ALPHANUM		= 0x2000;   	/* - letters and digits									*/
	public static final int 			INPUT_PASSWORD		= 0x4000;
	public static final int 			INPUT_STRING  		= 0xF000;   	/* - letters, digits and whitespace						*/
	public static final int 			INPUT_ANYTHING		= 0xFFFF;
	public static final int 			FRAME_NONE			= 0;			/* no frame at all										*/
	public static final int 			FRAME_ROUNDED		= 1;			/* rounded rectangular frame							*/
	public static final int 			FRAME_RECT			= 2;			/* normal frame											*/
	
	private static final int 			INFINITY			= 99999;   		/* default when a limit is unspecified					*/

	/**
	 * line of characters which can have images instead of glyphs
	 */
	private static ArrayList			imageCharDB			= new ArrayList();

	/**
	 * gap between icons in image string
	 */
	private static int					ICON_GAP			= 2;
	private static Stroke				THICK_LINE			= null;
	public static TextVisuals[]			textVisuals			= new TextVisuals[10];

	/**
	 * Advances from cp one word at a time and returns the end of the last word whose running width
	 * from the start stays under w; w of 0 or less means no limit. A newline ends the line and the
	 * result points just past it. If the first word alone is too wide, cp comes back unchanged.
	 */
	private static int fitWordsToLine(char ar[], int cp, int w, FontMetrics fm) {

		int ip = cp;
		int ep;
		while (cp < ar.length) {
			ep = seekNextSpace(ar, cp);
			if (ep < 0) {
				cp = -ep;
				break;
			}
			Dimension sz = StringUtils.getChunkSize(fm, String.valueOf(ar, ip, ep - ip));
			if (w > 0 && sz.width >= w)
				break;
			cp = ep;
		}
		return cp;
	}

	/**
	 * Without metrics the width is the sum of registered icon widths, each plus ICON_GAP, and the
	 * height is the tallest icon plus ICON_GAP; characters without an icon add nothing.
	 */
	private static Dimension getChunkSize(FontMetrics fm, String s) {

		if (fm != null)
			return new Dimension(fm.stringWidth(s), fm.getHeight());
		char ar[] = s.toCharArray();
		int h = 0;
		int w = 0;
		ImageIcon ic;
		for (int i = 0; i < ar.length; i++)
			if ((ic = StringUtils.lookupIcon(ar[i])) != null) {
				h = Math.max(h, ic.getIconHeight() + ICON_GAP);
				w += ic.getIconWidth() + ICON_GAP;
			}
		return new Dimension(w, h);
	}

	private static ImageIcon lookupIcon(char ch) {

		// The scan runs in registration order, so the first entry for a character wins and later
		// duplicates are never used.
		for (int i = 0; i < imageCharDB.size(); i++) {
			TextVisuals tv = (TextVisuals) imageCharDB.get(i);
			if (tv.cmap == ch)
				return tv.icon;
		}
		return null;
	}

	/**
	 * <P> splits composite text into chunks at tab characters;
	 *     returns null for empty input
	 */
	private static String[] parseCompText(String inp) {

		if (inp == null || inp.length() == 0)
			return null;
		char[] arr = inp.toCharArray();
		int end[] = new int[arr.length];
		int n = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == '\t')
				end[n++] = i;
		}
		// A trailing tab adds no empty last chunk, but tabs in a row do: "a\t\tb" gives "a", "",
		// "b".
		if (arr[arr.length - 1] != '\t')
			end[n++] = arr.length;
		String ret[] = new String[n];
		for (int i = 0; i < n; i++) {
			ret[i] = inp.substring((i == 0) ? 0 : end[i - 1] + 1, end[i]);
		}
		return ret;
	}

	/**
	 * Returns the index after the word and its following blanks, or -(index of the newline + 1)
	 * when a newline ends the word. For "ab cd\nx", from 0 it gives 3 and from 3 it gives -6.
	 */
	private static int seekNextSpace(char ar[], int cp) {

		while (cp < ar.length && ar[cp] != '\n' && !Character.isWhitespace(ar[cp]))
			cp++;
		if (cp < ar.length && ar[cp] == '\n')
			return -(cp + 1);
		while (cp < ar.length && ar[cp] != '\n' && Character.isWhitespace(ar[cp]))
			cp++;
		return cp;
	}
	
	public static String elipsifyString(String label, FontMetrics fm, int totalWidth, int pad) {
		boolean elipsify = false;
		// Drops one trailing character per measurement until width plus pad fits totalWidth; if
		// any were dropped, the last three kept characters become "...".
		while ( true ) {
			int width = fm.stringWidth( label )+pad;
			if ( width <= totalWidth || label.length() == 0 ) {
				break;
			} else {		
				label = label.substring(0, label.length() - 1);
				elipsify=true;
			}
		}
		if ( elipsify )
			label = label.substring(0, Math.max(0, label.length() - 3))+"...";
		return label;
	}
	
	public static String addDotDotDot(String s, int lw, int mw, FontMetrics fm) {
		return addDotDotDot(s, lw, mw, fm, "...");
	}

	public static String addDotDotDot(String s, int lw, int mw, FontMetrics fm, String ddd) {

		if (s == null || s.length() <= 0 || fm.stringWidth(s) <= mw)
			return s;
		// Keeps the longest prefix, of at least one character, for which the prefix plus ddd, 2
		// pixels and lw stays within mw; if no prefix overflows, only the last character is
		// dropped.
		int dsz = fm.stringWidth(ddd) + 2;
		int ofs = 2;
		while (ofs < s.length()) {
			if (fm.stringWidth(s.substring(0, ofs)) + dsz + lw > mw) {
				break;
			}
			ofs++;
		}
		return s.substring(0, ofs - 1) + ddd;
	}

	/**
	 * @param inp text of tab separated chunks; a chunk starting with form feed
	 * and a digit uses the visuals of that index
	 * returns list of lines, each a list of TextVisuals rectangles
	 */
	public static List compileCompText(Graphics g, int w, String inp, TextVisuals[] lst) {

		if (inp == null || inp.length() == 0)
			return null;
		TextVisuals dv = getDefaultVisuals();
		String[] cs = parseCompText(inp);
		int lx = 0, ly = 0;
		int lh = 0, lw = w;
		TextVisuals tv;
		List sr = new ArrayList();
		List lc = new ArrayList();
		for (int i = 0; i < cs.length; i++) {
			char ar[] = cs[i].toCharArray();
			int cp = 0;
			tv = (lst != null && i < lst.length && lst[i] != null)
					? lst[i]
					: dv;
			if (ar.length >= 2 && ar[0] == '\f' && Character.isDigit(ar[1]) && lst != null) {
				// Character.digit('0', 10) is 0, so it is just the digit's value; the "\f" and the
				// digit are skipped and never shown.
				int it = Character.digit(ar[1], 10) - Character.digit('0', 10);
				// && binds tighter than ||, so the index is taken when it is within lst, or when a
				// global entry exists at it.
				if (it < lst.length || it < textVisuals.length && textVisuals[it] != null) {
					cp += 2;
					tv = (it < lst.length && lst[it] != null) ? lst[it] : textVisuals[it];
				}
			}
			// When there is no Graphics, or the visuals use the very
			// FontCache.getArialFont(FontCache.FACE_IMAGE) instance, metrics stay null and the
			// chunk is measured as image characters.
			// renderCompiled makes the same identity test to draw icons, so the two tests must
			// stay in step.
			FontMetrics fm = (g == null || tv.font == FontCache.getArialFont(FontCache.FACE_IMAGE))
					? null
					: g.getFontMetrics(tv.font);
			int ep;
			// The loop also ends when nothing fits at the very start of a chunk, because the
			// result is then 0.
			while (cp < ar.length && (ep = fitWordsToLine(ar, cp, lw, fm)) != 0) {
				// A word wider than an empty line goes on it alone.
				if (ep == cp && lx == 0)
					ep = Math.abs(seekNextSpace(ar, cp));
				// A break follows when nothing fitted (ep equals cp) or the fitted text ended with
				// a newline; that newline is left out of the text.
				boolean hr = (ep == cp || (ep <= ar.length && ar[ep - 1] == '\n'));
				if (ep > cp) {
					TextVisuals t = (TextVisuals) tv.clone();
					t.text = cs[i].substring(cp, (hr) ? ep - 1 : ep);
					// Only a piece that stops short of the chunk's end is trimmed; the chunk's
					// last piece keeps its blanks and they count in its width.
					if (ep < ar.length)
						t.text = t.text.trim();
					Dimension sz = getChunkSize(fm, t.text);
					t.base = (fm == null) ? 0 : fm.getAscent();
					t.orig.x = lx;
					t.orig.y = ly;
					t.size.width = sz.width;
					t.size.height = sz.height + t.lnsp;
					// boxed text gets room for its frame
					if ((tv.attr & TextVisuals.ATTR_FRAMELABEL) != 0) {
						t.orig.x += 3;
						t.size.width += 4;
					}
					if (t.font == null)
						t.font = dv.font;
					if (t.fore == null)
						t.fore = dv.fore;
					// fxc1 defaults to the foreground at alpha 128; renderCompiled also draws the
					// attribute lines in it.
					if (t.fxc1 == null)
						t.fxc1 = new Color(t.fore.getRed(), t.fore.getGreen(), t.fore.getBlue(),128);
					// The gradient is cyclic with a period of half the piece height, and is built
					// only when back is unset and fxc2 is given.
					if (t.back == null && t.fxc1 != null && t.fxc2 != null)
						t.back = new GradientPaint(0, 0, t.fxc1, 0, t.size.height / 2, t.fxc2, true);
					lh = Math.max(lh, t.size.height);
					// The remaining width shrinks as pieces are placed, so the next chunk on the
					// same line wraps sooner.
					lw -= t.size.width;
					lx += t.size.width;
					cp = ep;
					lc.add(t);
				}
				// A chunk that did not fit completely always closes the line; one that fit
				// entirely lets the next chunk continue on it while width remains.
				if (hr || ep < ar.length || (w > 0 && lw <= 0)) {
					if (!lc.isEmpty()) {
						sr.add(lc);
						lc = new ArrayList();
					}
					lx = 0;
					ly += lh;
					lh = 0;
					lw = w;
				}
			}
		}
		if (!lc.isEmpty())
			sr.add(lc);
		// Every piece on a line gets the line's largest base and height, so mixed fonts share one
		// baseline and one fill height.
		for (int i = 0; i < sr.size(); i++) {
			List a = (ArrayList) sr.get(i);
			int b = 0, h = 0;
			for (int j = 0; j < a.size(); j++) {
				b = Math.max(b, ((TextVisuals) a.get(j)).base);
				h = Math.max(h, ((TextVisuals) a.get(j)).size.height);
			}
			for (int j = 0; j < a.size(); j++) {
				((TextVisuals) a.get(j)).base = b;
				((TextVisuals) a.get(j)).size.height = h;
			}
		}
		return sr;
	}

	public static void defineImageChar(TextVisuals tv) {

		imageCharDB.add(tv);
	}

	/**
	 * converts binary price into a string for the given radix (typically 256, but others possible)
	 */
	public static String format32ndPrice(double val, int rdx) {

		// Only rdx 10 prints the plain decimal; every other radix rounds the fraction to 256ths.
		// 99.515625 gives 132/256, which is 16 thirty-seconds and 4 eighths: "99-16+". With rdx
		// 256, 99.25 gives "99-08"; with rdx 64 an eighth count of 4 or more prints "+" and
		// smaller ones are dropped.
		if (rdx == 10)
			return String.valueOf(val);
		int lhs = (int) val;
		int rhs = (int) ((val - lhs) * 256 + 0.5);
		if (rhs >= 256) {
			lhs++;
			rhs -= 256;
		}
		int f32 = rhs / 8;
		int f08 = rhs - f32 * 8;
		String xx = String.valueOf(f32);
		return String.valueOf(lhs) +
			'-' +
			((f32 < 10 && rdx == 256) ? '0' + xx : xx) +
			((rdx == 64)
				? (f08 >= 4 ? "+" : "")
				: (f08 == 4 ? "+" : (f08 == 0 ? "" : String.valueOf(f08))));
	}

	/**
	 * returns base line of text of font given rectangular area height
	 */
	public static int getBaseLine(int y, int h, FontMetrics fm) {

		// Centers the ascent in h: y 10, h 20 and ascent 12 give 10 + 4 + 12 = 26.
		return y + (h - fm.getAscent()) / 2 + fm.getAscent();
	}

	public static TextVisuals getDefaultVisuals() {

		// Created once and shared, so changing the returned object changes the default for every
		// later compile.
		if (DEFAULT_STYLE == null)
			DEFAULT_STYLE = new TextVisuals(FontCache.getArialFont(FontCache.FACE_LABEL), Color.darkGray);
		return DEFAULT_STYLE;
	}


	/**
	 * @return em width in pixels
	 */
	public static int getEmWidth() {

		return 8;
	}

	public static Stroke getThickLine() {

		// The dash array has a zero gap, so the stroke draws solid with round caps and joins; one
		// instance is cached.
		if (THICK_LINE == null)
			THICK_LINE = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] {
				1.5f,
				0f
			}, 0f);
		return THICK_LINE;
	}

	/**
	 * @param sav previous value whose whole part is used when the input starts with '-'
	 */
	public static double parse32ndPrice(String inp, String sav) {

		// "99-16+" gives 99 + 16/32 + 1/64 = 99.515625, and "99-163" gives 99 + 0.5 + 3/256. A
		// third digit counts only when there is no '+', and a single digit is read as 32nds.
		// Without a '-', "99" gives 99 and "99+" gives 99 + 1/64. A leading '-' with no sav to use
		// gives only the '+' part (1/64 or 0).
		int dpt = inp.indexOf('-');
		int end = inp.indexOf('+');
		int lhs = 0;
		double rhs = 0.0;
		double f08 = (end > 0) ? 1.0 / 64.0 : 0.0;
		if (dpt > 0) {
			lhs = Integer.parseInt(inp.substring(0, dpt));
			if (end < 0)
				end = inp.length();
			if (end > dpt) {
				char[] arr = inp.substring(dpt + 1, end).toCharArray();
				if (arr.length >= 2) {
					rhs = (10 * Character.digit(arr[0], 10) + Character.digit(arr[1], 10)) / 32.0;
					if (arr.length == 3 && end == inp.length())
						rhs += Character.digit(arr[2], 10) / 256.0;
				} else if (arr.length == 1)
					rhs = Character.digit(arr[0], 10) / 32.0;
			}
		} else if (dpt == 0 && sav != null) {
			// A leading '-' takes the whole number from sav; the int cast discards sav's fraction.
			lhs = (int) parse32ndPrice(sav, null);
			rhs = parse32ndPrice("0" + inp, null) - f08;
		} else if (dpt < 0 && end != 0 && inp.length() > 0) {
			lhs = Integer.parseInt(end < 0 ? inp : inp.substring(0, end));
		}
		return lhs + rhs + f08;
	}

	public static String[] parseLines(String inp) {

		return parseLines(inp,'|');
	}

	/**
	 * Splits at sep and at newlines; k separators always give k+1 entries, with empty fields as
	 * "". "a||b" gives ["a","","b"], "" gives [""], and null gives an empty array.
	 */
	public static String[] parseLines(String inp,char sep) {

		if (inp == null)
			return new String[0];
		char[] arr = inp.toCharArray();
		int n = 1, p = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == sep || arr[i] == '\n')
				n++;
		}
		String val[] = new String[n];
		n = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == sep || arr[i] == '\n') {
				val[n++] = (p == i) ? "" : inp.substring(p, i);
				p = i + 1;
			}
		}
		val[val.length - 1] = (p >= arr.length) ? "" : inp.substring(p, arr.length);
		return val;
	}

	public static List renderCompiled(Graphics g, int x, int y, int w, int h, List sr) {

		return renderCompiled(g, x, y, w, h, sr, null, null);
	}

	public static Dimension getCompiledSize(List lst,int dw,int dh) {
		
		Dimension siz=new Dimension(0,0);
		if(lst==null)return siz;

		int hgt,wid;
		List row;
		TextVisuals vis;

        for(int i=0;i<lst.size();i++){
        	hgt=wid=0;
        	row=(ArrayList)lst.get(i);
        	for(int j=0;j<row.size();j++){
    			vis=(TextVisuals)row.get(j);
    			wid+=vis.size.width;
    			hgt=Math.max(hgt,vis.size.height);	
        	}
			siz.height+=hgt;
			siz.width=Math.max(siz.width,wid);
        }	
		// Margins are added on both sides: lines 80 and 60 wide and 14 and 16 tall, with dw 2 and
		// dh 3, give 84 by 36.
		siz.width+=dw*2;
		siz.height+=dh*2;
		return siz;
	}

	/**
	 * alignments per line: 2 left, 4 right, 0 center;
	 * a non-null forceColor paints everything in that color
	 */
	public static List renderCompiled(Graphics g, int x, int y, int w, int h, List sr, int[] alignments, Color forceColor) {

		if (sr == null || w <= 0 || h <= 0)
			return sr;
		Graphics2D g2 = (Graphics2D) g;
		List lc;
		int as = 2;
		int dx = 0;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// No later step changes the color while forceColor is set, so fills, text and lines all
		// take it, and icons become filled rectangles of their size.
		if (forceColor != null)
			g2.setColor(forceColor);
		for (int i = 0; i < sr.size(); i++) {
			lc = (ArrayList) sr.get(i);
			// An alignment carries over to later lines that have no entry; a value other than 2, 4
			// or 0 keeps the previous line's offset.
			if (alignments != null && i < alignments.length)
				as = alignments[i];
			if (as == 2)
				dx = 0;
			else {
				int tw = 0;
				for (int j = 0; j < lc.size(); j++)
					tw += ((TextVisuals) lc.get(j)).size.width;
				if (as == 4)
					dx = w - tw;
				else if (as == 0)
					dx = (w - tw) / 2;
			}
			for (int j = 0; j < lc.size(); j++) {
				TextVisuals tv = (TextVisuals) lc.get(j);
				int sx = x + tv.orig.x + dx;
				int sy = y + tv.orig.y;
				// Drawing stops at the first piece whose top lies at or below h; later lines are
				// not visited.
				if (tv.orig.y >= h)
					return sr;
				if (tv.back == null && tv.fill == null)
					;
				else {
					if (forceColor == null) {
						if (tv.back != null)
							g2.setPaint(tv.back);
						else {
							g2.setColor(tv.fill);
						}
					}
					g2.fillRect(sx, sy, tv.size.width, tv.size.height + 1);
				}
				if (tv.font != FontCache.getArialFont(FontCache.FACE_IMAGE)) {
					if (forceColor == null)
						g2.setColor(tv.fore);
					g2.setFont(tv.font);
					g2.drawString(tv.text, sx, sy + tv.base);
				} else {
					char[] arr = tv.text.toCharArray();
					ImageIcon ic;
					for (int k = 0; k < arr.length; k++)
						if ((ic = lookupIcon(arr[k])) != null) {
							if (forceColor != null)
								g2.fillRect(sx, sy + tv.base - ic.getIconHeight() + 1, ic.getIconWidth(), ic.getIconHeight());
							else
								g2.drawImage(ic.getImage(), sx, sy + tv.base - ic.getIconHeight() + 1, null);
							// Icons advance by width plus ICON_GAP, matching getChunkSize.
							sx += ic.getIconWidth() + ICON_GAP;
						}
					sx = x + tv.orig.x + dx;
				}
				if (forceColor == null)
					g2.setColor(tv.fxc1);
				// attribute bits: 1 line at base line, 2 line above base line, 4 box
				if ((tv.attr & TextVisuals.ATTR_UNDERSCORE) != 0)
					g2.drawLine(sx, sy + tv.base, sx + tv.size.width, sy + tv.base);
				if ((tv.attr & TextVisuals.ATTR_STRIKETHRU) != 0)
					g2.drawLine(sx, sy + tv.base - 3, sx + tv.size.width, sy + tv.base - 3);
				if ((tv.attr & TextVisuals.ATTR_FRAMELABEL) != 0)
					g2.drawRect(sx - 2, sy, tv.size.width + 3, tv.size.height);
			}
		}
		return sr;
	}

	public static Rectangle renderFancyTextGuessAA(Graphics g, String s, int x, int y, int style, Color c) {

		return renderFancyText(g, s, x, y, style, c, true);
	}

	public static Rectangle renderFancyText(Graphics g, String s, int x, int y, int style, Color c, boolean aa) {

		// The aa argument is overwritten here, so both entry points antialias.
		aa = true;
		Graphics2D g2 = (Graphics2D) g;
		Color old = g2.getColor();
		if (s == null || s.length() == 0)
			return null;
		FontMetrics fm = g.getFontMetrics();
		Rectangle box = new Rectangle(x, y - fm.getAscent() + 1, fm.stringWidth(s), fm.getAscent() + fm.getDescent());
		Object oldAA = GUIUtils.setRenderingHint(
				g2,
				RenderingHints.KEY_ANTIALIASING,
				aa ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		Object oldTextAA = GUIUtils.setRenderingHint(
				g2,
				RenderingHints.KEY_TEXT_ANTIALIASING,
				aa ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// draws a halo around the text
		if ((style & 0x60) != 0) {
			// The inner ring of eight offsets uses c and the outer ring c brightened twice; the
			// text itself is then drawn in the color the Graphics had on entry.
			g2.setColor(c);
			g2.drawString(s, x - 1, y);
			g2.drawString(s, x + 1, y);
			g2.drawString(s, x, y - 1);
			g2.drawString(s, x, y + 1);
			g2.drawString(s, x - 1, y - 1);
			g2.drawString(s, x + 1, y - 1);
			g2.drawString(s, x - 1, y + 1);
			g2.drawString(s, x + 1, y + 1);
			g.setColor(c.brighter().brighter());
			g2.drawString(s, x - 2, y);
			g2.drawString(s, x + 2, y);
			g2.drawString(s, x, y - 2);
			g2.drawString(s, x, y + 2);
			g2.drawString(s, x + 1, y - 2);
			g2.drawString(s, x + 2, y - 1);
			g2.drawString(s, x - 1, y + 2);
			g2.drawString(s, x - 2, y + 1);
			g2.setColor(old);
			// The halo reaches 2 pixels out, so the returned box grows by 2 on each side.
			box.x -= 2;
			box.y -= 2;
			box.width += 4;
			box.height += 4;
		}
		g2.drawString(s, x, y);
		// underline
		if ((style & 0x80) != 0) {
			g2.setColor(Color.darkGray);
			g2.drawLine(x, y + 1, x + g2.getFontMetrics().stringWidth(s), y + 1);
			g2.setColor(old);
		}
		// Puts back the hint values returned when they were set above.
		GUIUtils.setRenderingHint(g2, RenderingHints.KEY_ANTIALIASING, oldAA);
		GUIUtils.setRenderingHint(g2, RenderingHints.KEY_TEXT_ANTIALIASING, oldTextAA);
		return box;
	}

	public static List renderFramed(Graphics g, int x, int y, int dy, int w, int h, String s, TextVisuals[] t, int fr, int xm, int ym, Color fg, Color bg, int[] alignments) {

		return renderFramed(g, x, y, dy, w, h, compileCompText(g, w, s, t), fr, xm, ym, fg, bg, 0, alignments);
	}

	public static List renderFramed(Graphics g, int x, int y, int dy, int w, int h, List sr, int fr, int xm, int ym, Color fg, Color bg, int sh, int[] alignments) {

		int xf = x, yf = y, wf = w, hf = h;
		// Margins grow the frame outward on every side; the text position stays at x, y.
		if (xm != 0 || ym != 0) {
			xf -= xm;
			yf -= ym;
			wf += xm * 2;
			hf += ym * 2;
		}
		if (bg != null && fr != FRAME_NONE) {
			g.setColor(bg);
			if (fr == FRAME_ROUNDED)
				g.fillRoundRect(xf, yf, wf, hf, 12, 12);
			else if (fr == FRAME_RECT)
				g.fillRect(xf, yf, wf, hf);
		}
		if (fg != null && fr != FRAME_NONE) {
			g.setColor(fg);
			// The outline is 1 pixel smaller than the fill so it lies on the filled area; corner
			// arcs are 12 pixels.
			if (fr == FRAME_ROUNDED)
				g.drawRoundRect(xf, yf, wf - 1, hf - 1, 12, 12);
			else if (fr == FRAME_RECT)
				g.drawRect(xf, yf, wf - 1, hf - 1);
		}
		// The shadow draws the text in bg at every offset within sh, (2*sh+1)^2 - 1 copies (8 for
		// sh 1), before the normal pass at x+1 goes on top.
		if (sh > 0)
			for (int sy = -sh; sy <= sh; sy++)
				for (int sx = -sh; sx <= sh; sx++)
					if (sx != 0 || sy != 0)
						renderCompiled(g, x + 1 + sx, y + dy + sy, w, h, sr, alignments, bg);
		return renderCompiled(g, x + 1, y + dy, w, h, sr, alignments, null);
	}

	/**
	 * @param w input field width
	 * @param f font
	 * @param cp cursor position, negative for no cursor
	 * @param cc cursor drawing color
	 */
	public static int renderInput(Graphics2D g, int x, int y, int w, int h, char[] eb, Font f, Color fg, Color bg, Color cc, int cp, int tc, int a) {

		return renderInput(g, x, y, w, h, eb, f, fg, bg, cc, null, cp, tc, a);
	}

	public static int renderInput(Graphics2D g, int x, int y, int w, int h, char[] eb, Font f, Color fg, Color bg, Color cc, Color sc, int cp, int tc, int a) {

		boolean fit = true;
		int m = 3;
		int z = 0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (f != null)
			g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		String s = String.valueOf(eb).trim();
		// When the trimmed text is too wide, leading characters are dropped until the tail fits
		// within w minus the 3-pixel margin, so the end stays visible.
		if (fm.stringWidth(s) >= w - m) {
			fit = false;
			for (int i = 0; i < s.length(); i++) {
				if (fm.stringWidth(s.substring(i, s.length())) < w - m) {
					s = s.substring(i, s.length());
					break;
				}
			}
		}
		if (bg != null) {
			g.setColor(bg);
			g.fillRect(x, y, w, h);
		}
		// Clipped text, a negative alignment or a visible cursor always align left.
		if (!fit || a < 0 || cp >= 0)
			a = 2;
		// 2 left, 0 center, 4 right
		switch (a) {
			default:
				z = m;
				break;
			case 0:
				z = m + (w - fm.stringWidth(s)) / 2;
				break;
			case 4:
				z = w - m - fm.stringWidth(s);
				break;
		}
		if (sc != null) {
			g.setColor(sc);
			g.fillRect(x + z - 1, y + 1, fm.stringWidth(s) + 2, h - 2);
		}
		g.setColor((fg == null) ? Color.darkGray : fg);
		g.drawString(s, x + z, getBaseLine(y, h, fm) - 2);
		// The cursor shows only on even tc, so stepping tc makes it blink; its x is measured on
		// the buffer from where the shown text starts up to cp.
		if (cp >= 0 && tc % 2 == 0) {
			String originalString = String.valueOf(eb);
			int st = originalString.lastIndexOf(s);
			int p = x + z + fm.stringWidth(originalString.substring(Math.min(st, cp), cp));
			g.setColor((cc == null) ? Color.darkGray : cc);
			g.drawLine(p, y + 1, p, y + h - 2);
		}
		return h;
	}

	public static List renderTextArea(Graphics g, int x, int y, int w, int h, String inp, TextVisuals[] lst) {

		return renderCompiled(g, x, y, w, h, compileCompText(g, w, inp, lst));
	}

	public static boolean validateInput(char[] buf, char ch, int cls) {

		// Negative limits become INFINITY and a negative pos counts nothing, so only the character
		// class decides.
		return validateInput(buf, ch, cls, -1019, -1019, -1019);
	}

	public static boolean validateInput(char[] buf, char ch, int cls, int lhs, int rhs, int pos) {

		int n0 = 0;
		int nd = 0;
		int nl = 0;
		int nn = 0;
		int np = 0;
		int nr = 0;
		int ns = 0;
		char x;
		if (lhs < 0)
			lhs = INFINITY;
		if (rhs < 0)
			rhs = INFINITY;
		boolean ok = false;
		// Counts only characters before pos, so buf must hold at least pos characters; a negative
		// pos counts nothing.
		for (int i = 0; i < pos; i++) {
			x = buf[i];
			if (Character.isDigit(x)) {
				n0++;
				if (nd > 0)
					nr++;
				else
					nl++;
			} else if (x == DECIMAL_POINT) {
				nd++;
			} else if (x == '-') {
				// A '-' before any digit counts as a sign; after digits it acts as the separator
				// for 32nds, and otherwise blocks any further '-' in INPUT_INTEGER.
				if (n0 == 0)
					nn++;
				else if (cls == INPUT_PRICE32)
					nd++;
				else
					nn = INFINITY;
			} else if (x == '+') {
				if (cls == INPUT_PRICE10 && n0 > 0 && nd >= 0) {
					np++;
				} else if ((cls == INPUT_PRICE32) && n0 > 0 && nd == 1) {
					np++;
				} else
					np = INFINITY;
			} else {
				ns++;
			}
		}
		switch (cls) {
			case INPUT_DOUBLE:
			case INPUT_PRICE10:
			case INPUT_PRICE32:
				ok = Character.isDigit(ch) ||
					(ch == '-') ||
					ch == 'i' ||
					ch == '+' ||
					ch == '=' ||
					ch == ' ' ||
					ch == '/' ||
					ch == DECIMAL_POINT;
				break;
			case INPUT_SIZE:
				ok = Character.isDigit(ch) || ch == '-' || ch == 'i' || ch == DECIMAL_POINT;
				break;
			case INPUT_INTEGER:
				// A '-' is accepted only when no '-' occurs before pos.
				ok = Character.isDigit(ch) || (ch == '-' && nn == 0);
				break;
			case INPUT_DIGITS:
				ok = Character.isDigit(ch);
				break;
			case INPUT_LETTERS:
				ok = Character.isLetter(ch);
				break;
			case INPUT_ALPHANUM:
				ok = Character.isLetterOrDigit(ch);
				break;
			case INPUT_STRING:
				ok = Character.isLetterOrDigit(ch) || Character.isWhitespace(ch);
				break;
			case INPUT_PASSWORD:
			case INPUT_ANYTHING:
				ok = true;
				break;
			default:
				ok = false;
				break;
		}
		if ((cls == INPUT_DOUBLE || cls == INPUT_PRICE10 || cls == INPUT_PRICE32 || cls == INPUT_SIZE)
				&& Character.isDigit(ch) && nd > 0)
			ok = ok && nr <= rhs;
		// The length limit pos < lhs applies only to digit, integer, text and anything classes;
		// price, double and size input is not length-limited here.
		if (cls == INPUT_DIGITS ||
				cls == INPUT_INTEGER ||
				(cls & INPUT_STRING) != 0 ||
				cls == INPUT_ANYTHING)
			ok = ok && pos < lhs;
		return ok;
	}

	public static void setGlobalVisuals(int idx, Font fnt, Color rgb) {

		// Out-of-range indexes are ignored; the ten slots match the single digit after "\f" in
		// compileCompText.
		if (idx >= 0 && idx < textVisuals.length)
			textVisuals[idx] = new TextVisuals(fnt, rgb);
	}

	/**
	 * @param h available height, limits the number of lines
	 */
	public static String[] wordWrapString(Graphics g, int w, int h, String s) {
		/* splits the string into lines by given width;
		 * lines still exceeding the width are ...'ized
		 */
		char[] ar = s.toCharArray();
		int nc = ar.length;
		// ci[i] holds the end of line i; counting stops once a line reaches the end of the text.
		int[] ci = new int[nc];
		FontMetrics fm = g.getFontMetrics();
		int rh = fm.getHeight() - 2;
		int cp = 0;
		int nl = 1;
		for (int i = 0; i < nc; i++) {
			ci[i] = fitWordsToLine(ar, cp, w, fm);
			if (ci[i] == cp)
				ci[i] = Math.abs(seekNextSpace(ar, cp));
			if (ci[i] == nc)
				break;
			nl++;
			cp = ci[i];
		}
		// Lines are capped at h divided by the font height less 2 pixels; h smaller than one row
		// gives an empty array.
		nl = Math.min(nl, h / rh);
		String[] rs = new String[nl];
		cp = 0;
		for (int i = 0; i < Math.min(ci.length, nl); i++) {
			if (ci[i] > 0)
				rs[i] = s.substring(cp, (ci[i] < ar.length && ar[ci[i] - 1] == '\n') ? ci[i] - 1 : ci[i]).trim();
			else
				rs[i] = "";
			// A line still wider than w, such as one long word, is shortened with "...".
			if (fm.stringWidth(rs[i]) > w)
				rs[i] = addDotDotDot(rs[i], 0, w, fm);
			cp = ci[i];
		}
		return rs;
	}

	/**
	 * Shrink the supplied Font to fit in the given space limit.
	 * 
	 * @param width
	 *            the width within which we try to fit our text and font.
	 * @param text
	 *            String that we wish to fit into the given width.
	 * @param desiredFont
	 *            the desired font, i.e. the one to print at.
	 * @param widget
	 *            the widget to use.
	 * @param minSize
	 *            the size at which shrinking stops.
	 * @return a version of the desired font of a size that can fit in the given
	 *         space. If the desired font is too big, it is reduced one point
	 *         at a time until it fits or minSize is reached.
	 */
	public static Font shrinkFontToFit(int width, String text, Font desiredFont, Component widget, int minSize) {
		float decrement = 1.0f;
		Font font = desiredFont;
		float size = font.getSize();
		int swidth = 0;
		while (true) {
			// Compute the current text width in our font
			swidth = SwingUtilities.computeStringWidth(widget.getFontMetrics(font), text);
			// If the text is too wide, reduce the font size
			// otherwise, return the font.
			if (swidth < width) {
				if (size < desiredFont.getSize()) {
					if (logger.isDebugEnabled())
						logger.debug(String.format("String %s, final width: %3d", text, swidth));
				}
				break;
			} else {
				size -= decrement;
				font = font.deriveFont(size);
				if (logger.isDebugEnabled())
					logger.debug(String.format("String %s, width %3d > avail. width, %3d; shrinking font size to %3fpt", text, swidth, width, size));
				// Sizes step by whole points from the desired size, so the stop needs minSize to
				// be hit exactly; the font at minSize is returned without being measured.
				if (size == minSize) {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Reached min size, %f", size));
					}
					break;
				}
			}
		}
		if (swidth > width) {
			logger.debug("Font size still too big! " + swidth + " fitting to " + width);
		}
		return font;
	}

	/**
	 * Shrink the supplied Font to fit in the given space limit.
	 * 
	 * @param width
	 *            the width within which we try to fit our text and font.
	 * @param text
	 *            String that we wish to fit into the given width.
	 * @param desiredFont
	 *            the desired font, i.e. the one to print at.
	 * @param g
	 *            the graphics used to measure the text.
	 * @return a version of the desired font of a size that can fit in the given
	 *         space. If the desired font is too big, it is reduced one point
	 *         at a time, at most MAX_TRIES times.
	 */
	public static Font shrinkFontToFit(int width, String text, Font desiredFont, Graphics g) {
		Font font = desiredFont;
		int size = font.getSize();
		int swidth = 0;
		int MAX_TRIES = 9;
		// Unlike the Component overload, a width equal to the limit fits; after nine shrinks the
		// returned font is nine points smaller and unmeasured.
		for (int i = 0; i < MAX_TRIES; i++) {
			// Compute the current text width in our font
			swidth = SwingUtilities.computeStringWidth(g.getFontMetrics(font), text);
			// If the text is too wide, reduce the font size
			// otherwise, return the font.
			if (swidth <= width) {
				break;
			} else {
				size--;
				font = font.deriveFont((float) size);
				if (logger.isDebugEnabled())
					logger.debug(String.format("String %s, width %3d > avail. width, %3d; shrinking font size to %2dpt", text, swidth, width, Integer
							.valueOf(size)));

			}
		}

		if (swidth > width) {
			logger.debug("Font size still too big!");
		}
		return font;
	}
	
	public static String truncateString(String str,char c,boolean includeC){
		if (str.lastIndexOf(c) < 0)
			return str;
		// For "a.b.c" and '.', false gives "a.b" (c removed) and true gives "a.b." (c kept).
		return truncateString(str,str.length()-str.lastIndexOf(c)-(includeC?1:0));
	}
	/**
	 * Removes the last lastNChars characters; null gives "".
	 */
	public static String truncateString(String str, int lastNChars) {
		if(str==null)return "";
		return str.substring(0, str.length() - lastNChars);
	}

	public static void main(String args[]) {

		String text = "Bought 5 MM";
		JPanel p = new JPanel();
		int size = 14;
		Font font = FontCache.getArialFont(FontCache.FACE_BOLD).deriveFont((float) size);
		shrinkFontToFit(3, text, font, p, 0);
		for (int i = 0; i < 9; i++) {
			int swidth = SwingUtilities.computeStringWidth(p.getFontMetrics(font), text);
			System.out.println(String.format("String %s, width %3d > avail. width, %3d; shrinking font size to %2dpt", text, swidth, 0, size));
			size--;
			font = font.deriveFont((float) size);
		}
	}
	/**
	 * The decimal separator is taken from the default locale when the class loads; it is ',' in
	 * some locales.
	 */
	public static final DecimalFormat	DECIMAL_FORMAT=new DecimalFormat();
	public static final char    DECIMAL_POINT     = DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();     /* input is stored using this character                 */
}
