/*
 * Keeps entries and a selected index into them, draws one entry a row, and moves the index on key
 * presses between the first and last entry without wrapping; layoutItems must run before paint,
 * since rows are spaced by itemHeight.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Entries one a line in the order added, the selected one drawn inverted. Up and down move the
 * selection; Fire or '5' hands the menu to the listener, which asks for getSelected.
 */
public class Menu extends Screen
{
	private Vector items=new Vector();
	/**
	 * Index into items; getSelected reads it directly, so the menu needs at least one entry.
	 */
	private int selected=0;
	private boolean showName;
	private int padTop, padRight, padBottom, padLeft;
	private int itemHeight;
	public Menu(Display2 parent, String name, boolean showName)
	{
		super(parent, name);
		this.showName=showName;
	}
	public void setPadding(int top, int right, int bottom, int left)
	{
		padTop=top;
		padRight=right;
		padBottom=bottom;
		padLeft=left;
	}
	public void addItem(MenuEntry item)
	{
		items.addElement(item);
	}
	public void layoutItems()
	{
		// Row height is the font plus the vertical padding, e.g. 2+14+2 gives 18.
		itemHeight=padTop+parent.font.getHeight()+padBottom;
	}
	public MenuEntry getSelected()
	{
		return (MenuEntry)items.elementAt(selected);
	}
	public void paint(int dx, int dy, Graphics g)
	{
		int y=dy;
		g.setFont(parent.font);
		if(showName)
		{
			g.setColor(0,0,0);
			g.drawString(name, dx+padLeft, y+padTop, Graphics.TOP|Graphics.LEFT);
			y+=itemHeight;
		}
		for(int i=0;i<items.size();i++)
		{
			g.setColor(0,0,0);
			if(i==selected)
			{
				// The bar spans the width less both side paddings, while the label starts at twice
				// padLeft, so it sits indented inside the bar.
				g.fillRect(dx+padLeft, y, width-padLeft-padRight, itemHeight);
				g.setColor(255,255,255);
			}
			g.drawString(((MenuEntry)items.elementAt(i)).getLabel(), dx+2*padLeft, y+padTop, Graphics.TOP|Graphics.LEFT);
			y+=itemHeight;
		}
	}
	public void keyPressed(int keyCode, int gameAction)
	{
		if(gameAction==Canvas.FIRE || keyCode=='5')
			parent.listener.onItemAction(parent, this);
		else
			if((gameAction==Canvas.UP || gameAction==Canvas.LEFT || keyCode=='2' || keyCode=='4') && selected>0)
			{
				// Each branch also checks the bound, so at the first or last entry the key does
				// nothing.
				selected--;
				repaintAll();
			}
			else
				if((gameAction==Canvas.DOWN || gameAction==Canvas.RIGHT || keyCode=='8' || keyCode=='6') && selected<items.size()-1)
				{
					selected++;
					repaintAll();
				}
	}
}
