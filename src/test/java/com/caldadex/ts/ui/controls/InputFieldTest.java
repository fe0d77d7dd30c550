/*
 * Shows an InputField with an attached PopupList in a JFrame and feeds it synthetic key and mouse
 * events on the event dispatch thread. Each event goes through invokeAndWait, so the test thread
 * sees the state the event leaves behind. The field's action listener records every committed
 * command in order. The tests cover filtering as letters are typed, committing by a click on a
 * list row or by Enter, and moving left in a scrolled multi-column list; close() disposes the
 * popup and the frame after each test.
 */
package com.caldadex.ts.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldadex.ts.ui.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Runs on a display (Xvfb here): the list pops up next to the field on screen. */
public class InputFieldTest {

	private JFrame frame;
	private InputField field;
	private PopupList list;
	private final List<String> committed = new ArrayList<String>();

	private void show() throws Exception {
		// Two of these four items start with B, which the filter tests rely on.
		show("Alpha", "Beta", "Bravo", "Charlie");
	}

	private void show(String... items) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field = new InputField("Feed: ", 12, 0, StringUtils.INPUT_STRING, (ActionEvent e) -> committed.add(e.getActionCommand()));
			list = field.attachPopup(items, false);
			frame = new JFrame();
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
		});
	}

	private void type(char c) throws Exception {
		// keyTyped is called directly rather than posted to the event queue, so the field has
		// handled the character before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> field.keyTyped(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	private void press(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// One invokeAndWait per press lets each move finish before the next one starts.
			SwingUtilities.invokeAndWait(() -> field.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
		}
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			list.disposePopup();
			frame.dispose();
		});
	}

	@Test
	public void typingFiltersTheListAndRefusesCharactersMatchingNothing() throws Exception {
		show();
		type('b');
		assertEquals(2, list.getMatchCount());
		assertTrue(list.isPoppedUp());
		assertEquals("BETA", list.getCurrentItem(true, true));
		type('x'); // no item starts with "bx": refused
		// (once painted, the typed letters take the match's case, so compare lower case)
		assertEquals("b", field.getText().toLowerCase());
		assertEquals(2, list.getMatchCount());
		type('r'); // only Bravo is left: the list closes on it
		assertEquals(1, list.getMatchCount());
		assertFalse(list.isPoppedUp());
		assertEquals("Bravo", list.getCurrentItem(false, true));
	}

	@Test
	public void clickingAListRowCommitsThatItem() throws Exception {
		show();
		type('b');
		SwingUtilities.invokeAndWait(() -> {
			Component rows = find(Window.getWindows());
			assertNotNull("list panel on screen", rows);
			// two rows shown (Beta, Bravo) between 6-pixel margins: press in the second one
			int rowHeight = (rows.getHeight() - 12) / 2;
			rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 6 + rowHeight + rowHeight / 2, 1, false));
		});
		assertEquals("[Bravo]", committed.toString());
		assertEquals("Bravo", field.getText());
		assertFalse(field.isInEditing());
		assertFalse(list.isPoppedUp());
	}

	@Test
	public void enterCommitsTheTypedTextWithoutTheBufferPadding() throws Exception {
		show();
		type('b');
		press(KeyEvent.VK_ENTER, 1);
		assertEquals("[b]", committed.toString().toLowerCase());
	}

	@Test
	public void leftArrowInAScrolledGridKeepsTheTopRowInTheList() throws Exception {
		String[] items = new String[30];
		for (int i = 0; i < items.length; i++) {
			items[i] = "Item " + i;
		}
		show(items);
		list.setViewport(7, 3); // 21 of the 30 rows shown, 7 to a column
		type(' ');
		press(KeyEvent.VK_DOWN, 21); // scrolls the top down by one row
		press(KeyEvent.VK_UP, 14); // back to the top of the second column
		press(KeyEvent.VK_LEFT, 1);
		assertEquals("Item 0", list.getCurrentItem(false, true));
		SwingUtilities.invokeAndWait(() -> {
			Component rows = find(Window.getWindows());
			// Painting into an off-screen image runs the panel's painting code in this scrolled
			// state; the test fails if that throws.
			rows.paint(new BufferedImage(rows.getWidth(), rows.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		});
	}

	private static Component find(Component[] comps) {
		for (Component c : comps) {
			// The panel is matched by the ending of its class name and by being on screen,
			// searching depth-first through every window; the result is null if no such panel is
			// showing.
			if (c.getClass().getName().endsWith("PopupListPanel") && c.isShowing()) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find(((Container) c).getComponents());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
