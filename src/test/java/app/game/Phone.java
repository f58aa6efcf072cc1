package app.game;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import ui.Display2;
import ui.Screen;

/**
 * Starts Bomber in MicroEmulator's headless phone and presses its keys and soft keys as a player
 * does.
 */
public class Phone
{
	public static void start() throws InterruptedException
	{
		Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "app.game.Bomber"});
		settle();
	}
	public static MIDlet midlet()
	{
		return MIDletBridge.getMIDletAccess().midlet;
	}
	static DisplayAccess access()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
	public static Displayable current()
	{
		return access().getCurrent();
	}
	public static Screen screen()
	{
		return ((Display2)current()).getScreen();
	}
	/** Presses a key and waits until the phone has handled it. */
	public static void key(int keyCode) throws InterruptedException
	{
		access().keyPressed(keyCode);
		settle();
	}
	/** Presses the soft key with this label on the current screen. */
	public static void soft(String label) throws InterruptedException
	{
		Command command=find(label);
		if(command==null)
			throw new AssertionError("no soft key "+label+" on "+current());
		access().commandAction(command, current());
		settle();
	}
	public static boolean hasSoft(String label)
	{
		return find(label)!=null;
	}
	private static Command find(String label)
	{
		Vector commands=access().getCurrentUI().getCommandsUI();
		for(int i=0;i<commands.size();i++)
		{
			Command command=((CommandUI)commands.elementAt(i)).getCommand();
			if(command.getLabel().equals(label))
				return command;
		}
		return null;
	}
	/** Waits until the events queued so far, and those that they queue in turn, have run. */
	public static void settle() throws InterruptedException
	{
		for(int round=0;round<2;round++)
		{
			final CountDownLatch done=new CountDownLatch(1);
			access().getDisplay().callSerially(new Runnable()
			{
				public void run()
				{
					done.countDown();
				}
			});
			done.await(5, TimeUnit.SECONDS);
		}
		access().serviceRepaints();
	}
	/** Polls until the condition holds, or fails after the given seconds. */
	public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException
	{
		long end=System.currentTimeMillis()+seconds*1000L;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis()>end)
				throw new AssertionError("timed out waiting for "+what);
			Thread.sleep(20);
		}
		settle();
	}
}
