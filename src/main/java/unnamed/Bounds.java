/*
 * Mutable box of four edge coordinates, all zero when created.
 */
package unnamed;

public final class Bounds
{

	public int left;
	public int top;
	public int right;
	public int bottom;
	public Bounds()
	{
		left = top = right = bottom = 0;
	}
}
