package com.caldadex.ts.ui.controls;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class AlignedRowLayoutTest {

	private static JLabel sized(int w, int h) {
		JLabel l = new JLabel();
		l.setPreferredSize(new Dimension(w, h));
		return l;
	}

	@Test
	public void placesRowsByNameCentredInAFixedContainer() {
		JPanel p = new JPanel(new AlignedRowLayout(12, 12, false));
		JLabel title = sized(50, 20), region = sized(40, 10), phone = sized(30, 16), bad = sized(99, 99);
		p.add(title, "0L");
		p.add(region, "1L");
		p.add(phone, "1R");
		p.add(bad, "xL"); // not a row number: left out of the layout

		// widest row 40+12+30 and rows 20+16, plus the margins on both sides
		assertEquals(new Dimension(106, 60), p.getPreferredSize());

		p.setSize(200, 100);
		p.doLayout();
		// rows start at (100-36)/2; left items start at (200-82)/2, right items end at width - (200-82)/2
		assertEquals(new Rectangle(59, 32, 50, 20), title.getBounds());
		assertEquals(new Rectangle(59, 55, 40, 10), region.getBounds());
		assertEquals(new Rectangle(111, 52, 30, 16), phone.getBounds());
		assertEquals(new Rectangle(0, 0, 0, 0), bad.getBounds());
	}
}
