/*
 * Loads a grid of tile type bytes from a resource and draws the visible part through a
 * SpriteSheet, optionally wrapping on each axis. The file holds a 24-byte header, whose first two
 * little-endian ints give columns and rows, followed by one byte per tile, row by row. Drawing
 * maps each type through tileIndexMap to a sheet frame. updateAnimations rewrites that map over
 * time, so animated types change everywhere at once. Offsets are stored as whole pixels but
 * exchanged through FixedMath conversions.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
    public int offsetX;
    public int offsetY;
    public int tileCountX;
    public int tileCountY;
    public int viewWidth;
    public int viewHeight;
    public byte[][] tiles;
    public SpriteSheet tileSheet;
    public int tileWidth;
    public int tileHeight;

    private boolean wrapX;
    private boolean wrapY;
    private byte[] tileIndexMap;
    private ByteChunk animations;

    TileMap(String mapPath, String tilesetPath, int screenWidth, int screenHeight) {
        InputStream stream = getClass().getResourceAsStream(mapPath);
        byte[] header = new byte[24];
        // Read failures are swallowed, including a missing resource; the header then stays zeroed,
        // giving an empty 0×0 grid.
        try { stream.read(header); } catch(Exception e) {}

        int columns = readLittleEndianInt(header, 0, 4);
        int rows = readLittleEndianInt(header, 4, 4);

        tiles = new byte[rows][columns];
        byte[] tileByte = new byte[1];

        for (int row = 0; row < rows; row++) {
            try {
                for (int col = 0; col < columns; col++) {
                    stream.read(tileByte);
                    tiles[row][col] = tileByte[0];
                }
            }
            catch(Exception e) {
            }
        }
        try { stream.close(); } catch(Exception e) {}

        tileSheet = SpriteSheet.load(tilesetPath, 0);
        tileWidth = tileSheet.width;
        tileHeight = tileSheet.height;

        // Starts as identity, so type i draws sheet frame i until an animation replaces the entry.
        tileIndexMap = new byte[ByteTable.lookup.length];
        for (int i = 0; i < tileIndexMap.length; i++) {
            tileIndexMap[i] = (byte)(i & 0xFF);
        }

        tileCountX = columns;
        tileCountY = rows;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        offsetX = 0;
        offsetY = 0;
        wrapX = false;
        wrapY = false;
    }

    public static final int readLittleEndianInt(byte[] data, int offset, int length) {
        int value = 0;
        int multiplier = 1;
        for (int i = 0; i < length; i++) {
            // Example: bytes 0x10, 0x02 give 16 + 2·256 = 528.
            value += (data[offset + i] & 0xFF) * multiplier;
            multiplier <<= 8;
        }
        return value;
    }

    public final void setWrapping(boolean wrapHorizontal, boolean wrapVertical) {
        wrapX = wrapHorizontal;
        wrapY = wrapVertical;
    }

    public final int getOffsetX() {
        // offsetX is kept in pixels; callers see and set it in FixedMath form, and setOffset does
        // the reverse conversion.
        return FixedMath.toFixed(offsetX);
    }

    public final int getOffsetY() {
        return FixedMath.toFixed(offsetY);
    }

    public final void setOffset(int x, int y) {
        offsetX = FixedMath.toInt(x);
        offsetY = FixedMath.toInt(y);
    }

    public final void drawMap(Graphics g, int screenX0, int screenY0) {
        // Aligns startX to the tile boundary at or left of screenX0. With screenX0 0, offsetX 37
        // and tileWidth 16, 37 % 16 = 5, so startX = -5.
        int startX = screenX0 - (screenX0 + offsetX) % tileWidth;
        // A negative sum makes % negative and leaves startX right of screenX0. With offsetX -5,
        // startX would be 5, so one tile is subtracted to give -11.
        if (startX > screenX0) {
            startX -= tileWidth;
        }

        // Continuing the example, (-5 + 37) / 16 = column 2.
        int tileX = (startX + offsetX) / tileWidth;
        if (wrapX) {
            tileX %= tileCountX;
            if (tileX < 0) {
                tileX = tileCountX + tileX;
            }
        }

        int startY = screenY0 - (screenY0 + offsetY) % tileHeight;
        if (startY > screenY0) {
            startY -= tileHeight;
        }

        int tileY = (startY + offsetY) / tileHeight;
        if (wrapY) {
            tileY %= tileCountY;
            if (tileY < 0) {
                tileY = tileCountY + tileY;
            }
        }

        for (int screenY = startY; screenY < viewHeight; screenY += tileHeight) {
            int col = tileX;
            for (int screenX = startX; screenX < viewWidth; screenX += tileWidth) {
                try {
                    // Without wrapping, indices can fall outside the grid; the exception is
                    // caught, and that cell is left undrawn.
                    int tileType = tiles[tileY][col] & 0xFF;
                    // tiles flagged with bit 2 in the lookup table are not drawn
                    if ((ByteTable.lookup[tileType] & 2) == 0) {
                        byte tileIndex = tileIndexMap[tiles[tileY][col] & 0xFF];
                        tileSheet.draw(g, tileIndex, screenX, screenY);
                    }
                } catch(Exception e) {
                }

                col++;
                // Past the last column, wrapping restarts at column 0; otherwise the rest of the
                // row is skipped.
                if (col >= tileCountX) {
                    if (wrapX) {
                        col = 0;
                    } else {
                        break;
                    }
                }
            }

            tileY++;
            if (tileY >= tileCountY) {
                if (wrapY) {
                    tileY = 0;
                } else {
                    break;
                }
            }
        }
    }

    public final void updateAnimations() {
        ByteChunk animation = animations;
        while (animation != null) {
            // Each call is one tick. When the timer reaches zero, the frame advances, cycling back
            // to 0 after the last one.
            animation.timer--;
            if (animation.timer <= 0) {
                animation.frame++;
                if (animation.frame >= animation.frames.length) {
                    animation.frame = 0;
                }
                // The delay for the new frame comes from delays at the same position as its frame
                // in frames.
                animation.timer = animation.delays[animation.frame];
                // Every tile of this type draws the new frame on the next drawMap.
                tileIndexMap[animation.tileType] = animation.frames[animation.frame];
            }
            animation = animation.next;
        }
    }

    public final int getTileAt(int x, int y) {
        // Negative coordinates return 0. Positive ones always wrap modulo the grid size, whatever
        // the wrap flags say.
        if (x < 0 || y < 0) {
            return 0;
        }
        int gridX = (x / tileWidth) % tileCountX;
        int gridY = (y / tileHeight) % tileCountY;
        return tiles[gridY][gridX] & 0xFF;
    }
}
