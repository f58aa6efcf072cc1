package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The icon, when there is one, above the text; any key hands the screen to the listener.
 */
public class SplashScreen extends Screen
{
	private Image icon;
	public SplashScreen(Display2 parent, String text, Image icon)
	{
		super(parent, text);
		this.icon=icon;
	}
	public void paint(int dx, int dy, Graphics g)
	{
		if(icon!=null)
			g.drawImage(icon, dx+width/2, dy+height/2, Graphics.BOTTOM|Graphics.HCENTER);
		g.setColor(0,0,0);
		g.setFont(parent.font);
		g.drawString(name, dx+width/2, dy+height/2, Graphics.TOP|Graphics.HCENTER);
	}
	public void keyPressed(int keyCode, int gameAction)
	{
		parent.listener.onItemAction(parent, this);
	}
}
