package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object of the world, held in a DrawableList; x, y and bounds are 16.16 fixed point.
 */
public abstract class GameObject
{

    public int x;
    public int y;
    public Bounds bounds;
    /**
     * Link used by the DrawableList that holds the object.
     */
    public GameObject nextObject;

    /**
     * x and y are 16.16 fixed point, so pass FixedMath.toFixed values.
     */
    public GameObject(int x, int y)
    {
        this.x = x;
        this.y = y;
        bounds = new Bounds();
    }

    /**
     * Returns false once the object is to be removed.
     */
    public abstract boolean update(TileMap map);

    public abstract void render(Graphics g);

    /**
     * True when the two boxes overlap; boxes that only touch do not.
     */
    public final boolean intersects(Bounds other)
    {
        // Strict comparisons, so boxes sharing an edge, e.g. right 10 and left 10, do not overlap.
        return bounds.left < other.right && other.left < bounds.right && bounds.top < other.bottom && other.top < bounds.bottom;
    }
}
