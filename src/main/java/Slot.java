/**
 * Holds a value, an index starting at -1 and an active flag.
 */
public final class Slot
{
	int index = -1;
	int value;
	boolean active;

	public Slot(int value)
	{
		this.value = value;
	}
}
