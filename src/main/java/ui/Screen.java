package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A page shown in the screen area of its Display2. Coordinates given to repaintArea are relative
 * to that area; paint gets the area's top left corner as dx, dy.
 */
public abstract class Screen
{
	protected Display2 parent;
	protected String name;
	/** size of the screen area, taken from the parent by initView */
	protected int width, height;
	public Screen(Display2 parent, String name)
	{
		this.parent=parent;
		this.name=name;
		initView();
	}
	public Display2 getView()
	{
		return parent;
	}
	public void initView()
	{
		width=parent.areaWidth;
		height=parent.areaHeight;
	}
	public void repaintArea(int x, int y, int w, int h)
	{
		// Only the shown screen may draw.
		if(parent.getScreen()==this)
			parent.repaint(parent.areaX+x, parent.areaY+y, w, h);
	}
	public void repaintAll()
	{
		repaintArea(0, 0, width, height);
	}
	public abstract void paint(int dx, int dy, Graphics g);
	public abstract void keyPressed(int keyCode, int gameAction);
}
