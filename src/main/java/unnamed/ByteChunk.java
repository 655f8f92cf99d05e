package unnamed;

/**
 * One link of a tile animation chain, as TileMap.updateAnimations reads it: timer counts down the
 * ticks, frame is the position in frames and delays, tileType the tile type that is remapped.
 */
public final class ByteChunk
{

    public int timer;
    public int frame;
    public int tileType;
    /**
     * frames and delays are read at the same frame index, so they need equal lengths.
     */
    public byte frames[];
    public int delays[];
    public ByteChunk next;
}
