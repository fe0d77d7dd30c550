/*
 * Declares a factory contract for building Swing controls: buttons, check boxes, combo boxes,
 * labels, date-time pickers, menus and menu items, panels, tables and text fields. Every method
 * takes a Params as its first argument, and the remaining arguments supply the content, such as
 * caption text, an Action, a table model or a layout manager. Several controls come in overloads
 * that differ only by one extra argument. These are an int, a boolean, an Action in place of a
 * String, an Object array or a LayoutManager.
 */
package com.caldadex.ts.ui;

import com.caldadex.ts.ui.controls.DateTime;
import com.caldadex.ts.ui.controls.DateTimePicker;
import com.caldadex.ts.ui.controls.VistaButton;
import com.caldadex.ts.ui.model.ErrorAwareLabel;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public interface ComponentFactory
{
	public abstract JButton makeButton(Params paramParams, String paramString);

	public abstract VistaButton makeVistaButton(Params paramParams, ImageIcon paramImageIcon, String paramString, ActionListener paramActionListener);

	public abstract RolloverButton makeRolloverButton(Params paramParams, String paramString, ActionListener paramActionListener);

	public abstract JCheckBox makeCheckBox(Params paramParams, String paramString);
	
	/**
	 * Overload of the two-argument makeCheckBox with an extra boolean named withIcon; what the
	 * flag changes is left to the implementing class.
	 */
	public abstract JCheckBox makeCheckBox(Params paramParams , String paramString , boolean withIcon);

	public abstract JComboBox makeComboBox(Params paramParams);

	/**
	 * Takes the initial entries as an Object array, while the one-argument form receives no
	 * entries.
	 */
	public abstract JComboBox makeComboBox(Params paramParams, Object[] paramArrayOfObject);

	public abstract JLabel makeLabel(Params paramParams, String paramString);

	public abstract ErrorAwareLabel makeErrorAwareLabel(Params paramParams, String paramString);

	public abstract DateTimePicker makeDateTimePicker(Params paramParams, DateTime paramDateTime);

	public abstract DateTimePicker makeDateTimePicker(Params paramParams, DateTime paramDateTime, LayoutManager paramLayoutManager);

	public abstract JMenu makeMenu(Params paramParams, String paramString);

	public abstract JMenu makeMenu(Params paramParams, Action paramAction);

	public abstract JMenuItem makeMenuItem(Params paramParams, String paramString);

	/**
	 * Adds an int to the String form; its meaning is set by the implementation, as for the other
	 * int overloads below.
	 */
	public abstract JMenuItem makeMenuItem(Params paramParams, String paramString, int paramInt);

	public abstract JMenuItem makeMenuItem(Params paramParams, Action paramAction);

	public abstract JMenuItem makeMenuItem(Params paramParams, Action paramAction, int paramInt);

	public abstract JCheckBoxMenuItem makeCheckBoxMenuItem(Params paramParams, Action paramAction);

	public abstract JCheckBoxMenuItem makeCheckBoxMenuItem(Params paramParams, String paramString);

	public abstract JCheckBoxMenuItem makeCheckBoxMenuItem(Params paramParams, String paramString, int paramInt);

	public abstract JRadioButtonMenuItem makeRadioButtonMenuItem(Params paramParams, Action paramAction);

	public abstract JMenuItem makeTitledMenuItem(Params paramParams, String paramString);

	public abstract JPanel makePanel(Params paramParams, LayoutManager lm);

	public abstract JRadioButton makeRadioButton(Params paramParams, String paramString, boolean paramBoolean);

	public abstract JTable makeTable(Params paramParams, TableModel paramTableModel);

	public abstract JTextField makeTextField(Params paramParams);
	
	/**
	 * Unlike the other text-field methods, this returns a BondTypeAheadTextField and takes a
	 * java.util.Observer as its second argument.
	 */
	public abstract BondTypeAheadTextField makeBondTypeAHeadTextField(Params paramParams, Observer paramObserver);

	public abstract JTextField makeTextField(Params paramParams, int paramInt);

	public abstract JTextField makeLabelLikeTextField(Params paramParams, String paramString);

	/**
	 * Declared to return a plain Component rather than a menu-item type, so callers can rely only
	 * on Component methods for the result.
	 */
	public abstract Component makeMenuItemSeparatorField(Params params);
}
