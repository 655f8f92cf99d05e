package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Kind 0 shows text rising for a short while; kind 1 is the puff behind the broom, kind 2 the
 * broom when Stella is knocked off and kind 3 a bat's explosion, each playing its frames once.
 */
public class SpriteEffect extends GameObject
{

    /**
     * Indexed by kind; kind 0 has no sheet, which marks a text effect in update and render.
     */
    private static final String sheetPaths[] = {
        null, "/broomcloud.bin", "/broom.bin", "/explosion.bin"
    };
    private SpriteSheet sheet;
    private String text;
    private int frame;
    private int timer;
    private int screenX;
    private int screenY;

    public SpriteEffect(int x, int y, int kind, String text)
    {
        super(x, y);
        this.text = text;
        if(kind != 0)
            sheet = SpriteSheet.load(sheetPaths[kind], 0);
        // Off the screen until the first update sets the real screen position.
        screenX = -100;
        screenY = -100;
    }

    /**
     * A null map means x and y are already the screen's.
     */
    public final boolean update(TileMap map)
    {
        if(sheet == null)
        {
            // Text rises half a pixel a tick for 40 ticks.
            if(timer++ >= 40)
                return false;
            // 32768 is half a pixel in 16.16; update returns true 40 times, then false.
            y -= 32768;
        } else
        {
            // Each frame is shown for 4 ticks.
            frame = timer++ >> 2;
            // frame is timer / 4, so a 3-frame sheet returns true for 12 ticks.
            if(frame >= sheet.frameCount)
                return false;
        }
        // World position minus the map's scroll offset, then whole pixels.
        screenX = FixedMath.toInt(map == null ? x : x - map.getOffsetX());
        screenY = FixedMath.toInt(map == null ? y : y - map.getOffsetY());
        return true;
    }

    public final void render(Graphics g)
    {
        if(sheet == null)
            GameController.font.drawString(g, text, screenX - (GameController.font.measure(text) >> 1), screenY);
        else
            sheet.draw(g, frame, screenX, screenY);
    }
}
