package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas that all screens draw in. Mode 1 (menus) draws a caption line at the top and a
 * status line at the bottom, with the current screen between; mode 3 (play) gives the screen the
 * whole canvas and leaves all drawing to it.
 */
public class Display2 extends Canvas
{
	public ScreenListener listener;
	private Display display;
	private int mode;
	private String caption;
	private String status;
	private Screen screen;
	Font font;
	/** the part of the canvas that the current screen draws in */
	int areaX, areaY, areaWidth, areaHeight;
	public Display2(Display display, int mode, int fontSize, String caption, String status, boolean fullScreen)
	{
		this.display=display;
		this.mode=mode;
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		this.caption=caption;
		this.status=status;
		setFullScreenMode(fullScreen);
	}
	public void layoutScreen()
	{
		int line=(mode==3) ? 0 : font.getHeight()+2;
		areaX=0;
		areaY=line;
		areaWidth=getWidth();
		areaHeight=getHeight()-2*line;
	}
	public void setMode(int mode)
	{
		this.mode=mode;
		layoutScreen();
	}
	public void setCaption(String caption)
	{
		this.caption=caption;
	}
	public void setStatus(String status)
	{
		this.status=status;
		repaint();
		serviceRepaints();
	}
	public Screen getScreen()
	{
		return screen;
	}
	public void setScreen(Screen screen)
	{
		this.screen=screen;
		status=null;
		screen.initView();
		display.setCurrent(this);
		repaint();
	}
	public void repaintScreen()
	{
		repaint();
	}
	protected void paint(Graphics g)
	{
		if(mode!=3)
		{
			g.setColor(255,255,255);
			g.fillRect(0,0,getWidth(),getHeight());
			g.setColor(0,0,0);
			g.setFont(font);
			if(caption!=null)
				g.drawString(caption, getWidth()/2, 0, Graphics.TOP|Graphics.HCENTER);
			g.drawLine(0, areaY-1, getWidth(), areaY-1);
			g.drawLine(0, areaY+areaHeight, getWidth(), areaY+areaHeight);
			if(status!=null)
				g.drawString(status, 1, getHeight(), Graphics.BOTTOM|Graphics.LEFT);
		}
		if(screen!=null)
		{
			g.clipRect(areaX, areaY, areaWidth, areaHeight);
			screen.paint(areaX, areaY, g);
		}
	}
	protected void keyPressed(int keyCode)
	{
		// '*' stands for Back, as the help text says.
		if(keyCode==KEY_STAR)
			listener.onBack(this, screen);
		else
			screen.keyPressed(keyCode, getGameAction(keyCode));
	}
}
