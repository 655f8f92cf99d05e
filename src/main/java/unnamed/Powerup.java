/*
 * Moves and draws one powerup in fixed-point world coordinates. Kind 1 uses the bat sheet,
 * alternating between two frames and bobbing on a sine of its timer, while other kinds show a
 * still frame from the powerup sheet. update places it on screen using the TileMap offsets and
 * insets its bounds by 2 pixels on each side. It returns false once the powerup is more than 20
 * pixels past the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Powerup extends GameObject
{

    private int frame;
    public int kind;
    private SpriteSheet sheet;
    private int screenX;
    private int screenY;
    private int timer;
    private int baseY;

    public Powerup(int x, int y, int pKind)
    {
        super(x, y);
        baseY = this.y;
        kind = pKind;
        screenX = -100;
        screenY = -100;
        if(kind == 1)
            sheet = SpriteSheet.load("/bat.bin", 0);
        else
            sheet = SpriteSheet.load("/powerups.bin", 0);
    }

    public final boolean update(TileMap scroller)
    {
        timer += 9;
        if(kind == 1)
        {
            // Gives frame 0 for ticks 0 to 7, frame 1 for ticks 8 to 15, and so on.
            frame = GameController.canvas.tickCount >> 3 & 1;
            y = baseY + FixedMath.mul(FixedMath.sin(timer), FixedMath.toFixed(8));
        } else
        {
            // Kind 2 shows frame 0 and kind 3 shows frame 1, so kinds other than 1 must be at
            // least 2.
            frame = kind - 2;
            y = baseY;
        }
        screenX = FixedMath.toInt(x - scroller.getOffsetX());
        screenY = FixedMath.toInt(y - scroller.getOffsetY());
        // Returning false here leaves bounds as they were on the last on-screen tick.
        if(screenX < -20)
            return false;
        bounds.left = x + FixedMath.toFixed(sheet.offsetX[frame] + 2);
        bounds.top = y + FixedMath.toFixed(sheet.offsetY[frame] + 2);
        bounds.right = bounds.left + FixedMath.toFixed(sheet.frames[frame].getWidth() - 4);
        bounds.bottom = bounds.top + FixedMath.toFixed(sheet.frames[frame].getHeight() - 4);
        return true;
    }

    public final void render(Graphics g)
    {
        sheet.draw(g, frame, screenX, screenY);
    }
}
