/*
 * Drives a freshly launched game through its splash, main menu, Help, Info, Results and Exit with
 * key and soft key presses, checking which screen is shown, which soft keys it offers and the text
 * each screen holds.
 */
package ui;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import app.game.Bomber;
import app.game.Phone;
import app.store.ScoreStore;

/** Jobs 1 to 5 and 11: the splash, the main menu and the screens it opens. */
public class ScreensTest
{
	@Before
	public void launch() throws Exception
	{
		// Each test starts a new phone, so each one begins at the splash screen.
		Phone.start();
	}

	private void openMenu() throws Exception
	{
		Phone.key('0');
	}

	/** Moves the menu to the entry with this label and opens it with '5'. */
	private void open(String label) throws Exception
	{
		Menu menu=(Menu)Phone.screen();
		// The label must be in the menu: at the last entry '8' no longer moves the selection and
		// this loop would not end.
		while(!menu.getSelected().getLabel().equals(label))
			Phone.key('8');
		Phone.key('5');
	}

	private TextScreen text()
	{
		return (TextScreen)Phone.screen();
	}

	@Test
	public void splashOpensMenuWithSoftKeysOnAnyKey() throws Exception
	{
		assertTrue(Phone.current() instanceof Display2);
		assertTrue(Phone.screen() instanceof SplashScreen);
		assertFalse(Phone.hasSoft("Select"));
		openMenu();
		assertTrue(Phone.screen() instanceof Menu);
		assertTrue(Phone.hasSoft("Select"));
		assertTrue(Phone.hasSoft("Back"));
	}

	@Test
	public void menuListsItsEntriesInOrderAndBackReturnsToSplash() throws Exception
	{
		openMenu();
		Display2 display2=(Display2)Phone.current();
		Menu menu=(Menu)Phone.screen();
		String[] order={"Play", "Results", "Help", "Info", "Exit"};
		int down=display2.getKeyCode(Canvas.DOWN);
		for(int i=0;i<order.length;i++)
		{
			assertEquals(order[i], menu.getSelected().getLabel());
			// Alternating the cursor key with '6' checks both ways down; the fifth press, on Exit,
			// leaves the selection there.
			Phone.key(i%2==0 ? down : '6');
		}
		// the selection stops at the last entry, and '2', '4' and the cursor key move it back
		assertEquals("Exit", menu.getSelected().getLabel());
		// From Exit at index 4, these three presses step to 3, 2 and 1, which is Results.
		Phone.key('2');
		Phone.key('4');
		Phone.key(display2.getKeyCode(Canvas.UP));
		assertEquals("Results", menu.getSelected().getLabel());
		Phone.key(display2.getKeyCode(Canvas.FIRE));
		assertEquals("Results", text().name);

		Phone.soft("Back");
		// Back on the text screen returns to the menu, and '*' on the menu returns to the splash,
		// which offers neither soft key.
		Phone.key('*');
		assertTrue(Phone.screen() instanceof SplashScreen);
		assertFalse(Phone.hasSoft("Select"));
		assertFalse(Phone.hasSoft("Back"));
	}

	@Test
	public void helpShowsTheWholeTextWrappedAndScrolls() throws Exception
	{
		openMenu();
		open("Help");
		TextScreen help=text();
		assertEquals("Help", help.name);
		Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		StringBuffer whole=new StringBuffer();
		for(int i=0;i<help.lines.size();i++)
		{
			String line=(String)help.lines.elementAt(i);
			// Each wrapped line must fit the screen width, and rejoining the lines with single
			// spaces must give back the text.
			assertTrue(line, font.stringWidth(line)<=help.width);
			whole.append(i>0 ? " " : "").append(line);
		}
		assertTrue(help.lines.size()>5);
		assertTrue(whole.toString().startsWith("Bomber. The aim of the game is to bomb out all the targets."));
		assertTrue(whole.toString().endsWith("Instead of Back use '*' key."));

		Phone.key('8');
		Phone.key('8');
		Phone.key('2');
		// Down twice and then up once leaves the first shown line at index 1.
		assertEquals(1, help.top);
		for(int i=0;i<help.lines.size();i++)
			Phone.key('8');
		// scrolling stops once the last line is shown
		assertTrue(help.top>1 && help.top<help.lines.size()-1);

		Phone.key('*');
		assertTrue(Phone.screen() instanceof Menu);
		assertTrue(Phone.hasSoft("Select"));
	}

	@Test
	public void infoShowsTheBuild() throws Exception
	{
		openMenu();
		open("Info");
		assertEquals("Info", text().name);
		assertEquals(Bomber.title, text().lines.elementAt(0));
		assertEquals("Build 50", text().lines.elementAt(1));
		Phone.soft("Back");
		assertTrue(Phone.screen() instanceof Menu);
	}

	@Test
	public void resultsListsScoresHighestFirstUpToFifteen() throws Exception
	{
		openMenu();
		open("Results");
		// With nothing stored, the list is a single placeholder line.
		assertEquals(1, text().lines.size());
		assertEquals("List empty", text().lines.elementAt(0));
		Phone.soft("Back");

		ScoreStore store=new ScoreStore("bomber", 15, true);
		store.insert("ann", 40);
		store.insert("bob", 90);
		store.insert("cid", 70);
		store.insert("dan", 70);
		// Sixteen scores go in but only fifteen are listed, so one of the twelve low ones is
		// dropped.
		for(int i=0;i<12;i++)
			store.insert("low", 5);
		store.close();
		open("Results");
		Vector lines=text().lines;
		assertEquals(15, lines.size());
		assertEquals("1. bob 90", lines.elementAt(0));
		// a tie goes below the score it equals
		assertEquals("2. cid 70", lines.elementAt(1));
		assertEquals("3. dan 70", lines.elementAt(2));
		assertEquals("4. ann 40", lines.elementAt(3));
		assertEquals("15. low 5", lines.elementAt(14));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		openMenu();
		open("Exit");
		// Choosing Exit ends the midlet, so the phone no longer runs a Bomber.
		assertFalse(Phone.midlet() instanceof Bomber);
	}
}
