package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames read from a .bin file: a byte with the frame count, then per frame a signed byte offsetX,
 * a signed byte offsetY, a 2-byte little-endian length and that many bytes of PNG.
 */
public final class SpriteSheet
{

    /**
     * Keyed by path alone, so a later load of the same path with another mode gets the first
     * sheet.
     */
    private static Hashtable loaded = new Hashtable();
    public Image frames[];
    public int offsetX[];
    public int offsetY[];
    public int frameCount;
    // of the largest frame
    public int width;
    public int height;

    /**
     * The sheet of that path, loaded once and kept.
     */
    public static synchronized SpriteSheet load(String path, int mode)
    {
        // Synchronized so two threads cannot both build and cache one path.
        SpriteSheet sheet = (SpriteSheet)loaded.get(path);
        if(sheet == null)
        {
            sheet = new SpriteSheet(path, mode, null);
            loaded.put(path, sheet);
        }
        return sheet;
    }

    public SpriteSheet(String path, int mode, Object extra)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            // read gives 0 to 255; an empty file gives -1, a negative array size and the exception
            // below.
            frameCount = in.read();
            frames = new Image[frameCount];
            offsetX = new int[frameCount];
            offsetY = new int[frameCount];
            byte length[] = new byte[2];
            for(int i = 0; i < frameCount; i++)
            {
                // Signed, so offsets range from -128 to 127 pixels.
                offsetX[i] = in.readByte();
                offsetY[i] = in.readByte();
                in.readFully(length);
                // Little-endian: bytes 0x10 0x02 give a length of 528.
                byte png[] = new byte[TileMap.readLittleEndianInt(length, 0, 2)];
                // A file cut short throws EOFException instead of giving a partial image.
                in.readFully(png);
                frames[i] = Image.createImage(png, 0, png.length);
                width = Math.max(width, frames[i].getWidth());
                height = Math.max(height, frames[i].getHeight());
            }
            in.close();
        }
        catch(Exception _ex)
        {
            // Every read or decode failure ends here with the path named.
            throw new RuntimeException("cannot load " + path);
        }
    }

    public final void draw(Graphics g, int frame, int x, int y)
    {
        // The offsets move each frame from the anchor so frames of different sizes line up.
        g.drawImage(frames[frame], x + offsetX[frame], y + offsetY[frame], Graphics.TOP | Graphics.LEFT);
    }
}
