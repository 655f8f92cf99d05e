/*
 * Holds a single public static byte table that other classes can index.
 */
package unnamed;

public class ByteTable {
    /**
     * Fourteen entries, each zero or one; an index outside 0 to 13 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final byte[] lookup = {0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0};
}
