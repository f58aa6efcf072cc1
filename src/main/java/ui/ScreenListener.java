package ui;

/**
 * Told by a Display2 and its screens what the player chose: onBack for Back ('*'),
 * onItemAction for Fire or '5' (the splash screen for any key).
 */
public interface ScreenListener
{
	public void onBack(Display2 disp, Screen screen);
	public void onItemAction(Display2 disp, Screen screen);
}
