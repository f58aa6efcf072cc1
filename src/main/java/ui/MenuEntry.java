package ui;

/**
 * One line of a Menu; the listener tells the entries apart by id.
 */
public class MenuEntry
{
	private String label;
	private int id;
	public MenuEntry(String label, int id)
	{
		this.label=label;
		this.id=id;
	}
	public String getLabel()
	{
		return label;
	}
	public int getId()
	{
		return id;
	}
}
