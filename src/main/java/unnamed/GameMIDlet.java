/*
 * Hosts the game as a MIDP MIDlet: the first startApp builds the canvas, shows it and starts the
 * game, while pauseApp and later startApp calls only set or clear the canvas's paused flag.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

    private GameCanvas canvas;

    protected void startApp()
    {
        if(canvas == null)
        {
            canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startGame();
        }
        // Cleared on resume; a running game has opened its pause menu meanwhile.
        canvas.paused = false;
    }

    protected void pauseApp()
    {
        canvas.paused = true;
    }

    protected void destroyApp(boolean unconditional)
    {
        canvas.stopGame();
    }

    public final void quit()
    {
        // The game is stopped before the platform is told the MIDlet is destroyed.
        destroyApp(true);
        notifyDestroyed();
    }
}
