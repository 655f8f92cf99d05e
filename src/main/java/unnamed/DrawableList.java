package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Singly linked list threaded through GameObject.nextObject; add prepends, so iteration runs
 * newest first.
 */
public final class DrawableList {
    public GameObject head; // beginning of object list
    private GameObject cursor; // list position
    private GameCanvas owner; // parent canvas

    public DrawableList(GameCanvas owner) {
        this.owner = owner;
        head = null;
    }
    
    /**
     * Adding an object already in the list would corrupt the links.
     */
    public final void add(GameObject o) {
		o.nextObject = head;
		head = o;
    }

    /**
     * Removes only the first match; does nothing if o is absent.
     */
    public final void remove(GameObject o) {
		GameObject prev = null;
		GameObject curr = head;
		while (curr != null) {
		    if (curr == o) {
				if (prev == null) head = curr.nextObject; // if first object, set head object
			    else prev.nextObject = curr.nextObject;
				return;
		    }
		    prev = curr;
		    curr = curr.nextObject;
		}
    }

    /**
     * Updates every object once and unlinks those whose update returns false; prev only advances
     * past survivors.
     */
    public final void prune(TileMap tm) {
		GameObject prev = null;
		GameObject curr = head;
		while (curr != null) {
		    if (!curr.update(tm)) { // if object dies, remove from list
				if (prev == null) head = curr.nextObject;
				else prev.nextObject = curr.nextObject;
		    } else prev = curr; // if not, keep it as previous
		    // A removed object's nextObject is still intact, so the walk continues past it.
		    curr = curr.nextObject;
		}
    }

    public final void mark() {
        //reset to start
        cursor = head;
    }
    
    /**
     * Returns null at the end of the list; mark() must be called first to restart from head.
     */
    public final GameObject next() {
        // next object
		GameObject o = cursor;
		if (cursor != null) cursor = cursor.nextObject;
		return o;
    }

    /**
     * Returns the most recently added object that intersects bounds, or null.
     */
    public final GameObject find(Bounds bounds) {
		GameObject curr = head;
		while (curr != null) {
		    if (curr.intersects(bounds)) return curr;
		    curr = curr.nextObject;
		}
		return null;
    }
    
    public final void paintAll(Graphics v) {
		GameObject curr = head;
		while (curr != null) {
			curr.render(v); // render every item in list
			curr = curr.nextObject;
		}
    }
}
