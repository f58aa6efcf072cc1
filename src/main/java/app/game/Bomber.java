/*
 * Runs the game as a MIDlet in which the splash screen, main menu, help, info and results screens
 * and the GameCanvas all take turns on one shared Display2. Input reaches the code two ways: as
 * Display2 callbacks (onItemAction, onBack) and as LCDUI commands (commandAction). Both routes end
 * in handleMenuItem or handleBack, which pick their action by comparing the current screen by
 * identity. High scores and a single saved game live in two separate ScoreStore record stores. The
 * saved game is read only on the first Play of a run and is cleared as soon as it has been read.
 */
package app.game;

import ui.Display2;
import ui.Menu;
import ui.MenuEntry;
import ui.Screen;
import ui.ScreenListener;
import ui.SplashScreen;
import ui.TextScreen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import app.store.ScoreStore;

public final class Bomber extends MIDlet implements CommandListener, ScreenListener
{
	public final static int listLimit=50;
	public static String title="Bomber 1.0";

	public static int estimatedDelay=-1;
	private Display display;
	/**
	 * Handlers compare commands by identity with these slots, so the slot order matters: 0 Exit, 1
	 * OK on the result form, 2 Back, 3 Select, 4 Yes, 5 No, 6 Save&Exit.
	 */
	private Command[] commands=new Command[7];
	private Display2 menuScreen;
	private GameCanvas game;
	/**
	 * A value of -1 in either field means there is no saved game; loadState fills them and
	 * handleMenuItem resets them after passing them to initGame.
	 */
	private int savedLevel=-1;
	private int savedScore=-1;
	private Menu mainMenu;
	private SplashScreen splashScreen;
	/**
	 * The array is static so that GameSprite.draw can read it; that method draws planes from slot
	 * 0 and bombs from slot 2.
	 */
	static Image[] sprites=new Image[5];
	/**
	 * The slots hold the results screen (0), the help screen (1) and the info screen (2);
	 * handleBack clears a slot when the user leaves its screen.
	 */
	private TextScreen[] dialogs=new TextScreen[3];
	private TextField nameField;
	/**
	 * A value of -1 means no high-score entry is waiting; commandAction saves a name only while
	 * this is positive.
	 */
	private int score=-1;
	private ScoreStore scoreStore;
	private String loadingText="Loading...";
	private boolean firstRun=true;
	/**
	 * When this is true and the game level is above 1, the end-game dialog also offers Save&Exit.
	 */
	boolean allowEnd=true;
	protected void destroyApp(boolean unconditional)throws MIDletStateChangeException
	{
		exitApp();
	}
	private void exitApp()
	{
		notifyDestroyed();
	}
	protected void pauseApp()
	{
	}
	protected void startApp()throws MIDletStateChangeException
	{
		if (!initDisplay())
			return;
		display.setCurrent(menuScreen);
	}
	/**
	 * The commands and the splash screen are built only while display is still null, so a later
	 * startApp call just shows menuScreen again. The method returns true on every path.
	 */
	private boolean initDisplay()
	{
		if (display==null)
		{
			display=Display.getDisplay(this);
			commands[0]=new Command("Exit",Command.EXIT, 1);
			commands[1]=new Command("OK",Command.OK, 1);
			commands[2]=new Command("Back",Command.BACK, 2);
			commands[3]=new Command("Select",Command.OK, 1);
			commands[4]=new Command("Yes",Command.OK, 2);
			commands[5]=new Command("No",Command.OK, 2);
			commands[6]=new Command("Save&Exit",Command.OK, 2);

			showSplash();
		}
		return true;
	}
	private Image createBlankImage(int p_width, int p_height)
	{
		return Image.createImage(p_width, p_height);
	}
	/**
	 * Fills the whole image with the background colour (white, or black when inverse is set) and
	 * then leaves the pen in the opposite colour, so later drawing always contrasts with the
	 * background.
	 */
	private Graphics prepareGraphics(Image p_img, boolean inverse)
	{
		Graphics g=p_img.getGraphics();
		if(!inverse)
			g.setColor(255,255,255);
		else
			g.setColor(0,0,0);
		g.fillRect(0,0,p_img.getWidth(),p_img.getHeight());
		if(!inverse)
			g.setColor(0,0,0);
		else
			g.setColor(255,255,255);
		return g;
	}
	/**
	 * Draws every sprite from line and rectangle primitives into a mutable image whose size bounds
	 * it: the plane and its inverted copy are 10x5, slots 1 and 2 are 4x4, and slot 3 is 5x5.
	 */
	private void loadSprites()
	{
		sprites[0]=createBlankImage(10,5);
		Graphics g=prepareGraphics(sprites[0], false);
		g.drawLine(1, 2, 9, 2);
		g.drawLine(0,1, 1,1);
		g.drawLine(0,3, 1,3);
		g.drawLine(3,4, 5,4);
		g.drawLine(3,0, 5,0);
		g.fillRect(4,1,4,3);
		// same plane drawn inverted
		sprites[4]=createBlankImage(10,5);
		g=prepareGraphics(sprites[4], true);
		g.drawLine(1, 2, 9, 2);
		g.drawLine(0,1, 1,1);
		g.drawLine(0,3, 1,3);
		g.drawLine(3,4, 5,4);
		g.drawLine(3,0, 5,0);
		g.fillRect(4,1,4,3);
		sprites[1]=createBlankImage(4,4);
		g=prepareGraphics(sprites[1], false);
		g.drawRect(0,0,3,3);
		sprites[2]=createBlankImage(4,4);
		g=prepareGraphics(sprites[2], false);
		g.fillRect(1,1,2,3);
		g.drawLine(0,2,3,2);
		g.drawLine(0,0,0,0);
		g.drawLine(0,0,3,0);
		sprites[3]=createBlankImage(5,5);
		g=prepareGraphics(sprites[3], false);
		g.drawLine(0,1,0,3);
		g.drawLine(4,1,4,3);
		g.drawLine(1,0,3,0);
		g.drawLine(1,4,3,4);
	}
	private void showSplash()
	{
		// menuScreen is created once and reused by every screen after it.
		if(menuScreen==null)
		{
			menuScreen=new Display2(display, 1,
					8,
					title, null, false);
			menuScreen.setCommandListener(this);
			menuScreen.listener=this;
			menuScreen.layoutScreen();
		}
		if(splashScreen==null)
		{
			// Sprites are drawn here, at the first splash, so they exist before any game can
			// start. If the icon fails to load, SplashScreen receives null.
			loadSprites();
			Image splashIcon=null;

			try
			{
				splashIcon=Image.createImage("/icons/logonokia.png");
			}
			catch(IOException e){}
			splashScreen=new SplashScreen(menuScreen,"Press any key", splashIcon);
		}
		menuScreen.setScreen(splashScreen);
		menuScreen.repaintScreen();
	}
	private void showMainMenu()
	{
		menuScreen.setStatus(loadingText);
		buildMenu();
		menuScreen.setMode(1);
		menuScreen.setCaption(title);
		menuScreen.layoutScreen();
		menuScreen.setScreen(mainMenu);
		menuScreen.repaintScreen();
	}
	private void buildMenu()
	{
		// Entry IDs do not follow the order in which entries are added; handleMenuItem dispatches
		// on the IDs (0 Play, 1 Help, 2 Info, 3 Results, 4 Exit), so the display order can change
		// without touching that dispatch.
		if (mainMenu==null)
		{
			mainMenu=new Menu(menuScreen,
														 title,false);
			MenuEntry menuItemPlay=new MenuEntry("Play",0);
			MenuEntry menuItemHelp=new MenuEntry("Help",1);
			MenuEntry menuItemInfo=new MenuEntry("Info",2);
			MenuEntry menuItemResults=new MenuEntry("Results",3);
			MenuEntry menuItemExit=new MenuEntry("Exit",4);

			mainMenu.setPadding(2,3,2,3);
			mainMenu.addItem(menuItemPlay);
			mainMenu.addItem(menuItemResults);
			mainMenu.addItem(menuItemHelp);
			mainMenu.addItem(menuItemInfo);
			mainMenu.addItem(menuItemExit);
			mainMenu.layoutItems();
		}
	}
	
	private void saveHighScore(String playerName)
	{
		try
		{
			// The table keeps at most 15 entries, highest score first. A store failure is ignored,
			// and the finally block closes whatever store was opened.
			scoreStore=new ScoreStore(storeName(), 15, true);
			scoreStore.insert(playerName,score);
		}
		catch (RecordStoreException ex)
		{
		}
		finally
		{
			closeStore(scoreStore);
		}
	}
	private void saveState(int level, int score)
	{
		ScoreStore store=null;

		try
		{
			// The saved game is a single record at index 1: the level as decimal text in the name
			// field and the score in the score field.
			store=new ScoreStore(levelStoreName(), 1, true);
			store.saveEntry(1, Integer.toString(level), score);
		}
		catch (RecordStoreException ex)
		{
		}
		finally
		{
			closeStore(store);
		}
	}
	// restores a saved game once, then clears it
	private void loadState()
	{
		if (firstRun)
		{
			if (ScoreStore.exists(levelStoreName()))
			{
				ScoreStore store=null;
				try
				{
					store=new ScoreStore(levelStoreName(), 1, true);
					Vector v=store.readEntries(false);
					// A store that does not hold exactly one entry leaves savedLevel and
					// savedScore at -1.
					if (v.size() == 1)
					{
						ScoreStore.ScoreEntry entry=(ScoreStore.ScoreEntry)v.elementAt(0);
						savedLevel=Integer.parseInt(entry.name);
						savedScore=entry.score;
					}
				}
				catch (Throwable ex)
				{
				}
				finally
				{
					closeStore(store);
				}
				// The record is overwritten with -1 values rather than deleted, so a later run
				// finds the store but reads no level. This runs even when the read above failed.
				saveState(-1,-1);
			}
			firstRun=false;
		}
		else
		{
			// After the first run, Play always starts a fresh game.
			savedLevel=-1;
			savedScore=-1;
		}
	}

	/**
	 * Returns -1 when the store cannot be opened; otherwise it returns the 1-based place the score
	 * would take, which can be past 15.
	 */
	private int rankOf(int score)
	{
		int rank=-1;
		try
		{
			scoreStore=new ScoreStore(storeName(), 15, true);
			rank=scoreStore.findRank(score);
		}
		catch (RecordStoreException ex)
		{
		}
		finally
		{
			closeStore(scoreStore);
		}
		return rank;
	}

	void showResult(int p_score)
	{
		game.stopAnimator();
		game=null;
		int rank;

		// Worked example: with the table [90,70,40], a score of 70 ranks 3, so the name field is
		// shown. A rank outside 1..15 sets score to -1, so OK then saves nothing.
		score = p_score;
		// a zero score is placed outside the 15-entry table
		if (score == 0)
			rank = 16;
		else
			rank = rankOf(score);

		// The title shows the rank even when it lies outside the table, for example "Result 16"
		// for a zero score.
		Form result = new Form( "Result " + rank );
		result.append("Score " + score);
		result.addCommand(commands[1]);
		result.setCommandListener(this);

		if (( rank <= 15 ) && ( rank > 0 ))
		{
			nameField = new TextField("Enter your name:", "", 12, TextField.ANY);
			result.append(nameField);
		}
		else
			score = -1;

		display.setCurrent(result);
	}

	public void onBack(final Display2 disp, final Screen screen)
	{
		handleBack(screen);
	}

	public void onItemAction(final Display2 disp, Screen current)
	{
		if (current == splashScreen)
		{
			// Leaving the splash adds Select and Back; going back from the main menu removes both
			// again.
			menuScreen.addCommand(commands[3]);
			menuScreen.addCommand(commands[2]);
			showMainMenu();
		}
		else
		{
			handleMenuItem(current);
		}
	}

	private void handleBack(Screen current)
	{
		// Each dialog branch adds Select back (handleMenuItem removed it when the dialog opened),
		// returns to the menu and drops the dialog.
		if (current == dialogs[2])
		{
			menuScreen.addCommand(commands[3]);
			showMainMenu();
			dialogs[2]=null;
		}
		else
			if (current == dialogs[1])
			{
				menuScreen.addCommand(commands[3]);
				showMainMenu();
				dialogs[1]=null;
			}
			else
				if (current == dialogs[0])
				{
					// Closes the store that the Results view left open.
					closeStore(scoreStore);
					menuScreen.addCommand(commands[3]);
					showMainMenu();
					dialogs[0]=null;
				}
				else
					if ((current == game) && (game != null))
					{
						// The end-game question is asked only while bonusCountdown is -1;
						// otherwise Back in the game does nothing.
						if (game.bonusCountdown == -1)
						{
							game.paused=true;
							Form end=new Form("End game?");
							end.append("Do you want to end this game?");
							end.addCommand(commands[4]);
							end.addCommand(commands[5]);
							if (allowEnd && (game.level > 1))
								end.addCommand(commands[6]);
							end.setCommandListener(this);
							display.setCurrent(end);
						}
					}
					else
						if (current == mainMenu)
						{
							menuScreen.removeCommand(commands[2]);
							menuScreen.removeCommand(commands[3]);
							menuScreen.setStatus(loadingText);
							showSplash();
						}
	}

	public void commandAction(final Command command, final Displayable current)
	{

		if (command == commands[1])
		{
			// score is positive here only when showResult kept it, meaning the rank fell in 1..15
			// and the name field exists.
			if (score > 0)
				saveHighScore(nameField.getString());

			nameField = null;
			score = -1;
			menuScreen.addCommand(commands[3]);
			showMainMenu();
		}
		else
		{
			if (command == commands[5] )
			{
				if (game != null)
				{
					// needsRedraw is set before resuming because the confirmation Form has
					// replaced the canvas on the display.
					game.needsRedraw = true;
					game.resumeGame();
				}
				display.setCurrent(menuScreen);
			}
			else
			{
				if (command == commands[6])
				{
					// When filledCells is positive, the saved score drops by (totalFilled -
					// filledCells): for example, score 120, totalFilled 30 and filledCells 10 save
					// 100. When filledCells is 0, the score is saved unchanged.
					saveState(game.level,game.score- (game.filledCells > 0 ? (game.totalFilled - game.filledCells) : 0));
					exitApp();
				}
				else
				{
						if (command == commands[4] )
						{
							// Resets allowEnd and stops the animator before the canvas reference
							// is dropped.
							allowEnd = true;
							game.stopAnimator();
							menuScreen.addCommand(commands[3]);
							showMainMenu();
							display.setCurrent(menuScreen);
							game = null;
						}
						else
						{
							if (command == commands[0] )
								exitApp();
							else
							{
								if (command == commands[2] )
								{
									handleBack(menuScreen.getScreen());
								}
								else
								{
									if (command == commands[3])
										handleMenuItem(menuScreen.getScreen());
								}
							}
						}
					}
				}
			}
		}

	private void handleMenuItem(Screen current)
	{

		// Acts only while the main menu is showing. Select is removed for the sub-screens and
		// added back by handleBack.
		if (current == mainMenu)
		{
			MenuEntry item = mainMenu.getSelected();
			if (item.getId() == 4)
			{
				exitApp();
				return;
			}
			menuScreen.removeCommand(commands[3]);
			menuScreen.setStatus(loadingText);
			if (item.getId() == 0)
			{
				// An existing canvas is reused; only the first Play creates one.
				if (game == null)
					game = new GameCanvas(menuScreen, title, this);

				// loadState runs before initGame, so initGame receives the restored level and
				// score, or -1 for both when there is none. They are then reset so that the next
				// Play does not reuse them.
				loadState();
				game.initGame(savedLevel, savedScore);
				savedLevel = -1;
				savedScore = -1;
				menuScreen.setMode(3);
				menuScreen.setScreen(game);
			}
			else
			{
				if (item.getId() == 1)
				{
					Vector helpLines=new Vector();

					helpLines.addElement("Bomber. The aim of the game is to bomb out all the targets. You will get one score for every bombed target. You get bonus for every level. If you miss no targets you bonus is 150 scores. If you miss some targets you bonus is less then 100 scores (100 - <number of miss>*3). To bomb the object press Fire or '5' key. Press '1' key to pause. Navigation: Use cursor key to navigate menu and '2', '4', '6', '8' key to select. To choose activity use Fire or '5' key. Instead of Back use '*' key.");

					dialogs[1] = new TextScreen(menuScreen, "Help", 8, helpLines);
					menuScreen.setCaption(title);
					menuScreen.setScreen(dialogs[1]);
				}
				else
				{
					if (item.getId() == 2)
					{
						Vector infoLines=new Vector();
						infoLines.addElement(title);
						infoLines.addElement("Build 50");
						infoLines.addElement("(c) Jane Doe 2003 e-mail: contact@arcade.example www.arcade.example");
						infoLines.addElement("Total memory "+Runtime.getRuntime().totalMemory());
						infoLines.addElement("Free Memory "+Runtime.getRuntime().freeMemory());
						infoLines.addElement("Platform "+System.getProperty("microedition.platform")+" "+
																 System.getProperty("microedition.configuration")+" "+
																 System.getProperty("microedition.profiles"));
						dialogs[2] = new TextScreen(menuScreen, "Info", 8, infoLines);
						menuScreen.setCaption(title);
						menuScreen.setScreen(dialogs[2]);
					}
					else
						if (item.getId() == 3)
						{
							Vector list = new Vector();
							// The existence check comes first so that viewing results does not
							// create an empty store.
							if (ScoreStore.exists(storeName()))
							{
								try
								{
									// The store stays open while the list is shown; handleBack
									// closes it when the user leaves the Results screen.
									scoreStore=new ScoreStore(storeName(), 15, true);
									list=scoreStore.getDisplayList();
								}
								catch (RecordStoreException ex)
								{
									list.addElement("Internal error");
								}
							}
							if (list.size() == 0)
								list.addElement("List empty");

							dialogs[0]=new TextScreen(menuScreen, item.getLabel(), 8, list);
							menuScreen.setCaption(title);
							menuScreen.setScreen(dialogs[0]);
						}
					}
				}
			menuScreen.repaintScreen();
		}
}

	private void closeStore(ScoreStore store)
	{
		if (store != null)
			store.close();
	}
	
	private String storeName()
	{
		return "bomber";
	}
	
	// store holding the saved game
	private String levelStoreName()
	{
		return storeName()+"q";
	}

}
