/*
 * Builds one Swing window from the control library and shows each control's events on a shared
 * status label. open creates the label first because every listener closes over it. It then builds
 * each control, lays the controls out one per row in a single-column grid with the label at the
 * bottom, and shows the frame. row puts two components side by side.
 */
package com.caldadex.examples;

import com.caldadex.ts.credit.client.gui.lib.CMComboBox;
import com.caldadex.ts.ui.ComponentFactoryImpl;
import com.caldadex.ts.ui.Params;
import com.caldadex.ts.ui.StringUtils;
import com.caldadex.ts.ui.VisibilityManager;
import com.caldadex.ts.ui.controls.DateTime;
import com.caldadex.ts.ui.controls.DateTimePicker;
import com.caldadex.ts.ui.controls.HyperlinkLabel;
import com.caldadex.ts.ui.controls.InputField;
import com.caldadex.ts.ui.controls.VistaButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * One window built from the client's Swing control library. Type a letter in the feed field to
 * filter its list (space opens the whole list); "Show values" writes every control's value to the
 * status line.
 */
public class ControlsExample {

	public static void main(String[] args) {
		// Swing components are built and shown on the event dispatch thread, so main only queues
		// open.
		SwingUtilities.invokeLater(ControlsExample::open);
	}

	private static void open() {
		JLabel status = new JLabel(" ");

		InputField feed = new InputField("Feed: ", 14, 0, StringUtils.INPUT_STRING,
				e -> status.setText("Feed chosen: " + e.getActionCommand()));
		feed.attachPopup(new String[] { "SecureConnect", "FastConnect", "Frankfurt", "London", "New York" }, false);
		// The field starts on the first entry of its popup list.
		feed.setText("SecureConnect");

		CMComboBox venue = new CMComboBox(new Object[] { "Matching", "Auction", "Negotiation" });
		venue.addSeparator(2);
		venue.addActionListener(e -> status.setText("Combo: " + venue.getSelectedItem()));

		// The picker starts at the current time and lays out its parts left-aligned with a 2 px
		// horizontal gap and no vertical gap.
		DateTimePicker when = new DateTimePicker(VisibilityManager.ALL_ENABLED, new DateTime(new Date()),
				new FlowLayout(FlowLayout.LEFT, 2, 0));

		// The factory gets the same visibility mode as the picker.
		JTextField comment = new ComponentFactoryImpl(VisibilityManager.ALL_ENABLED).makeTextField(Params.make("comment"), 16);
		comment.setText("made by ComponentFactoryImpl");

		HyperlinkLabel link = new HyperlinkLabel("Connection Settings");
		link.addActionListener(e -> status.setText("Hyperlink clicked"));

		// width 0: as wide as its name
		VistaButton show = new VistaButton("Show values", 0.0, null, e -> status.setText("<html>" + feed.getText() + " | "
				+ venue.getSelectedItem() + " | " + when.getDateTime().getDate() + " | " + comment.getText() + "</html>"));

		// Zero rows means as many rows as are added, in one column with 6 px between them; every
		// cell gets the same height.
		JPanel rows = new JPanel(new GridLayout(0, 1, 0, 6));
		rows.add(feed);
		// Wrapping each label and control in a row panel keeps them side by side inside one grid
		// cell.
		rows.add(row(new JLabel("Combo box:"), venue));
		rows.add(row(new JLabel("Date and time:"), when));
		rows.add(row(new JLabel("Text field:"), comment));
		rows.add(row(link, show));

		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(rows, BorderLayout.CENTER);
		// The status label sits below the rows, 8 px away because of the BorderLayout gap.
		content.add(status, BorderLayout.SOUTH);

		JFrame frame = new JFrame("Control library example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(content);
		// Packing before centering lets setLocationRelativeTo use the final size; null centers the
		// frame on the screen.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private static JPanel row(java.awt.Component a, java.awt.Component b) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		p.add(a);
		p.add(b);
		return p;
	}
}
