/*
 * Holds the position, size and hit rectangle of one game object and repaints it. Before drawing,
 * it erases a dirty rectangle that covers both its old and new positions. moveTo works out that
 * rectangle from previousX and previousY, so it must run before draw. Only planes update the
 * previous position inside draw; other types depend on setPreviousPosition.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

class GameSprite
{
	public final static int TYPE_PLANE=1;
	public final static int TYPE_BUILDING=2;
	public final static int TYPE_BOMB=3;
	public final static int TYPE_EXPLOSION=4;
	int type=0;
	int state=0;
	int targetIndex=-1;
	int x,y;
	int previousX,previousY;
	int width,height;
	/**
	 * The dirty rectangle as x, y, width and height, relative to the draw offset.
	 */
	int bounds[]={-1,-1,-1,-1};
	int speed;
	boolean active=false;
	int hitState=0;
	/**
	 * An inclusive rectangle given as x1, y1, x2, y2, used by containsPoint.
	 */
	int hitArea[]={0,0,0,0};
	boolean visible=true;
	GameSprite(int p_type, int p_width, int p_height)
	{
		type=p_type;
		state=0;
		width=p_width;
		height=p_height;
	}
	/**
	 * Buildings draw nothing. An explosion erases its area and then hides itself.
	 */
	public void draw(Graphics g, int p_x, int p_y)
	{
		switch(type)
		{
			case TYPE_PLANE:
			clearArea(g, p_x, p_y);
			g.drawImage(Bomber.sprites[0], x+p_x, y+p_y, g.LEFT|g.TOP);
			previousX=x;
			previousY=y;
			break;
			case TYPE_BUILDING:
			break;
			case TYPE_BOMB:
			clearArea(g, p_x, p_y);
			g.drawImage(Bomber.sprites[2], x+p_x, y+p_y, g.LEFT|g.TOP);
			break;
			case TYPE_EXPLOSION:
			clearArea(g, p_x, p_y);
			visible=false;
			break;
		}
	}
	void clearArea(Graphics g, int p_x, int p_y)
	{
		g.setColor(255,255,255);
		g.fillRect(bounds[0]+p_x, bounds[1]+p_y, bounds[2], bounds[3]);
	}
	void setPreviousPosition(int p_x, int p_y)
	{
		previousX=p_x; previousY=p_y;
	}
	/**
	 * With chkArea set, a target outside hitArea is refused and nothing changes. Worked example:
	 * previous (10,20), new (14,20) and width 10 give bounds x=10 and w=14.
	 */
	boolean moveTo(int p_x, int p_y, int p_speed, boolean chkArea)
	{
		if(chkArea)
			if(!containsPoint(p_x, p_y))
				return false;
		speed=p_speed;
		x=p_x; y=p_y;
		// area covering both the previous and the new position
		if(x>=previousX)
		{
			bounds[0]=previousX;
			bounds[2]=width+(x-previousX);
		}
		else
		{
			bounds[0]=x;
			bounds[2]=width+(previousX-x);
		}
		if(y>=previousY)
		{
			bounds[1]=previousY;
			bounds[3]=height+(y-previousY);
		}
		else
		{
			bounds[1]=y;
			bounds[3]=height+(previousY-y);
		}
		return true;
	}
	void setHitArea(int p_x1,int p_y1, int p_x2, int p_y2)
	{
		hitArea[0]=p_x1; hitArea[1]=p_y1;
		hitArea[2]=p_x2; hitArea[3]=p_y2;
	}
	boolean isInside()
	{
		return containsPoint(x,y);
	}
	boolean containsPoint(final int p_x, final int p_y)
	{
		if((p_x>=hitArea[0])&&(p_x<=hitArea[2])&&
				(p_y>=hitArea[1])&&(p_y<=hitArea[3]))
			return true;
		return false;
	}
	int distanceToHitArea()
	{
		// Measures only the horizontal distance; y is ignored.
		if(x<hitArea[0])
			return hitArea[0]-x;
		if(x>hitArea[2])
			return x-hitArea[2];
		return 0;
	}
	boolean intersects(final int x, final int y, final int width, final int height)
	{
		// Tests only the four corners of the given rectangle against this sprite, with edges
		// inclusive.
		if(occupiesPoint(x,y) || occupiesPoint(x+width,y) ||
		occupiesPoint(x,y+height) || occupiesPoint(x+width,y+height))
			return true;
		return false;
	}
	boolean occupiesPoint(final int p_x, final int p_y)
	{
		if((p_x>=x)&&(p_x<=x+width)&&
				(p_y>=y)&&(p_y<=y+height))
			return true;
		return false;
	}
}
