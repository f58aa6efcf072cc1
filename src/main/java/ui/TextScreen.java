package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A title over lines of text, each wrapped at spaces to the screen width; up and down scroll a
 * line at a time.
 */
public class TextScreen extends Screen
{
	private Font font;
	Vector lines=new Vector();
	/** index of the first line shown */
	int top=0;
	public TextScreen(Display2 parent, String name, int fontSize, Vector text)
	{
		super(parent, name);
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		for(int i=0;i<text.size();i++)
			wrap((String)text.elementAt(i));
	}
	private void wrap(String text)
	{
		String line="";
		int start=0;
		while(start<=text.length())
		{
			int end=text.indexOf(' ', start);
			if(end<0)
				end=text.length();
			String word=text.substring(start, end);
			if(line.length()>0 && font.stringWidth(line+" "+word)>width-2)
			{
				lines.addElement(line);
				line=word;
			}
			else
				line=(line.length()>0) ? line+" "+word : word;
			start=end+1;
		}
		lines.addElement(line);
	}
	public void paint(int dx, int dy, Graphics g)
	{
		int y=dy+font.getHeight();
		g.setColor(0,0,0);
		g.setFont(font);
		g.drawString(name, dx+width/2, dy, Graphics.TOP|Graphics.HCENTER);
		for(int i=top;i<lines.size() && y+font.getHeight()<=dy+height;i++)
		{
			g.drawString((String)lines.elementAt(i), dx+1, y, Graphics.TOP|Graphics.LEFT);
			y+=font.getHeight();
		}
	}
	public void keyPressed(int keyCode, int gameAction)
	{
		// The title takes the first line, so height/lineHeight-1 lines fit below it.
		if((gameAction==Canvas.UP || keyCode=='2') && top>0)
		{
			top--;
			repaintAll();
		}
		else
			if((gameAction==Canvas.DOWN || keyCode=='8') && top<lines.size()-(height/font.getHeight()-1))
			{
				top++;
				repaintAll();
			}
	}
}
