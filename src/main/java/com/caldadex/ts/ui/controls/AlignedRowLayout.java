/*
 * Lays out components in numbered horizontal rows stacked top to bottom, placing each one left,
 * centred or right within its row according to the constraint string it was added with.
 * addLayoutComponent parses that string into per-row entries. preferredLayoutSize takes the widest
 * row and sums the row heights, then caches the result. layoutContainer walks the rows again and
 * hands each component to alignComponent, which moves two shared cursors, leftX and rightX.
 */
package com.caldadex.ts.ui.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.SwingConstants;

/**
 * An aligned row-oriented layout ...
 *
 */
public class AlignedRowLayout implements LayoutManager
{
	/**
	 * Null or invisible components count as zero size, but getRowSizes still adds hGap beside
	 * them.
	 */
	private int getWidth(Component comp)
	{
		return ((comp != null) && (comp.isVisible())) ?
					  	comp.getPreferredSize().width : 
					  	0;
	}

	private int getHeight(Component comp)
	{
		return ((comp != null) && (comp.isVisible())) ?
					  	comp.getPreferredSize().height : 
					  	0;
	}

	private void alignComponent(Component comp, int alignment, int top, 
									int width, int height, int rowHeight)
	{
		// Right-aligned components end at rightX, and each placement moves its cursor by width
		// plus hGap, so later right components sit left of earlier ones.
		int x = (alignment == SwingConstants.RIGHT) ? rightX : leftX;
		
		if (comp != null)
		{
			// A 10-high component in a 20-high row gets offset 5, centring it vertically.
			int offset = (rowHeight - getHeight(comp))/2;
			int size = getWidth(comp);

			if (alignment == SwingConstants.CENTER)
			{
				x = (width - size)/2;
			}
			else if (alignment == SwingConstants.RIGHT)
			{
				x = rightX - size;
			}
	
			comp.setBounds(x, top + offset, size, getHeight(comp));
			if (alignment == SwingConstants.RIGHT)
			{
				rightX -= size + hGap;
			}
			else
			{
				leftX += size + hGap;
			}
		}
	}

	/**
	 * Any text other than exactly L or C, lower case included, yields RIGHT.
	 */
	private int getAlignment(String text)
	{
		int alignment = SwingConstants.RIGHT;
		
		if (text.equals("L"))
		{
			alignment = SwingConstants.LEFT;
		}
		else if (text.equals("C"))
		{
			alignment = SwingConstants.CENTER;
		}
		
		return alignment;
	}

	private Dimension getRowSizes(int row)
	{
		RowComps rc = (RowComps)rows.get(row);
		Dimension size = new Dimension(0, 0);
		Component comp;
		
		// Widths are summed with hGap between components.
		for (int i = 0; i < rc.comps.size(); i++)
		{
			comp = ((CompData)rc.comps.get(i)).comp;
			if (i > 0)
			{
				size.width += hGap;
			}
			size.width += getWidth(comp);
			size.height = Math.max(size.height, getHeight(comp));
		}

		return size;
	}

	/**
	 * The name is the row digit followed by the component's alignment
	 * letter (L, C or R); longer names also set the row alignment from
	 * the third character.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
		try
		{
			// Only the first character is the row, so rows 0 to 9 can be addressed; a non-digit
			// there makes the catch below drop the component.
			int rowIndex = Integer.valueOf(name.substring(0, 1)).intValue();
			int just = getAlignment(name.substring(1, 2));
			RowComps rc = null;
			
			if (rowIndex < rows.size())
			{
				rc = (RowComps)rows.get(rowIndex);
			}
			
			if (rc == null)
			{
				rc = new RowComps();
			}
			// Names of three or more characters set the row alignment.
			if (name.length() > 2)
			{
				rc.align = getAlignment(name.substring(2, 3));
			}
			rc.comps.add(new CompData(comp, just));
			
			// Pads with empty rows so a row added out of order, such as 3 before 0, lands at its
			// own index.
			while (rows.size() <= rowIndex)
			{
				rows.add(new RowComps());
			}
			rows.set(rowIndex, rc);
		}
		catch (NumberFormatException e) {}
	}

	public void removeLayoutComponent(Component comp) {}
	
	public Dimension preferredLayoutSize(Container parent)
	{
		// Rows of 40x20 and 60x10 with margins 4 and 2 give 68x34; layoutContainer reads this
		// stored value.
		preferredSize = new Dimension(0, 0);
		
		for (int i = 0; i < rows.size(); i++)
		{
			Dimension size = getRowSizes(i);
			preferredSize.width = Math.max(preferredSize.width, size.width);
			preferredSize.height += size.height;
		}
		preferredSize.width += xMargin*2;
		preferredSize.height += yMargin*2;
		return preferredSize;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		// Computes the cached size if no preferred size was requested before layout.
		if (preferredSize == null)
		{
			preferredLayoutSize(parent);
		}
				
		int height = parent.getSize().height;
		int width = parent.getSize().width;
		// Without resizing, content is centred: a 100-wide parent with 60 of content gives x = 20;
		// y is always centred this way.
		int x = resizable ? 
					xMargin :
					(width - (preferredSize.width - xMargin*2))/2;
		int y = (height - (preferredSize.height - yMargin*2))/2;
		
		for (int i = 0; i < rows.size(); i++)
		{
			Dimension size = getRowSizes(i);
			RowComps rc = (RowComps)rows.get(i);
			
			// Cursors must be reset for each row before alignComponent advances them.
			leftX = x;
			rightX = width - x;
			
			if (rc.align == SwingConstants.CENTER)
			{
				leftX = (width - size.width)/2;
			}
			else if (rc.align == SwingConstants.RIGHT)
			{
				leftX = (width - xMargin - size.width);
			}
			
			for (int j = 0; j < rc.comps.size(); j++)
			{
				CompData cd = (CompData)rc.comps.get(j);
				alignComponent(cd.comp, cd.just, y, width, height,
							   size.height);
			}
			
			y += size.height;
		}
	}

	public AlignedRowLayout()
	{
		this(4, 2, 4, true);
	}
	
	public AlignedRowLayout(int marginX, int marginY, boolean resizable)
	{
		this(marginX, marginY, marginX, resizable);
	}
	
	public AlignedRowLayout(int marginX, int marginY, int gap, boolean resizable)
	{
		xMargin = marginX;
		yMargin = marginY;
		hGap = gap;
		this.resizable = resizable;
	}
	
	private class RowComps
	{
		public ArrayList comps = new ArrayList();
		public int align = SwingConstants.LEFT;
	}
	
	private class CompData
	{
		Component comp;
		int just;
		
		public CompData()
		{
			this(null, SwingConstants.LEFT);
		}
		
		public CompData(Component comp, int just)
		{
			this.comp = comp;
			this.just = just;
		}
	}

	ArrayList rows = new ArrayList();
	boolean resizable;
	Dimension preferredSize;
	int hGap;
	int xMargin;
	int yMargin;
	/**
	 * Per-row cursor state written by layoutContainer and alignComponent.
	 */
	int leftX;
	int rightX;
}
