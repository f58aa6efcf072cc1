package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import app.store.ScoreStore;
import ui.Display2;
import ui.Menu;

/** Jobs 6 to 10: play, level cleared, game over, End game? and Save&Exit. */
public class GameTest
{
	@Before
	public void launch() throws Exception
	{
		Bomber.estimatedDelay=-1;
		Phone.start();
		Phone.key('0');
	}

	/** Opens Play from the main menu and starts the level with a key. */
	private GameCanvas play() throws Exception
	{
		Phone.soft("Select");
		GameCanvas game=(GameCanvas)Phone.screen();
		Phone.key('0');
		return game;
	}

	/** Drops bombs until one destroys a block. */
	private void bombUntilHit(final GameCanvas game) throws Exception
	{
		final int before=game.score;
		for(int i=0;i<300 && game.score==before;i++)
		{
			Phone.key('5');
			Thread.sleep(50);
		}
		assertTrue("a bomb hit a block", game.score>before);
	}

	/** Leaves one block standing in the books, bombs it, and waits for the bonus to count in. */
	private void clearLevel(final GameCanvas game) throws Exception
	{
		synchronized(game.lock)
		{
			game.filledCells=1;
		}
		bombUntilHit(game);
		Phone.waitFor("the bonus", 30, () -> game.level==2 && game.bonusCountdown==-1);
	}

	/** Frames every millisecond, so that the plane comes down onto the towers within seconds. */
	private void waitForCrash() throws Exception
	{
		Bomber.estimatedDelay=1;
		GameCanvas.frameDelay=1;
		Phone.waitFor("the result form", 60, () -> Phone.current() instanceof Form);
	}

	/** Reads one of the game's private counters. */
	private static int field(GameCanvas game, String name) throws Exception
	{
		java.lang.reflect.Field field=GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(game);
	}

	@Test
	public void playStartsOnAKeyAndABombScores() throws Exception
	{
		GameCanvas game=play();
		assertTrue(Phone.current() instanceof Display2);
		assertEquals(0, game.score);
		assertEquals(1, game.level);
		bombUntilHit(game);
		Phone.key('1');
		assertTrue(game.paused);
		Phone.key('1');
		assertFalse(game.paused);
	}

	@Test
	public void clearedLevelCountsTheBonusAndAKeyStartsTheNext() throws Exception
	{
		GameCanvas game=play();
		synchronized(game.lock)
		{
			game.totalFilled=0;
		}
		clearLevel(game);
		// one point for the block, and the bonus: 100 less 3 a drop, as the level counts no blocks
		assertTrue(game.score>1);
		// a bonus under 50 counts in by ones, one under 100 by twos
		assertEquals(field(game, "bonusPoints")<50 ? 1 : 2, field(game, "bonusRate"));
		Phone.key('0');
		assertEquals(2, game.level);
		assertEquals(-1, game.bonusCountdown);
		assertTrue(game.filledCells>1);
	}

	@Test
	public void gameOverStoresTheNamedScoreForResults() throws Exception
	{
		GameCanvas game=play();
		bombUntilHit(game);
		int score=game.score;
		waitForCrash();
		Form result=(Form)Phone.current();
		assertEquals("Result 1", result.getTitle());
		((TextField)result.get(1)).setString("ann");
		Phone.soft("OK");
		assertTrue(Phone.screen() instanceof Menu);
		ScoreStore store=new ScoreStore("bomber", 15, true);
		assertEquals("1. ann "+score, store.getDisplayList().elementAt(0));
		store.close();
	}

	@Test
	public void zeroScoreIsNotRankedAndStoresNothing() throws Exception
	{
		play();
		waitForCrash();
		Form result=(Form)Phone.current();
		assertEquals("Result 16", result.getTitle());
		assertEquals(1, result.size());
		Phone.soft("OK");
		assertTrue(Phone.screen() instanceof Menu);
		assertFalse(ScoreStore.exists("bomber"));
	}

	@Test
	public void backAsksToEndTheGameNoResumesAndYesLeaves() throws Exception
	{
		GameCanvas game=play();
		Phone.key('*');
		Form end=(Form)Phone.current();
		assertEquals("End game?", end.getTitle());
		assertTrue(game.paused);
		assertFalse("no Save&Exit on level 1", Phone.hasSoft("Save&Exit"));
		Phone.soft("No");
		assertSame(game, Phone.screen());
		assertFalse(game.paused);

		Phone.soft("Back");
		Phone.soft("Yes");
		assertTrue(Phone.screen() instanceof Menu);
		assertTrue(Phone.hasSoft("Select"));
	}

	@Test
	public void savedGameIsRestoredOnceByTheNextLaunch() throws Exception
	{
		GameCanvas game=play();
		clearLevel(game);
		Phone.key('0');
		int score=game.score;
		Phone.key('*');
		Phone.soft("Save&Exit");
		assertFalse(Phone.midlet() instanceof Bomber);

		// the next launch, on the same phone and its record stores
		RecordStoreManager stores=MIDletBridge.getRecordStoreManager();
		launch();
		((Common)MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
		game=play();
		assertEquals(2, game.level);
		assertEquals(score, game.score);
		Phone.key('*');
		Phone.soft("Yes");
		game=play();
		assertEquals(1, game.level);
		assertEquals(0, game.score);
	}
}
