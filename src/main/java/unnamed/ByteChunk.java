package unnamed;

/**
 * One link of a tile animation chain, as TileMap.updateAnimations reads it: offset counts down the
 * ticks, length is the position in data and auxData, count the tile type that is remapped.
 */
public final class ByteChunk
{

    public int offset;
    public int length;
    public int count;
    public byte data[];
    public int auxData[];
    public ByteChunk next;
}
